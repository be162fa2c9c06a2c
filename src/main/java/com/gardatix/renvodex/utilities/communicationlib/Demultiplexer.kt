/*
 * Reassembles incoming frames per channel. The registered callback gets either a complete message
 * payload or stream data, depending on the reassembly option.
 */
package com.gardatix.renvodex.utilities.communicationlib

interface Demultiplexer {
    fun assembleMessage(channel: Channel, frame: Frame, reassembleOption:TransportReassembleOption)
    fun registerCallback(callback: Callback)
    fun unregisterCallback()

    interface Callback {
        fun onMessageReceived(channel: Channel, messageType: Short, payload: ByteArray, messageSize: Long)

        fun onStreamStarted(channel: Channel, messageType: Short, outStream: StreamIo, messageSize: Long)
    }
}
