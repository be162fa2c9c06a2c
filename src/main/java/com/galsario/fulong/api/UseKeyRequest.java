package com.galsario.fulong.api;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.executor.HttpRequest;

public class UseKeyRequest extends ApiRequest {
    public UseKeyRequest(FulongContext device, String code) {
        super(device);
        setCode(USE_CODE_TYPE);
        setRequestName("use_key");
        setMethod(HttpRequest.HttpMethod.PUT);
        setRelativePath("use_activation_code");
        setUseAuth(false);
        addFormParam("code", code);
        addFormParam("dev_uuid", device.getUniqueId());
        setDeviceId("application/x-www-form-urlencoded");
    }
}
