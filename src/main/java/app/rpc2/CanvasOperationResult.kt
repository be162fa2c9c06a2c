/*
 * Result of a canvas operation, mapped by Gson through the @SerializedName keys. StatusCode
 * defaults to null when the key is absent.
 */
package app.rpc2

import com.google.gson.annotations.SerializedName

data class CanvasOperationResult(
    @SerializedName("ReceiverStateID") val receiverStateID: String,
    @SerializedName("CanvasUserSessionID") var canvasUserSessionID: String,
    @SerializedName("StatusCode") var StatusCode: String? = null,   /// Optional, depends on the response actually.
    @SerializedName("ResponseType") var responseType: ResponseType) {
}
