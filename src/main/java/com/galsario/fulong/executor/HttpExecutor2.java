/*
 * Provides the shared base for HTTP executors: a subclass supplies executeRequest, which receives
 * a retry count, the request and a callback, and execute starts that call with retry 0. Background
 * work goes through submit onto one executor held in a static field, so setExecutor and the
 * enabled, verbose, dump and strict switches apply to every instance at once. The socket factory,
 * retry, cookie and auth settings belong to each instance. HttpResponse turns a status code and
 * stream into a body and, for status 200, parsed JSON fields, and resolveResult maps a thrown
 * failure and its causes onto an HttpResult.
 */
package com.galsario.fulong.executor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertStoreException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLProtocolException;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import concurrent.ExecutorProvider;

public abstract class HttpExecutor2 {
    private static final Logger log = LoggerFactory.getLogger("ST-Fulong");

    /**
     * Outcome categories passed to ResultCallback.onResult; resolveResult starts from
     * HTTP_RESULT_UNKNOWN and narrows to one of the failure values.
     */
    public static enum HttpResult {
        HTTP_RESULT_UNKNOWN,
        HTTP_RESULT_SUCC,
        HTTP_RESULT_FAILED,
        HTTP_RESULT_TIMEOUT,
        HTTP_RESULT_CERT_UNTRUST,
        HTTP_RESULT_CERT_INVALID,
        HTTP_RESULT_CERT_EXPIRED,
        HTTP_RESULT_PROXY,
        HTTP_RESULT_SSL_PROTOCOL_ERROR
    }

    /**
     * Static, so every instance submits to the same pool; submit reads this field at call time, so
     * setExecutor affects only tasks submitted afterwards and leaves queued ones on the old pool.
     */
    private static ExecutorService executor = ExecutorProvider.getDefaultExecutor();
    private static boolean enabled = true;
    private static boolean verbose = false;
    private static boolean dump = false;

    private static boolean strict = false;


    /**
     * Per-instance settings exposed through getters for executeRequest implementations to consult;
     * autoRetry starts true, while keepCookies and authEnabled start false.
     */
    private SSLSocketFactory sslSocketFactory;
    private boolean autoRetry = true;
    private boolean keepCookies = false;
    private String username;
    private String password;
    private boolean authEnabled = false;

    public static void setExecutor(ExecutorService executor) {
        HttpExecutor2.executor = executor;
    }

    public static void setEnabled(boolean enabled) {
        HttpExecutor2.enabled = enabled;
    }

    public static void setVerbose(boolean verbose) {
        HttpExecutor2.verbose = verbose;
    }

    /**
     * HttpResponse calls this before logging each response body at debug level, so turning verbose
     * on writes whole bodies to the log.
     */
    public static boolean isVerbose() {
        return checkVerbose();
    }

    public static void setDump(boolean dump) {
        HttpExecutor2.dump = dump;
    }

    public static void setStrict(boolean isStrict) {
        strict = isStrict;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    private static boolean checkVerbose() {
        return verbose;
    }

    public static boolean isDump() {
        return dump;
    }

    public static boolean isStrict() {
        return strict;
    }

    /**
     * Callback for executeRequest: onResult gets the attempt number together with the raw body and
     * the parsed HttpResponse, and what is done with its boolean return is left to the
     * executeRequest implementation.
     */
    public interface ResultCallback {
        boolean onResult(int retry, HttpRequest request, HttpResult result, String response, HttpResponse httpResponse);

        void onStatus(String s, int id);

    }

    /**
     * execute always passes retry as 0; implementations report outcomes through the callback
     * rather than a return value.
     */
    public abstract void executeRequest(int retry, HttpRequest request, ResultCallback callback);

    /**
     * Holds one server reply: the status code, the full body text and, for status 200 replies
     * whose body is a JSON object, its result, commands, messages and data entries.
     */
    static public class HttpResponse {
        private int statusCode;
        private String commands;
        private String data;
        private String messages;
        private int resultCode;

        public String getCommands() {
            return commands;
        }

        public String getData() {
            return data;
        }

        public String getMessages() {
            return messages;
        }

        public int getResultCode() {
            return resultCode;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public HttpRequest getRequest() {
            return request;
        }

        private HttpRequest request;

        @Override
        public String toString() {
            // Prints only the hex hash code and the status, for example <hash mStatusCode:404>, so
            // logging a response never includes its body.
            return new StringBuffer()
                    .append("<")
                    .append(Integer.toHexString(this.hashCode()))
                    .append(" mStatusCode:" + statusCode)
                    .append(">")
                    .toString();
        }

        private String readStream(InputStream in) throws IOException {
            // Always decodes as UTF-8, whatever charset the server declares; readLine strips line
            // terminators and they are not put back, so a body with the lines a and b comes out as
            // ab.
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        }

        private void parseJson() throws IOException, JSONException {
            // An empty or absent body leaves every parsed field at its default: resultCode 0 and
            // the three strings null.
            String jString = getBody();
            if (jString != null && jString.length() > 0) {
                JSONObject obj = new JSONObject(jString);
                // optInt yields 0 when "result" is missing or cannot be converted to a number, so
                // a 0 here cannot be told apart from an absent code.
                resultCode = obj.optInt("result");
                // commands and data must be JSON objects and messages a JSON array; a key of any
                // other type leaves its field null, and each kept value is re-serialised with
                // toString rather than copied from the body text.
                final JSONObject cmd = obj.optJSONObject("commands");
                if (cmd != null) commands = cmd.toString();
                final JSONArray msgs = obj.optJSONArray("messages");
                if (msgs != null) messages = msgs.toString();
                final JSONObject data = obj.optJSONObject("data");
                if (data != null) this.data = data.toString();
            }
        }

        private String body;

        public String getBody() {
            return body;
        }

        /**
         * The body is read for any status but parsed only for 200, so for other codes only getBody
         * and getStatusCode carry data; a null stream leaves body null.
         */
        public HttpResponse(HttpRequest request, int statusCode, InputStream in) {
            this.statusCode = statusCode;
            this.request = request;
            try {
                if (in != null) {
                    body = readStream(in);
                    if (isVerbose())
                        log.debug("HttpRequest:{} Response:<{}>", request, body);
                    if (HttpURLConnection.HTTP_OK == getStatusCode()) {
                        parseJson();
                    }
                }
            } catch (IOException e) {
                // Read and parse failures are only logged, so construction still succeeds; a JSON
                // error after readStream leaves body set and the parsed fields at their defaults.
                log.error("Exception\n", e);
            } catch (JSONException e) {
                log.error("Exception\n", e);
            } catch (Exception e) {
                log.error("Exception\n", e);
            }
        }
    }

    // Walks the whole cause chain; the last matching check on the deepest cause decides the result.
    public HttpResult resolveResult(Throwable e) {
        // Example: an SSLHandshakeException caused by a CertificateExpiredException first sets
        // HTTP_RESULT_CERT_UNTRUST, then its cause overrides that with HTTP_RESULT_CERT_EXPIRED. A
        // link that matches no check keeps whatever an earlier link set, and a null argument
        // returns HTTP_RESULT_UNKNOWN.
        HttpResult result = HttpResult.HTTP_RESULT_UNKNOWN;
        while (e != null) {
            if (e instanceof IOException) {
                result = HttpResult.HTTP_RESULT_FAILED;

                // The proxy case is matched by exact message text, ignoring case, and only on an
                // IOException; a SocketException with that message still ends as a timeout because
                // the check below runs later.
                if ("Failed to authenticate with proxy".equalsIgnoreCase(e.getMessage())) {
                    result = HttpResult.HTTP_RESULT_PROXY;
                }
            }

            // Host lookup failures and socket errors are grouped with timeouts here, not only
            // interrupted reads.
            if (e instanceof InterruptedIOException || e instanceof UnknownHostException || e instanceof SocketException) {
                result = HttpExecutor2.HttpResult.HTTP_RESULT_TIMEOUT;
            }

            // Within one link the subclass checks run after their parents so the more specific
            // value wins, e.g. an SSLProtocolException is an IOException and an SSLException,
            // giving FAILED, then CERT_UNTRUST, then SSL_PROTOCOL_ERROR.
            if (e instanceof SSLException || e instanceof CertificateException || e instanceof CertPathBuilderException || e instanceof CertPathValidatorException || e instanceof CertStoreException) {
                result = HttpExecutor2.HttpResult.HTTP_RESULT_CERT_UNTRUST;
            }

            if (e instanceof CertificateNotYetValidException) {
                result = HttpExecutor2.HttpResult.HTTP_RESULT_CERT_INVALID;
            }

            if (e instanceof CertificateExpiredException) {
                result = HttpResult.HTTP_RESULT_CERT_EXPIRED;
            }

            if (e instanceof SSLProtocolException) {
                result = HttpResult.HTTP_RESULT_SSL_PROTOCOL_ERROR;
            }

            e = e.getCause();
        }

        return result;
    }

    public void execute(HttpRequest input, ResultCallback output) {
        executeRequest(0, input, output);
    }

    /**
     * Wraps the task so any Exception it throws is logged instead of being stored in the Future;
     * only the most recent Future is kept, so cancel can stop just the last submitted task.
     */
    public void submit(final Runnable task) {
        pendingTask = executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (Exception ex) {
                    log.error("Exception\n", ex);
                }
            }
        });
    }

    private Future<?> pendingTask;

    public void setSslSocketFactory(SSLSocketFactory sslSocketFactory) {
        this.sslSocketFactory = sslSocketFactory;
    }

    /**
     * All three values are stored as given, even when auth is false, and stay readable through
     * getUsername and getPassword.
     */
    public void setAuth(boolean auth, String username, String password) {
        this.authEnabled = auth;
        this.username = username;
        this.password = password;
    }

    /**
     * cancel(true) interrupts the task if it is running; clearing the field makes a second call do
     * nothing until submit is called again.
     */
    public void cancel() {
        if (null != pendingTask) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
    }

    public SSLSocketFactory getSslSocketFactory() {
        return sslSocketFactory;
    }

    public void setAutoRetry(boolean autoRetry) {
        this.autoRetry = autoRetry;
    }

    public String getPassword() {
        return password;
    }

    public String getUsername() {
        return username;
    }

    public void setKeepCookies(boolean keepCookies) {
        this.keepCookies = keepCookies;
    }

    public boolean isAutoRetry() {
        return autoRetry;
    }

    public boolean isAuthEnabled() {
        return authEnabled;
    }

    public boolean isKeepCookies() {
        return keepCookies;
    }
}
