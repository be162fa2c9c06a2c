/*
 * Lists seven session control actions; SourceCapability pairs each one with enabled and supported
 * flags.
 */
package app.canvas

enum class ControlAction2 {
    Disconnect,
    Dock,
    Play,
    Pause,
    Mute,
    UnMute,
    FullScreen
}
