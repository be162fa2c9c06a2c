/*
 * Request body that sets the ApprovalPolicy for a session; the field delegationOptionRpc is
 * serialized under the JSON key delegationOption.
 */
package canvas.requests

import app.rpc2.ApprovalPolicy
import com.google.gson.annotations.SerializedName

data class UpdateSessionDelegationOptionInput(
		@SerializedName("receiverStateId")
		private val receiverStateId: String,

		@SerializedName("transactionId")
		private val transactionId: String,

		@SerializedName("delegationOption")
		private val delegationOptionRpc: ApprovalPolicy) {

	fun getDelegationOptionValue(): ApprovalPolicy {
		return delegationOptionRpc
	}

	fun getReceiverStateIdValue(): String {
		return receiverStateId
	}

	fun getTransactionIdValue(): String {
		return transactionId
	}

	/**
	 * Builds the same text a data class would generate, so logs show all three fields, with the
	 * policy formatted by its own toString.
	 */
	override fun toString(): String {
		return ("UpdateSessionDelegationOptionInput(receiverStateId=" + receiverStateId +
			", transactionId=" + transactionId +
			", delegationOptionRpc=" + delegationOptionRpc +
			")")
	}
}
