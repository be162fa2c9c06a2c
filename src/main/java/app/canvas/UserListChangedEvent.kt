/*
 * Event carrying a receiver state ID and the updated user list; its toString prints them under its
 * own label.
 */
package app.canvas

data class UserListChangedEvent(
    val receiverStateID: String,
    val users: UserList
) {
    override fun toString(): String {
        return "UserListChangedEventArgs(receiverStateID=$receiverStateID, users=$users)"
    }
}
