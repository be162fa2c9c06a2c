/*
 * Rebuilds incoming frames using per-channel, per-identifier state kept in two nested maps. In
 * MESSAGE mode, a StartFrame opens a Message and continuation frames append to it. When the byte
 * count reaches the declared size, the callback receives the full payload and the entry is
 * removed. In the other mode, a StartFrame records StreamInfo, and each frame of a recorded stream
 * goes straight to onStreamStarted. A frame arriving before its start frame has no state and is
 * dropped.
 */
package com.gardatix.renvodex.utilities.communicationlib

import com.gardatix.renvodex.utilities.Common

class SimpleDemultiplexer : Demultiplexer {

    companion object {
        private val TAG = SimpleDemultiplexer::class.simpleName
    }

    private var callback: Demultiplexer.Callback? = null

    /**
     * Partial messages are stored by channelId, then by messageIdentifier.
     */
    private val messageMap: MutableMap<String, MutableMap<Int, Message>> = mutableMapOf()

    /**
     * Stream metadata from start frames uses the same two keys as messageMap.
     */
    private val streamInfoMap: MutableMap<String, MutableMap<Int, StreamInfo>> = mutableMapOf()

    private fun addStartFrame(channelId: String, startFrame: StartFrame): Boolean {

        val message =
            Message(
                channelId,
                startFrame.messageType,
                startFrame.messageSize,
                startFrame.messageIdentifier
            )

        // The inner map is copied and written back. A second start frame with the same identifier
        // replaces the earlier partial message. If the start payload alone reaches messageSize,
        // the message is complete at once.
        val messages = messageMap[channelId]?.toMutableMap() ?: run {
            val map: MutableMap<Int, Message> = mutableMapOf()
            map[startFrame.messageIdentifier] = message
            map
        }
        messages[startFrame.messageIdentifier] = message
        messageMap[channelId] = messages
        return message.appendPayload(startFrame.payload)
    }

    private fun addStreamInfo(channelId: String, frame: StartFrame) {
        val streamInfo =
            StreamInfo(
                channelId,
                frame.messageType,
                frame.messageSize,
                frame.messageIdentifier
            )

        // The first stream on a channel gets a new map and returns early. Otherwise the copied map
        // gains the entry and replaces the old one.
        val streamsInfo = streamInfoMap[channelId]?.toMutableMap() ?: run {
            val map: MutableMap<Int, StreamInfo> = mutableMapOf()
            map[frame.messageIdentifier] = streamInfo
            streamInfoMap[channelId] = map
            return
        }

        streamsInfo[frame.messageIdentifier] = streamInfo
        streamInfoMap[channelId] = streamsInfo
    }

    private fun appendContFrame(channelId: String, contFrame: Frame): Boolean {
        val messages = messageMap[channelId]

        Common.Logging.d(TAG, contFrame.toString())

        // Returns false when no Message exists for this channel and identifier, so an orphan
        // continuation frame is ignored.
        return messages?.get(contFrame.messageIdentifier)
            ?.appendPayload(contFrame.payload) ?: false
    }

    private fun popMessage(channelId: String, messageIdentifier: Int) {
        messageMap[channelId]?.remove(messageIdentifier)
    }

    private fun popStreamInfo(channelId: String, messageIdentifier: Int) {
        streamInfoMap[channelId]?.remove(messageIdentifier)
    }

    private fun popStreamsInfo(channelId: String) {
        streamInfoMap.remove(channelId)
    }

    private fun popMessages(channelId: String) {
        messageMap.remove(channelId)
    }

    private fun getMessage(channelId: String, messageIdentifier: Int) = messageMap[channelId]?.get(messageIdentifier)

    override fun assembleMessage(
        channel: Channel,
        frame: Frame,
        reassembleOption: TransportReassembleOption
    ) {
        // Any option other than MESSAGE is handled as a stream.
        if (reassembleOption == TransportReassembleOption.MESSAGE)
            handleMessage(channel, frame)
        else {
            handleStream(channel, frame)
        }
    }

    private fun handleStream(channel: Channel, frame: Frame) {
        if (frame is StartFrame) {
            addStreamInfo(channel.channelId, frame)
        }

        // The lookup happens after any start frame is recorded, so the start frame itself is
        // forwarded too.
        val streamInfo = streamInfoMap[channel.channelId]?.get(frame.messageIdentifier)
        if (streamInfo != null) {
            // This fires for every frame of a known stream, not only the first. It passes the
            // frame's payload wrapped with the total size, plus this frame's own payload size.
            callback?.onStreamStarted(
                channel,
                streamInfo.messageType,
                StreamIo(frame.payload, streamInfo.messageSize),
                frame.payloadSize.toLong()
            )
        }
    }

    private fun handleMessage(channel: Channel, frame: Frame) {
        val isComplete = if (frame is StartFrame) {
            addStartFrame(channel.channelId, frame)
        } else {
            appendContFrame(channel.channelId, frame)
        }

        // Example: messageSize 100 with a 60-byte start frame gives false. A following 40-byte
        // continuation brings the total to 100, so the message is delivered and then removed.
        if (isComplete) {
            getMessage(channel.channelId, frame.messageIdentifier)?.let {
                callback?.onMessageReceived(channel, it.messageType, it.payload, it.messageSize)
            }
            // The entry is removed even when no callback is registered. Later frames with this
            // identifier are then ignored until a new start frame arrives.
            popMessage(channel.channelId, frame.messageIdentifier)
        }
    }

    override fun registerCallback(callback: Demultiplexer.Callback) {
        this.callback = callback
    }

    override fun unregisterCallback() {
        this.callback = null
    }

    /**
     * Holds the start frame's metadata for later frames of the same stream.
     */
    class StreamInfo(
        val channelId: String,
        val messageType: Short,
        val messageSize: Long,
        val messageIdentifier: Int
    )
}
