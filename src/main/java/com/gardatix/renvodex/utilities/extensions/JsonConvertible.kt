package com.gardatix.renvodex.utilities.extensions

import com.google.gson.Gson

interface JsonConvertible {
    /**
     * Converts this object to a JSON string using the provided Gson instance.
     *
     * @param gson The Gson instance to use for serialization.
     * @return The JSON string representation of this object.
     */
    fun toJson(gson: Gson): String {
        return gson.toJson(this)
    }
}
