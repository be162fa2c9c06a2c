/*
 * Callback contract for a stream connection, reporting incoming stream or byte frames, status
 * changes, host events and disconnection to whoever implements it.
 */
package app.net.listeners

import com.gardatix.renvodex.utilities.communicationlib.StreamIo
import app.rpc.ResultConsumer

interface StreamListener {
    fun onStreamFrame(frameCount: Short, stream: StreamIo, length: Long)

    fun onByteFrame(frameCount: Short, data: ByteArray, length: Long)

    fun onStatusChanged(resultStatus: ResultConsumer)

    fun onHostEvent(event: String, host: Int)

    fun disconnect()
}
