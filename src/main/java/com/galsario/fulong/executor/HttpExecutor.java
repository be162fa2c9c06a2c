package com.galsario.fulong.executor;

import android.net.Proxy;
import android.text.TextUtils;
import android.util.Base64;

import com.galsario.fulong.api.ApiRequest;
import com.galsario.fulong.json.FulongCustomHttpHeader;
import com.galsario.remote.ssl.ConfigurableSSLSocketFactory;

import androidx.annotation.WorkerThread;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpExecutor extends HttpExecutor2 {
    private static final Logger log2 = LoggerFactory.getLogger("ST-Fulong");

    @Override
    public void executeRequest(int sequence, HttpRequest request, ResultCallback callback) {
        submit(new RequestTask(sequence, request, callback));
    }

    public class RequestTask implements Runnable {
        private final int sequence;
        private final HttpRequest request;
        private final ResultCallback callback;

        public RequestTask(int sequence, final HttpRequest request, final ResultCallback callback) {
            this.sequence = sequence;
            this.request = request;
            this.callback = callback;
        }

        /**
         * Connect to HTTP server and send an http request.
         */
        @WorkerThread
        public HttpURLConnection openConnection() throws IOException {
            // Convert the request URI to a URL object.
            URL url;
            try {
                url = request.buildUri().toURL();
            }
            catch (MalformedURLException e) {
                throw new AssertionError(e);
            }

            HttpURLConnection connection = null;
            HttpRequest.HttpMethod method = request.getMethod();
            if (isAuthEnabled()) {
                String hostname = Proxy.getDefaultHost();
                int port = Proxy.getDefaultPort();
                if (!TextUtils.isEmpty(hostname)) {
                    log2.trace("Use proxy {}:{}", hostname, port);
                    java.net.Proxy httpProxy
                            = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(hostname, port));
                    connection = (HttpURLConnection) url.openConnection(httpProxy);
                    if (connection != null) {
                        String auth = Base64.encodeToString((getUsername() + ":" + getPassword()).getBytes(), Base64.NO_WRAP);
                        auth = "Basic " + auth;
                        connection.setRequestProperty("Proxy-Authorization", auth);
                    }
                }
            }

            if (connection == null) {
                connection = (HttpURLConnection) url.openConnection();
            }
            connection.setRequestMethod(method.toString());

            connection.setRequestProperty("Accept", "*/*");
            connection.setRequestProperty("User-Agent", request.getBodyText());
            connection.setRequestProperty("Accept-Language", request.getContentType());
            connection.setRequestProperty("Date", new Date().toGMTString());

            if (request.getLanguage() != null) {
                connection.setRequestProperty("Referer", request.getLanguage());
            }
            if (!TextUtils.isEmpty(request.getPlatform())) {
                connection.setRequestProperty("X-SP-DevUUID", request.getPlatform());
            }
            FulongCustomHttpHeader customHeader = request.getHeaders();
            if (customHeader != null) {
                Map<String, String> userDefined = customHeader.getKeyValueMap();
                if (userDefined != null) {
                    for (Map.Entry<String, String> entry : userDefined.entrySet()) {
                        log2.trace("Key:{}, Value:{}", entry.getKey(), entry.getValue());
                        connection.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                    connection.setRequestProperty("From", customHeader.toSingleLineString());
                }
            }
            if (request.getAccept() != null) {
                connection.setRequestProperty("Authorization", "T1 " + request.getAccept());
            } else if (request.getOrigin() != null && request.getCookie() != null) {
                connection.setRequestProperty("Authorization", request.getCookie() + " " + request.getOrigin());
            } else if (request.getToken() != null) {
                connection.setRequestProperty("Authorization", "Basic " + request.getToken());
            }
            if (request.getDeviceId() != null) {
                connection.setRequestProperty("Content-Type", request.getDeviceId());
            }

            if (isDump()) {
                log2.debug("HttpRequest:{} + Seq:{} {} {}",
                        request,
                        sequence,
                        connection.getRequestMethod(),
                        connection.getURL().toString());
            }

            // Set request timeout for read and connect
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);

            if (connection instanceof HttpsURLConnection) {
                final HttpsURLConnection sslConnection = (HttpsURLConnection) connection;
                final SSLSocketFactory sslSocketFactory = isKeepCookies()
                        ? getSslSocketFactory()
                        : sslConnection.getSSLSocketFactory();
                ConfigurableSSLSocketFactory configurableSslSocketFactory =
                        new ConfigurableSSLSocketFactory(sslSocketFactory);
                sslConnection.setSSLSocketFactory(configurableSslSocketFactory);
                if (isKeepCookies()) {
                    // The custom socket factory comes with a hostname verifier that defers to the platform's default.
                    sslConnection.setHostnameVerifier(new TrustAllHostnameVerifier());
                }
            }

            switch (method) {
                case GET:
                case DELETE: {
                    // Nothing to do.
                    break;
                }
                case POST:
                case PUT: {
                    // Set "Content-Length" for the request body.
                    byte[] body = request.getBodyBytes();
                    connection.setDoOutput(true);
                    connection.setFixedLengthStreamingMode(body.length);
                    connection.getOutputStream().write(body);
                    break;
                }
                default: {
                    throw new IllegalArgumentException("Invalid http method:" + method);
                }
            }
            return connection;
        }

        @Override
        public void run() {
            boolean needRetry = false;
            InputStream inputStream;
            do {
                HttpResult result = HttpResult.HTTP_RESULT_UNKNOWN;
                HttpResponse response = null;
                String errMessage = null;
                Integer statusCode = null;
                inputStream = null;
                HttpURLConnection connection = null;

                try {
                    URL lastTriedUrl = null;

                    // Outbound request
                    if (isEnabled() && request instanceof ApiRequest) {
                        log2.info("API:{}({})@{}+",
                                ((ApiRequest) request).getRequestName(),
                                ((ApiRequest) request).getCode(),
                                request.hashCode());
                    }

                    // Connect & send an http request.
                    connection = openConnection();
                    if (connection != null) {
                        // Inbound response
                        lastTriedUrl = connection.getURL();
                        statusCode = connection.getResponseCode();
                        // Read the response body; an IO error leaves the stream null
                        try {
                            inputStream = connection.getInputStream();
                        } catch (IOException e) {
                            if (isAutoRetry()) {
                                e.printStackTrace();
                                log2.error("Exception\n", e);
                            }
                        }
                        // No error up to this point
                        result = HttpResult.HTTP_RESULT_SUCC;
                        errMessage = connection.getResponseMessage();
                        response = new HttpResponse(
                                request, statusCode, inputStream);

                        // Update status on redirection
                        URL redirUrl = connection.getURL();
                        if (redirUrl.getPath().equals(lastTriedUrl.getPath())
                                && (!redirUrl.getHost().equals(lastTriedUrl.getHost())
                                || redirUrl.getPort() != lastTriedUrl.getPort())) {
                            if (callback != null) {
                                callback.onStatus(redirUrl.getHost(), redirUrl.getPort());
                            }
                        }
                    }
                } catch (Throwable e){
                    if (isAutoRetry()) {
                        e.printStackTrace();
                        log2.error("Exception\n", e);
                    }
                    result = resolveResult(e);
                    errMessage = e.getMessage();
                } finally {
                    // Report result
                    if (isDump()) {
                        log2.debug("HttpRequest:{} - Seq:{} result:{}({}), errMessage:{}",
                                request,
                                sequence,
                                response != null ? response.getStatusCode() : null,
                                result,
                                errMessage);
                    }
                    if (isEnabled() && request instanceof ApiRequest) {
                        log2.info("API:{}({})@{}-, result:{}:{}",
                                ((ApiRequest) request).getRequestName(),
                                ((ApiRequest) request).getCode(),
                                request.hashCode(),
                                statusCode == null ? result : statusCode,
                                response == null ? null : response.getResultCode());
                    }
                    try {
                        if (callback != null) {
                            needRetry = callback.onResult(sequence, request, result, errMessage, response);
                        }
                    } catch (Exception e) {
                        log2.error("Exception\n", e);
                    }
                }

                // Cleanup
                if (connection != null) connection.disconnect();
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        log2.error("Exception\n", e);
                    }
                }

                if (needRetry) {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
            while (needRetry);
        }
    }

    public static class TrustAllHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }
}
