/*
 * Capability values; Gson reads and writes each one by its constant name.
 */
package app.rpc2

enum class Capability {
    Disconnect,
    Dock,
    Play,
    Pause,
    Mute,
    UnMute,
    FullScreen,
}
