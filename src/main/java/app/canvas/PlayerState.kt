/*
 * Enumerates nine player states, including transitional ones such as Starting and Stopping, plus
 * Docked.
 */
package app.canvas

enum class PlayerState {
    Uninitialized,
    Starting,
    Playing,
    Pausing,
    Paused,
    Stopping,
    Stopped,
    Docked,
    Error

}
