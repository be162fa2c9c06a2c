/*
 * Gson wrapper that nests one positioned session under the JSON key "Session".
 */
package app.rpc2

import com.google.gson.annotations.SerializedName

data class RpcSessionLayoutPosition(
    @SerializedName("Session")
    val session: RpcSessionPosition
)
