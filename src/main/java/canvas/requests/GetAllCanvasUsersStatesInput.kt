package canvas.requests

import com.google.gson.annotations.SerializedName

/**
 * Get all users states
 *
 * @property receiverStateId: String - Target receiver stateId
 */
data class GetAllCanvasUsersStatesInput(
    @SerializedName("receiverStateId")
    val receiverStateId: String)
