package adapter

import com.gardatix.renvodex.utilities.communicationlib.Channel
import com.gardatix.renvodex.utilities.communicationlib.StreamIo
import com.gardatix.renvodex.utilities.communicationlib.TransportLayer
import com.gardatix.renvodex.utilities.communicationlib.TransportReassembleOption
import config.ConfigProvider

class TransportLayerAdapterImpl(
    private val transportLayer: TransportLayer,
    private val configProvider: ConfigProvider
) : TransportLayerAdapter {
    private var channel: Channel? = null
    private var callback: TransportLayer.Callback? = null
    @Volatile private var connected = false

    private val stateCallback = object : TransportLayer.Callback {
        override fun onConnected(channel: Channel) {
            connected = true
            callback?.onConnected(channel)
        }

        override fun onDisconnected(channel: Channel) {
            connected = false
            callback?.onDisconnected(channel)
        }

        override fun onMessageReceived(channel: Channel, messageType: Short, message: ByteArray, size: Long) {
            callback?.onMessageReceived(channel, messageType, message, size)
        }

        override fun onStreamReceived(channel: Channel, messageType: Short, stream: StreamIo, size: Long) {
            callback?.onStreamReceived(channel, messageType, stream, size)
        }

        override fun onError(channel: Channel, id: Int, reason: String) {
            callback?.onError(channel, id, reason)
        }

        override fun onReassemblyError(channel: Channel, id: Short, code: Int, reason: String) {
            callback?.onReassemblyError(channel, id, code, reason)
        }
    }

    override fun setCallback(callback: TransportLayer.Callback) {
        this.callback = callback
    }

    override fun isConnected(): Boolean = connected

    override fun connect(address: String, port: Int, option: TransportReassembleOption) {
        val channel = configProvider.channel(address, port)
        this.channel = channel
        transportLayer.registerCallback(stateCallback)
        transportLayer.connect(channel, address, port, option)
    }

    override fun send(messageType: Short, data: ByteArray, size: Long) {
        channel?.let { transportLayer.sendMessage(it, messageType, data, size) }
    }

    override fun sendStream(messageType: Short, stream: StreamIo, size: Long) {
        channel?.let { transportLayer.sendStream(it, messageType, stream, size) }
    }

    override fun disconnect() {
        channel?.let { transportLayer.disconnect(it) }
    }
}
