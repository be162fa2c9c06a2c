/*
 * Identifies a user by uuid, with an optional canvas user name defaulting to null.
 */
package app.canvas

data class User(val uuid: String, val canvasUserName: String? = null)
