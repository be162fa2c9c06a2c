/*
 * Groups the receiver state, transaction and source session ids, exposed as public read-only
 * properties.
 */
package canvas.requests

import com.google.gson.annotations.SerializedName

class SessionKeys(
		@SerializedName("receiverStateId")
		val receiverStateId: String,

		@SerializedName("transactionId")
		val transactionId: String,

		@SerializedName("sourceSessionId")
		val sourceSessionId: String)
