/*
 * Lists presentation actions, including opposing pairs such as FullScreen and NotFullScreen.
 */
package app.rpc2

enum class PresentationAction {
    StartPresentation, StopPresentation, PausePresentation,
    DockPresentation, MutePresentation, UnMutePresentation,
    FullScreen, NotFullScreen, SessionDelegation, Disconnect,
}
