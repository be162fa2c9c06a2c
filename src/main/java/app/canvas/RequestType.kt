/*
 * Kinds of request made about the canvas, covering registration, presentation control, user
 * management, commands, user queries and layout changes.
 */
package app.canvas

enum class RequestType {
    RegisterCanvas,
    GetRenvoDexInformation,
    StartPresentation,
    PausePresentation,
    StopPresentation,
    MutePresentation,
    UnMutePresentation,
    SwapPresentation,
    SetFullScreenPresentation,
    Disconnect,
    DeRegisterCanvasUser,
    RenameCanvasUser,
    UpdateSessionDelegationOption,
    RespondToCanvasRequest,
    DoCommand,
    GetAllCanvasUsers,
    GetAllCanvasUserStates,
    RequestCanvasLayoutChange
}
