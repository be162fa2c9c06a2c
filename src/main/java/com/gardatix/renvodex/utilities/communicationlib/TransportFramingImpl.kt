/*
 * Sits between the byte-level TransportChannel and callers that work with frames. On the way out,
 * send serializes a StartFrame or a plain Frame and passes the bytes to the channel. On the way
 * in, the anonymous channel callback wraps the received bytes, picks a deserializer by the first
 * byte, and reports onFrameReceived or onError to the registered TransportFraming.Callback. The
 * channel callback is installed only by connect or listen.
 */
package com.gardatix.renvodex.utilities.communicationlib

import com.gardatix.renvodex.utilities.Common
import java.nio.ByteBuffer

class TransportFramingImpl(private val transportChannel: TransportChannel) : TransportFraming {
    private val TAG = TransportFramingImpl::class.java.simpleName
    private var callback: TransportFraming.Callback? = null
    /**
     * Set by listen. While it is false, a disconnect event also unregisters this layer from the
     * transport channel.
     */
    private var listening = false

    /**
     * Outcome of decoding one inbound buffer. Every Errored result built here carries
     * messageIdentifier -1.
     */
    sealed class FrameResult {
        data class Processed(val connectionId: String, val messageIdentifier: Int, val frame: Frame) : FrameResult()
        data class Errored(val connectionId: String, val messageIdentifier: Int, val code: Int, val reason: String) : FrameResult()
    }

    override fun stopListening() {
        Common.Logging.d(TAG, "stopListening")
        transportChannel.stopListening()
    }

    fun handleInboundFraming(channel: Channel, data: ByteBuffer): FrameResult {
        data.rewind()

        // Error codes used here are 200 for an empty buffer or unknown magic, 100 for a failed
        // deserialization, and 300 for an unknown result.
        if (data.remaining() <= 0) return FrameResult.Errored(channel.channelId, -1, 200, "There is no payload")

       // The absolute get(0) reads the magic byte without moving the buffer's position.
       return when (data.get(0)) {
            StartFrame.START_FRAME_MAGIC -> inboundStartFrame(channel.channelId, data)
            // continuation frame magic
            67.toByte() -> inboundContinuationFrame(channel.channelId, data)
            else -> {
                Common.Logging.e(TAG, "Unknown frame type!")
                FrameResult.Errored(channel.channelId, -1, 200, "Magic did not match")
            }
        }
    }

    private fun inboundStartFrame(connectionId: String, data: ByteBuffer): FrameResult {
       val startFrame =  StartFrame.deserialize(data)
        // A failed deserialization is logged as "null" before the error result is built.
        Common.Logging.d(TAG, "${startFrame.toString()}")

        return if(startFrame != null)
            FrameResult.Processed(connectionId, startFrame.messageIdentifier, startFrame)
        else FrameResult.Errored(connectionId, -1, 100, "Start frame deserialization failed")
    }

    private fun inboundContinuationFrame(connectionId: String, data: ByteBuffer): FrameResult {
        val continuationFrame =  Frame.deserialize(data)

        return if(continuationFrame != null) {
            Common.Logging.d(TAG, "$continuationFrame")
            FrameResult.Processed(connectionId, continuationFrame.messageIdentifier, continuationFrame)
        }
        else FrameResult.Errored(connectionId, -1, 100, "Continuation frame serialization failed")


    }

    override fun closeAll() {
        Common.Logging.d(TAG, "closeAll")
        transportChannel.closeAll()
    }


    override fun connect(channel: Channel, address: String, port: Int) {
        Common.Logging.d(TAG, "connect channelId : ${channel.channelId}, port : $port")
        transportChannel.connect(channel, address, port)
        // Each connect or listen call registers a new anonymous callback on the transport channel.
        registerTransportChannelCallback()
    }

    override fun listen(address: List<String>, port: Int) {
        Common.Logging.d(TAG, "listen address : ${address}, port : $port")
        listening = true
        transportChannel.listen(address, port)
        registerTransportChannelCallback()
    }

    override fun disconnect(channel: Channel) {
        Common.Logging.d(TAG, "sendMessage channelId : ${channel.channelId}")
        transportChannel.disconnect(channel)
    }

    override fun send(
        channel: Channel,
        messageType: Short,
        messageSize: Long,
        messageIdentifier: Int,
        sequenceNumber: Int,
        frameType: FrameType,
        payload: ByteArray
    ) {
        // Only START and CONTINUATION produce output.
        if(FrameType.START == frameType) {
            Common.Logging.d(TAG, "Send start frame channelId : ${channel.channelId}, size : $messageSize")

            val buffer =
                StartFrame(messageType, messageSize, messageIdentifier, sequenceNumber, payload).serialize()
            // serialize leaves the position at the end, so rewinding makes remaining() cover the
            // whole frame, for example 123 bytes for a 100-byte payload.
            buffer.rewind()
            val array = ByteArray(buffer.remaining())
            buffer.get(array)

            // The size argument is the whole message size, not this frame's byte count.
            transportChannel.send(channel, array, messageSize)

        } else if(FrameType.CONTINUATION == frameType) {
            Common.Logging.d(TAG, "Send continuation frame channelId : ${channel.channelId}, size : $messageSize")

            val buffer = Frame(messageIdentifier, sequenceNumber, payload).serialize()
            buffer.rewind()
            val array = ByteArray(buffer.remaining())
            buffer.get(array)

            // payload plus the 13-byte continuation frame header
            transportChannel.send(channel, array, (payload.size + 13).toLong())
        }
    }

    private fun registerTransportChannelCallback() {
        transportChannel.registerCallback( object : TransportChannel.Callback{
            override fun onDisconnected(channel: Channel) {
                Common.Logging.d(TAG, "Disconnected ChannelId : ${channel.channelId}")
                callback?.onDisconnected(channel)
                // On the listening side the channel callback stays registered after a disconnect.
                if (!listening) this@TransportFramingImpl.transportChannel.unregisterCallback()
            }

           override fun onConnected(channel: Channel) {
               Common.Logging.d(TAG, "Connected ChannelId : ${channel.channelId}")
                callback?.onConnected(channel)
            }

            override fun onReceived(channel: Channel, data: ByteArray, size: Long) {
                Common.Logging.d(TAG, "Received ChannelId : ${channel.channelId}, size: ${size}")
                // The size argument is only logged, and the frame length comes from the array
                // itself.
                val result = handleInboundFraming(channel, ByteBuffer.wrap(data))

                if (result is FrameResult.Processed) {
                    callback?.onFrameReceived(channel, result.frame)
                    return
                }

                if (result is FrameResult.Errored) {
                    callback?.onError(channel, result.code, result.reason)
                    return
                }

                callback?.onError(channel, 300, "Unknown error")

            }

        })
    }

    /**
     * Only one framing callback is held, and a new registration replaces the previous one.
     */
    override fun registerCallback(callback: TransportFraming.Callback) {
        this.callback = callback
    }

    override fun unregisterCallback() {
        callback = null
    }
}
