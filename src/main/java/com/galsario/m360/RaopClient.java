/*
 * Drives one audio session to a receiver through native AppJNI calls on a worker thread, with one
 * retry using a password when the receiver answers 401. The caller sets address, port, codec,
 * flags, client id and listener, and marks the client connected with setConnected. It then calls
 * startWithPassword, which starts run on a new thread. run connects, starts streaming and reports
 * outcomes through RaopListener, while stop interrupts and joins the worker and teardown reports
 * the disconnect once.
 */
package com.galsario.m360;

import android.os.SystemClock;
import android.text.TextUtils;

import com.galsario.m360.security.AuthBean;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RaopClient implements Runnable {
    private final Logger LOG = LoggerFactory.getLogger("ST-M360");
    public enum AudioCodec {
        CODEC_ALAC,
        CODEC_AACELD,
    }

    public interface RaopListener {
        void onConnected();
        void onDisconnected();
        void onAuthRequired(String realm, String nonce);
        void onNotFound();
    }

    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final int DELAY_MS = 100;

    private String address;
    private int port;
    private AudioCodec codec;
    private boolean connected;
    private byte flags;
    private String deviceIdHex;
    private String clientId;
    private String userAgent;
    /**
     * Guards teardown so onDisconnected fires once per start; startWithPassword resets it to
     * false.
     */
    private boolean stopped;
    private RaopListener listener;
    private Thread worker;
    private String password;

    public RaopClient(String appName, String appVersion, String deviceId) {
        userAgent = String.format(Locale.US, "%s/%s", appName, appVersion);
        // Prefixes the id exactly as given with 0x, so an id of 1A2B becomes 0x1A2B.
        deviceIdHex = String.format(Locale.US, "0x%s", deviceId);
        flags = (byte)0x64;
        connected = false;
        codec = AudioCodec.CODEC_AACELD;
        worker = null;
        LOG.trace("appName:{} appVer:{} devId:{}", appName, appVersion, deviceId);
    }

    /**
     * Checks and sets stopped under the lock, so only the first caller disconnects and notifies;
     * the listener is called outside the lock.
     */
    private void teardown() {
        synchronized (this) {
            if (stopped) {
                return;
            }
            if (worker != null && isConnected()) {
                AppJNI.RaopDisconnect();
            }
            stopped = true;
        }
        LOG.trace("");
        if (listener != null) {
            listener.onDisconnected();
        }
        connected = false;
    }

    /**
     * Interrupts the worker, disconnects natively if connected, and waits for run to end before
     * teardown, so onDisconnected comes after the worker has finished. deactivate is read first;
     * teardown checks stopped again, so a worker that already tore down does not notify twice.
     */
    public void stop() {
        LOG.trace("+");
        boolean deactivate;
        synchronized (this) {
            deactivate = !stopped;
        }
        if (worker != null) {
            try {
                worker.interrupt();
                if (isConnected()) {
                    AppJNI.RaopDisconnect();
                }
                worker.join();
                worker = null;
            } catch (InterruptedException e) {
                LOG.warn("Failed to stop raop thread\n", e);
            }
        }
        if (deactivate) {
            teardown();
        }
        LOG.trace("-");
    }

    public void setFlags(byte f) {
        flags = f;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setCodec(AudioCodec codec) {
        this.codec = codec;
    }

    public void setListener(RaopListener listener) {
        this.listener = listener;
    }

    public void startWithPassword(String password) {
        LOG.trace("password:{}", TextUtils.isEmpty(password) ? "" : "***");

        stopped = false;
        this.password = password;

        // A port of 0 means unset and falls back to 5000.
        if (port == 0) port = 5000;
        // Nothing starts unless setConnected(true) was called first; otherwise this call only
        // records the password.
        if (isConnected()) {
            worker = new Thread(this);
            worker.start();
        }
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public void run() {
        LOG.info("+ addr:{} port:{}", address, port);
        String realm = null;
        String nonce = null;
        // Caps attempts at two. The first attempt goes without credentials because nonce is null.
        // Only the continue after a 401 reaches a second attempt, and every other path hits the
        // break at the end of the loop. Trace: tries 2 passes and becomes 1, a 401 with a password
        // continues, 1 passes and becomes 0, and the retry sends an AuthBean.
        int tries = 2;
        while(tries-- > 0) {
            try {
                AuthBean authBean = null;
                if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(nonce)) {
                    authBean = new AuthBean("AirPlay", password, realm, nonce);
                }
                if (AppJNI.RaopConnect(address, port, codec == AudioCodec.CODEC_ALAC, flags, deviceIdHex, clientId, userAgent, SystemClock.uptimeMillis(), authBean)) {
                    if (listener != null) {
                        listener.onConnected();
                    }
                    // Skips starting the stream when stop interrupted the worker while RaopConnect
                    // was running.
                    if (!worker.isInterrupted()) {
                        AppJNI.RaopStart();
                    }
                } else {
                    int statusCode = AppJNI.RaopGetConnErr();
                    LOG.error("statusCode:{}", statusCode);
                    switch (statusCode) {
                        case 401: {
                            String[] authInfo = new String[2];
                            // The native side fills the array in place, with index 0 as the realm
                            // and 1 as the nonce.
                            AppJNI.RaopGetAuthInfo(authInfo);
                            realm = authInfo[0];
                            nonce = authInfo[1];
                            LOG.info("realm:{} nonce:{}", realm, nonce);
                            AppJNI.RaopDisconnect();
                            // Without a password or a nonce no retry is possible, so the caller is
                            // asked for credentials. This break only leaves the switch, and the
                            // loop's final break then ends run.
                            if (TextUtils.isEmpty(password) || TextUtils.isEmpty(nonce)) {
                                if (listener != null) {
                                    listener.onAuthRequired(realm, nonce);
                                }
                                break;
                            }
                            // retry with the received credentials
                            continue;
                        }
                        case 404:
                            if (listener != null) {
                                listener.onNotFound();
                            }
                            // fall through
                        default:
                            AppJNI.RaopDisconnect();
                            if (listener != null) {
                                listener.onDisconnected();
                            }
                            break;
                    }
                }
            } catch (Exception e) {
                // Any exception ends the session through teardown, which notifies onDisconnected
                // at most once.
                LOG.error("Failed to connect device\n", e);
                teardown();
            }
            break;
        }
        LOG.info("-");
    }
}
