/*
 * Mutable flags for the actions a user may take; every flag defaults to false.
 */
package app.canvas

data class UserCapabilities(
    var swap: Boolean = false,
    var muteAll: Boolean = false,
    var dockAll: Boolean = false,
    var sessionControlAllowed: Boolean = false,
    var disconnectAll: Boolean = false
)
