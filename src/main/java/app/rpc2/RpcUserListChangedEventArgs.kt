/*
 * An event payload that pairs a receiver state ID with the nested RpcUserList.
 */
package app.rpc2

import com.google.gson.annotations.SerializedName

data class RpcUserListChangedEventArgs(
    @SerializedName("ReceiverStateID")
    val receiverStateID: String,
    @SerializedName("Users")
    val users: RpcUserList
)
