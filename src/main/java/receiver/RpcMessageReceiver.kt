package receiver

import app.rpc.ResponseHandler
import app.rpc.ResultConsumer
import app.rpc2.RpcCanvasRequestEventArgs
import app.rpc2.RpcCanvasStatusEventArgs
import app.rpc2.RpcStatesChangedEventArgs
import app.rpc2.RpcUserListChangedEventArgs
import com.gardatix.renvodex.utilities.communicationlib.Channel
import com.gardatix.renvodex.utilities.communicationlib.StreamIo
import com.gardatix.renvodex.utilities.communicationlib.TransportLayer
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.concurrent.ConcurrentHashMap
import logging.Logger2

/**
 * Reads the JSON-RPC 2.0 messages that come back on the canvas connection: a reply goes to the
 * handler registered under its id, a notification ("Canvas.<Event>") and the connection's state
 * go to the consumer.
 */
class RpcMessageReceiver : TransportLayer.Callback {
    private val tag = RpcMessageReceiver::class.java.simpleName
    private val handlers = ConcurrentHashMap<Int, ResponseHandler>()
    private val gson = Gson()
    @Volatile private var consumer: ResultConsumer? = null

    fun registerHandler(id: Int, handler: ResponseHandler) {
        handlers[id] = handler
    }

    fun setConsumer(consumer: ResultConsumer) {
        this.consumer = consumer
    }

    override fun onConnected(channel: Channel) {
        consumer?.onConnected()
    }

    override fun onDisconnected(channel: Channel) {
        handlers.clear()
        consumer?.onDisconnected()
    }

    override fun onError(channel: Channel, id: Int, reason: String) {
        consumer?.onError(id, reason)
    }

    override fun onReassemblyError(channel: Channel, id: Short, code: Int, reason: String) {
        consumer?.onError(code, reason)
    }

    override fun onStreamReceived(channel: Channel, messageType: Short, stream: StreamIo, size: Long) {
        Logger2.e(tag, "stream of $size bytes ignored")
    }

    override fun onMessageReceived(channel: Channel, messageType: Short, message: ByteArray, size: Long) {
        val consumer = consumer ?: return
        val json = try {
            JsonParser.parseString(String(message, 0, size.toInt().coerceAtMost(message.size), Charsets.UTF_8)).asJsonObject
        } catch (e: RuntimeException) {
            Logger2.e(tag, "unreadable message: ${e.message}")
            return
        }
        val method = json.get("method")
        if (method != null && !method.isJsonNull) {
            onEvent(method.asString.substringAfterLast('.'), json.get("params"), consumer)
            return
        }
        val id = json.get("id")?.takeUnless { it.isJsonNull }?.asInt ?: return
        val handler = handlers.remove(id) ?: return
        val error = json.get("error")
        if (error is JsonObject) {
            handler.onError(error.get("code")?.asInt ?: 0, error.get("message")?.asString ?: "", consumer)
        } else {
            handler.onResponse(json.get("result").toString(), consumer)
        }
    }

    private fun onEvent(event: String, params: JsonElement?, consumer: ResultConsumer) {
        when (event) {
            "CanvasStatusChanged" -> consumer.onCanvasStatusChanged(gson.fromJson(params, RpcCanvasStatusEventArgs::class.java))
            "StatesChanged" -> consumer.onStatesChanged(gson.fromJson(params, RpcStatesChangedEventArgs::class.java))
            "UserListChanged" -> consumer.onUserListChanged(gson.fromJson(params, RpcUserListChangedEventArgs::class.java))
            "CanvasRequest" -> consumer.onCanvasRequest(gson.fromJson(params, RpcCanvasRequestEventArgs::class.java))
            else -> Logger2.e(tag, "event $event not handled")
        }
    }
}
