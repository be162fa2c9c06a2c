/*
 * Gson-mapped heartbeat response with the same handle, sequence and payload fields as the request;
 * its formatter prints the handle in unsigned hex, so 4096 prints as 0x1000, and prints the
 * sequence in decimal.
 */
package com.gardatix.renvodex.receiver.m360.messages.session;

import com.google.gson.annotations.SerializedName;

public class SessionHeartbeatResponse
{
    @SerializedName ("handle")
    public long handle;


    @SerializedName ("sequence")
    public long sequence;


    @SerializedName ("payload")
    public String payload;








    public static String toPropertiesString (final SessionHeartbeatResponse shr)
    {
        return shr != null ?
            "[ handle= 0x" + Long.toHexString (shr.handle) +
            " · sequence= " + shr.sequence +
            " · payload= "  + shr.payload +
            " ]"
        :   "[ null ]";
    }

    @Override
    public String toString ()
    {
        return "SessionHeartbeatResponse" + toPropertiesString (this);
    }
}
