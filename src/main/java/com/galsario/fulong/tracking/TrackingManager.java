/*
 * Sends API call measurements to a tracking server as GET requests. A caller enables it, supplies
 * client info, then calls reportApiCall with a start time and the call's HTTP status. The status
 * is mapped to a result code, combined with the client info into one text payload on a single
 * shared HttpRequest, and handed to an ExecutorTracker backed by a one-thread pool. The response
 * status is kept as the last status and passed to an optional listener.
 */
package com.galsario.fulong.tracking;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import concurrent.ExecutorProvider;
import com.galsario.fulong.executor.HttpExecutor2;
import com.galsario.fulong.executor.HttpRequest;

public class TrackingManager {

    private static final Logger logger = LoggerFactory.getLogger("ST-Fulong");

    /**
     * Lazily created on first getInstance; the public constructor still allows other instances.
     */
    private static TrackingManager instance = null;
    private static final String BASE_URL = "http://api-tracker.example";

    private boolean enabled;
    private ClientInfo clientInfo;
    private HttpRequest request;
    private final HttpExecutor2 requestExecutor;
    private StatusListener listener;
    private int status;

    public static synchronized TrackingManager getInstance() {
        if (instance == null) {
            instance = new TrackingManager();
        }

        return instance;
    }

    /**
     * Creates default client info on first call; reportApiCall does nothing until this or
     * setClientInfo has supplied one.
     */
    public synchronized ClientInfo getClientInfo() {
        if (clientInfo == null) {
            clientInfo = new ClientInfo();
        }
        return clientInfo;
    }

    public TrackingManager() {
        ExecutorProvider provider = new ExecutorProvider();
        provider.setCorePoolSize(1);
        provider.setMaxPoolSize(1);

        // One worker and a fair queue of four: when the worker is busy and four reports wait,
        // DiscardOldestPolicy drops the oldest queued report to admit the new one.
        ArrayBlockingQueue blockingQueue = new ArrayBlockingQueue(4, true);
        RejectedExecutionHandler rejectedExecutionHandler = new ThreadPoolExecutor.DiscardOldestPolicy();
        ThreadPoolExecutor threadPoolExecutor = provider.createExecutor(blockingQueue, rejectedExecutionHandler);

        request = new HttpRequest();

        requestExecutor = new ExecutorTracker(threadPoolExecutor);
        // Reports are sent once; a failed send is not repeated.
        requestExecutor.setAutoRetry(false);

        try {
            request.setUri(new URI(BASE_URL));
        } catch (URISyntaxException e) {
            logger.error("Exception\n", e);
        }

        request.setRelativePath("api/fulong");
        request.setMethod(HttpRequest.HttpMethod.GET);
        request.setContentType(Locale.getDefault().getLanguage());
    }

    public int getLastStatus() {
        return status;
    }

    public interface StatusListener {
        void onStatus(int status);
    }

    public void setListener(StatusListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing while disabled or without client info; otherwise measures elapsed time,
     * classifies the status and queues one report.
     */
    public synchronized void reportApiCall(long startTime, int apiCode, int responseResult, Integer errorCode) {
        int result;
        String error;

        if (!isEnabled()) {
            return;
        }

        if (clientInfo == null) {
            return;
        }

        // startTime is expected from now() or System.currentTimeMillis, e.g. started at 1000 and
        // reported at 1085 gives "85".
        long time = System.currentTimeMillis() - startTime;

        // Examples: 200 gives result 1 with error "", 408 gives result 2 with error "408", 500
        // gives result 0 with error "500", and 0 is dropped below.
        switch (responseResult) {
            case HttpURLConnection.HTTP_OK:
                result = ApiTrackingEvent.RESULT_SUCCESS;
                error = Integer.toString(responseResult);
                break;
            case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                result = ApiTrackingEvent.RESULT_TIMEOUT;
                error = Integer.toString(responseResult);
                break;
            case 0:
                result = ApiTrackingEvent.RESULT_NO_RESPONSE;
                error = "";
                break;
            default:
                result = ApiTrackingEvent.RESULT_UNKNOWN;
                error = Integer.toString(responseResult);
                break;
        }

        // A call without any HTTP response is not reported
        if (ApiTrackingEvent.RESULT_NO_RESPONSE == result) {
            return;
        }

        // Success reports an empty error
        if (ApiTrackingEvent.RESULT_SUCCESS == result) {
            error = "";
        }

        ApiTrackingEvent event = new ApiTrackingEvent();
        event.setApiCode(Integer.toString(apiCode));
        event.setResult(Integer.toString(result));
        event.setTime(Long.toString(time));
        event.setError(error);

        // A null errorCode leaves the code field empty.
        if (errorCode != null) {
            event.setCode(String.valueOf(errorCode));
        }

        // The request object is shared by all reports, so each report overwrites the previous
        // payload; the method is synchronized so concurrent callers cannot interleave building it.
        try {
            StringBuilder text = new StringBuilder();
            text.append(clientInfo.toString());
            text.append(",").append(event.toString());
            request.setLanguage(text.toString());

            requestExecutor.execute(request, resultCallback);
        } catch (Throwable t) {
            logger.warn("Invalid argument", t);
        }
    }

    /**
     * Runs when a send completes; a null response keeps the previous status, which the listener
     * still receives.
     */
    private HttpExecutor2.ResultCallback resultCallback = new HttpExecutor2.ResultCallback() {

        @Override
        public void onStatus(String s, int i) {

        }

        @Override
        public boolean onResult(int code, HttpRequest req, HttpExecutor2.HttpResult result, String resultString,
                                HttpExecutor2.HttpResponse response) {
            if (response != null) {
                status = response.getStatusCode();
            }

            if (listener != null) {
                listener.onStatus(status);
            }
            return false;
        }
    };

    public void setClientInfo(ClientInfo clientInfo) {
        this.clientInfo = clientInfo;
    }

    /**
     * The given path is stored as the request body text, not as the relative path.
     */
    public void setPath(String path) {
        request.setBodyText(path);
    }

    public void setServerUri(URI uri) {
        request.setUri(uri);
    }

    /**
     * Default, it's single thread pool.
     */
    public void setExecutorService(ExecutorService executorService) {
        ((ExecutorTracker) requestExecutor).setExecutorService(executorService);
    }

    /**
     * Off by default, so no report is sent until this is called with true.
     */
    public void setEnabled(boolean status) {
        this.enabled = status;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setSessionInfo(boolean satEnabled, String satIdentity, String satToken) {
        if (requestExecutor != null) {
            requestExecutor.setAuth(satEnabled, satIdentity, satToken);
        }
    }

    public long now() {
        return System.currentTimeMillis();
    }

    /**
     * Cancels only the most recently submitted report.
     */
    public synchronized void stop() {
        if (requestExecutor != null) {
            requestExecutor.cancel();
        }
    }

}
