/*
 * Gson-mapped "video" object holding an array of sender video sources; its formatter wraps the
 * joined source list in "[ sources= ... ]" and returns "[ null ]" when given null.
 */
package com.gardatix.renvodex.receiver.m360.messages.sender;

import com.google.gson.annotations.SerializedName;

public class SenderVideo
{
    @SerializedName("sources")
    public SenderVideoSource[] sources;








    public static String toPropertiesString (final SenderVideo sv)
    {
        return sv != null ?
            "[ sources= "              + SenderVideoSource.toString (sv.sources) +
            " ]"
        :   "[ null ]";
    }

    @Override
    public String toString ()
    {
        return "SenderVideo" + toPropertiesString (this);
    }
}
