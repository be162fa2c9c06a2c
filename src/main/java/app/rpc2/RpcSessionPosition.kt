/*
 * Gson model of one session placed in a layout: its type fields, user label, size, mute flag,
 * timestamps, window position and window object. SessionWindow here is an import alias for
 * RpcSessionWindowObject, not RpcSessionWindow.
 */
package app.rpc2

import app.rpc2.RpcSessionWindowObject as SessionWindow

import com.google.gson.annotations.SerializedName

data class RpcSessionPosition(
    @SerializedName("Type")
    val type: String,

    @SerializedName("RenvoDexType")
    val renvoDexType: String,

    @SerializedName("UserLabel")
    val userLabel: String,

    @SerializedName("Width")
    val width: Int,

    @SerializedName("Height")
    val height: Int,

    @SerializedName("Muted")
    val muted: Boolean,

    @SerializedName("Timestamps")
    val timestamps: RpcTimestamps,

    @SerializedName("WindowPosition")
    val windowPosition: String,

    @SerializedName("SessionWindow")
    val sessionWindow: SessionWindow
)
