package com.galsario.fulong.json;

import com.google.gson.annotations.SerializedName;

/**
 * The "data" of the activation server's reply to a key check (Gson).
 */
public class FulongM360EventJson {
    @SerializedName("event_code")
    private FulongM360EventCodeJson eventCode;

    public FulongM360EventCodeJson getEventCode() {
        return eventCode;
    }

    /** A key's event code as the server gives it. */
    public static class FulongM360EventCodeJson {
        @SerializedName("code")
        public String code;
    }
}
