package adapter

import com.gardatix.renvodex.utilities.communicationlib.TransportLayer
import transport.TransportSender

/** A [TransportSender] over the utilities' framed [TransportLayer]; what arrives goes to the callback. */
interface TransportLayerAdapter : TransportSender {
    fun setCallback(callback: TransportLayer.Callback)
    fun isConnected(): Boolean
}
