/*
 * Holds one immutable snapshot of a session participant's media-control state, pairing current
 * status flags with supported and permitted actions and an approval state.
 */
package session

import app.canvas.ApprovalState

/**
 * Equality and hashing cover all twenty-six constructor properties, so one changed flag makes two
 * instances unequal; every property is val, so updates go through copy().
 */
data class SessionControl(
    val canvasUserId: String,
    val sourceSessionId: String,
    val canvasUserName: String,
    val isModerator: Boolean,
    val isFullScreen: Boolean,
    val isMute: Boolean,
    val isPlaying: Boolean,
    val isPaused: Boolean,
    val isStopped: Boolean,
    val isDocked: Boolean,
    val isConnected: Boolean,
    val isDisconnected: Boolean,
    val playSupported: Boolean,
    val dockSupported: Boolean,
    val fullScreenSupported: Boolean,
    val muteSupported: Boolean,
    val unMuteSupported: Boolean,
    val disconnectSupported: Boolean,
    val canPlay: Boolean,
    val canDock: Boolean,
    val canMute: Boolean,
    val canUnMute: Boolean,
    val canFullScreen: Boolean,
    val canDisconnect: Boolean,
    val uuid: String,
    val requestStatus: ApprovalState
)
