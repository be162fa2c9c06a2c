package com.galsario.fulong.api;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.executor.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RemoveTokenRequest extends ApiRequest {
    public RemoveTokenRequest(FulongContext device, String token) {
        super(device);
        setCode(RM_TOKEN_TYPE);
        setRequestName("rm_token");
        setMethod(HttpRequest.HttpMethod.DELETE);
        try {
            String encodeToken = URLEncoder.encode(token, "UTF-8").replace("+", "%20");
            setRelativePath(String.format("service/%s", encodeToken));
        } catch (UnsupportedEncodingException e) {
            log.error("Exception\n", e);
        } catch (Exception e) {
            log.error("Exception\n", e);
        }
        setUseAuth(true);
        setDeviceId("application/x-www-form-urlencoded");
    }
}
