/*
 * Gson model reporting, for one session capability, which users have it disabled and which users
 * do not support it.
 */
package app.rpc2

import com.google.gson.annotations.SerializedName

class CapabilityStatus(
    @SerializedName("Capability")
    val capability: SessionCapability,

    @SerializedName("DisabledForUsers")
    val disabledForUsers: List<RpcUser>,

    @SerializedName("NotSupportedForUsers")
    val notSupportedForUsers: List<RpcUser>
)
