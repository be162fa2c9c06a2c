/*
 * Request body for a swap carrying receiver state and transaction ids; only the receiver state id
 * can be changed after construction, via setReceiverStateIdValue.
 */
package canvas.requests

import com.google.gson.annotations.SerializedName

data class SwapPresentationInput(

		@SerializedName("receiverStateId")
		private var receiverStateId: String,

		@SerializedName("transactionId")
		private val transactionId: String) {

	fun getReceiverStateIdValue(): String {
		return receiverStateId
	}

	fun getTransactionIdValue(): String {
		return transactionId
	}

	fun setReceiverStateIdValue(receiverStateId: String) {
		this.receiverStateId = receiverStateId
	}
}
