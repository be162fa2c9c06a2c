/*
 * Gson-mapped state of one source user: session ID, canvas user name, nested CanvasUserLayout,
 * UUID, and lists of feature states, capabilities and request statuses.
 */
package app.rpc2

import app.rpc2.RpcSourceCapability as SourceCapability

import com.google.gson.annotations.SerializedName

/**
 * The JSON key SourceRequestStatus is singular but maps to the list sourceRequestStatuses.
 */
data class SourceUserState(
    @SerializedName("SourceUserSessionID") val sourceUserSessionID: String,
    @SerializedName("CanvasUserName") val canvasUserName: String,
    @SerializedName("SourceUserCanvasPosition") val sourceUserCanvasPosition: CanvasUserLayout,
    @SerializedName("UUID") val uuid: String,
    @SerializedName("FeatureStates") val featureStates: List<RpcFeatureState>,
    @SerializedName("SourceCapabilities") val sourceCapabilities: List<SourceCapability>,
    @SerializedName("SourceRequestStatus") val sourceRequestStatuses: List<SourceRequestStatus>
) {
    override fun toString(): String {
        return "RpcSourceUserState(sourceUserSessionID=$sourceUserSessionID, canvasUserName=$canvasUserName, sourceUserCanvasPosition=$sourceUserCanvasPosition, uuid=$uuid, featureStates=$featureStates, sourceCapabilities=$sourceCapabilities, sourceRequestStatuses=$sourceRequestStatuses)"
    }
}
