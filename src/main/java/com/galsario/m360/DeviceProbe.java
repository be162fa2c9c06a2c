/*
 * Asks a network device for its description by POSTing its form-encoded DeviceName to the /probe
 * path on address:port over HTTP, then turns a 200 reply into an AirplayBean. startProbe does this
 * on a new thread and probeAt on the caller's thread. Both store address, name and port first and
 * then share probe(), which reports to the listener whether it succeeds or fails. Fields missing
 * from the reply are filled from the probe's own address, port, fallback name and device id, so
 * setFallbackName and setDeviceId belong before probing. The open connection is kept in a field so
 * cancel can disconnect it from another thread.
 */
package com.galsario.m360;

import android.text.TextUtils;

import com.galsario.m360.service.AirplayBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceProbe {
    private final Logger LOG = LoggerFactory.getLogger("ST-M360");

    private static final int TIMEOUT_MS = 5000;

    private static final String CHARSET = "ISO-8859-1";
    private static final String PARAM_SEPARATOR = "&";
    private static final String KEY_VALUE_SEPARATOR = "=";

    private String address;
    private int port;
    private String deviceName;
    private HttpURLConnection connection;
    private String deviceId;
    private String fallbackName;
    private ProbeListener listener;

    public interface ProbeListener {
        /**
         * status is the HTTP response code of the probe, or 0 when the probe failed.
         * */
        void onProbeResult(DeviceProbe probe, int status, AirplayBean bean);
    }

    public DeviceProbe(ProbeListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the bean, or null when the status is not 200, the body is empty, or anything throws.
     * The listener gets the HTTP code with that result, or 0 and null from the catch block.
     */
    private AirplayBean probe() {
        AirplayBean bean = null;
        try {
            URL url = new URL(String.format(Locale.US, "http://%s:%d/probe", address, port));
            List<AbstractMap.SimpleEntry<String, String>> params = new ArrayList<>();
            params.add(new AbstractMap.SimpleEntry<>("DeviceName", deviceName));
            byte[] data = buildQuery(params).getBytes(CHARSET);
            // NO_PROXY bypasses any system-configured proxy, so the request goes straight to the
            // device address.
            connection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestProperty("Content-Type", "text/json");
            connection.setDoOutput(true);
            // Declares the exact body length, so the bytes written must equal data.length or the
            // output stream throws.
            connection.setFixedLengthStreamingMode(data.length);
            connection.getOutputStream().write(data);
            connection.connect();
            int code = connection.getResponseCode();
            String result = connection.getResponseMessage();
            // HttpURLConnection throws here for error statuses such as 404, so those reach the
            // catch block and the listener sees 0 rather than the code.
            InputStream inputStream = connection.getInputStream();
            String response = readStream(inputStream);
            inputStream.close();
            LOG.trace("statusCode:{} result:{} response:{}", code, result, response);
            if (code == HttpURLConnection.HTTP_OK && !TextUtils.isEmpty(response)) {
                bean = BonjourJson.parse(response).toAirplayBean();
                if (TextUtils.isEmpty(bean.getAddress())) {
                    bean.setAddress(getAddress());
                }
                if (TextUtils.isEmpty(bean.getName())) {
                    bean.setName(getFallbackName());
                }
                if (TextUtils.isEmpty(bean.getDeviceId())) {
                    bean.setDeviceId(getDeviceId());
                }
                if (bean.getAirplayPort() == 0) {
                    bean.setAirplayPort(getPort());
                }
                // Set unconditionally after parsing, so it overrides whatever port the reply
                // carried.
                bean.setRaopPort(47000);
            }
            if (listener != null) {
                listener.onProbeResult(this, code, bean);
            }
        } catch (Exception e) {
            LOG.warn("Failed to probe device {}:{} for {}", address, port, e.toString());
            if (listener != null) {
                listener.onProbeResult(this, 0, null);
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
        }
        return bean;
    }

    static public AirplayBean runProbe(DeviceProbe probe) {
        return probe.probe();
    }

    /**
     * Lines are concatenated without their terminators, so a multi-line body arrives as one line.
     */
    private static String readStream(InputStream stream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
        StringBuilder builder = new StringBuilder();
        String str;
        while ((str = reader.readLine()) != null) {
            builder.append(str);
        }
        return builder.toString();
    }

    /**
     * Joins key=value pairs with '&', URL-encoding each part as ISO-8859-1. With the single
     * DeviceName entry used here, the result looks like DeviceName=Living+Room. If encoding a
     * value throws, the pair is left as key= with an empty value.
     */
    private String buildQuery(List<AbstractMap.SimpleEntry<String, String>> params) throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        for (AbstractMap.SimpleEntry<String, String> param : params) {
            if (builder.length() > 0) {
                builder.append(PARAM_SEPARATOR);
            }
            builder.append(URLEncoder.encode(param.getKey(), CHARSET));
            builder.append(KEY_VALUE_SEPARATOR);
            try {
                builder.append(URLEncoder.encode(param.getValue(), CHARSET));
            } catch (Exception ignored) {
            }
        }
        return builder.toString();
    }

    /**
     * Turns a bare 12-character id into colon-separated upper-case pairs, so a1b2c3d4e5f6 becomes
     * A1:B2:C3:D4:E5:F6. Null, ids of other lengths, and ids that already contain a colon are
     * stored unchanged.
     */
    public void setDeviceId(String deviceId) {
        if (null != deviceId && deviceId.length() == 12 && deviceId.indexOf(':') == -1) {
            deviceId = String.format(
                    Locale.US,
                    "%s:%s:%s:%s:%s:%s",
                    deviceId.substring(0, 2),
                    deviceId.substring(2, 4),
                    deviceId.substring(4, 6),
                    deviceId.substring(6, 8),
                    deviceId.substring(8, 10),
                    deviceId.substring(10, 12)).toUpperCase(Locale.US);
        }
        this.deviceId = deviceId;
    }

    /**
     * Returns at once; the result reaches only the listener, because the thread drops probe's
     * return value.
     */
    public void startProbe(String address, String name, int port) {
        this.address = address;
        this.deviceName = name;
        this.port = port;
        LOG.trace("addr:{} port:{} deviceName:{}", address, port, deviceName);
        new Thread(new Runnable() {
            @Override
            public void run() {
                runProbe(DeviceProbe.this);
            }
        }).start();
    }

    /**
     * Blocks for up to the connect and read timeouts, and still notifies the listener as well as
     * returning the bean.
     */
    public AirplayBean probeAt(String address, String name, int port) {
        this.address = address;
        this.deviceName = name;
        this.port = port;
        LOG.trace("addr:{} port:{} deviceName:{}", address, port, deviceName);
        return probe();
    }

    public String getAddress() {
        return this.address;
    }

    public void setFallbackName(String name) {
        this.fallbackName = name;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public String getFallbackName() {
        return this.fallbackName;
    }

    public int getPort() {
        return this.port;
    }

    /**
     * Copies the field to a local first, because the probing thread may set it to null between the
     * check and the call.
     */
    public void cancel() {
        LOG.trace("");
        HttpURLConnection current = connection;
        if (current != null) {
            current.disconnect();
        }
    }
}
