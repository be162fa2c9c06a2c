/*
 * Sends one GetCodeRequest for a numeric event id and keeps the event code from a successful
 * reply. start sends the request under STATE_REQUEST. A 200 reply replaces the command list, and
 * result 20200 is parsed from the data into eventJson. Other codes lead to message parsing, after
 * a two-second pause for the listed ones. There is no toTaskState override, so results other than
 * 20200, 41401, 41403, 41404 and 41409 report RESULT_ERROR.
 */
package com.galsario.fulong.task;

import com.google.gson.Gson;
import com.galsario.fulong.FulongContext;
import com.galsario.fulong.api.GetCodeRequest;
import com.galsario.fulong.executor.HttpExecutor2.HttpResponse;
import com.galsario.fulong.executor.HttpExecutor2.HttpResult;
import com.galsario.fulong.json.FulongEventJson;

public class FulongEventTask extends FulongTask {

    private int eventId;
    private FulongEventJson eventJson;

    public FulongEventTask(FulongContext self, int eventId)
    {
        super(self);
        this.eventId = eventId;
    }

    @Override
    public boolean onResult(int taskId, HttpResult code, HttpResponse response) {

        switch (taskId) {
            case STATE_START:
                this.sendRequest(STATE_REQUEST,
                        new GetCodeRequest(this.getClient(), eventId));
                break;
            case STATE_REQUEST: {
                // A failed exchange or a non-200 status skips parsing, and only the base state
                // mapping applies.
                if (code == HttpResult.HTTP_RESULT_SUCC) {
                    if (200 == response.getStatusCode()) {
                        int resultCode = response.getResultCode();
                        String msg = response.getMessages();
                        // Replaces the earlier commands with this reply's commands, or leaves the
                        // list empty if none parse.
                        replaceCommands(response.getCommands());
                        String data = response.getData();
                        switch (resultCode) {
                            case 20200:
                                eventJson = (new Gson()).fromJson(data, FulongEventJson.class);
                                // Returns before messages are parsed. The base returns false, so
                                // the listener sees the task idle.
                                return super.onResult(taskId, code, response);
                            case 40417:
                            case 40422:
                            case 41401:
                            case 41403:
                            case 41404:
                            case 84034:
                            case 84036:
                            case 84041:
                            case 84042:
                            case 84044:
                            case 84091:
                            case 84161:
                            case 84162:
                            case 85030:
                                try {
                                    // Holds the executor's callback thread for two seconds before
                                    // the state is reported. An interrupt only ends the pause
                                    // early.
                                    Thread.sleep(2000);
                                } catch (InterruptedException e) {

                                }
                                break;
                        }
                        // Runs for every 200 reply but 20200.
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

    public int getEventId() {
        return eventId;
    }
}
