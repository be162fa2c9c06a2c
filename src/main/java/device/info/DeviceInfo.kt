/*
 * Read-only record of a device's address, version and capability flags; device, service and
 * product are nullable.
 */
package device.info

class DeviceInfo(
    val hostname: String,
    val address: String,
    val version: String,
    val device: String?,
    val service: String?,
    val product: String?,
    val productId: String,
    val isLoginRequired: Boolean,
    val isQuadViewSupported: Boolean,
)
