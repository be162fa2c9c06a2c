/*
 * Session description mapped by Gson through the @SerializedName keys. It holds the session type,
 * RenvoDex type, user label, width and height as Long, window position and a nested
 * RpcSessionWindow.
 */
package app.rpc2

import com.google.gson.annotations.SerializedName

data class RpcSession(
        @SerializedName("Type") val type: String,
        @SerializedName("RenvoDexType") val renvoDexType: String,
        @SerializedName("UserLabel") val userLabel: String,
        /** Screen width */
        @SerializedName("Width") val width: Long,
        /** Screen height */
        @SerializedName("Height") val height: Long,
        /** Screen position */
        @SerializedName("WindowPosition") val windowPosition: String,
        @SerializedName("SessionWindow") val sessionWindow: RpcSessionWindow,
) {
}
