/*
 * Holds four integers bound by Gson from current, min, max and step, and renders them as bracketed
 * text that ReceiverAudio embeds.
 */
package com.gardatix.renvodex.receiver.m360.messages.receiver;

import com.google.gson.annotations.SerializedName;

public class ReceiverAudioVolume {

    /**
     * Primitive ints stay 0 when the JSON omits the key, so a volume object with no keys prints
     * all four values as 0.
     */
    @SerializedName("current")
    public int current;

    @SerializedName("min")
    public int min;

    @SerializedName("max")
    public int max;

    @SerializedName("step")
    public int step;

    public static String toPropertiesString(ReceiverAudioVolume volume) {
        if (volume != null) {
            return "[ current= " + volume.current + " · " +
                    "min= " + volume.min + " · " +
                    "max= " + volume.max + " · " +
                    "step= " + volume.step + " ]";
        }
        return "[ null ]";
    }

    @Override
    public String toString() {
        return "ReceiverAudioVolume" + toPropertiesString(this);
    }

}
