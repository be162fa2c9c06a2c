/*
 * Defines the first frame of a message and converts it to and from bytes. The big-endian layout is
 * a magic byte, the message type (2 bytes), the total message size (8), then the message
 * identifier, sequence number and payload length (4 each), then the payload, which makes a 23-byte
 * header.
 */
package com.gardatix.renvodex.utilities.communicationlib

import com.gardatix.renvodex.utilities.Common
import java.nio.ByteBuffer
import java.nio.ByteOrder

class StartFrame(
    val messageType: Short = 0,
    val messageSize: Long = 0,
    messageIdentifier: Int,
    sequenceNumber: Int,
    payload: ByteArray
) : Frame(messageIdentifier,sequenceNumber, payload) {
    override val magic: Byte = START_FRAME_MAGIC

    companion object {
        const val START_FRAME_MAGIC = 0x53.toByte()
        const val HEADER_SIZE = 23
        const val TAG = "StartFrame"


        fun deserialize(buf: ByteBuffer): StartFrame? {
            // Reads from index 0 whatever the buffer's position, and a buffer shorter than the
            // header throws BufferUnderflowException.
            buf.position(0)


            buf.order(ByteOrder.BIG_ENDIAN)
            // skip the magic byte
            buf.get()
            val messageType = buf.short
            val size = buf.long

            var messageIdentifier = buf.int
            // Only the low 16 bits of the identifier, the sequence number and the payload length
            // are kept.
            messageIdentifier = messageIdentifier.and(0xFFFF)

            var frameSequenceNumber = buf.int
            frameSequenceNumber = frameSequenceNumber.and(0xFFFF)

            var payloadSize = buf.int
            payloadSize = payloadSize.and(0xFFFF)

            val remainingSize = buf.remaining()
            val payload = ByteArray(remainingSize)
            buf.get(payload)


            // Every byte after the header counts as payload, and a mismatch with the declared
            // length returns null.
            if(payloadSize != payload.size)
            {
                Common.Logging.e(TAG, "Something went wrong during deserialization")
                return null
            }

            return StartFrame(
                messageType,
                size,
                messageIdentifier,
                frameSequenceNumber,
                payload
            )

        }
    }


    override fun serialize(): ByteBuffer {
        val buf = ByteBuffer.allocate(HEADER_SIZE + payload.size)
        buf.order(ByteOrder.BIG_ENDIAN)

        buf.put(magic)
        buf.putShort(messageType)
        buf.putLong(messageSize)


        buf.putInt(messageIdentifier)
        buf.putInt(sequenceNumber)
        buf.putInt(payloadSize)

        // The returned buffer's position is left at its end, so callers must rewind before reading
        // it.
        buf.put(payload)

        return buf
    }

}
