/*
 * Accumulates one message's payload chunks. appendPayload returns true once the collected bytes
 * reach messageSize, for example after chunks of 6 and 4 for size 10.
 */
package com.gardatix.renvodex.utilities.communicationlib

class Message(
    val channelId: String,
    val messageType: Short,
    val messageSize: Long,
    val messageIdentifier: Int
) {

    var payload: ByteArray = byteArrayOf()

    fun appendPayload(data: ByteArray): Boolean {
        payload = if (payload.isEmpty()) data else payload + data
        return payload.size >= messageSize
    }
}
