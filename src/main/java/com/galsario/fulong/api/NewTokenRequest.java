package com.galsario.fulong.api;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.executor.HttpRequest;

public class NewTokenRequest extends ApiRequest {
    public NewTokenRequest(FulongContext device, int category, int mode, int kind, int status, String token) {
        super(device);
        setCode(NEW_TOKEN_TYPE);
        setRequestName("new_token");
        setMethod(HttpRequest.HttpMethod.POST);
        setRelativePath("service");
        setUseAuth(true);
        addFormParam("category", String.valueOf(category));
        addFormParam("mode", String.valueOf(mode));
        addFormParam("kind", String.valueOf(kind));
        if (token != null)
            addFormParam("token", token);
        addFormParam("dev_uuid", device.getUniqueId());
        addFormParam("status", String.valueOf(status));
        setDeviceId("application/x-www-form-urlencoded");
    }
}
