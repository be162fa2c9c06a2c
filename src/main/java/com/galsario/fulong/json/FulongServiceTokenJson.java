package com.galsario.fulong.json;

import com.google.gson.annotations.SerializedName;

/**
 * The "data" of the activation server's token replies (Gson).
 */
public class FulongServiceTokenJson {
    @SerializedName("token")
    public String token;
}
