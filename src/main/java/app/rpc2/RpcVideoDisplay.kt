/*
 * Describes a display with a primary flag, its resolution as text, and an integer DPI.
 */
package app.rpc2

import com.google.gson.annotations.SerializedName

data class RpcVideoDisplay(
    @SerializedName("IsPrimary")
    val isPrimary: Boolean,
    @SerializedName("Resolution")
    val resolution: String,
    @SerializedName("Dpi")
    val dpi: Int
)
