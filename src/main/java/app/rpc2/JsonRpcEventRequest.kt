/*
 * A JSON-RPC message with no id, carrying a method name and generic params.
 */
package app.rpc2

import com.google.gson.annotations.SerializedName

data class JsonRpcEventRequest<T>(
    @SerializedName("jsonrpc") val jsonrpc: String,
    @SerializedName("method") val method: String,
    @SerializedName("params") val params: T
)
