/*
 * Gson model of a window's left, top, width, height and Z-order; every value is a Long, so numbers
 * beyond the Int range still parse.
 */
package app.rpc2

import com.google.gson.annotations.SerializedName

data class RpcSessionWindow(
    @SerializedName("Left")
    val left: Long,

    @SerializedName("Top")
    val top: Long,

    @SerializedName("Width")
    val width: Long,

    @SerializedName("Height")
    val height: Long,

    @SerializedName("Zorder")
    val zorder: Long
)
