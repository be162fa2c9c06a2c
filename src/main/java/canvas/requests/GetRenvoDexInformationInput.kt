package canvas.requests

import com.google.gson.annotations.SerializedName

/**
 * Get air media information
 *
 * @property receiverStateId: String - Target receiver stateId
 */
data class GetRenvoDexInformationInput(
    @SerializedName("receiverStateId")
    val receiverStateId: String)
