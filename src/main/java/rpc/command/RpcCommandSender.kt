/*
 * Declares the transport-facing API: connect to an address and port, send JSON requests with a
 * response handler, send raw bytes or streams on a channel, and disconnect.
 */
package rpc.command

import com.gardatix.renvodex.utilities.communicationlib.StreamIo
import app.rpc.ResponseHandler
import app.rpc.ResultConsumer

interface RpcCommandSender {
    fun connect(address: String, port: Int)
    fun <T> sendRequest(instanceName: String, method: String, params: T, responseHandler: ResponseHandler)
    fun sendStream(channel: Short, data: StreamIo, messageId: Long)
    fun sendBytes(channel: Short, data: ByteArray, messageId: Long)
    fun setDelegate(delegate: ResultConsumer)
    fun disconnect()
}
