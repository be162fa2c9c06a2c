/*
 * Parses JSON into the reified JsonConvertible type using the supplied Gson.
 */
package com.gardatix.renvodex.utilities.extensions

import com.google.gson.Gson

inline fun <reified T : JsonConvertible> String.fromJson(gson: Gson): T {
    return gson.fromJson(this, T::class.java)
}
