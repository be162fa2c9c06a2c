/*
 * Control commands that can be issued for a presentation or session.
 */
package app.canvas

enum class ControlAction {
    StartPresentation,
    StopPresentation,
    PausePresentation,
    DockPresentation,
    MutePresentation,
    UnMutePresentation,
    FullScreen,
    NotFullScreen,
    SessionDelegation,
    Disconnect
}
