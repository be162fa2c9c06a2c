/*
 * Turns the raw reply to a DoCommand call into a CanvasUserResponse and passes it, tagged with
 * CanvasCommand.DoCommand, to the ResultConsumer; errors go straight to onFailure.
 */
package canvas.requests

import app.rpc2.CanvasCommand
import app.rpc2.CanvasUserResponse
import com.google.gson.Gson
import com.google.gson.JsonParseException
import logging.Logger2
import app.rpc.ResponseHandler
import app.rpc.ResultConsumer

internal class DoCommandHandler : ResponseHandler {
	private val TAG = DoCommandHandler::class.java.simpleName

	override fun <T> onResponse(response: T, consumer: ResultConsumer) {
		val json = response as String
		var commandResponse: CanvasUserResponse? = null
		// A reply that Gson cannot parse leaves the result null, so the consumer gets onResult
		// with null, not onFailure.
		try {
			commandResponse = Gson().fromJson(json, DoCommandResponseToken().type)
		} catch (e: JsonParseException) {
			// do nothing
		}
		Logger2.log(TAG, "response $commandResponse")
		consumer.onResult(commandResponse, CanvasCommand.DoCommand)
	}

	override fun onError(code: Int, reason: String, consumer: ResultConsumer) {
		Logger2.log(TAG, "Error code $code , Message  $reason")
		consumer.onFailure(code, reason)
	}
}
