package com.galsario.fulong.api;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.executor.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UpdateTokenRequest extends ApiRequest {
    public UpdateTokenRequest(FulongContext device, String token, int kind, int status, String name, String desc, int duration) {
        this(device, token, kind, status, name, desc, new Date(), duration);
    }

    private UpdateTokenRequest(FulongContext device, String token, int kind, int status, String name, String desc, Date start_time, int duration) {
        super(device);
        setCode(UPDATE_TOKEN_TYPE);
        setRequestName("update_token");
        setRelativePath("service");
        setMethod(HttpRequest.HttpMethod.PUT);
        setUseAuth(true);
        addFormParam("token", token);
        addFormParam("kind", Integer.toString(kind));
        addFormParam("status", Integer.toString(status));
        addFormParam("name", name);
        addFormParam("desc", desc);
        addFormParam("start_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(start_time));
        addFormParam("duration", Integer.toString(duration));
        setDeviceId("application/x-www-form-urlencoded");
    }
}
