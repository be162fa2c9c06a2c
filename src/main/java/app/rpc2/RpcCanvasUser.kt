/*
 * Describes a user joining a canvas as one Gson JSON object, with device, display, feature and
 * delegation details.
 */
package app.rpc2

import com.google.gson.annotations.SerializedName

/**
 * Each property maps to the capitalised JSON key in its SerializedName, so Kotlin names can differ
 * (videoDisplay reads VideoDisplays); only the device ID, device name, model name and passcode may
 * be null.
 */
data class RpcCanvasUser(
    @SerializedName("UserName") val userName: String,
    @SerializedName("UUID") val uuid: String,
    @SerializedName("APIVersion") val apiVersion: String,
    @SerializedName("DeviceID") val deviceID: String? = null,
    @SerializedName("DeviceName") val deviceName: String? = null,
    @SerializedName("ModelName") val modelName: String? = null,
    @SerializedName("OSVersion") val osVersion: String,
    @SerializedName("Manufacturer") val manufacturer: String,
    @SerializedName("Language") val language: String,
    @SerializedName("VideoResolution") val videoResolution: String,
    @SerializedName("VideoDisplays") val videoDisplay: List<RpcVideoDisplay>,
    @SerializedName("Passcode") val passCode: String? = null,
    @SerializedName("SessionDelegation") val sessionDelegation: ApprovalPolicy,
    @SerializedName("SupportedFeatures") val supportedFeatures: List<RpcFeature>,
)
