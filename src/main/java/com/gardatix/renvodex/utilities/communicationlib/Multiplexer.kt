/*
 * Splits outgoing data per channel. The callback receives each chunk with its frame type and
 * sequence number.
 */
package com.gardatix.renvodex.utilities.communicationlib

interface Multiplexer {

    fun createDataChunk(channel: Channel, messageType: Short, data: ByteArray, messageIdentifier: Long)
    fun registerCallback(callback: Callback)
    fun unregisterCallback()
    interface Callback {
        fun onDataChunkCreated(channel: Channel, messageType: Short, messageSize: Int, messageIdentifier: Long, frameType: FrameType, sequenceNumber: Int, dataChunk: ByteArray)
    }
}
