/*
 * Event payload carrying a list of canvas request statuses for one receiver state ID.
 */
package app.rpc2

import com.google.gson.annotations.SerializedName

data class RpcCanvasStatusEventArgs(
    @SerializedName("ReceiverStateID")
    val receiverStateID: String,

    @SerializedName("Status")
    val status: List<CanvasRequestStatus>
)
