/*
 * Gson request body naming the receiver, transaction and source session of the presentation to
 * mute.
 */
package canvas.requests

import com.google.gson.annotations.SerializedName

data class MutePresentationInput(
    @SerializedName("receiverStateId")
    var receiverStateId: String,
    @SerializedName("transactionId")
    val transactionId: String,
    @SerializedName("sourceSessionId")
    var sourceSessionId: String)
