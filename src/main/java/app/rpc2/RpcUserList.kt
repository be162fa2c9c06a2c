/*
 * Wraps the list of RpcUser entries found under the JSON key Users.
 */
package app.rpc2

import com.google.gson.annotations.SerializedName

data class RpcUserList(
    @SerializedName("Users")
    val users: List<RpcUser>
)
