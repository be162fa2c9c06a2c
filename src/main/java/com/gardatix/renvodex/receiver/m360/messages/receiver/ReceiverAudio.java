/*
 * Holds the receiver's audio support flags and a nested ReceiverAudioVolume, all bound by Gson
 * from JSON.
 */
package com.gardatix.renvodex.receiver.m360.messages.receiver;

import com.google.gson.annotations.SerializedName;

public class ReceiverAudio {

    @SerializedName("is-supported")
    public boolean isSupported;

    @SerializedName("is-volume-supported")
    public boolean isVolumeSupported;

    @SerializedName("volume")
    public ReceiverAudioVolume volume;

    /**
     * A null argument gives "[ null ]". The nested volume goes through
     * ReceiverAudioVolume.toPropertiesString, which also handles a null volume.
     */
    public static String toPropertiesString(ReceiverAudio audio) {
        if (audio != null) {
            return "[ is-supported= " + audio.isSupported + " · " +
                    "is-volume-supported= " + audio.isVolumeSupported + " · " +
                    "volume= " + ReceiverAudioVolume.toPropertiesString(audio.volume) + " ]";
        }
        return "[ null ]";
    }

    @Override
    public String toString() {
        return "ReceiverAudio" + toPropertiesString(this);
    }

}
