/*
 * Request body for de-registering; Gson takes its JSON keys from SerializedName.
 */
package canvas.requests

import com.google.gson.annotations.SerializedName

data class DeRegisterCanvasUserInput(

    @SerializedName("receiverStateId")
    val receiverStateId: String,

    @SerializedName("transactionId")
    val transactionId: String
)
