/*
 * Pairs a receiver state id with the CommandParameters of a command; the Kotlin name parametersRpc
 * is written to JSON as parameters.
 */
package canvas.requests

import app.rpc2.CommandParameters
import com.google.gson.annotations.SerializedName

data class DoCommandInput(
		@SerializedName("receiverStateId")
		private val receiverStateId: String,

		@SerializedName("parameters")
		private val parametersRpc: CommandParameters) {

	fun getParametersRpcValue(): CommandParameters {
		return parametersRpc
	}

	fun getReceiverStateIdValue(): String {
		return receiverStateId
	}
}
