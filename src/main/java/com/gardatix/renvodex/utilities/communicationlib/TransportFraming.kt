/*
 * Exchanges whole frames over channels. Callers describe an outgoing frame by its message fields
 * and frame type, and receive decoded frames or error codes through one registered Callback.
 */
package com.gardatix.renvodex.utilities.communicationlib

interface TransportFraming {

    interface Callback {
        fun onDisconnected(channel: Channel)
        fun onConnected(channel: Channel)
        fun onFrameReceived(channel: Channel, frame: Frame)
        fun onError(channel: Channel, code: Int, message: String)
    }

    fun registerCallback(callback: Callback)
    fun unregisterCallback()
    fun connect(channel: Channel, address: String, port: Int)
    fun listen(address: List<String>, port: Int)
    fun disconnect(channel: Channel)
    fun send(
        channel: Channel,
        messageType: Short,
        messageSize: Long,
        messageIdentifier: Int,
        sequenceNumber: Int,
        frameType: FrameType,
        payload: ByteArray
    )
    fun closeAll()
    fun stopListening()

}
