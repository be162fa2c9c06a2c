package connection

import app.canvas.session.CanvasUseCase
import app.sender.events.DataSourceHandlers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The one record of the current connection that the screens share: whether the sender is connected
 * and to which receiver, whether that receiver supports the canvas, and whether this device is
 * registered as a canvas user.
 */
class ConnectionState(dataSourceHandlers: DataSourceHandlers, canvasUseCase: CanvasUseCase) {
    @Volatile private var connected = false
    @Volatile private var deviceName = ""
    @Volatile private var canvasSupported = false
    @Volatile private var canvasUserRegistered = false

    init {
        dataSourceHandlers.registerHandlers { _, _, _, _, _, _, _, _, _, onConnected, onDisconnected, _, _ ->
            GlobalScope.launch {
                onConnected.collect { info ->
                    connected = true
                    deviceName = info?.hostName ?: ""
                }
            }
            GlobalScope.launch {
                onDisconnected.collect {
                    connected = false
                    canvasUserRegistered = false
                }
            }
        }
        GlobalScope.launch {
            canvasUseCase.observeConnectionState().collect { canvasUserRegistered = it.first }
        }
    }

    fun isConnected(): Boolean = connected

    fun getDeviceName(): String = deviceName

    fun setCanvasSupport(supported: Boolean) {
        canvasSupported = supported
    }

    fun isCanvasSupported(): Boolean = canvasSupported

    /** The receiver takes the canvas PIN when it supports the canvas. */
    fun shouldSubmitPin(): Boolean = canvasSupported

    fun isCanvasUserRegistered(): Boolean = canvasUserRegistered

    /** A canvas session: the receiver supports the canvas and this device is registered on it. */
    fun isCanvasSession(): Boolean = canvasSupported && canvasUserRegistered

    fun isCanvasActive(): Boolean = canvasSupported && connected
}
