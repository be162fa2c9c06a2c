/*
 * Moves raw bytes over channels. It offers connect, listen, send, disconnect and shutdown calls,
 * and reports connection changes and received bytes through one registered Callback.
 */
package com.gardatix.renvodex.utilities.communicationlib

interface TransportChannel {
    interface Callback {
        fun onDisconnected(channel: Channel)
        fun onConnected(channel: Channel)
        fun onReceived(channel: Channel, data: ByteArray, size: Long)
    }

    fun registerCallback(callback: Callback)
    fun unregisterCallback()
    fun connect(channel: Channel, address: String, port: Int)
    fun listen(addresses: List<String>, port: Int)
    fun disconnect(channel: Channel)
    fun send(channel: Channel, data: ByteArray, size: Long)
    fun closeAll()
    fun stopListening()
}
