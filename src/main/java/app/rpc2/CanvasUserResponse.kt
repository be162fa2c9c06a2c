/*
 * Gson-mapped reply with receiver state and transaction IDs, an optional status code and a
 * response type.
 */
package app.rpc2

import com.google.gson.annotations.SerializedName

/**
 * Only statusCode is nullable, and it defaults to null when Kotlin callers omit it.
 */
data class CanvasUserResponse(
    @SerializedName("ReceiverStateID") val receiverStateID: String,
    @SerializedName("TransactionID") val transactionID: String,
    @SerializedName("StatusCode") val statusCode: String? = null,
    @SerializedName("ResponseType") val responseType: ResponseType
) {
    override fun toString(): String {
        return "RpcCanvasUserResponse(receiverStateID=$receiverStateID, transactionID=$transactionID, statusCode=$statusCode, responseType=$responseType)"
    }
}
