package com.galsario.fulong.api;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.executor.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class TokenInfoRequest extends ApiRequest {
    public TokenInfoRequest(FulongContext device, String token) {
        super(device);
        setCode(TOKEN_INFO_TYPE);
        setRequestName("token_info");

        try {
            String encodeToken = URLEncoder.encode(token, "UTF-8").replace("+", "%20");
            setRelativePath(String.format(Locale.US, "service/%s", encodeToken));
        } catch (UnsupportedEncodingException e) {
            log.error("Exception\n", e);
        } catch (Exception e) {
            log.error("Exception\n", e);
        }
        setMethod(HttpRequest.HttpMethod.GET);
        setUseAuth(true);
        setDeviceId("application/x-www-form-urlencoded");
    }

    public TokenInfoRequest(FulongContext device, String token, Integer category) {
        this(device, token, category, null);
    }

    public TokenInfoRequest(FulongContext device, String token, Integer category, String multiSession) {
        this(device, token);

        if (category != null) {
            addQueryParam("category", category.toString());
            addQueryParam("dev_uuid", device.getUniqueId());
        }

        if (multiSession != null) {
            addQueryParam("multi_session", multiSession);
        }
    }
}
