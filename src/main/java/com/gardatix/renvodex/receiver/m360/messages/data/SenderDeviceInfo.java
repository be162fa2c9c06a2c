/*
 * Extends DeviceInfo with two booleans bound by Gson from rotation-supported and
 * rotation-sender-managed. As primitives, they stay false when the JSON lacks the key.
 */
package com.gardatix.renvodex.receiver.m360.messages.data;

import com.google.gson.annotations.SerializedName;

public class SenderDeviceInfo extends DeviceInfo {

    @SerializedName("rotation-supported")
    public boolean isRotationSupported;

    @SerializedName("rotation-sender-managed")
    public boolean isRotationManagedBySender;

    /**
     * Overloads DeviceInfo.toPropertiesString, and the compiler picks the version by the declared
     * type of the argument. toString passes this, so it gets the text with the rotation flags.
     */
    public static String toPropertiesString(SenderDeviceInfo deviceInfo) {
        if (deviceInfo != null) {
            return "[ platform= " + deviceInfo.platform + " · " +
                    "os= " + deviceInfo.os + " · " +
                    "manufacturer= " + deviceInfo.manufacturer + " · " +
                    "model= " + deviceInfo.model + " · " +
                    "language= " + deviceInfo.language + " · " +
                    "hostname= " + deviceInfo.hostname + " · " +
                    "rotation-supported= " + deviceInfo.isRotationSupported + " · " +
                    "rotation-sender-managed= " + deviceInfo.isRotationManagedBySender +
                    " ]";
        }
        return "[ null ]";
    }

    @Override
    public String toString() {
        return "SenderDeviceInfo" + toPropertiesString(this);
    }

}
