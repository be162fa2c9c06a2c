package app.rpc2

import com.google.gson.annotations.SerializedName

/**
 * - Receiver configuration object
 * @param hostName The host name of receiver
 * @param uuid The uuid of receiver
 * @param systemName The product name of receiver
 * @param passcodeRequired whether the receiver requires a passcode or not
 * @param features the list of receiver's features
 */
data class ReceiverConfig(
        @SerializedName("HostName") val hostName: String,
        @SerializedName("UUID") val uuid: String,
        @SerializedName("SystemName") val systemName: String,
        @SerializedName("PasscodeRequired") val passcodeRequired: Boolean,
        @SerializedName("Features") val features: List<RpcFeature>,
) {
}
