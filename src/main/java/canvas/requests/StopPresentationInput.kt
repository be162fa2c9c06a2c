/*
 * Request body for stopping a presentation, with the same three JSON keys that Gson writes for
 * starting one.
 */
package canvas.requests

import com.google.gson.annotations.SerializedName

data class StopPresentationInput(

    @SerializedName("receiverStateId")
    val receiverStateId: String,

    @SerializedName("transactionId")
    val transactionId: String,

    @SerializedName("sourceSessionId")
    val sourceSessionId: String
)
