package app.rpc2

import com.google.gson.annotations.SerializedName

data class RpcStatesChangedEventArgs(
    @SerializedName("ReceiverStateID")
    val receiverStateID: String,
    @SerializedName("SourceUserStates")
    val sourceUserStates: List<SourceUserState>,
    @SerializedName("CanvasCapabilities")
    val canvasCapabilities: List<CapabilityStatus>
)
