/*
 * Names seven connection states, from Uninitialized to Connected, Disconnected or Error.
 */
package app.rpc2

enum class ConnectionState {
    Uninitialized,
    Connecting,
    Connected,
    Disconnect,
    Disconnecting,
    Disconnected,
    Error
}
