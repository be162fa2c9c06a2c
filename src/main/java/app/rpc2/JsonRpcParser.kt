package app.rpc2

import com.google.gson.Gson
import com.google.gson.JsonObject

// The event payload is expected to be a Gson JsonObject.
fun <T> responseWithEvent(data: T): JsonRpcEventRequest<*>? {
    val jsonObject = data as JsonObject
    return Gson().fromJson(
        jsonObject,
        JsonRpcEventRequest::class.java
    )
}
