/*
 * Casts the input to JsonObject, which throws ClassCastException for any other type, then Gson
 * maps it into JsonRpcResponse.
 */
package app.rpc2

import com.google.gson.Gson
import com.google.gson.JsonObject

fun <T> responseWithData(data: T): JsonRpcResponse<*>? {
    val data = data as JsonObject
    val eventBase = Gson().fromJson(data, JsonRpcResponse::class.java)

    return eventBase
}
