/*
 * Gson request body asking the receiver to rename the user of a given source session within a
 * transaction.
 */
package canvas.requests

import com.google.gson.annotations.SerializedName

data class RenameCanvasUserInput(
    @SerializedName("receiverStateId")
    val receiverStateId: String,
    @SerializedName("transactionId")
    val transactionId: String,
    @SerializedName("userName")
    val userName: String,
    @SerializedName("sourceSessionId")
    val sourceSessionId: String
)
