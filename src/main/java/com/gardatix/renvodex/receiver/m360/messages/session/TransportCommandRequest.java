/*
 * Gson-mapped transport command request that pairs a long handle with a TransportCommand; it can
 * be filled by Gson or built directly through the two-argument constructor.
 */
package com.gardatix.renvodex.receiver.m360.messages.session;

import com.gardatix.renvodex.receiver.m360.messages.data.TransportCommand;
import com.google.gson.annotations.SerializedName;

public class TransportCommandRequest
{
    @SuppressWarnings ("unused")
    @SerializedName ("handle")
    public long handle;


    @SerializedName ("command")
    public TransportCommand command;








    /**
     * No-argument constructor that Gson can use when deserializing; handle stays 0 and command
     * stays null until the fields are set.
     */
    public TransportCommandRequest ()
    {
    }

    public TransportCommandRequest (final long handle, final TransportCommand command)
    {
        this.handle = handle;
        this.command = command;
    }








    public static String toPropertiesString (final TransportCommandRequest tcrq)
    {
        // The command is appended through string concatenation, so it prints through its own
        // toString, or as null when it is absent.
        return tcrq != null ?
            "[ handle= 0x" + Long.toHexString (tcrq.handle) +
            " · command= "  + tcrq.command +
            " ]"
        :   "[ null ]";
    }

    @Override
    public String toString ()
    {
        return "TransportCommandRequest" + toPropertiesString (this);
    }
}
