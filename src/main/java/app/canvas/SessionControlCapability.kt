package app.canvas

/**
 * Enumerates the Canvas shared-control operations supported by
 * the Session API.
 */
enum class SessionControlCapability {
    // / Transition between different sources associated with the same moderator
    Swap,

    // / Perform command to mute all supported participants
    MuteAll,

    // / Perform command to dock all supported participants
    DockAll,

    // / Enable shared control on the device
    SessionControlAllowed,

    // / Perform command to disconnect all participants supported participants
    DisconnectAll
}
