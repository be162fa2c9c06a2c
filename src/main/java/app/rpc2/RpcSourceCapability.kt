/*
 * Pairs a Capability with supported and enabled flags, which Gson maps to the keys shown.
 */
package app.rpc2

import com.google.gson.annotations.SerializedName

data class RpcSourceCapability(
    @SerializedName("Capability") val capability: Capability,
    @SerializedName("IsEnabled") val isEnabled: Boolean,
    @SerializedName("IsSupported") val isSupported: Boolean
)
