/*
 * Gson-mapped description of one sender video source: a numeric id, a name, primary and virtual
 * flags, and resolution, aspect ratio and dpi as Size values. The static formatters turn one
 * source, or an array of them, into log text, and SenderVideo uses the array form for its own
 * output.
 */
package com.gardatix.renvodex.receiver.m360.messages.sender;

import com.gardatix.renvodex.receiver.m360.messages.data.Size;
import com.google.gson.annotations.SerializedName;

public class SenderVideoSource
{
    @SerializedName("id")
    public int id;


    @SerializedName("name")
    public String name;


    @SerializedName("is-primary")
    public boolean isPrimary;


    @SerializedName("is-virtual")
    public boolean isVirtual;


    @SerializedName("resolution")
    public Size resolution;


    @SerializedName("aspect-ratio")
    public Size aspectRatio;


    @SerializedName("dpi")
    public Size dpi;








    public static String toPropertiesString (final SenderVideoSource svs)
    {
        return svs != null ?
                "[ id= "                   + svs.id +
                " · name= "                + svs.name +
                " · is-primary= "          + svs.isPrimary +
                " · is-virtual= "          + svs.isVirtual +
                " · resolution= "          + svs.resolution +
                " · aspect-ratio= "        + svs.aspectRatio +
                " · dpi= "                 + svs.dpi +
                " ]"
            :   "[ null ]";
    }

    /**
     * Joins the sources with " , ", so two sources give "[ id= 1 ... ] , [ id= 2 ... ]". A null
     * array gives an empty string rather than "[ null ]", while a null element inside the array
     * prints as "[ null ]".
     */
    public static String toString (final SenderVideoSource[] vs)
    {
        if (vs == null)
            return "";

        final StringBuilder builder = new StringBuilder ();

        // Turns true once an element has been written, so the separator goes before every element
        // except the first.
        boolean first = false;

        for (final SenderVideoSource svs : vs)
        {
            if (first)
            {
                builder.append (" , ");
            }

            builder.append (toPropertiesString (svs));

            first = true;
        }

        return builder.toString ();
    }

    @Override
    public String toString ()
    {
        return "SenderVideoSource" + toPropertiesString (this);
    }
}
