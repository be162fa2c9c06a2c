/*
 * Gson-mapped holder for a sender's "properties" object, carrying one video entry;
 * toPropertiesString renders it as bracketed text by delegating to SenderVideo, or yields "[ null
 * ]" for a null argument.
 */
package com.gardatix.renvodex.receiver.m360.messages.sender;

import com.google.gson.annotations.SerializedName;

public class SenderProperties
{
    @SerializedName("video")
    public SenderVideo video;








    public static String toPropertiesString (final SenderProperties sp)
    {
        return sp != null ?
            "[ video= "               + SenderVideo.toPropertiesString (sp.video) +
            " ]"
        :   "[ null ]";
    }

    @Override
    public String toString ()
    {
        return "SenderProperties" + toPropertiesString (this);
    }
}
