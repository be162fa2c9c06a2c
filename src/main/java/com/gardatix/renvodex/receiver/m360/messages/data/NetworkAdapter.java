/*
 * Describes one network adapter that Gson binds from JSON: name, type, mac and gateway strings
 * plus a nested array of NetworkAddress entries. Its text nests the bracketed text of each
 * address, and Network uses the static array formatter to render all adapters.
 */
package com.gardatix.renvodex.receiver.m360.messages.data;

import com.google.gson.annotations.SerializedName;

public class NetworkAdapter {

    @SerializedName("name")
    public String name;

    @SerializedName("type")
    public String type;

    @SerializedName("mac")
    public String mac;

    @SerializedName("gateway")
    public String gateway;

    @SerializedName("addresses")
    public NetworkAddress[] addresses;

    /**
     * A null adapter gives "[ null ]". The addresses go through NetworkAddress.toString, so a null
     * array leaves address= empty.
     */
    public static String toPropertiesString(NetworkAdapter adapter) {
        if (adapter != null) {
            return "[ type= " + adapter.type + " · " +
                    "mac= " + adapter.mac + " · " +
                    "gateway= " + adapter.gateway + " · " +
                    "address= " + NetworkAddress.toString(adapter.addresses) + " ]";
        }
        return "[ null ]";
    }

    /**
     * Puts " | " only before the second and later elements, so two adapters give "[..] | [..]". A
     * null or empty array gives "", and a null element prints "[ null ]".
     */
    public static String toString(NetworkAdapter[] adapters) {
        String result = "";
        if (adapters != null) {
            StringBuilder builder = new StringBuilder();
            boolean addSeparator = false;
            for (NetworkAdapter adapter : adapters) {
                if (addSeparator) {
                    builder.append(" | ");
                }
                builder.append(toPropertiesString(adapter));
                addSeparator = true;
            }
            result = builder.toString();
        }
        return result;
    }

    @Override
    public String toString() {
        return "NetworkAdapter" + toPropertiesString(this);
    }

}
