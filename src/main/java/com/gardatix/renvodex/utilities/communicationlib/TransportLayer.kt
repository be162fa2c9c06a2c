/*
 * Highest layer of the library, exchanging whole messages or streams tagged with a message type.
 * Each connect or listen call chooses how incoming frames are reassembled, with MESSAGE as the
 * default. setReassemblyOption changes that choice per channel and message type. Failures are
 * reported through onError, or through onReassemblyError with a code.
 */
package com.gardatix.renvodex.utilities.communicationlib

interface TransportLayer {
    interface Callback {
        fun onDisconnected(channel: Channel)
        fun onConnected(channel: Channel)
        fun onMessageReceived(channel: Channel, messageType: Short, message: ByteArray, size: Long)
        fun onStreamReceived(channel: Channel, messageType: Short, stream: StreamIo, size: Long)
        fun onError(channel: Channel, id: Int, reason: String)
        fun onReassemblyError(channel: Channel, id: Short, code: Int, reason: String)
    }

    fun registerCallback(callback: Callback)
    fun unregisterCallback()
    fun connect(channel: Channel, address: String, port: Int, option: TransportReassembleOption = TransportReassembleOption.MESSAGE)
    fun listen(addresses: List<String>, port: Int, option: TransportReassembleOption = TransportReassembleOption.MESSAGE)
    fun disconnect(channel: Channel)
    fun sendMessage(channel: Channel, messageType: Short, message: ByteArray, size: Long)

    fun sendStream(channel: Channel, messageType: Short, stream: StreamIo, size: Long)


    fun closeAll()
    /**
     * Overrides the reassembly option for one message type on one channel.
     */
    fun setReassemblyOption(channel: Channel, messageType: Short, option: TransportReassembleOption)

    fun stopListening()

}
