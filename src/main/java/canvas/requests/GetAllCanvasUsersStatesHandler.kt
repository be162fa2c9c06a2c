/*
 * Parses the JSON reply listing every canvas user's state into a SourceUserStateList and reports
 * it to the consumer under GetAllCanvasUserStates. Transport errors are never parsed; they are
 * logged and forwarded as they arrive.
 */
package canvas.requests

import app.rpc2.CanvasCommand
import app.rpc2.SourceUserStateList as CanvasUserStatesResponse
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import logging.Logger2
import app.rpc.ResponseHandler
import app.rpc.ResultConsumer

class GetAllCanvasUsersStatesHandler: ResponseHandler {
    @JvmField
    val tag = GetAllCanvasUsersStatesHandler::class.java.simpleName
    override fun <T> onResponse(response: T, consumer: ResultConsumer) {
        val data = response as String

        // JsonSyntaxException extends JsonParseException, so malformed JSON becomes null, and that
        // null is still passed to the consumer.
        val parsedData: CanvasUserStatesResponse? = try {
            Gson().fromJson((data.toString()), object : TypeToken<CanvasUserStatesResponse>() {}.type)
        } catch (e: JsonParseException) {
            null
        }

        Logger2.e(tag, "response ${parsedData}")
        consumer.onResult(parsedData, CanvasCommand.GetAllCanvasUserStates)
    }

    override fun onError(code: Int, reason: String, consumer: ResultConsumer) {
        Logger2.log(tag, "Error code $code , Message  $reason")
        consumer.onError(code, reason)
    }

}
