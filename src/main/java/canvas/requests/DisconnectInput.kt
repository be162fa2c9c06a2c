/*
 * Carries the three identifiers of a disconnect request; Gson serializes the private fields under
 * their SerializedName keys, and callers read them through the Value getters.
 */
package canvas.requests

import com.google.gson.annotations.SerializedName

data class DisconnectInput (

		@SerializedName("receiverStateId")
		private val receiverStateId: String,

		@SerializedName("transactionId")
		private val transactionId: String,

		@SerializedName("sourceSessionId")
		private val sourceSessionId: String) {

	fun getReceiverStateIdValue(): String {
		return receiverStateId
	}

	fun getSourceSessionIdValue(): String {
		return sourceSessionId
	}

	fun getTransactionIdValue(): String {
		return transactionId
	}
}
