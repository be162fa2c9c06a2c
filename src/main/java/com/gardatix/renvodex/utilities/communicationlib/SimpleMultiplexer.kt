/*
 * Splits one message's bytes into frames of at most FRAME_SIZE bytes and hands each frame, in
 * order, to the registered Multiplexer.Callback. All frames from one createDataChunk call share
 * one message identifier and the caller's payloadSize. They are numbered from 1, with the first
 * marked START and the rest CONTINUATION. No frames are delivered while no callback is registered.
 */
package com.gardatix.renvodex.utilities.communicationlib

import com.gardatix.renvodex.utilities.Common

class SimpleMultiplexer : Multiplexer {
    companion object {
        private val TAG = SimpleMultiplexer::class.java.simpleName
        /**
         * Upper bound on each frame's payload, 32768 bytes.
         */
        const val FRAME_SIZE: Int = 32 * 1024
    }

    private var callback: Multiplexer.Callback? = null

    override fun createDataChunk(
        channel: Channel,
        messageType: Short,
        data: ByteArray,
        payloadSize: Long,
    ) {

        Common.Logging.d(TAG, "createDataChunk channelId : ${channel.channelId}, size : $payloadSize")
        var sequenceNumber = 1
        val messageIdentifier = generateMessageId()
        val size: Long = data.size.toLong()
        var currentIndex = 0
        // Example: 70000 bytes give frames of 32768, 32768 and 4464 bytes with sequence numbers 1
        // to 3, and the fourth pass slices an empty range and stops.
        while (true) {
            var nextIndex = currentIndex + FRAME_SIZE
            if (nextIndex > size) {
                nextIndex = size.toInt()
            }
            val frameData = data.copyOfRange(currentIndex, nextIndex)
            // Because of the sequenceNumber check, empty data still yields one empty START frame,
            // and the loop ends on the second pass.
            if (frameData.isEmpty() && sequenceNumber > 1) {
                break
            }

            if (sequenceNumber == 1) {
                callback?.onDataChunkCreated(
                    channel,
                    messageType,
                    messageIdentifier,
                    payloadSize,
                    FrameType.START,
                    sequenceNumber,
                    frameData
                )
            } else {
                callback?.onDataChunkCreated(
                    channel,
                    messageType,
                    messageIdentifier,
                    payloadSize,
                    FrameType.CONTINUATION,
                    sequenceNumber,
                    frameData
                )
            }

            currentIndex = nextIndex
            sequenceNumber++
        }
    }

    private fun generateMessageId(): Int {
        // Keeps only the low 32 bits of the nanosecond clock.
        return System.nanoTime().toInt()
    }

    override fun registerCallback(callback: Multiplexer.Callback) {
        this.callback = callback
    }

    override fun unregisterCallback() {
        callback = null
    }
}
