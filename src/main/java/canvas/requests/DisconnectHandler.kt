/*
 * Parses the reply to a disconnect into a CanvasUserResponse and reports it as
 * CanvasCommand.Disconnect. Error callbacks are logged and forwarded unchanged to the consumer's
 * onFailure. Each call builds its own Gson, so nothing is shared between replies.
 */
package canvas.requests

import logging.Logger2
import app.rpc.ResponseHandler
import app.rpc.ResultConsumer
import app.rpc2.CanvasCommand
import app.rpc2.CanvasUserResponse
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken

class DisconnectHandler : ResponseHandler {

    private val logTag = DisconnectHandler::class.java.simpleName

    override fun <T> onResponse(response: T, consumer: ResultConsumer) {

        // Stays null if the JSON is malformed, and that null is still sent to the consumer.
        var output: CanvasUserResponse? = null
        try {
            val gson = Gson()
            output = gson.fromJson(response as String, DisconnectResponseType().type)
        } catch (e: JsonParseException) {
            // Malformed response: output stays null
        }


        Logger2.e(logTag, "response $output")

        // The command tag lets a shared consumer tell which request this result belongs to.
        consumer.onResult(output, CanvasCommand.Disconnect)
    }

    override fun onError(code: Int, reason: String, consumer: ResultConsumer) {

        Logger2.q(logTag, "Error code $code , Message  $reason")

        consumer.onFailure(code, reason)

    }

    /**
     * Holds the reflective type for CanvasUserResponse that fromJson needs.
     */
    class DisconnectResponseType : TypeToken<CanvasUserResponse>()
}
