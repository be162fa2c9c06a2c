/*
 * Holds one session window's integer geometry for Gson: position, size, z-order, radius and angle,
 * each under its capitalised JSON key.
 */
package app.rpc2

import com.google.gson.annotations.SerializedName

data class RpcSessionWindowObject(
    @SerializedName("Left") val left: Int,
    @SerializedName("Top") val top: Int,
    @SerializedName("Width") val width: Int,
    @SerializedName("Height") val height: Int,
    @SerializedName("Zorder") val zorder: Int,
    @SerializedName("Radius") val radius: Int,
    @SerializedName("Angle") val angle: Int,
)
