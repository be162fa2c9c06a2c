/*
 * Parses the reply to a full-screen presentation request into a CanvasUserResponse and reports it,
 * tagged SetFullScreenPresentation, to the ResultConsumer; onError logs the code and reason and
 * forwards both to onFailure.
 */
package canvas.requests

import app.rpc2.CanvasCommand
import app.rpc2.CanvasUserResponse
import com.google.gson.Gson
import com.google.gson.JsonParseException
import logging.Logger2
import app.rpc.ResponseHandler
import app.rpc.ResultConsumer

internal class FullScreenPresentationHandler : ResponseHandler {

	private val TAG = FullScreenPresentationHandler::class.java.simpleName

	override fun <T> onResponse(response: T, consumer: ResultConsumer) {
		// The cast requires the response to be a String; any other type throws ClassCastException
		// before parsing starts.
		val json = response as String
		var setFullScreenResponseType: CanvasUserResponse? = null
		try {
			setFullScreenResponseType =
				Gson().fromJson(json, FullScreenPresentationResponseToken().type)
		} catch (e: JsonParseException) {
			// do nothing
		}
		Logger2.log(TAG, "response $setFullScreenResponseType")
		consumer.onResult(
			setFullScreenResponseType,
			CanvasCommand.SetFullScreenPresentation
		)
	}

	override fun onError(code: Int, reason: String, consumer: ResultConsumer) {
		Logger2.log(TAG, "Error code $code , Message  $reason")
		consumer.onFailure(code, reason)
	}
}
