/*
 * Immutable profile of a connecting user and device, covering identity, platform, language, video
 * displays, delegation policy and features.
 */
package app.canvas

/**
 * Only deviceID, deviceName, modelName and passCode may be null or left out.
 */
data class CanvasUser(
    val userName: String,
    val uuid: String,
    val apiVersion: String,
    val deviceID: String? = null,
    val deviceName: String? = null,
    val modelName: String? = null,
    val osVersion: String,
    val manufacturer: String,
    val language: String,
    val videoResolution: String,
    val videoDisplay: List<VideoDisplay>,
    val passCode: String? = null,
    val sessionDelegation: ApprovalPolicy,
    val supportedFeatures: List<Feature>
)
