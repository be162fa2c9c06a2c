/*
 * Holds the maximum and current screen sizes as Size objects bound by Gson. Its text prints each
 * one through Size's own toString, or as null when it is absent.
 */
package com.gardatix.renvodex.receiver.m360.messages.receiver;

import com.gardatix.renvodex.receiver.m360.messages.data.Size;
import com.google.gson.annotations.SerializedName;

public class ReceiverResolution {

    @SerializedName("max")
    public Size max;

    @SerializedName("screen")
    public Size screen;

    public static String toPropertiesString(ReceiverResolution resolution) {
        if (resolution != null) {
            return "[ max= " + resolution.max + " · " +
                    "screen= " + resolution.screen + " ]";
        }
        return "[ null ]";
    }

    @Override
    public String toString() {
        return "ReceiverResolution" + toPropertiesString(this);
    }

}
