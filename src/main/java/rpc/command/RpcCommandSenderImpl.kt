/*
 * Turns named method calls into JSON-RPC 2.0 requests and sends them over TransportSender, while
 * replies are routed back through RpcMessageReceiver by request id. Raw bytes, streams, connect
 * and disconnect pass straight to the transport.
 */
package rpc.command

import android.util.Log
import app.rpc2.requestWithParams
import app.util.IdSequence as RequestIdGenerator
import com.gardatix.renvodex.utilities.communicationlib.StreamIo
import com.gardatix.renvodex.utilities.communicationlib.TransportReassembleOption
import app.rpc.ResponseHandler
import app.rpc.ResultConsumer
import java.nio.charset.Charset
import protocol.TransportType
import receiver.RpcMessageReceiver
import transport.TransportSender

class RpcCommandSenderImpl(
    private val rpcMessageReceiver: RpcMessageReceiver,
    private val transportSender: TransportSender
) : RpcCommandSender {
    private val tag = RpcCommandSenderImpl::class.java.simpleName
    private val requestIdGenerator = RequestIdGenerator(0)
    private val messageReceiver = rpcMessageReceiver

    override fun <T> sendRequest(instanceName: String, method: String, params: T, responseHandler: ResponseHandler) {
        val requestId = requestIdGenerator.next()
        // The handler is registered before the bytes are sent, so a fast reply already finds it
        // waiting under its id.
        messageReceiver.registerHandler(requestId, responseHandler)
        // Builds the qualified method name: instance "Canvas" and method "start" give
        // "Canvas.start".
        val str = instanceName + "." + method
        val data = requestWithParams(requestId, "2.0", str, params)
        Log.d(tag,"canvas User request data   $data")
        val matchData = data.toByteArray(Charset.forName("UTF-8"))
        // Sent on the JSON channel; the third argument, which sendBytes fills with messageId, here
        // gets the UTF-8 byte count.
        transportSender.send(TransportType.JSON.code(), matchData, matchData.size.toLong())
    }

    override fun sendBytes(channel: Short, data: ByteArray, messageId: Long) {
        transportSender.send(channel,data,messageId)
    }

    override fun disconnect() {
        transportSender.disconnect()
    }

    override fun connect(address: String, port: Int) {
        transportSender.connect(address, port, TransportReassembleOption.MESSAGE)
    }

    override fun sendStream(channel: Short, data: StreamIo, messageId: Long) {
        transportSender.sendStream(channel, data, messageId)
    }

    override fun setDelegate(delegate: ResultConsumer) {
        messageReceiver.setConsumer(delegate)
    }
}
