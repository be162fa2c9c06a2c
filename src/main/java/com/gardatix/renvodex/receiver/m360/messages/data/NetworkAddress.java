/*
 * Holds one address and its mask as strings bound by Gson from JSON. It formats a single entry, or
 * an array of entries, as bracketed text for NetworkAdapter's output.
 */
package com.gardatix.renvodex.receiver.m360.messages.data;

import com.google.gson.annotations.SerializedName;

public class NetworkAddress {

    @SerializedName("address")
    public String address;

    @SerializedName("mask")
    public String mask;

    public static String toPropertiesString(NetworkAddress address) {
        if (address != null) {
            return "[ address= " + address.address + " · " +
                    "mask= " + address.mask + " ]";
        }
        return "[ null ]";
    }

    /**
     * Follows the same joining rule as NetworkAdapter.toString. A null array gives "". Three
     * entries give "[..] | [..] | [..]" with two separators. A null entry prints "[ null ]".
     */
    public static String toString(NetworkAddress[] addresses) {
        String result = "";
        if (addresses != null) {
            StringBuilder builder = new StringBuilder();
            boolean addSeparator = false;
            for (NetworkAddress addr : addresses) {
                if (addSeparator) {
                    builder.append(" | ");
                }
                builder.append(toPropertiesString(addr));
                addSeparator = true;
            }
            result = builder.toString();
        }
        return result;
    }

    @Override
    public String toString() {
        return "NetworkAddress" + toPropertiesString(this);
    }

}
