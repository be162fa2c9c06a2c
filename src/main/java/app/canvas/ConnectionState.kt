/*
 * Enumerates seven connection states, from Uninitialized through connecting and disconnecting to
 * Error.
 */
package app.canvas

enum class ConnectionState {
    Uninitialized,
    Connecting,
    Connected,
    Disconnect,
    Disconnecting,
    Disconnected,
    Error

}
