/*
 * Gson model of one canvas request's result, keyed by requester, target and transaction ID;
 * StatusCode may be absent, so it is nullable.
 */
package app.rpc2

import com.google.gson.annotations.SerializedName

class CanvasRequestStatus(
    @SerializedName("RequestByUUID")
    val requestByUUID: String,

    @SerializedName("RequestForUUID")
    val requestForUUID: String,

    @SerializedName("TransactionID")
    val transactionID: String,

    @SerializedName("StatusCode")
    val statusCode: String? = null,

    @SerializedName("Status")
    val status: ResponseType
)
