/*
 * Gson-mapped transport command response carrying a long handle and a TransportCommand;
 * toPropertiesString prints the handle in unsigned hex and the command through its toString, or
 * returns "[ null ]" for a null response.
 */
package com.gardatix.renvodex.receiver.m360.messages.session;

import com.gardatix.renvodex.receiver.m360.messages.data.TransportCommand;
import com.google.gson.annotations.SerializedName;

public class TransportCommandResponse
{
    @SuppressWarnings ("unused")
    @SerializedName ("handle")
    public long handle;


    @SerializedName ("command")
    public TransportCommand command;








    public static String toPropertiesString (final TransportCommandResponse tcr)
    {
        return tcr != null ?
            "[ handle= 0x" + Long.toHexString (tcr.handle) +
            " · command= "  + tcr.command +
            " ]"
        :   "[ null ]";
    }

    @Override
    public String toString ()
    {
        return "TransportCommandResponse" + toPropertiesString (this);
    }
}
