/*
 * Sends one UseCodeRequest for a target id and keeps the event code from a successful reply. start
 * sends the request under STATE_REQUEST. Its 200 reply replaces the command list, then result
 * 20200 is parsed from the data into eventJson for getEventCode. Other codes lead to message
 * parsing, with a two-second pause for a listed set of them. toTaskState turns two result codes
 * into RESULT_RETRY_LATER_QUERY.
 */
package com.galsario.fulong.task;

import com.google.gson.Gson;
import com.galsario.fulong.FulongContext;
import com.galsario.fulong.api.UseCodeRequest;
import com.galsario.fulong.executor.HttpExecutor2.HttpResponse;
import com.galsario.fulong.executor.HttpExecutor2.HttpResult;
import com.galsario.fulong.json.FulongEventJson;

public class FulongEventQueryTask extends FulongTask {

    /**
     * Equal to RESULT_USER, 16.
     */
    public static final int RESULT_RETRY_LATER_QUERY = RESULT_USER + 0;
    private String targetId;
    private FulongEventJson eventJson;

    public FulongEventQueryTask(final FulongContext client, final String targetId)
    {
        super(client);
        this.targetId = targetId;
    }

    @Override
    public int toTaskState(int httpStatus, int fulongResult) {
        // Example: (200, 84035) becomes RESULT_RETRY_LATER_QUERY instead of RESULT_ERROR. (200,
        // 41404) keeps RESULT_AUTHFAIL from the base mapping.
        int resultState = super.toTaskState(httpStatus, fulongResult);
        if (httpStatus == 200)
        {
            switch (fulongResult) {
                case 84025:
                case 84035:
                    resultState = RESULT_RETRY_LATER_QUERY;
                    break;
            }
        }
        return resultState;
    }

    @Override
    public boolean onResult(int taskId, HttpResult code, HttpResponse response) {
        switch (taskId) {
            case STATE_START:
                this.sendRequest(STATE_REQUEST,
                        new UseCodeRequest(this.getClient(),targetId));
                break;

            case STATE_REQUEST: {
                // Nothing is parsed unless the exchange succeeded with HTTP 200. Either way the
                // base class resolves and reports a state afterwards.
                if (code == HttpResult.HTTP_RESULT_SUCC) {
                    if (200 == response.getStatusCode()) {
                        int resultCode = response.getResultCode();
                        String msg = response.getMessages();
                        // Clears and refills the command list for every 200 reply, before the
                        // result code is looked at.
                        replaceCommands(response.getCommands());
                        String data = response.getData();
                        switch (resultCode) {
                            case 20200:
                                eventJson = (new Gson()).fromJson(data, FulongEventJson.class);
                                // Skips message parsing and releases the request id, because the
                                // base returns false.
                                return super.onResult(taskId, code, response);
                            case 40417:
                            case 40422:
                            case 41401:
                            case 41403:
                            case 41404:
                            case 84025:
                            case 84034:
                            case 84035:
                            case 84036:
                            case 84041:
                            case 84042:
                            case 84044:
                            case 84045:
                            case 84048:
                            case 84091:
                            case 84092:
                            case 84098:
                            case 84161:
                            case 84162:
                            case 84165:
                            case 84168:
                            case 85030:
                                try {
                                    // The listed codes include 41401, 41403 and 41404, which
                                    // toTaskState reports as RESULT_AUTHFAIL. The pause runs on
                                    // the callback thread before that report, and an interrupt
                                    // only shortens it.
                                    Thread.sleep(2000);
                                } catch (InterruptedException e) {

                                }
                                break;
                        }
                        // Runs for every 200 reply except 20200. An empty or malformed message
                        // array leaves the previous messages in place.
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
     * Returns null until a 20200 reply has been parsed.
     */
    public FulongEventJson.FulongEventCodeJson getEventCode() {
        return (eventJson == null)
                ? null
                : eventJson.getEventCode();
    }

    public String getTargetId() {
        return this.targetId;
    }
}
