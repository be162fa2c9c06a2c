/*
 * Gson wrapper that nests one session under the JSON key "Session".
 */
package app.rpc2

import com.google.gson.annotations.SerializedName

data class RpcSessionLayout(
    @SerializedName("Session")
    val session: RpcSession
)
