/*
 * Gson-mapped layout update that pairs one sequence number with a list of session positions,
 * unlike CanvasUserLayout's single position.
 */
package app.rpc2

import com.google.gson.annotations.SerializedName

data class CanvasUserLayoutChange(
    @SerializedName("LayoutSequenceNumber") val layoutSequenceNumber: Int,
    @SerializedName("SessionPosition") val sessionPosition: List<SourcedSession>
) {
    override fun toString(): String {
        return "RpcCanvasUserLayoutChange(layoutSequenceNumber=$layoutSequenceNumber, sessionPosition=$sessionPosition)"
    }
}
