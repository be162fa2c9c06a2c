package app.canvas

/**
 * Represents the possible states of a session on the controllable device
 */
data class SessionControlModel(
    // User identity, permissions, and session controls
    val canvasUserId: String,
    val sourceSessionId: String,
    val canvasUserName: String,
    val isModerator: Boolean,
    val isFullScreen: Boolean,
    val isMute: Boolean,

    // Device states
    val isPlaying: Boolean,
    val isPaused: Boolean,
    val isStopped: Boolean,
    val isDocked: Boolean,
    val isConnected: Boolean,
    val isDisconnected: Boolean,

    // Control capabilities
    val playSupported: Boolean,
    val dockSupported: Boolean,
    val fullScreenSupported: Boolean,
    val muteSupported: Boolean,
    val unMuteSupported: Boolean,
    val disconnectSupported: Boolean,

    // Permissions
    val canPlay: Boolean,
    val canDock: Boolean,
    val canMute: Boolean,
    val canUnMute: Boolean,
    val canFullScreen: Boolean,
    val canDisconnect: Boolean,

    val uuid: String,
    val requestStatus: ApprovalState
)
