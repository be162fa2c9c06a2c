/*
 * Wrapper that holds the list of users as a single value.
 */
package app.canvas

data class UserList(
    val users: List<User>
)
