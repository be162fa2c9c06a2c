package app.rpc2

import com.google.gson.annotations.SerializedName

/**
 * - Rpc json request message
 * @param id message id to identify a request/registration
 * @param jsonrpc rpc protocol version
 * @param method rpc method name
 * @param params specific params object for different request parameters
 */
data class RpcRequestMessage<T>(
        @SerializedName("id") val id: Int,
        @SerializedName("jsonrpc") val jsonrpc: String,
        @SerializedName("method") val method: String,
        @SerializedName("params") val params: T) {

}
