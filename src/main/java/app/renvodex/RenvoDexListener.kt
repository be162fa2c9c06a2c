package app.renvodex

import receiver.ConnectedReceiverInfo

/** What [RenvoDexManager] tells about the sender: loading, streaming, connection, errors and the notification's buttons. */
interface RenvoDexListener {
    fun onLoaded()
    fun onUnloaded()
    fun onError(errorMessage: String, code: Int)
    fun onPresentationStarting()
    fun onPresentationStarted()
    fun onPresentationStopped()
    fun onConnected(connection: ConnectedReceiverInfo?)
    fun onDisconnected()
    fun onFeatureNotSupported()
    fun onSessionNotificationPressed()
    fun onNotificationPressed()
    fun onPresentationStoppedChanged(stopped: Boolean)
    fun onScreenPositionPressed()
}
