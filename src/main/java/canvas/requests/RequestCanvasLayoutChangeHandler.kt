/*
 * Decodes the reply to a canvas layout change request into a CanvasUserResponse and reports it to
 * the consumer under RequestCanvasLayoutChange. Errors are logged and forwarded.
 */
package canvas.requests

import app.rpc2.CanvasCommand
import app.rpc2.CanvasUserResponse
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import logging.Logger2
import app.rpc.ResponseHandler
import app.rpc.ResultConsumer

class RequestCanvasLayoutChangeHandler: ResponseHandler {
    @JvmField
    val tag = RequestCanvasLayoutChangeHandler::class.java.simpleName

    override fun <T> onResponse(response: T, consumer: ResultConsumer) {
        val data = response as String
        // A JsonParseException leaves the result null, and the consumer gets that null under the
        // same command as a parsed reply.
        val parsedData: CanvasUserResponse? = try {
            Gson().fromJson((data.toString()), object : TypeToken<CanvasUserResponse>() {}.type)
        } catch (e: JsonParseException) {
            null
        }

        Logger2.e(tag, "response $parsedData")
        consumer.onResult(parsedData, CanvasCommand.RequestCanvasLayoutChange)
    }

    override fun onError(code: Int, reason: String, consumer: ResultConsumer) {
        Logger2.e(tag, "Error code $code , Message  $reason")
        consumer.onError(code, reason)
    }
}
