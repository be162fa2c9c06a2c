/*
 * Turns the canvas use case's participant stream into a list of session controls for the UI, with
 * the local user's entry first, and sends button presses either to the canvas use case or to the
 * sender use case. Each participant update records whether swap is supported, publishes it on
 * swapState, checks a pending presentation request, and maps every model, adding sender-based
 * flags to the local user's entry. presenterUuid links the click path and the update path: a
 * remote start sets it, and a later update showing that participant as Rejected or None clears it.
 * Most observe methods just return a use case flow as it is.
 */
package app.session.ui

import action.PendingAction
import androidx.lifecycle.viewModelScope
import app.presentation.BaseViewModel
import app.canvas.ApprovalDecision
import app.canvas.ApprovalState
import app.canvas.CanvasRequest
import app.canvas.CanvasUserResponse
import app.canvas.RequestType
import app.canvas.SessionControlModel
import app.canvas.UserCapabilities
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import logging.Logger2 as Logger
import app.mapper.toSessionState
import app.display.RenvoDexSenderUseCase as AirMediaSenderUseCase
import session.SessionControl
import app.canvas.session.CanvasUseCase

class SessionViewModel constructor(
    private val canvasUseCase: CanvasUseCase,
    private val renvoDexSenderUseCase: AirMediaSenderUseCase
) : BaseViewModel() {

    /**
     * A replay of one means a collector that subscribes late still receives the latest value.
     */
    private val swapState: MutableSharedFlow<Boolean> = MutableSharedFlow(1)
    private val rejectedState: MutableSharedFlow<Boolean> = MutableSharedFlow(1)

    var currentSession: PendingAction? = null
    private var swapSupported = false

    /**
     * Holds the uuid of the participant whose presentation start this view model last requested,
     * until publishPresentationRequestStatus settles it.
     */
    private var presenterUuid: String? = null

    fun observeDisconnectedEvent(): SharedFlow<Unit> {
        // This logs when the flow is requested, not once per error event.
        Logger.e(
            SessionViewModel::class.java.simpleName,
            "onDisconnectedEvent Received "
        )
        return canvasUseCase.observeErrors()
    }

    fun observeRejectedRequests(): SharedFlow<Boolean> {
        return rejectedState.asSharedFlow()
    }

    fun observeSwapState(): SharedFlow<Boolean> {
        return swapState.asSharedFlow()
    }

    // Orders the session of the local user first
    private class SelfFirstComparator<T>(private val selfUuid: String) :
        Comparator<SessionControl> {
        override fun compare(o1: SessionControl, o2: SessionControl): Int {
            // false sorts before true, so comparing o2's match against o1's puts the self entry
            // first: o1 = self and o2 = other gives false.compareTo(true) = -1. Two non-self
            // entries compare as 0, and sortedWith keeps their original order because it is a
            // stable sort.
            return (o2.uuid == selfUuid).compareTo(o1.uuid == selfUuid)
        }
    }

    /**
     * For the local user, both steps must succeed, and && runs startPresentation only if
     * setFullScreen returned true. For any other participant, only the full-screen request is
     * made.
     */
    fun canPresentDock(selfUuid: String?, session: SessionControl): Boolean {
        return if (session.uuid == selfUuid) {
            return canvasUseCase.setFullScreen(
                true,
                session.sourceSessionId
            )
                    && renvoDexSenderUseCase.startPresentation()
        } else {
            canvasUseCase.setFullScreen(true, session.sourceSessionId)
        }
    }

    fun observeCanvasEvents(): SharedFlow<Unit> {
        return canvasUseCase.observeLifecycle()
    }

    fun clearCurrentSession() {
        currentSession = null
    }

    /**
     * Works like a map operator: each collect starts a new collection of upstream and passes every
     * pair through canvasStateListUpdated. So the swap emission and the rejection check run once
     * per active collector for each update.
     */
    class RenvoDexStatesFlow(
        private val upstream: SharedFlow<Pair<UserCapabilities, List<SessionControlModel>>>,
        private val viewModel: SessionViewModel,
        private val selfUuid: String
    ) : Flow<List<SessionControl>> {

        override suspend fun collect(collector: FlowCollector<List<SessionControl>>) {
            upstream.collect(
                RenvoDexStatesCollector(
                    collector = collector,
                    parent = this
                )
            )
        }

        class RenvoDexStatesCollector(
            private val collector: FlowCollector<List<SessionControl>>,
            private val parent: RenvoDexStatesFlow
        ) : FlowCollector<Pair<UserCapabilities, List<SessionControlModel>>> {
            override suspend fun emit(value: Pair<UserCapabilities, List<SessionControlModel>>) {
                val updatedList =
                    parent.viewModel.canvasStateListUpdated(
                        parent.selfUuid,
                        value.first,
                        value.second
                    )
                collector.emit(updatedList)
            }
        }
    }

    /**
     * Builds the chain participants -> canvasStateListUpdated -> self-first sort. It is cold, so
     * nothing runs until it is collected.
     */
    fun observeSessionList(selfUuid: String): Flow<List<SessionControl>> {
        return SortedSessionsFlow(
            RenvoDexStatesFlow(
                canvasUseCase.observeParticipants(),
                this,
                selfUuid
            ),
            selfUuid = selfUuid
        )
    }

    /**
     * Called once for each participant update. Besides returning the mapped list, it updates
     * swapSupported, swapState and possibly presenterUuid and rejectedState.
     */
    fun canvasStateListUpdated(
        selfUuid: String?,
        canvasCapabilities: UserCapabilities,
        userModel: List<SessionControlModel>
    ): List<SessionControl> {
        swapSupported = canvasCapabilities.swap
        Logger.e(SessionViewModel::class.java.simpleName, "isSwapSupported ->$swapSupported")
        // The emit is launched rather than awaited, so the upstream collector does not suspend on
        // swapState.
        viewModelScope.launch {
            swapState.emit(swapSupported)
        }
        // Checks the raw models, before mapping, for the outcome of a pending start request.
        publishPresentationRequestStatus(userModel)

        // Example: selfUuid "a" and models for "a" and "b" give [marked a, plain b]. The order is
        // kept here and fixed later by SortedSessionsFlow.
        return userModel.map {
            if (it.uuid == selfUuid) {
                markSelfSession(toSessionState(it))
            } else {
                toSessionState(it)
            }
        }.toList()
    }

    private class SortedSessionsFlow(
        private val upstream: Flow<List<SessionControl>>,
        private val selfUuid: String,
    ) : Flow<List<SessionControl>> {
        override suspend fun collect(collector: FlowCollector<List<SessionControl>>) {
            upstream.collect(
                SortedSessionsCollector(
                    collector = collector,
                    parent = this
                )
            )
        }

        class SortedSessionsCollector(
            private val collector: FlowCollector<List<SessionControl>>,
            private val parent: SortedSessionsFlow
        ) : FlowCollector<List<SessionControl>> {
            override suspend fun emit(value: List<SessionControl>) {
                collector.emit(value.sortedWith(SelfFirstComparator<Any?>(parent.selfUuid)))
            }
        }

    }

    /**
     * Only the local user's entry gets these flags. canFullScreen is true only when full screen is
     * supported and not already active.
     */
    fun markSelfSession(session: SessionControl): SessionControl {
        return session.copy(
            canDock = renvoDexSenderUseCase.isAvailable(),
            canPlay = renvoDexSenderUseCase.isPresenting(),
            canFullScreen = session.fullScreenSupported && !session.isFullScreen
        )
    }

    /**
     * Does nothing while no request is pending. If the requested participant is missing from the
     * list, presenterUuid stays set until a later update includes it. Rejected notifies observers
     * once and clears the pending uuid. None clears it quietly, and any other state keeps waiting.
     */
    fun publishPresentationRequestStatus(list: List<SessionControlModel>) {
        presenterUuid?.let { uuid ->
            list.find { it.uuid == uuid }?.let {
                when (it.requestStatus) {
                    ApprovalState.Rejected -> {
                        viewModelScope.launch { rejectedState.emit(true) }
                        presenterUuid = null
                    }
                    ApprovalState.None -> {
                        presenterUuid = null
                    }
                    else -> Unit
                }
            }
        }
    }

    /**
     * The local user's own entry goes through the sender use case. Every other participant goes
     * through the canvas use case.
     */
    fun onPresentDockButtonClick(
        selfUuid: String?,
        sessionControl: SessionControl
    ): Boolean {
        Logger.e(SessionViewModel::class.java.simpleName, "onPresentDockButtonClick ->")
        return if (sessionControl.uuid == selfUuid) {
            onToggleRenvoDexPresentationClick(sessionControl)
        } else {
            onStartOrStopPresentationClick(sessionControl)
        }
    }

    /**
     * canDock is checked first, so an entry that has both flags is stopped, not started. Both
     * branches return the use case's result, and false means nothing was attempted.
     */
    fun onStartOrStopPresentationClick(sessionControl: SessionControl): Boolean {
        Logger.e(SessionViewModel::class.java.simpleName, "onPresentDockButtonClick ->")
        return when {
            sessionControl.canDock -> {
                Logger.e(SessionViewModel::class.java.simpleName, "Stop Presentation ->")
                canvasUseCase.stopSession(sessionControl.sourceSessionId)
            }

            sessionControl.canPlay -> {
                Logger.e(SessionViewModel::class.java.simpleName, "Start Presentation ->")
                // This is set before startSession runs, so a start that fails still leaves the
                // uuid pending until the participant list reports Rejected or None.
                presenterUuid = sessionControl.uuid
                canvasUseCase.startSession(sessionControl.sourceSessionId)
            }

            else -> {
                false
            }
        }
    }

    /**
     * Follows the same order as onStartOrStopPresentationClick, with canDock meaning stop, but
     * acts on the sender use case. For the local user, those flags come from isAvailable and
     * isPresenting in markSelfSession.
     */
    fun onToggleRenvoDexPresentationClick(sessionControl: SessionControl): Boolean {
        Logger.e(SessionViewModel::class.java.simpleName, "onPresentDockButtonClick ->")
        return when {
            sessionControl.canDock -> {
                Logger.e(SessionViewModel::class.java.simpleName, "Stop Presentation ->")
                renvoDexSenderUseCase.stopPresentation()
            }

            sessionControl.canPlay -> {
                Logger.e(SessionViewModel::class.java.simpleName, "Start Presentation ->")
                renvoDexSenderUseCase.startPresentation()
            }

            else -> {
                false
            }
        }
    }

    fun disconnectSession(sessionControl: SessionControl) {
        Logger.e(SessionViewModel::class.java.simpleName, "onDisConnectButtonClick ->")
        // Both the source session id and the participant uuid are passed to the use case.
        canvasUseCase.setSessionCode(sessionControl.sourceSessionId, sessionControl.uuid)
    }

    fun observeConnectionErrors(): SharedFlow<Unit> {
        return canvasUseCase.observeSessionState()
    }

    fun observeCanvasStates(): SharedFlow<Pair<CanvasUserResponse, RequestType>> {
        return canvasUseCase.observeSessionEvents()
    }

    fun observePresentationRequests(): SharedFlow<CanvasRequest?> {
        Logger.e(
            SessionViewModel::class.java.simpleName,
            "handlePresentationRequest sessionViewModel -> "
        )
        return canvasUseCase.observeDevices()
    }

    fun observeUserStatuses(): SharedFlow<Pair<String, RequestType>> {
        return canvasUseCase.observeUserList()
    }

    fun observeErrorCodes(): SharedFlow<Pair<Int, String>> {
        return canvasUseCase.observeStatusMessages()
    }

    fun observeConnectionState(): SharedFlow<Unit> {
        return canvasUseCase.observeSessionClosed()
    }

    fun onMuteButtonClick(sessionControl: SessionControl): Boolean {
        Logger.e(
            SessionViewModel::class.java.simpleName,
            "muteButtonClicked canMute ->" + sessionControl.canMute + ", canUnMute ->" + sessionControl.canUnMute
        )
        // canMute takes precedence over canUnMute. Both branches act on the entry's
        // sourceSessionId, and false means neither flag was set.
        return when {
            sessionControl.canMute -> {
                Logger.e(SessionViewModel::class.java.simpleName, "Mute Presentation ->")
                canvasUseCase.closeSession(sessionControl.sourceSessionId)
            }

            sessionControl.canUnMute -> {
                Logger.e(SessionViewModel::class.java.simpleName, "UnMute Presentation ->")
                canvasUseCase.resumeSession(sessionControl.sourceSessionId)
            }

            else -> {
                false
            }
        }
    }

    fun setCanvasStatus(status: ApprovalDecision) {
        canvasUseCase.sendResponse(status)
    }

    fun isCanvasActive(): Boolean {
        return canvasUseCase.isReady()
    }

    fun stopCanvasSession() {
        canvasUseCase.stop()
    }

    /**
     * Calls the same canvasUseCase.stop as stopCanvasSession.
     */
    fun stopCanvas() {
        canvasUseCase.stop()
    }

    fun releaseCanvas() {
        // This clears the use case itself, which is a separate step from stop.
        canvasUseCase.clear()
    }
}
