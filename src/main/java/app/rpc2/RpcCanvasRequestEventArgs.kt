/*
 * Event payload pairing one canvas request with the receiver state ID it belongs to.
 */
package app.rpc2

import com.google.gson.annotations.SerializedName

data class RpcCanvasRequestEventArgs(
    @SerializedName("ReceiverStateID")
    val receiverStateID: String,

    @SerializedName("Request")
    val request: RpcCanvasRequest
)
