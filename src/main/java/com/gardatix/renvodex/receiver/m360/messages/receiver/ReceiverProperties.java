/*
 * Gathers the receiver's reported state as Gson binds it from JSON: a capability bit mask,
 * projection status, resolution, a remote-view flag, screen position and audio. Its text expands
 * the bit mask into flag names. Each nested object goes to that type's static formatter, and those
 * formatters print "[ null ]" for an absent object.
 */
package com.gardatix.renvodex.receiver.m360.messages.receiver;

import com.google.gson.annotations.SerializedName;

public class ReceiverProperties {

    /**
     * A bit mask that ReceiverCapabilityFlags.set expands when formatted. For example, 0xC0000000
     * prints as [PasswordRequired, QuadViewSupported], and 0 prints as [], because None is never
     * added.
     */
    @SerializedName("capabilities")
    public int capabilities;

    @SerializedName("projection")
    public ReceiverProjectionStatus projection;

    @SerializedName("resolution")
    public ReceiverResolution resolution;

    @SerializedName("remote-view.is-supported")
    public boolean isRemoteViewSupported;

    @SerializedName("screen-position")
    public ReceiverScreenPosition screenPosition;

    @SerializedName("audio")
    public ReceiverAudio audio;

    public static String toPropertiesString(ReceiverProperties properties) {
        if (properties != null) {
            return "[ capabilities= " + ReceiverCapabilityFlags.set(properties.capabilities) + " · " +
                    "projection= " + ReceiverProjectionStatus.toPropertiesString(properties.projection) + " · " +
                    "resolution= " + ReceiverResolution.toPropertiesString(properties.resolution) + " · " +
                    "is-remote-view-supported= " + properties.isRemoteViewSupported + " · " +
                    "screen-position= " + ReceiverScreenPosition.toPropertiesString(properties.screenPosition) + " · " +
                    "audio= " + ReceiverAudio.toPropertiesString(properties.audio)+ " ]";
        }
        return "[ null ]";
    }

    @Override
    public String toString() {
        return "ReceiverProperties" + toPropertiesString(this);
    }

}
