package app.session.ui

import session.SessionControl

/** A participant row's buttons: play/stop, full screen, mute and disconnect. */
interface SessionEventListener {
    fun onSessionFailed(sessionControl: SessionControl)
    fun onSessionOpened(sessionControl: SessionControl)
    fun onSessionUpdated(sessionControl: SessionControl)
    fun onSessionClosed(sessionControl: SessionControl)
}
