package com.galsario.fulong.json;

import com.google.gson.annotations.SerializedName;

/**
 * The "data" of the activation server's event replies (Gson).
 */
public class FulongEventJson {
    @SerializedName("event_code")
    private FulongEventCodeJson eventCode;

    public FulongEventCodeJson getEventCode() {
        return eventCode;
    }

    /** An event code as the server gives it. */
    public static class FulongEventCodeJson {
        @SerializedName("code")
        public String code;
    }
}
