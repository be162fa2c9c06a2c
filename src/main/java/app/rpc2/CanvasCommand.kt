/*
 * Names the commands a canvas client can issue. Declaration order sets each ordinal, so inserting
 * a constant shifts every later ordinal.
 */
package app.rpc2

enum class CanvasCommand {
    RegisterCanvas,
    GetRenvoDexInformation,
    StartPresentation, PausePresentation, StopPresentation,
    MutePresentation, UnMutePresentation, SwapPresentation,
    SetFullScreenPresentation,
    Disconnect, DeRegisterCanvasUser, RenameCanvasUser,
    UpdateSessionDelegationOption, RespondToCanvasRequest,
    DoCommand, GetAllCanvasUsers, GetAllCanvasUserStates,
    RequestCanvasLayoutChange,
}
