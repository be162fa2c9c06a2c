/*
 * Wraps the array that Gson binds from the JSON key adapters. Its text hands the array to
 * NetworkAdapter.toString, which turns a null array into "", giving "[ adapters=  ]".
 */
package com.gardatix.renvodex.receiver.m360.messages.data;

import com.google.gson.annotations.SerializedName;

public class Network {

    @SerializedName("adapters")
    public NetworkAdapter[] adapters;

    public static String toPropertiesString(Network network) {
        if (network != null) {
            return "[ adapters= " + NetworkAdapter.toString(network.adapters) + " ]";
        }
        return "[ null ]";
    }

    @Override
    public String toString() {
        return "Network" + toPropertiesString(this);
    }

}
