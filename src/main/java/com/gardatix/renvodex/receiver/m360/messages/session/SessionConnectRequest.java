/*
 * Gson-mapped session connect request. It holds protocol, timestamp, user agent, username and
 * version as plain strings, with no parsing of the timestamp, plus nested device, network, sender
 * properties and authorization objects. toPropertiesString lays the fields out in declaration
 * order and passes each nested object to its own type's static toPropertiesString, so one call
 * yields a single bracketed tree for logging.
 */
package com.gardatix.renvodex.receiver.m360.messages.session;

import com.gardatix.renvodex.receiver.m360.messages.data.Authorization;
import com.gardatix.renvodex.receiver.m360.messages.data.Network;
import com.gardatix.renvodex.receiver.m360.messages.data.SenderDeviceInfo;
import com.gardatix.renvodex.receiver.m360.messages.sender.SenderProperties;
import com.google.gson.annotations.SerializedName;

public class SessionConnectRequest
{
    @SerializedName("protocol")
    public String protocol;


    @SerializedName("timestamp")
    public String timestamp;


    @SerializedName("useragent")
    public String useragent;


    @SerializedName("username")
    public String username;


    @SerializedName("version")
    public String version;


    @SerializedName("device")
    public SenderDeviceInfo device;


    @SerializedName("network")
    public Network network;


    @SerializedName("properties")
    public SenderProperties properties;


    @SerializedName("authorization")
    public Authorization authorization;








    public static String toPropertiesString (final SessionConnectRequest scr)
    {
        // Returns "[ null ]" for a null request. String fields that are null print as the word
        // null through string concatenation, and a null properties object prints as "[ null ]"
        // through SenderProperties.
        return scr != null ?
            "[ protocol= "        + scr.protocol +
            " · timestamp= "      + scr.timestamp +
            " · useragent= "      + scr.useragent +
            " · username= "       + scr.username +
            " · version= "        + scr.version +
            " · device= "         + SenderDeviceInfo.toPropertiesString (scr.device) +
            " · network= "        + Network.toPropertiesString (scr.network) +
            " · properties= "     + SenderProperties.toPropertiesString (scr.properties) +
            " · authorization= "  + Authorization.toPropertiesString (scr.authorization) +
            " ]"
        :   "[ null ]";
    }

    @Override
    public String toString ()
    {
        return "SessionConnectRequest" + toPropertiesString (this);
    }
}
