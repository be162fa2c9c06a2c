package com.gardatix.pinpoint.library.gal;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * One ActiveSync command: an HTTP POST of a WBXML body to the server's Microsoft-Server-ActiveSync
 * address, with the protocol version, the policy key (clientId) and basic credentials.
 * Subclasses append their command to the uri and write the body in generateWBXMLPayload.
 */
public abstract class CommandRequest {
    static final int TIMEOUT_MS = 30000;

    private String uri;
    private final String protocolVersion;
    private final boolean trustAllSsl;
    private final String clientId;
    private byte[] wbxmlBytes;
    private String credentials;

    /** What the server answered: the HTTP status and the body. */
    public static class Response {
        public final int statusCode;
        public final byte[] body;

        Response(int statusCode, byte[] body) {
            this.statusCode = statusCode;
            this.body = body;
        }
    }

    public CommandRequest(String serverUrl, String deviceId, boolean ssl, String protocolVersion, boolean trustAllSsl,
                          String clientId) {
        this.uri = serverUri(serverUrl, ssl) + "?DeviceId=" + deviceId + "&DeviceType=Android&Cmd=";
        this.protocolVersion = protocolVersion;
        this.trustAllSsl = trustAllSsl;
        this.clientId = clientId;
    }

    static String serverUri(String serverUrl, boolean ssl) {
        return (ssl ? "https://" : "http://") + serverUrl + "/Microsoft-Server-ActiveSync";
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public float getProtocolVersionFloat() {
        try {
            return Float.parseFloat(protocolVersion);
        } catch (NumberFormatException | NullPointerException e) {
            return 0f;
        }
    }

    protected void setWbxmlBytes(byte[] wbxmlBytes) {
        this.wbxmlBytes = wbxmlBytes;
    }

    protected abstract void generateWBXMLPayload() throws IOException;

    /** Basic credentials for DOMAIN\\user. */
    public void setCredentials(String domain, String userName, String password) {
        credentials = basicCredentials(domain, userName, password);
    }

    static String basicCredentials(String domain, String userName, String password) {
        String login = (domain == null || domain.isEmpty() ? "" : domain + "\\") + userName + ":" + password;
        return "Basic " + Base64.encodeToString(login.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public Response execute() throws IOException {
        generateWBXMLPayload();
        HttpURLConnection connection = open(uri, "POST", trustAllSsl);
        connection.setRequestProperty("Content-Type", "application/vnd.ms-sync.wbxml");
        connection.setRequestProperty("MS-ASProtocolVersion", protocolVersion);
        connection.setRequestProperty("X-MS-PolicyKey", clientId == null || clientId.isEmpty() ? "0" : clientId);
        if (credentials != null) {
            connection.setRequestProperty("Authorization", credentials);
        }
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(wbxmlBytes);
        }
        return read(connection);
    }

    static Response read(HttpURLConnection connection) throws IOException {
        int status = connection.getResponseCode();
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream stream = in) {
                byte[] buffer = new byte[4096];
                int count;
                while ((count = stream.read(buffer)) != -1) {
                    body.write(buffer, 0, count);
                }
            }
        }
        connection.disconnect();
        return new Response(status, body.toByteArray());
    }

    /** Opens a connection; with trustAllSsl an https connection accepts any certificate and host. */
    static HttpURLConnection open(String address, String method, boolean trustAllSsl) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        if (trustAllSsl && connection instanceof HttpsURLConnection) {
            try {
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, new TrustManager[] { new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(X509Certificate[] chain, String authType) {
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] chain, String authType) {
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }
                } }, new SecureRandom());
                ((HttpsURLConnection) connection).setSSLSocketFactory(context.getSocketFactory());
                ((HttpsURLConnection) connection).setHostnameVerifier((host, session) -> true);
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
        }
        return connection;
    }
}
