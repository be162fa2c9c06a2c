package mapper

import com.gardatix.renvodex.sender.RenvoDexReceiverEndpoint
import com.gardatix.renvodex.sender.components.galsario.M360ReceiverEndpoint
import com.gardatix.renvodex.sender.messages.RenvoDexLibrary
import device.info.RenvoDexServiceVersion
import receiver.ConnectedReceiverInfo

/** The sender library's receivers and library versions as the app keeps them. */
object AirMediaMapper {
    @JvmStatic
    fun toLibraryVersion(library: RenvoDexLibrary) = RenvoDexServiceVersion(library.name, library.version)

    @JvmStatic
    fun toReceiver(endpoint: RenvoDexReceiverEndpoint): ConnectedReceiverInfo {
        val airplay = (endpoint as? M360ReceiverEndpoint)?.airplay
        return ConnectedReceiverInfo(
            hostName = endpoint.hostname() ?: "",
            address = endpoint.address() ?: "",
            version = endpoint.version() ?: "",
            requiresLogInCode = endpoint.isLoginRequired,
            supportsQuadView = endpoint.isQuadViewSupported,
            port = airplay?.messagePort ?: M360ReceiverEndpoint.DefaultMessagingPort,
            productId = airplay?.productId ?: 0,
            deviceId = airplay?.deviceId ?: endpoint.device() ?: ""
        )
    }
}
