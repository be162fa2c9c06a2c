/*
 * Sends one CheckKeyRequest for a target id and parses a successful reply's data into
 * FulongM360EventJson. start sends the request under STATE_REQUEST. A 200 reply replaces the
 * command list; result 20200 fills eventJson, and any other code leads to message parsing, with a
 * two-second pause for five listed codes. There is no toTaskState override, so state mapping is
 * the base class's.
 */
package com.galsario.fulong.task;

import com.google.gson.Gson;
import com.galsario.fulong.FulongContext;
import com.galsario.fulong.api.CheckKeyRequest;
import com.galsario.fulong.executor.HttpExecutor2.HttpResponse;
import com.galsario.fulong.executor.HttpExecutor2.HttpResult;
import com.galsario.fulong.json.FulongM360EventJson;

public class FulongM360EventTask extends FulongTask {

    private String targetId;
    private FulongM360EventJson eventJson;

    public FulongM360EventTask(FulongContext self, String targetId)
    {
        super(self);
        this.targetId = targetId;
    }

    @Override
    public boolean onResult(int taskId, HttpResult code, HttpResponse response) {

        switch (taskId) {
            case STATE_START:
                this.sendRequest(STATE_REQUEST,
                        new CheckKeyRequest(this.getClient(),
                                targetId));
                break;
            case STATE_REQUEST: {
                // Only a successful exchange with HTTP 200 is parsed. The base still reports a
                // state for every reply.
                if (code == HttpResult.HTTP_RESULT_SUCC) {
                    if (200 == response.getStatusCode()) {
                        int resultCode = response.getResultCode();
                        String msg = response.getMessages();
                        // Clears the command list and refills it from this reply before the result
                        // code is checked.
                        replaceCommands(response.getCommands());
                        String data = response.getData();
                        switch (resultCode) {
                            case 20200:
                                eventJson = (new Gson()).fromJson(data, FulongM360EventJson.class);
                                // Returns without parsing messages. The request id is released,
                                // because the base returns false.
                                return super.onResult(taskId, code, response);
                            case 40417:
                            case 40422:
                            case 84045:
                            case 84092:
                            case 85030:
                                try {
                                    // Pauses the callback thread two seconds before the listener
                                    // is told. An interrupt only shortens the pause.
                                    Thread.sleep(2000);
                                } catch (InterruptedException e) {

                                }
                                break;
                        }
                        // Runs for every 200 reply other than 20200. An empty or bad message array
                        // keeps the previous messages.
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

    public String getTargetId() {
        return targetId;
    }

    /**
     * Returns null until a 20200 reply has been parsed.
     */
    public FulongM360EventJson.FulongM360EventCodeJson getEventCode() {
        return (eventJson == null)
                ? null
                : eventJson.getEventCode();
    }
}
