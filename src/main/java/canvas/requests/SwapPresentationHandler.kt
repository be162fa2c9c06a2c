/*
 * Parses the reply to a swap-presentation request into a CanvasUserResponse and passes it to the
 * ResultConsumer under CanvasCommand.SwapPresentation; errors go to onFailure.
 */
package canvas.requests

import app.rpc2.CanvasCommand
import app.rpc2.CanvasUserResponse
import com.google.gson.Gson
import com.google.gson.JsonParseException
import logging.Logger2
import app.rpc.ResponseHandler
import app.rpc.ResultConsumer

internal class SwapPresentationHandler : ResponseHandler {
	private val TAG = SwapPresentationHandler::class.java.simpleName

	override fun <T> onResponse(response: T, consumer: ResultConsumer) {
		val json = response as String
		var swapPresentationResponseType: CanvasUserResponse? = null
		try {
			swapPresentationResponseType =
				Gson().fromJson(json, SwapPresentationResponseToken().type)
		} catch (e: JsonParseException) {
			// do nothing
		}
		// Calling toString on the nullable result is allowed by Kotlin and logs the text null when
		// parsing failed, so this line never throws for a null result.
		Logger2.log(TAG, swapPresentationResponseType.toString())
		consumer.onResult(swapPresentationResponseType, CanvasCommand.SwapPresentation)
	}

	override fun onError(code: Int, reason: String, consumer: ResultConsumer) {
		Logger2.log(TAG, "Error code $code , Message  $reason")
		consumer.onFailure(code, reason)
	}
}
