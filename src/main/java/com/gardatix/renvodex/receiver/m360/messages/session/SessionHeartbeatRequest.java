/*
 * Gson-mapped heartbeat request with a long handle, a long sequence number and a free-form payload
 * string; toPropertiesString logs the handle in unsigned hex and the sequence in decimal, or
 * returns "[ null ]" for null.
 */
package com.gardatix.renvodex.receiver.m360.messages.session;

import com.google.gson.annotations.SerializedName;

public class SessionHeartbeatRequest
{
    @SerializedName ("handle")
    public long handle;


    @SerializedName ("sequence")
    public long sequence;


    @SerializedName ("payload")
    public String payload;








    public static String toPropertiesString (final SessionHeartbeatRequest shrq)
    {
        return shrq != null ?
            "[ handle= 0x" + Long.toHexString (shrq.handle) +
            " · sequence= " + shrq.sequence +
            " · payload= "  + shrq.payload +
            " ]"
        :   "[ null ]";
    }

    @Override
    public String toString ()
    {
        return "SessionHeartbeatRequest" + toPropertiesString (this);
    }
}
