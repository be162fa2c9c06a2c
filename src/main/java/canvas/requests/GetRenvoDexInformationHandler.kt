/*
 * Parses the reply to GetRenvoDexInformation into a ReceiverConfig, unlike the other handlers
 * here, which parse CanvasUserResponse, and hands it to the ResultConsumer under
 * CanvasCommand.GetRenvoDexInformation.
 */
package canvas.requests

import app.rpc2.CanvasCommand
import app.rpc2.ReceiverConfig
import com.google.gson.Gson
import com.google.gson.JsonParseException
import logging.Logger2
import app.rpc.ResponseHandler
import app.rpc.ResultConsumer

internal class GetRenvoDexInformationHandler: ResponseHandler {

	private val TAG = GetRenvoDexInformationHandler::class.java.simpleName
	override fun <T> onResponse(response: T, consumer: ResultConsumer) {
		val json = response as String
		var getRenvoDexInformationResponse: ReceiverConfig? = null
		// Malformed JSON raises a JsonParseException subtype that is caught here, so the consumer
		// then receives a null ReceiverConfig through onResult.
		try {
			getRenvoDexInformationResponse = Gson().fromJson(json, GetRenvoDexInformationResponseToken().type)
		} catch (e: JsonParseException) {
			// do nothing
		}
		Logger2.log(TAG, "response $getRenvoDexInformationResponse")
		consumer.onResult(getRenvoDexInformationResponse, CanvasCommand.GetRenvoDexInformation)
	}

	override fun onError(code: Int, reason: String, consumer: ResultConsumer) {
		Logger2.log(TAG, "Error code $code , Message  $reason")
		consumer.onFailure(code, reason)
	}
}
