/*
 * Turns the callbacks of a RenvoDexManager listener into thirteen hot shared flows and gives a
 * consumer read-only views of them through one positional callback. The listener is installed in
 * the constructor, after every flow field has been created, so a callback that arrives at once
 * still finds its flow. Each callback starts its own GlobalScope coroutine that either emits
 * inline or runs a coroutine object handed this instance. The flows keep no replay, so events
 * emitted before anyone collects are lost.
 */
package app.sender.events

import app.renvodex.RenvoDexListener
import app.renvodex.RenvoDexManager
import receiver.ConnectedReceiverInfo as SenderConnection
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import receiver.ConnectedReceiverInfo

// ─── Источник событий ──────────────────────────────────────────────────────────

/**
 * Подписывается на колбэки [RenvoDexListener], превращает их в типизированные
 * потоки [MutableSharedFlow] и передаёт их только для чтения в [registerHandlers].
 */
class EventSourceImpl(
    private val renvoDexManager: RenvoDexManager,
) : DataSourceHandlers {

    /**
     * All thirteen flows use the MutableSharedFlow defaults of no replay and no extra buffer. With
     * no subscriber, emit returns and the value is dropped; otherwise emit suspends until current
     * collectors take it.
     */
    internal val presentationStartedFlow   = MutableSharedFlow<Unit>()
    internal val presentationStoppedFlow   = MutableSharedFlow<Unit>()
    /**
     * Carries the error message paired with the numeric code from onError.
     */
    internal val errorFlow                 = MutableSharedFlow<Pair<String, Int>>()
    internal val featureNotSupportedFlow   = MutableSharedFlow<Unit>()
    internal val disconnectingFlow         = MutableSharedFlow<Boolean>()
    internal val notificationPressedFlow   = MutableSharedFlow<Unit>()
    internal val sessionFlow               = MutableSharedFlow<Unit>()
    internal val loadedFlow                = MutableSharedFlow<Unit>()
    internal val stateFlow                 = MutableSharedFlow<Unit>()
    internal val connectedFlow             = MutableSharedFlow<ConnectedReceiverInfo?>()
    internal val disconnectedFlow          = MutableSharedFlow<Unit>()
    internal val presentationStartingFlow  = MutableSharedFlow<Unit>()
    internal val screenPositionPressedFlow = MutableSharedFlow<Unit>()

    /**
     * Arguments are positional, and their order differs from the field order: the screen-position
     * flow is seventh and the session flow is last. The consumer's lambda parameters must follow
     * this order, not the declarations. asSharedFlow lets the consumer collect but not emit.
     */
    override fun registerHandlers(
        channel: (
            Flow<Unit>,
            Flow<Unit>,
            Flow<Pair<String, Int>>,
            Flow<Unit>,
            Flow<Boolean>,
            Flow<Unit>,
            Flow<Unit>,
            Flow<Unit>,
            Flow<Unit>,
            Flow<ConnectedReceiverInfo?>,
            Flow<Unit>,
            Flow<Unit>,
            Flow<Unit>,
        ) -> Unit,
    ) = channel(
        presentationStartedFlow.asSharedFlow(),
        presentationStoppedFlow.asSharedFlow(),
        errorFlow.asSharedFlow(),
        featureNotSupportedFlow.asSharedFlow(),
        disconnectingFlow.asSharedFlow(),
        notificationPressedFlow.asSharedFlow(),
        screenPositionPressedFlow.asSharedFlow(),
        loadedFlow.asSharedFlow(),
        stateFlow.asSharedFlow(),
        connectedFlow.asSharedFlow(),
        disconnectedFlow.asSharedFlow(),
        presentationStartingFlow.asSharedFlow(),
        sessionFlow.asSharedFlow(),
    )

    init {
        // Each callback returns at once because emission happens in a separately launched
        // coroutine. As a result, the order in which two quick callbacks reach collectors is not
        // guaranteed.
        renvoDexManager.setListener(object : RenvoDexListener {
            override fun onLoaded() {
                GlobalScope.launch { loadedFlow.emit(Unit) }
            }

            override fun onUnloaded() {
                GlobalScope.launch(block = UnloadedCoroutine(this@EventSourceImpl))
            }

            override fun onError(errorMessage: String?, code: Int) {
                // A null message becomes an empty string, so the Pair always holds a non-null
                // String.
                GlobalScope.launch { errorFlow.emit(Pair(errorMessage ?: "", code)) }
            }

            override fun onStreamingStarting() {
                GlobalScope.launch { presentationStartingFlow.emit(Unit) }
            }

            override fun onStreamingPlaying() {
                GlobalScope.launch { presentationStartedFlow.emit(Unit) }
            }

            override fun onStreamingStopped() {
                GlobalScope.launch { presentationStoppedFlow.emit(Unit) }
            }

            // SenderConnection is an import alias of ConnectedReceiverInfo, so the nullable value
            // is emitted unchanged, null included.
            override fun onConnected(connection: SenderConnection?) {
                GlobalScope.launch {
                    connectedFlow.emit(connection)
                }
            }

            override fun onDisconnected() {
                GlobalScope.launch { disconnectedFlow.emit(Unit) }
            }

            override fun onFeatureNotSupported() {
                GlobalScope.launch { featureNotSupportedFlow.emit(Unit) }
            }

            override fun onUserPressedCanvasSessionNotification() {
                GlobalScope.launch(block = SessionNotificationPressedCoroutine(this@EventSourceImpl))
            }

            override fun onUserPressedNotification() {
                GlobalScope.launch { notificationPressedFlow.emit(Unit) }
            }

            override fun onDisconnecting(stopped: Boolean) {
                // The stopped flag is passed to the coroutine object together with this instance.
                GlobalScope.launch(block = PresentationStoppedCoroutine(this@EventSourceImpl, stopped))
            }

            override fun onUserPressedScreenPosition() {
                GlobalScope.launch(block = ScreenPositionPressedCoroutine(this@EventSourceImpl))
            }
        })
    }
}
