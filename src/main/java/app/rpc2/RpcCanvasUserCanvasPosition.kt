/*
 * Carries a canvas layout update for Gson: a transaction ID, a layout sequence number, the display
 * size and the session layout.
 */
package app.rpc2

import com.google.gson.annotations.SerializedName

data class RpcCanvasUserCanvasPosition(
    @SerializedName("TransactionID") val transactionID: String,
    @SerializedName("LayoutSequenceNumber") val layoutSequenceNumber: Long,
    @SerializedName("DisplayWidth") val displayWidth: Long,
    @SerializedName("DisplayHeight") val displayHeight: Long,
    @SerializedName("SessionLayout") val sessionLayout: RpcSessionLayout,
)
