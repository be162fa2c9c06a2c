/*
 * Pairs a byte payload with a declared size for stream-based transfers.
 */
package com.gardatix.renvodex.utilities.communicationlib

class StreamIo(val payload: ByteArray, val size: Long) {
    fun read(buffer: ByteArray, len: Long) {

    }

}
