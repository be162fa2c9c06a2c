package com.galsario.fulong.json;

import com.google.gson.annotations.SerializedName;

/**
 * The "commands" of an activation server reply (Gson).
 */
public class FulongCommandJson {
    @SerializedName("command")
    public String command;
}
