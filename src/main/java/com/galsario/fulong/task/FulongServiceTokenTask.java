/*
 * Fetches a service token for an account, optionally after a device-init call. With useRefresh
 * false, start sends a TokenInfoRequest under STEP_LOGIN. With useRefresh true, it first sends an
 * InitDevRequest under STEP_REFRESH and sends the TokenInfoRequest from the callback once that
 * succeeds. A 20200 login reply is parsed into tokenJson. Unlike the event tasks, each reply's
 * commands are appended rather than replacing the list. toTaskState reports result 40416 as
 * RESULT_NOT_FOUND.
 */
package com.galsario.fulong.task;

import com.google.gson.Gson;
import com.galsario.fulong.FulongContext;
import com.galsario.fulong.api.InitDevRequest;
import com.galsario.fulong.api.TokenInfoRequest;
import com.galsario.fulong.executor.HttpExecutor2.HttpResponse;
import com.galsario.fulong.executor.HttpExecutor2.HttpResult;
import com.galsario.fulong.json.FulongServiceTokenJson;

public class FulongServiceTokenTask extends FulongTask {

    /**
     * Equal to RESULT_USER, 16.
     */
    public static final int RESULT_NOT_FOUND = RESULT_USER + 0;

    /**
     * STEP_LOGIN is the same id as STATE_REQUEST, 1, and STEP_REFRESH is 2. Each reply is told
     * apart by these ids.
     */
    public static final int STEP_LOGIN = FulongTask.STATE_REQUEST;
    public static final int STEP_REFRESH = STATE_REQUEST + 1;

    private FulongServiceTokenJson tokenJson;
    private String account;
    private Integer tokenType;
    private boolean useRefresh;
    /**
     * Set once the init call succeeds. It stays false when useRefresh is off, even after a token
     * arrives.
     */
    private boolean tokenReady;

    public FulongServiceTokenTask(FulongContext self, Integer tokenType, String account, boolean useRefresh) {
        super(self);
        this.account = account;
        this.tokenType = tokenType;
        this.useRefresh = useRefresh;
    }

    /**
     * Uses token type 6 for callers that do not pass a type.
     */
    public FulongServiceTokenTask(FulongContext context, String account, boolean useRefresh) {
        super(context);
        this.account = account;
        this.tokenType = 6;
        this.useRefresh = useRefresh;
    }

    @Override
    public int toTaskState(int httpStatus, int fulongResult) {
        // Example: (200, 40416) first gets RESULT_ERROR from the base mapping and then
        // RESULT_NOT_FOUND. (200, 41401) stays RESULT_AUTHFAIL.
        int resultState = super.toTaskState(httpStatus, fulongResult);
        if (httpStatus == 200)
        {
            switch (fulongResult) {
                case 40416:
                    resultState = RESULT_NOT_FOUND;
                    break;
            }
        }
        return resultState;
    }

    @Override
    public boolean onResult(int taskId, HttpResult code, HttpResponse response) {

        switch (taskId) {
            case STATE_START:

                if (useRefresh) {
                    this.sendRequest(STEP_REFRESH,
                            new InitDevRequest(this.getClient()));
                } else {
                    this.sendRequest(STEP_LOGIN,
                            new TokenInfoRequest(this.getClient(),
                                    this.account, this.tokenType));
                }
                break;

            case STEP_LOGIN: {
                if (code == HttpResult.HTTP_RESULT_SUCC) {
                    if (200 == response.getStatusCode()) {
                        int resultCode = response.getResultCode();
                        String msg = response.getMessages();
                        // Appends this reply's command to any kept from the init reply.
                        addCommandFromJson(response.getCommands());
                        String data = response.getData();
                        switch (resultCode) {
                            case 20200:
                                tokenJson = (new Gson()).fromJson(data, FulongServiceTokenJson.class);
                                // Returns without parsing messages. The base returns false, so the
                                // listener sees the task idle.
                                return super.onResult(taskId, code, response);
                            case 40409:
                            case 40416:
                            case 40417:
                            case 40422:
                            case 41401:
                            case 41403:
                            case 41404:
                                try {
                                    // Holds the callback thread for two seconds before the state
                                    // is reported. An interrupt only shortens the pause.
                                    Thread.sleep(2000);
                                } catch (InterruptedException e) {

                                }
                                break;
                        }
                        // Runs for every 200 login reply except 20200. An empty or malformed array
                        // keeps the earlier messages.
                        parseMessages(msg);
                    }

                }
            }
            break;
            case STEP_REFRESH: {
                if (code == HttpResult.HTTP_RESULT_SUCC) {
                    if (200 == response.getStatusCode()) {
                        int resultCode = response.getResultCode();
                        String msg = response.getMessages();
                        addCommandFromJson(response.getCommands());
                        response.getData();

                        switch (resultCode) {
                            case 20200:
                                // sendRequest adds id 1 to the pending set. The listener therefore
                                // receives this init reply with idle false, and only the later
                                // login reply can report idle true.
                                tokenReady = true;
                                this.sendRequest(STEP_LOGIN,
                                        new TokenInfoRequest(this.getClient(),
                                                this.account, this.tokenType));
                                return super.onResult(taskId, code, response);
                            case 40417:
                            case 40422:
                                try {
                                    // Same two-second pause as the login step, for two init result
                                    // codes.
                                    Thread.sleep(2000);
                                } catch (InterruptedException e) {

                                }
                                break;
                        }
                        // A failed init ends here without a login request, so the task goes idle
                        // with no token and tokenReady false.
                        parseMessages(msg);
                    }

                }
            }
            break;

            default:
                break;
        }
        return super.onResult(taskId, code, response);

    }

    /**
     * Returns null until a 20200 login reply has been parsed.
     */
    public FulongServiceTokenJson getTokenJson() {
        return tokenJson;
    }

    public boolean isTokenReady()
    {
        return tokenReady;
    }

}
