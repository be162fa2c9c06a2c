/*
 * Gson-mapped wrapper whose SourceUserStates JSON array becomes a list of SourceUserState entries,
 * and toString uses the RpcSourceUserStateList label.
 */
package app.rpc2

import com.google.gson.annotations.SerializedName

data class SourceUserStateList(
    @SerializedName("SourceUserStates") val sourceUserStates: List<SourceUserState>
) {
    override fun toString(): String {
        return "RpcSourceUserStateList(sourceUserStates=$sourceUserStates)"
    }
}
