package receiver

/**
 * All fields are read-only except deviceId; changing it alters equals and hashCode.
 */
data class ConnectedReceiverInfo(
    val hostName: String,
    val address: String,
    val version: String,
    val requiresLogInCode: Boolean,
    val supportsQuadView: Boolean,
    val port: Int,
    val productId: Int,
    var deviceId: String,
)
