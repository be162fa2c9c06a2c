/*
 * A user UUID with an optional canvas user name, which is null by default.
 */
package app.rpc2

import com.google.gson.annotations.SerializedName

data class RpcUser(
    @SerializedName("UUID")
    val uuid: String,
    @SerializedName("CanvasUserName")
    val canvasUserName: String? = null
)
