package com.galsario.fulong.api;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.executor.HttpRequest;

public class UseCodeRequest extends ApiRequest {
    public UseCodeRequest(FulongContext device, String code) {
        super(device);
        setCode(USE_CODE_TYPE);
        setRequestName("use_code");
        setMethod(HttpRequest.HttpMethod.PUT);
        setRelativePath("use_event_code");
        setUseAuth(true);
        addFormParam("code", code);
        addFormParam("dev_uuid", device.getUniqueId());
        setDeviceId("application/x-www-form-urlencoded");
    }
}
