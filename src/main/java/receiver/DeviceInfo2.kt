package receiver

/** A receiver as the device lists show it; favourites are kept in Room, recent ones in preferences. */
data class DeviceInfo2(
    val hostName: String,
    val ipAddress: String,
    var isFavorite: Boolean,
    var connected: String,
    val deviceId: String,
    val productId: String
)
