/*
 * Holds one string that Gson binds from the JSON key nonce. toString puts the class name before
 * the bracketed text from toPropertiesString, which gives "[ null ]" for a null argument.
 */
package com.gardatix.renvodex.receiver.m360.messages.data;

import com.google.gson.annotations.SerializedName;

public class AuthorizationRequired {

    @SerializedName("nonce")
    public String nonce;

    public static String toPropertiesString(AuthorizationRequired authorizationRequired) {
        if (authorizationRequired != null) {
            return "[ nonce= " + authorizationRequired.nonce + " ]";
        }
        return "[ null ]";
    }

    @Override
    public String toString() {
        return "AuthorizationRequired" + toPropertiesString(this);
    }
}
