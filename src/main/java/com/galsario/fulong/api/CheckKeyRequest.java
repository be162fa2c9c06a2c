package com.galsario.fulong.api;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.executor.HttpRequest;

public class CheckKeyRequest extends ApiRequest {
    public CheckKeyRequest(FulongContext device, String code) {
        super(device);
        setRequestName("check_key");
        setMethod(HttpRequest.HttpMethod.GET);
        setRelativePath("check_activation_code");
        setUseAuth(false);
        addQueryParam("code", code);
        addQueryParam("dev_uuid", device.getUniqueId());
        setDeviceId("application/x-www-form-urlencoded");
    }
}
