/*
 * Holds three strings that Gson binds from the JSON keys sender-nonce, receiver-nonce and code,
 * and renders them as one bracketed line of text.
 */
package com.gardatix.renvodex.receiver.m360.messages.data;

import com.google.gson.annotations.SerializedName;

public class Authorization {

    @SerializedName("sender-nonce")
    public String senderNonce;

    @SerializedName("receiver-nonce")
    public String receiverNonce;

    @SerializedName("code")
    public String code;

    /**
     * The method is static so callers can format an instance that may be null. A null argument
     * gives "[ null ]" instead of throwing.
     */
    public static String toPropertiesString(Authorization authorization) {
        if (authorization != null) {
            return "[ sender-nonce= " + authorization.senderNonce + " · " +
                    "receiver-nonce= " + authorization.receiverNonce + " · " +
                    "code= " + authorization.code + " ]";
        }
        return "[ null ]";
    }

    @Override
    public String toString() {
        return "Authorization" + toPropertiesString(this);
    }
}
