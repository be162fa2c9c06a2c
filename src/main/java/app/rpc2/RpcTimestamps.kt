/*
 * Connected, Docked and Playing timestamps, kept as raw strings and not parsed.
 */
package app.rpc2

import com.google.gson.annotations.SerializedName

data class RpcTimestamps(
    @SerializedName("Connected")
    val connected: String,
    @SerializedName("Docked")
    val docked: String,
    @SerializedName("Playing")
    val playing: String
)
