/*
 * Runs a single caller-built ApiRequest as a task. On start it sends the request under the
 * STATE_REQUEST id. Each callback stores the transport outcome and the response for the getters
 * before handing on to the base class.
 */
package com.galsario.fulong.task;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.api.ApiRequest;
import com.galsario.fulong.executor.HttpExecutor2.HttpResponse;
import com.galsario.fulong.executor.HttpExecutor2.HttpResult;

public class ApiRequestTask extends FulongTask {

    private ApiRequest request;
    private HttpResult httpResult;
    private HttpResponse commandResult;

    public ApiRequestTask(FulongContext self, ApiRequest request) {
        super(self);
        this.request = request;
    }

    @Override
    public boolean onResult(int taskId, HttpResult code, HttpResponse response) {

        switch (taskId) {
            case STATE_START:
                this.sendRequest(STATE_REQUEST,
                        this.request);
                break;
            default:
                break;
        }
        // The start call also passes through here, with HTTP_RESULT_UNKNOWN and a null response,
        // and those are stored exactly like a real reply.
        this.httpResult = code;
        this.commandResult = response;
        return super.onResult(taskId, code, response);
    }

    public ApiRequest getRequest() {
        return request;
    }

    public HttpResponse getCommandResult() {
        return commandResult;
    }

    public HttpResult getHttpResult() {
        return httpResult;
    }
}
