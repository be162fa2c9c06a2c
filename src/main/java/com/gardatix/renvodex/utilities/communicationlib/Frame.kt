/*
 * Defines the frame wire format: a 13-byte big-endian header followed by the payload bytes. The
 * header holds a magic byte, then the message identifier, sequence number and payload size as
 * 4-byte ints. serialize writes this layout into a fresh buffer. deserialize reads it back and
 * returns null when the header's size disagrees with the bytes present. Subclasses such as
 * StartFrame can override magic and serialize.
 */
package com.gardatix.renvodex.utilities.communicationlib

import com.gardatix.renvodex.utilities.Common
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder

open class Frame(val messageIdentifier: Int = 0, val sequenceNumber: Int = 0, val payload: ByteArray) {

    /**
     * This value is fixed at construction and written into the header. deserialize compares it
     * against the remaining bytes.
     */
    val payloadSize: Int = payload.size

    open val magic: Byte = CONTINUATION_FRAME_MAGIC

    open fun serialize(): ByteBuffer {
        val byteBuffer = ByteBuffer.allocate(HEADER_SIZE + payload.size)
        byteBuffer.order(ByteOrder.BIG_ENDIAN)
        byteBuffer.put(magic)
        byteBuffer.putInt(messageIdentifier)
        byteBuffer.putInt(sequenceNumber)
        byteBuffer.putInt(payloadSize)
        byteBuffer.put(payload)
        // The buffer is returned with its position at the end, not flipped. Callers must flip or
        // rewind it before reading.
        return byteBuffer
    }

    companion object {
        const val TAG = "Frame"
        const val CONTINUATION_FRAME_MAGIC: Byte = 0x43 //'C'
        /**
         * The header is 1 magic byte plus three 4-byte ints, so 1 + 12 = 13.
         */
        const val HEADER_SIZE: Int = 13

        fun deserialize(buf: ByteBuffer): Frame? {
            (buf as Buffer).position(0)
            buf.order(ByteOrder.BIG_ENDIAN)
            // The magic byte is skipped without being checked. The result is always a plain Frame,
            // never a subclass.
            buf.get()
            // Only the low 16 bits are kept, so a header int of 0x00012345 yields 0x2345.
            val messageIdentifier = buf.int.and(0xFFFF)
            val sequenceNumber = buf.int.and(0xFFFF)
            val payloadSize = buf.int.and(0xFFFF)
            // Everything after the header up to the limit counts as payload. A header size of 5
            // with 7 trailing bytes returns null.
            val payload = ByteArray(buf.remaining())
            buf.get(payload)
            return if (payloadSize == payload.size) {
                Frame(messageIdentifier, sequenceNumber, payload)
            } else {
                Common.Logging.e(TAG, "Something went wrong during deserialization")
                null
            }
        }
    }
}
