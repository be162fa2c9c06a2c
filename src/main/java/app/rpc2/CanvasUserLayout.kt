/*
 * Gson-mapped layout of one canvas user: a sequence number, display width and height, and one
 * session position.
 */
package app.rpc2

import com.google.gson.annotations.SerializedName

data class CanvasUserLayout(
    @SerializedName("LayoutSequenceNumber") val layoutSequenceNumber: Int,
    @SerializedName("DisplayWidth") val displayWidth: Int,
    @SerializedName("DisplayHeight") val displayHeight: Int,
    @SerializedName("SessionPosition") val sessionPosition: SourcedSession
) {
    /**
     * Logs under the RpcCanvasUserLayout label rather than the class name.
     */
    override fun toString(): String {
        return "RpcCanvasUserLayout(layoutSequenceNumber=$layoutSequenceNumber, displayWidth=$displayWidth, displayHeight=$displayHeight, sessionPosition=$sessionPosition)"
    }
}
