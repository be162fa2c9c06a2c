/*
 * Gson-mapped status of one request type, with processing and denied flags.
 */
package app.rpc2

import com.google.gson.annotations.SerializedName

/**
 * Both flags are var, so equals and hashCode change when they are updated.
 */
data class SourceRequestStatus(
    @SerializedName("RequestType") val requestType: PresentationAction,
    @SerializedName("IsProcessing") var isProcessing: Boolean,
    @SerializedName("IsDenied") var isDenied: Boolean
) {
    override fun toString(): String {
        return "RpcSourceRequestStatus(requestType=$requestType, isProcessing=$isProcessing, isDenied=$isDenied)"
    }
}
