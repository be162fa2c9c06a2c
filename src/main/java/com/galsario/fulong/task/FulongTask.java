/*
 * Base class for API tasks. Each task builds its own HTTP executor from the context, sends
 * ApiRequests under integer ids, and routes every reply through one ResultCallback. That callback
 * passes the reply to the subclass's onResult, which may send follow-up requests. It then turns
 * the transport result and the response into a task state through resolveState and toTaskState,
 * and reports it to the TaskListener with an idle flag that is true once no request id is pending.
 * start begins the task by calling onResult with STATE_START, and cancel stops further requests
 * and reports. Commands and messages parsed from replies are kept for callers.
 */
package com.galsario.fulong.task;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.galsario.fulong.FulongContext;
import com.galsario.fulong.api.ApiRequest;
import com.galsario.fulong.executor.HttpExecutor;
import com.galsario.fulong.executor.HttpExecutor2;
import com.galsario.fulong.executor.HttpExecutor2.HttpResponse;
import com.galsario.fulong.executor.HttpExecutor2.HttpResult;
import com.galsario.fulong.executor.HttpExecutor2.ResultCallback;
import com.galsario.fulong.executor.HttpRequest;
import com.galsario.fulong.json.FulongCommandJson;
import com.galsario.fulong.tracking.TrackingManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Galsario API task runner
 * <p>
 * Utility class to execute one or more api(s) and provide standard api request/response flow control and error handling
 */
public abstract class FulongTask {

    /**
     * Codes 11 to 15 come only from transport outcomes in resolveState. RESULT_USER is the first
     * code for subclass states, written as RESULT_USER + n.
     */
    public static final int RESULT_CERT_EXPIRED = 11;
    public static final int RESULT_CERT_UNTRUST = 12;
    public static final int RESULT_CERT_NOT_YET_VALID = 13;
    public static final int RESULT_CONFLICT = 14;
    public static final int RESULT_SSL_PROTOCOL_ERROR = 15;

    public static final int RESULT_USER = 16;

    /**
     * These are request ids, not results. start calls onResult with STATE_START, and subclasses
     * send their first request under STATE_REQUEST or ids derived from it.
     */
    public static final int STATE_START = 0;
    public static final int STATE_REQUEST = 1;

    /**
     * Task states reported to the listener. getResultName returns the name for each.
     */
    public static final int RESULT_UNKNOWN = 0;
    public static final int RESULT_CANCEL = 1;
    public static final int RESULT_FINISH = 2;
    public static final int RESULT_AUTHFAIL = 3;
    public static final int RESULT_NOTALLOWED = 4;
    public static final int RESULT_NOTRYAGAIN = 5;
    public static final int RESULT_NEEDPROXY = 6;
    public static final int RESULT_TIMEOUT = 7;
    public static final int RESULT_ERROR = 8;
    public static final int RESULT_INTERERROR = 9;
    public static final int RESULT_NOACTIVATE = 10;

    public static final Logger LOGGER = LoggerFactory.getLogger("ST-Fulong");

    /**
     * Each task has its own executor, so cancel stops only this task's requests.
     */
    private final HttpExecutor2 executor;
    private TaskListener listener;

    /**
     * Checked by sendRequest and twice by the callback. start clears it again, so a cancelled task
     * can be rerun.
     */
    private boolean canceled = false;

    /**
     * Holds the ids of requests sent but not yet answered, plus ids that onResult kept by
     * returning true. An empty set means the task is idle.
     */
    private HashSet<Integer> taskIds = new HashSet<Integer>();

    /**
     * Guarded by synchronizing on the list itself. getCommands hands out this same list object.
     */
    private List<FulongCommandJson> commands = new ArrayList<FulongCommandJson>();
    private FulongContext client;
    private List<String> messages;

    /**
     * The last state reported to the listener. It is written only while a listener is set.
     */
    private int state;
    private Integer httpStatus;
    private TrackingManager tracker;
    private long startTime;

    private ResultCallback executorListener = new ResultCallback() {

        // The executor reports the server address and port it used, and the shared context is
        // updated with them.
        @Override
        public void onStatus(String serverUrl, int port) {
            client.setPort(port);
            client.setServerUrl(serverUrl);
        }

        @Override
        public boolean onResult(int id, HttpRequest request, HttpResult commandResult, String rawJson, HttpResponse httpResponse) {

            // After cancel, late replies are dropped: no subclass callback, no listener call and
            // no tracking.
            if (canceled) {
                return false;
            }
            // The id is removed before the subclass runs, so any follow-up sendRequest adds its
            // own id; returning true puts this id back. Example: a subclass that sends id 1 while
            // handling id 2 leaves the set as {1}, so the listener gets idle false.
            taskIds.remove(id);
            final boolean process = FulongTask.this.onResult(id, commandResult, httpResponse);
            if (process) {
                taskIds.add(id);
            }

            // Rechecks the flag under the task lock, which cancel also takes, so a cancel made
            // during the subclass callback suppresses the report.
            synchronized (FulongTask.this) {
                if (canceled) {
                    return false;
                }
                if (listener != null) {
                    // The state is resolved only when a listener is set, so getState keeps its old
                    // value for a task without one.
                    FulongTask.this.setState(FulongTask.this, FulongTask.this.resolveState(commandResult, httpResponse));
                    listener.onTaskFinished(FulongTask.this, state, taskIds.isEmpty());
                }
                if (FulongTask.this.tracker.isEnabled()) {
                    if (httpResponse == null) {
                        // A reply with no response is tracked as HTTP 408 with no result code.
                        // startTime was taken in start.
                        FulongTask.this.tracker.reportApiCall(startTime, ((ApiRequest) request).getCode(), 408, null);
                    } else {
                        FulongTask.this.tracker.reportApiCall(startTime, ((ApiRequest) request).getCode(), httpResponse.getStatusCode(), httpResponse.getResultCode());
                    }
                }
            }

            return process;
        }
    };

    /**
     * Executor settings are taken from the context. The tracker is the shared TrackingManager
     * instance.
     */
    public FulongTask(FulongContext galsarioClient) {
        client = galsarioClient;

        executor = new HttpExecutor();
        executor.setAuth(galsarioClient.isKeepAlive(), galsarioClient.getDeviceModel(), galsarioClient.getClientName());
        executor.setKeepCookies(galsarioClient.isVerbose());
        executor.setSslSocketFactory(galsarioClient.getSslSocketFactory());
        tracker = TrackingManager.getInstance();
    }

    private static int setState(FulongTask task, int state) {
        task.state = state;
        return task.state;
    }

    public static String getResultName(int taskState) {
        switch (taskState) {
            case RESULT_UNKNOWN:
                return "RESULT_UNKNOWN";
            case RESULT_CANCEL:
                return "RESULT_CANCEL";
            case RESULT_FINISH:
                return "RESULT_FINISH";
            case RESULT_AUTHFAIL:
                return "RESULT_AUTHFAIL";
            case RESULT_NOTALLOWED:
                return "RESULT_NOTALLOWED";
            case RESULT_NOTRYAGAIN:
                return "RESULT_NOTRYAGAIN";
            case RESULT_NEEDPROXY:
                return "RESULT_NEEDPROXY";
            case RESULT_TIMEOUT:
                return "RESULT_TIMEOUT";
            case RESULT_ERROR:
                return "RESULT_ERROR";
            case RESULT_USER:
                return "RESULT_USER";
            case RESULT_INTERERROR:
                return "RESULT_INTERERROR";
            case RESULT_NOACTIVATE:
                return "RESULT_NOACTIVATE";
            case RESULT_CERT_EXPIRED:
                return "RESULT_CERT_EXPIRED";
            case RESULT_CERT_UNTRUST:
                return "RESULT_CERT_UNTRUST";
            case RESULT_CERT_NOT_YET_VALID:
                return "RESULT_CERT_NOT_YET_VALID";
            case RESULT_CONFLICT:
                return "RESULT_CONFLICT";
            default:
                // Values not listed print as an offset from RESULT_USER; for example, 18 gives
                // "RESULT_USER +2".
                return "RESULT_USER" + " +" + (taskState - RESULT_USER);
        }
    }

    /**
     * Returns null for an empty string or malformed JSON, so callers must skip a null result.
     */
    private static FulongCommandJson parseCommand(String json) {
        FulongCommandJson sessionJson = null;

        if (!TextUtils.isEmpty(json)) {
            try {
                sessionJson = (new Gson()).fromJson(json, FulongCommandJson.class);
            } catch (JsonSyntaxException e) {
                LOGGER.error("Exception\n", e);
            }
        }

        return sessionJson;
    }

    /**
     * Cast {@code httpStatus} and {@code fulongResult} to task result code
     */
    public int toTaskState(int httpStatus, int fulongResult) {
        // Only a 200 reply looks at the result code. Examples: (200, 20200) gives RESULT_FINISH,
        // (200, 41409) RESULT_AUTHFAIL, (200, 12345) RESULT_ERROR, (503, any) RESULT_INTERERROR,
        // and (404, any) RESULT_ERROR. Subclasses override this to map extra codes, calling it
        // first.
        int resultState = RESULT_UNKNOWN;
        if (httpStatus == 200)
        {
            switch (fulongResult) {
                case 20200:
                    resultState = RESULT_FINISH;
                    break;
                case 41401:
                case 41403:
                case 41404:
                case 41409:
                    resultState = RESULT_AUTHFAIL;
                    break;
                default:
                    resultState = RESULT_ERROR;
                    break;
            }
        }
        else if (httpStatus == 500)
        {
            resultState = RESULT_INTERERROR;
        }
        else if (httpStatus == 503)
        {
            resultState = RESULT_INTERERROR;
        }
        else if (httpStatus == 407)
        {
            resultState = RESULT_NEEDPROXY;
        }
        else if (httpStatus == 408)
        {
            resultState = RESULT_TIMEOUT;
        }
        else {
            resultState = RESULT_ERROR;
        }
        return resultState;
    }

    /**
     * Transport outcomes map straight to states. Only a successful exchange that has a response
     * reaches toTaskState.
     */
    public int resolveState(HttpResult code, HttpResponse response) {
        int taskState = RESULT_UNKNOWN;
        int result = 0;
        switch (code) {
            case HTTP_RESULT_SUCC:
                if (response != null) {
                    int httpStatus = response.getStatusCode();
                    // Afterwards, getHttpStatus holds the HTTP status for a non-200 reply and the
                    // body's result code for a 200 reply.
                    setHttpStatus(httpStatus);
                    if (200 == httpStatus) {
                        result = response.getResultCode();
                        setHttpStatus(result);
                    }
                    taskState = toTaskState(httpStatus, result);
                } else {
                    // A success reported without a response falls back to getDefaultState, which
                    // is RESULT_ERROR unless overridden.
                    taskState = getDefaultState();
                }
                break;

            case HTTP_RESULT_FAILED:
                taskState = RESULT_ERROR;
                break;
            case HTTP_RESULT_TIMEOUT:
                taskState = RESULT_TIMEOUT;
                break;
            case HTTP_RESULT_CERT_UNTRUST:
                taskState = RESULT_CERT_UNTRUST;
                break;
            case HTTP_RESULT_CERT_INVALID:
                taskState = RESULT_CERT_NOT_YET_VALID;
                break;
            // Leaves RESULT_UNKNOWN in place, as does any value not listed.
            case HTTP_RESULT_UNKNOWN:
                break;
            case HTTP_RESULT_PROXY:
                taskState = RESULT_NEEDPROXY;
                break;
            case HTTP_RESULT_CERT_EXPIRED:
                taskState = RESULT_CERT_EXPIRED;
                break;
            case HTTP_RESULT_SSL_PROTOCOL_ERROR:
                taskState = RESULT_SSL_PROTOCOL_ERROR;
                break;
            default:
                break;

        }
        // Debug logging happens only while the executor's dump switch is on.
        if (HttpExecutor2.isDump()) {
            if (response != null) {
                LOGGER.debug("FulongTask:" + response.getStatusCode() + ", taskState:" + taskState + "(" + FulongTask.getResultName(taskState) + ")" + " httpResult:" + code + ", jsonResult:" + result);
            } else {
                LOGGER.debug("FulongTask:" + ", taskState:" + taskState + "(" + FulongTask.getResultName(taskState) + ")" + " httpResult:" + code);
            }
        }
        return taskState;
    }

    /**
     * Get most recent received command of this task
     */
    public final FulongCommandJson getLastCommand() {
        // Locks the list so that a concurrent replaceCommands cannot empty it between the size
        // check and the get.
        synchronized (commands) {
            if (commands.size() == 0) {
                return null;
            } else {
                int lastIndex = commands.size() - 1;
                return commands.get(lastIndex);
            }
        }
    }

    public FulongTask setListener(TaskListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Does nothing once the task is cancelled. The id is recorded before execution, so the reply's
     * callback finds it pending.
     */
    public void sendRequest(int id, ApiRequest request) {
        if (canceled) {
            if (HttpExecutor2.isDump()) {
                LOGGER.trace("Task canceled, skip further request");
            }
            return;
        }
        taskIds.add(id);
        executor.executeRequest(id, request, executorListener);
    }

    public void addCommand(FulongCommandJson command) {
        synchronized (commands) {
            if (command != null) {
                commands.add(command);
            }
        }
    }

    /**
     * Appends the command. Unlike replaceCommands, earlier commands are kept.
     */
    public void addCommandFromJson(String json) {
        FulongCommandJson command = parseCommand(json);
        if (command != null) {
            addCommand(command);
        }
    }

    public void setMessages(List<String> messages) {
        this.messages = messages;
    }

    /**
     * Callback upon after task internal execution result delivered.
     *
     * @return {@code true} to keep the request id pending, so the task is not reported idle, {@code false} otherwise.
     */
    public boolean onResult(int taskId, HttpResult code, HttpResponse response) {
        return false;
    }

    /**
     * Replaces the listener, then starts over; start clears the cancel flag.
     */
    public final FulongTask restart(final TaskListener listener) {
        this.setListener(listener);
        start();
        return this;
    }

    /**
     * Returns the live list, not a copy. Callers iterating it should lock on the list, as this
     * class does.
     */
    public final List<FulongCommandJson> getCommands() {
        return commands;
    }

    public void setHttpStatus(int httpStatus) {
        this.httpStatus = httpStatus;
    }

    /**
     * Clears and refills under one lock, so readers never see a half-replaced list. Empty or
     * malformed JSON leaves the list empty.
     */
    public void replaceCommands(String commandsJson) {
        synchronized (commands) {
            commands.clear();
            addCommandFromJson(commandsJson);
        }
    }

    public FulongContext getClient() {
        return client;
    }

    /**
     * Expects a JSON array of strings; for example, ["a","b"] becomes [a, b]. An empty string, an
     * empty array or JSON null keeps the previous messages. Bad JSON is logged as a warning and
     * also keeps them.
     */
    public void parseMessages(String messages) {
        if (!TextUtils.isEmpty(messages)) {
            try {
                String[] messageList;
                Gson gson = new Gson();
                messageList = gson.fromJson(messages, String[].class);
                if (messageList != null && messageList.length > 0) {
                    setMessages(Arrays.asList(messageList));
                }
            } catch (JsonSyntaxException e) {
                LOGGER.warn("toMessageList meet JsonSyntaxException:{}", e.toString());
            }
        }
    }

    public Integer getHttpStatus() {
        return httpStatus;
    }

    public final List<String> getMessages() {
        return messages;
    }

    /**
     * Default use first Message
     */
    public String getFirstMessage() {
        if (messages != null && messages.size() > 0) {
            return messages.get(0);
        }
        return null;
    }

    public int getState() {
        return state;
    }

    /**
     * Used by resolveState for a success that arrives without a response. Subclasses may override
     * it.
     */
    public int getDefaultState() {
        return RESULT_ERROR;
    }

    /**
     * Synchronized with cancel and with the callback's report block. startTime is recorded only
     * while tracking is enabled.
     */
    public final synchronized FulongTask start() {
        if (tracker.isEnabled()) {
            startTime = tracker.now();
        }
        canceled = false;
        // The subclass sends its first request from this call. The listener is not told about the
        // start itself.
        onResult(FulongTask.STATE_START, HttpResult.HTTP_RESULT_UNKNOWN, null);
        return this;
    }

    /**
     * The listener always gets RESULT_CANCEL with idle true, whatever requests were pending.
     */
    public final synchronized FulongTask cancel() {
        canceled = true;
        if (executor != null) {
            executor.cancel();
        }
        if (listener != null) {
            listener.onTaskFinished(this, FulongTask.RESULT_CANCEL, true);
        }
        return this;
    }

    /**
     * Callback upon task results
     */
    public interface TaskListener {
        /**
         * @param idle      {@code true} , means there is no running remote api call
         */
        void onTaskFinished(FulongTask task, int taskState, boolean idle);
    }

    @Override
    public String toString() {
        // Uses the class's hash code, so every instance of the same subclass prints the same
        // string.
        return String.format(Locale.US, "%s@%d", this.getClass().getSimpleName(), this.getClass().hashCode());
    }
}
