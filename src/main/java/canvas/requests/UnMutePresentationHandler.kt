/*
 * Parses the reply to an unmute request into a CanvasUserResponse and reports it to the
 * ResultConsumer under CanvasCommand.UnMutePresentation; it is the one public handler here, the
 * others being internal.
 */
package canvas.requests

import app.rpc2.CanvasCommand
import app.rpc2.CanvasUserResponse
import com.google.gson.Gson
import com.google.gson.JsonParseException
import logging.Logger2
import app.rpc.ResponseHandler
import app.rpc.ResultConsumer

class UnMutePresentationHandler : ResponseHandler {

	private val TAG = UnMutePresentationHandler::class.java.simpleName
	override fun <T> onResponse(response: T, consumer: ResultConsumer) {
		val json = response as String
		var unMuteResponseType: CanvasUserResponse? = null
		// Only JsonParseException and its subtypes are caught; a null result reaches the consumer
		// as onResult, not onFailure.
		try {
			unMuteResponseType = Gson().fromJson(json, UnMutePresentationResponseToken().type)
		} catch (e: JsonParseException) {
			// do nothing
		}
		Logger2.log(TAG, "response $unMuteResponseType")
		consumer.onResult(unMuteResponseType, CanvasCommand.UnMutePresentation)
	}

	override fun onError(code: Int, reason: String, consumer: ResultConsumer) {
		Logger2.log(TAG, "Error code $code , Message  $reason")
		consumer.onFailure(code, reason)
	}

}
