/*
 * Mute status of a presentation, with an uninitialized state and an error state.
 */
package app.canvas

enum class MuteState {
    Uninitialized,
    Mute,
    UnMute,
    Error
}
