@file:JvmName("AirMediaMapper")

package app.rpc

import com.gardatix.renvodex.sender.RenvoDexReceiverEndpoint
import com.gardatix.renvodex.sender.components.galsario.M360ReceiverEndpoint
import com.gardatix.renvodex.sender.messages.RenvoDexLibrary
import device.info.RenvoDexServiceVersion
import receiver.ConnectedReceiverInfo
import receiver.DeviceInfo2

/** A receiver endpoint of the sender as the app keeps it. */
fun toReceiver(endpoint: RenvoDexReceiverEndpoint): ConnectedReceiverInfo {
    val m360 = endpoint as? M360ReceiverEndpoint
    return ConnectedReceiverInfo(
        hostName = endpoint.hostname() ?: "",
        address = endpoint.address() ?: "",
        version = endpoint.version() ?: "",
        requiresLogInCode = endpoint.isLoginRequired,
        supportsQuadView = endpoint.isQuadViewSupported,
        port = m360?.messagePort() ?: 0,
        productId = m360?.airplay?.productId ?: 0,
        deviceId = m360?.airplay?.deviceId ?: endpoint.address() ?: ""
    )
}

fun toLibraryVersion(library: RenvoDexLibrary): RenvoDexServiceVersion =
    RenvoDexServiceVersion(library.name, library.version)

/** A receiver the sender found or connected to, as a device list shows it. */
fun toDeviceInfo(info: ConnectedReceiverInfo): DeviceInfo2 =
    DeviceInfo2(info.hostName, info.address, false, "false", info.deviceId, info.productId.toString())
