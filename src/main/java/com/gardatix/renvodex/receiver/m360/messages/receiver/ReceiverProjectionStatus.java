/*
 * Holds a lock flag, an integer reason and a message string bound by Gson from JSON. They are
 * formatted as one bracketed line, which ReceiverProperties embeds.
 */
package com.gardatix.renvodex.receiver.m360.messages.receiver;

import com.google.gson.annotations.SerializedName;

public class ReceiverProjectionStatus {

    @SerializedName("is-locked")
    public boolean isLocked;

    /**
     * The reason is kept and printed as a raw int. No mapping to named values is done here.
     */
    @SerializedName("reason")
    public int reason;

    @SerializedName("message")
    public String message;

    public static String toPropertiesString(ReceiverProjectionStatus projection) {
        if (projection != null) {
            return "[ is-locked= " + projection.isLocked + " · " +
                    "reason= " + projection.reason + " · " +
                    "message= " + projection.message + " ]";
        }
        return "[ null ]";
    }

    @Override
    public String toString() {
        return "ReceiverProjectionStatus" + toPropertiesString(this);
    }

}
