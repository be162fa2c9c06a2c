/*
 * Connects framing, multiplexing and demultiplexing into one transport layer and relays their
 * events to a single outer TransportLayer.Callback. Outgoing messages go to the multiplexer, and
 * each chunk it creates returns through onDataChunkCreated to be sent as a frame. Incoming frames
 * go to the demultiplexer with the channel's reassembly option, and finished messages or streams
 * return through its callback. connect and listen register these internal hooks; stopListening
 * removes them, and so does the last disconnect while not listening.
 */
package com.gardatix.renvodex.utilities.communicationlib

import com.gardatix.renvodex.utilities.Common.Logging

class TransportLayerImpl(
    private val transportFraming: TransportFraming,
    private val multiplexer: Multiplexer,
    private val demultiplexer: Demultiplexer
) : TransportLayer {

    companion object {
        private val TAG = TransportLayerImpl::class.java.simpleName
    }

    // Member Variables
    private var callback: TransportLayer.Callback? = null
    /**
     * Used for any channel with no entry in reassembleOption, such as one accepted while
     * listening; it starts as MESSAGE until listen overwrites it.
     */
    private var defaultReassembleOption = TransportReassembleOption.MESSAGE
    /**
     * Reassembly choice per channelId, filled by connect and setReassemblyOption; no entry is ever
     * removed here.
     */
    private val reassembleOption: MutableMap<String, TransportReassembleOption> = mutableMapOf()
    /**
     * Ids are added in onConnected and removed in onDisconnected; once the set is empty and
     * isListening is false, the internal hooks are dropped.
     */
    private val connectedChannelIds: MutableSet<String> = java.util.concurrent.ConcurrentHashMap.newKeySet()
    /**
     * Volatile so the check in onDisconnected sees writes from listen and stopListening made on
     * another thread.
     */
    @Volatile
    private var isListening = false

    // Functions

    private fun registerCallbacks() {

        // region TransportFraming callbacks
        transportFraming.registerCallback(object : TransportFraming.Callback {
            override fun onConnected(channel: Channel) {
                Logging.d(TAG, "Connected ChannelId : ${channel.channelId}")
                connectedChannelIds.add(channel.channelId)
                callback?.onConnected(channel)
            }

            override fun onDisconnected(channel: Channel) {
                Logging.d(TAG, "Disconnected ChannelId : ${channel.channelId}")
                callback?.onDisconnected(channel)
                connectedChannelIds.remove(channel.channelId)
                // Hooks are torn down only after the last channel closes with no listener active;
                // a later connect or listen registers them again.
                if (connectedChannelIds.isEmpty() && !isListening) {
                    unregisterCallbacks()
                }
            }

            override fun onError(channel: Channel, errorCode: Int, reason: String) {
                Logging.e(TAG, "Error ChannelId : ${channel.channelId}")
                callback?.onError(channel, errorCode, reason)
            }

            override fun onFrameReceived(channel: Channel, frame: Frame) {
                Logging.d(TAG, "FrameReceived channelId : ${channel.channelId}, size : ${frame.payloadSize}")
                // Falls back to defaultReassembleOption when the channel has no entry, so after
                // listen(..., STREAM) an accepted channel is reassembled with STREAM.
                demultiplexer.assembleMessage(channel, frame, reassembleOption[channel.channelId] ?: defaultReassembleOption)
            }

        })
        // endregion

        // region Multiplexer callbacks
        multiplexer.registerCallback(object : Multiplexer.Callback {
            override fun onDataChunkCreated(
                channel: Channel, type: Short, options: Int, size: Long, frameType: FrameType, frameNumber: Int, data: ByteArray
            ) {
                Logging.d(
                    TAG, "DataChunkCreated channelId : ${channel.channelId}, size : ${size}, sequenceNumber : ${frameNumber}, frameType : ${frameType.name}"
                )
                // send takes size before options, the reverse of this callback's parameter order.
                transportFraming.send(channel, type, size, options, frameNumber, frameType, data)
            }
        })
        // endregion

        // region Demultiplexer callbacks
        demultiplexer.registerCallback(object : Demultiplexer.Callback {
            override fun onMessageReceived(channel: Channel, type: Short, data: ByteArray, size: Long) {
                Logging.d(TAG, "MessageReceived channelId : ${channel.channelId}, size : ${size}")
                callback?.onMessageReceived(channel, type, data, size)
            }

            override fun onStreamStarted(channel: Channel, type: Short, data: StreamIo, size: Long) {
                Logging.d(TAG, "StreamStarted channelId : ${channel.channelId}, size : ${size}")
                callback?.onStreamReceived(channel, type, data, size)
            }
        })
        // endregion
    }

    private fun unregisterCallbacks() {
        transportFraming.unregisterCallback()
        multiplexer.unregisterCallback()
        demultiplexer.unregisterCallback()
    }

    // region TransportLayer

    override fun closeAll() {
        Logging.d(TAG, "closeAll")
        transportFraming.closeAll()
    }

    override fun connect(channel: Channel, address: String, port: Int, reassemblyOption: TransportReassembleOption) {
        Logging.d(TAG, "connect channelId : ${channel.channelId}, port : ${port}")
        reassembleOption[channel.channelId] = reassemblyOption
        transportFraming.connect(channel, address, port)
        // Runs on every connect, because a disconnect may already have removed the hooks.
        registerCallbacks()
    }

    override fun disconnect(channel: Channel) {
        Logging.d(TAG, "sendMessage channelId : ${channel.channelId}")
        transportFraming.disconnect(channel)
    }

    override fun listen(ipAddresses: List<String>, port: Int, reassemblyOption: TransportReassembleOption) {
        Logging.d(TAG, "listen address : ${ipAddresses}, port : ${port}")
        // Affects every accepted channel that has no entry of its own in reassembleOption.
        defaultReassembleOption = reassemblyOption
        isListening = true
        transportFraming.listen(ipAddresses, port)
        registerCallbacks()
    }

    override fun sendMessage(channel: Channel, type: Short, data: ByteArray, size: Long) {
        Logging.d(TAG, "sendMessage channelId : ${channel.channelId}, size : ${size}")
        // Nothing is sent here directly; each chunk the multiplexer creates reaches
        // transportFraming.send through onDataChunkCreated.
        multiplexer.createDataChunk(channel, type, data, size)
    }

    override fun sendStream(channel: Channel, type: Short, data: StreamIo, size: Long) {
        TODO("not implemented")
    }

    override fun setReassemblyOption(channel: Channel, type: Short, reassemblyOption: TransportReassembleOption) {
        // Keyed by channelId only, so the type argument does not narrow it; the option covers
        // every frame received next on that channel.
        reassembleOption[channel.channelId] = reassemblyOption
    }

    override fun stopListening() {
        Logging.d(TAG, "stopListening")
        isListening = false
        transportFraming.stopListening()
        // Removes the hooks even while channels remain in connectedChannelIds.
        unregisterCallbacks()
    }

    override fun registerCallback(callback: TransportLayer.Callback) {
        // Only one outer callback is kept, and a new registration replaces the previous one.
        this.callback = callback
    }

    override fun unregisterCallback() {
        this.callback = null
    }
    // endregion
}
