/*
 * Gson-mapped reply to a session connect request. It holds protocol and timestamp, a numeric
 * handle, and name, server, hostname and version strings, plus nested device, network and receiver
 * properties. Its formatter nests each sub-object's own static formatter into one bracketed line,
 * or returns "[ null ]" for null.
 */
package com.gardatix.renvodex.receiver.m360.messages.session;

import com.gardatix.renvodex.receiver.m360.messages.data.DeviceInfo;
import com.gardatix.renvodex.receiver.m360.messages.data.Network;
import com.gardatix.renvodex.receiver.m360.messages.receiver.ReceiverProperties;
import com.google.gson.annotations.SerializedName;

public class SessionConnectResponse
{
    @SerializedName ("protocol")
    public String protocol;


    @SerializedName ("timestamp")
    public String timestamp;


    /**
     * Held as a long and logged in hex; the heartbeat and transport command messages carry a
     * handle field of the same type.
     */
    @SerializedName ("handle")
    public long handle;


    @SerializedName ("name")
    public String name;


    @SerializedName ("server")
    public String server;


    @SerializedName ("hostname")
    public String hostname;


    @SerializedName ("version")
    public String version;


    @SerializedName ("device")
    public DeviceInfo device;


    @SerializedName ("network")
    public Network network;


    @SerializedName ("properties")
    public ReceiverProperties properties;








    public static String toPropertiesString (final SessionConnectResponse rsp)
    {
        // Long.toHexString treats the handle as unsigned and adds no zero padding, so 255 logs as
        // 0xff and -1 logs as 0xffffffffffffffff.
        return rsp != null ?
                "[ protocol= "   + rsp.protocol +
                " · timestamp= " + rsp.timestamp +
                " · handle= 0x"  + Long.toHexString (rsp.handle) +
                " · name= "      + rsp.name +
                " · server= "    + rsp.server +
                " · hostname= "  + rsp.hostname +
                " · version= "   + rsp.version +
                " · device= "    + DeviceInfo.toPropertiesString (rsp.device) +
                " · network= "   + Network.toPropertiesString (rsp.network) +
                " · properties= "+ ReceiverProperties.toPropertiesString (rsp.properties) +
                " ]"
            :   "[ null ]";
    }

    @Override
    public String toString ()
    {
        return "SessionConnectResponse" + toPropertiesString (this);
    }

}
