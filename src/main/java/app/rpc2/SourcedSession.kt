/*
 * Gson model of a positioned session together with the ID of its source session.
 */
package app.rpc2

import com.google.gson.annotations.SerializedName

class SourcedSession(
    @SerializedName("Session")
    val session: RpcSessionPosition,

    @SerializedName("SourceSessionID")
    val sourceSessionID: String
)
