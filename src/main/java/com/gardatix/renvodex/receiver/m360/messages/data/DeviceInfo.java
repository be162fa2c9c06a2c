/*
 * Carries a device description that Gson binds from JSON: a RenvoDexPlatforms platform value and
 * strings for os, manufacturer, model, language, hostname and version. The static
 * toPropertiesString joins the fields into one bracketed line, and toString puts the class name in
 * front of it. SenderDeviceInfo extends this class with two rotation flags.
 */
package com.gardatix.renvodex.receiver.m360.messages.data;

import com.gardatix.renvodex.receiver.m360.ipc.RenvoDexPlatforms;
import com.google.gson.annotations.SerializedName;

public class DeviceInfo {

    @SerializedName("platform")
    public RenvoDexPlatforms platform;

    @SerializedName("os")
    public String os;

    @SerializedName("manufacturer")
    public String manufacturer;

    @SerializedName("model")
    public String model;

    @SerializedName("language")
    public String language;

    @SerializedName("hostname")
    public String hostname;

    @SerializedName("version")
    public String version;

    /**
     * A null argument gives "[ null ]". Otherwise each field is written as key= value, so a key
     * missing from the JSON shows as null in the text.
     */
    public static String toPropertiesString(DeviceInfo deviceInfo) {
        if (deviceInfo != null) {
            return "[ platform= " + deviceInfo.platform + " · " +
                    "os= " + deviceInfo.os + " · " +
                    "manufacturer= " + deviceInfo.manufacturer + " · " +
                    "model= " + deviceInfo.model + " · " +
                    "language= " + deviceInfo.language + " · " +
                    "hostname= " + deviceInfo.hostname + " · " +
                    " ]";
        }
        return "[ null ]";
    }

    @Override
    public String toString() {
        return "DeviceInfo" + toPropertiesString(this);
    }
}
