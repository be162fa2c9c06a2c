package com.galsario.fulong.api;

import android.text.TextUtils;

import com.galsario.fulong.FulongContext;
import com.galsario.fulong.executor.HttpRequest;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApiRequest extends HttpRequest {
    public final Logger log = LoggerFactory.getLogger("ST-Fulong");
    private static final String API_PATH = "/api/fulong/v3/";

    public static final int DEFAULT_LIMIT = 100;
    public static final int API_TYPE_0 = 0;
    public static final int API_TYPE_1 = 1;
    public static final int API_TYPE_2 = 2;
    public static final int API_TYPE_3 = 3;
    public static final int API_TYPE_4 = 4;
    public static final int API_TYPE_5 = 5;
    public static final int API_TYPE_6 = 6;
    public static final int API_TYPE_7 = 7;
    public static final int API_TYPE_8 = 8;
    public static final int API_TYPE_9 = 9;
    public static final int API_TYPE_10 = 10;
    public static final int API_TYPE_11 = 11;
    public static final int API_TYPE_12 = 12;
    public static final int API_TYPE_13 = 13;
    public static final int API_TYPE_14 = 14;
    public static final int API_TYPE_15 = 15;
    public static final int API_TYPE_16 = 16;
    public static final int API_TYPE_17 = 17;
    public static final int GET_CODE_TYPE = 18;
    public static final int USE_CODE_TYPE = 19;
    public static final int API_TYPE_20 = 20;
    public static final int API_TYPE_21 = 21;
    public static final int API_TYPE_22 = 22;
    public static final int API_TYPE_23 = 23;
    public static final int API_TYPE_24 = 24;
    public static final int API_TYPE_25 = 25;
    public static final int API_TYPE_26 = 26;
    public static final int API_TYPE_27 = 27;
    public static final int API_TYPE_28 = 28;
    public static final int API_TYPE_29 = 29;
    public static final int API_TYPE_30 = 30;
    public static final int API_TYPE_31 = 31;
    public static final int API_TYPE_32 = 32;
    public static final int NEW_TOKEN_TYPE = 33;
    public static final int UPDATE_TOKEN_TYPE = 34;
    public static final int TOKEN_INFO_TYPE = 35;
    public static final int RM_TOKEN_TYPE = 36;
    public static final int API_TYPE_37 = 37;
    public static final int API_TYPE_38 = 38;
    public static final int API_TYPE_39 = 39;
    public static final int API_TYPE_40 = 40;
    public static final int API_TYPE_41 = 41;
    public static final int API_TYPE_42 = 42;
    public static final int API_TYPE_43 = 43;
    public static final int API_TYPE_44 = 44;
    public static final int MAX_API_TYPE = 45;

    private final FulongContext device;
    private String requestName;
    private int code = 0;
    private boolean useAuth = false;

    public ApiRequest(FulongContext device) {
        this.device = device;

        setBodyText(String.format("%s/%s %s %s %s",
                device.getStreamMode(),
                device.getClientVersion().replaceAll("[a-zA-Z]", "0"),
                device.getAccountType(),
                device.getPlatform().label,
                device.getProductName()
        ).trim());
        try {
            URI uri = new URI(
                    device.getProtocol(),
                    null,
                    device.getHost(),
                    device.getPort(),
                    API_PATH,
                    null,
                    null);
            setUri(uri);
        } catch (URISyntaxException e) {
            log.error("Exception\n", e);
        }
        setPlatform(device.getUniqueId());
        setHeaders(device.getCustomHeader());
        setContentType(Locale.getDefault().getLanguage());
        setUseAuth(true);
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setUseAuth(boolean useAuth) {
        this.useAuth = useAuth;

        String cookie = null;
        if (useAuth) {
            if (!TextUtils.isEmpty(device.getAuthHeader())) {
                setAccept(device.getAuthHeader());
                return;
            }
            setToken(device.getBasicAuth());
            setOrigin(device.getDerivedKey());
            cookie = device.getCredentials();
        } else {
            setToken(null);
            setAccept(null);
            setOrigin(null);
        }
        setCookie(cookie);
    }

    public void setRequestName(String requestName) {
        this.requestName = requestName;
    }

    public int getCode() {
        return code;
    }

    public FulongContext getDevice() {
        return device;
    }

    public String getRequestName() {
        return requestName;
    }

    public boolean isUseAuth() {
        return useAuth;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%s@%d", getClass().getSimpleName(), getClass().hashCode());
    }
}
