/*
 * Request body for turning full-screen presentation on or off: setFullScreen is the flag, read by
 * isFullScreenFlag, and the three ids name the receiver state, transaction and source session.
 */
package canvas.requests

import com.google.gson.annotations.SerializedName

data class FullScreenPresentationInput(
		@SerializedName("receiverStateId")
		private val receiverStateId: String,

		@SerializedName("transactionId")
		private val transactionId: String,

		@SerializedName("setFullScreen")
		private val setFullScreen: Boolean,

		@SerializedName("sourceSessionId")
		private val sourceSessionId: String) {

	fun getReceiverStateIdValue(): String {
		return receiverStateId
	}

	fun getTransactionIdValue(): String {
		return transactionId
	}

	fun isFullScreenFlag(): Boolean {
		return setFullScreen
	}

	fun getSourceSessionIdValue(): String{
		return sourceSessionId
	}
}
