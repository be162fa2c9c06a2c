/*
 * Gson model of a canvas action request for one target UUID; every field except the target can be
 * reassigned, and Param is optional.
 */
package app.rpc2

import com.google.gson.annotations.SerializedName

data class RpcCanvasRequest(
    @SerializedName("RequestForUUID")
    val requestForUUID: String,

    @SerializedName("RequestBy")
    var requestBy: String,

    @SerializedName("TransactionID")
    var transactionID: String,

    @SerializedName("Type")
    var type: PresentationAction,

    @SerializedName("Param")
    var param: String? = null
)
