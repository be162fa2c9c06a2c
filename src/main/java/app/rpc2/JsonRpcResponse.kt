package app.rpc2

import com.google.gson.annotations.SerializedName

/**
 * - Rpc json response message
 * @param id message id is used to identify the response to a specific request/registration
 * @param jsonrpc rpc protocol version
 * @param result specific result object for different event notification
 * @param error error of the response
 */
data class JsonRpcResponse<T>(
    @SerializedName("id") val id: Int,
    @SerializedName("jsonrpc") val jsonrpc: String,
    @SerializedName("result") val result: Any,
    @SerializedName("error") val error: String
) {}
