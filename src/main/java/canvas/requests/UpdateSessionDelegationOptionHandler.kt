/*
 * Parses the reply to an update of the session delegation option into a CanvasUserResponse and
 * delivers it under CanvasCommand.UpdateSessionDelegationOption; failures reported to onError are
 * logged as errors and forwarded to onFailure.
 */
package canvas.requests

import app.rpc2.CanvasCommand
import app.rpc2.CanvasUserResponse
import com.google.gson.Gson
import com.google.gson.JsonParseException
import logging.Logger2
import app.rpc.ResponseHandler
import app.rpc.ResultConsumer

internal class UpdateSessionDelegationOptionHandler: ResponseHandler {
	private val TAG = UpdateSessionDelegationOptionHandler::class.java.simpleName

	override fun <T> onResponse(response: T, consumer: ResultConsumer) {
		// The response must be the raw JSON String; the generic T is cast without a check, so
		// another type throws ClassCastException.
		val json = response as String
		var updateSessionDelegationOptionResponse: CanvasUserResponse? = null
		try {
			updateSessionDelegationOptionResponse = Gson().fromJson(json, UpdateSessionDelegationOptionResponseToken().type)
		} catch (e: JsonParseException) {
			// do nothing
		}

		Logger2.log(TAG, "response $updateSessionDelegationOptionResponse")
		consumer.onResult(updateSessionDelegationOptionResponse, CanvasCommand.UpdateSessionDelegationOption)
	}

	override fun onError(code: Int, reason: String, consumer: ResultConsumer) {
		Logger2.logError(TAG, "Error code $code , Message  $reason")
		consumer.onFailure(code, reason)
	}
}
