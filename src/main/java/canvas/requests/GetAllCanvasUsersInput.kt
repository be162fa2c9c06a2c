/*
 * Request body that names the receiver whose canvas users are requested, by receiverStateId.
 */
package canvas.requests

import com.google.gson.annotations.SerializedName

data class GetAllCanvasUsersInput(
    @SerializedName("receiverStateId")
    var receiverStateId: String,
)
