package app.renvodex

import receiver.ConnectedReceiverInfo

/** The sender's events as RenvoDexManager hands them on. */
interface RenvoDexListener {
    fun onLoaded()
    fun onUnloaded()
    fun onError(errorMessage: String?, code: Int)
    fun onStreamingStarting()
    fun onStreamingPlaying()
    fun onStreamingStopped()
    fun onConnected(connection: ConnectedReceiverInfo?)
    fun onDisconnecting(stopped: Boolean)
    fun onDisconnected()
    fun onFeatureNotSupported()
    fun onUserPressedNotification()
    fun onUserPressedCanvasSessionNotification()
    fun onUserPressedScreenPosition()
}
