package com.galsario.fulong.api;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.executor.HttpRequest;

public class GetCodeRequest extends ApiRequest {

    public GetCodeRequest(FulongContext device, int event_id) {
        super(device);
        setCode(GET_CODE_TYPE);
        setRequestName("get_code");
        setMethod(HttpRequest.HttpMethod.POST);
        setRelativePath("get_event_code");
        setUseAuth(true);
        addFormParam("event_id", Integer.toString(event_id));
        addFormParam("dev_uuid", device.getUniqueId());
        setDeviceId("application/x-www-form-urlencoded");
    }
}
