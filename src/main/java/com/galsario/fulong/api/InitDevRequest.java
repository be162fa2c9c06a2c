package com.galsario.fulong.api;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.executor.HttpRequest;

public class InitDevRequest extends ApiRequest {
    public InitDevRequest(FulongContext device) {
        super(device);
        setRequestName("init_dev");
        setMethod(HttpRequest.HttpMethod.POST);
        setRelativePath("device");
        setUseAuth(false);
        addFormParam("dev_uuid", device.getUniqueId());
        addFormParam("name", device.getDeviceName());
        addFormParam("platform", String.format("android/%s", device.getSystemVersion()));
        addFormParam("macaddr", device.hwAddress);
        setDeviceId("application/x-www-form-urlencoded");
    }
}
