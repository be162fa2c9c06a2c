/*
 * Connects a presenting screen to two back ends: canvasUseCase when the connection supports
 * canvas, and renvoDexSenderUseCase otherwise. Most methods pass straight through to
 * canvasUseCase, either returning its SharedFlows for the screen to collect or forwarding a
 * command keyed by a source session id. stateMachine.isCanvasSupported() chooses the back end in
 * updateViewState and togglePresentDock, while disconnect takes that choice as a parameter. Two
 * view helpers restyle a status view into a started or stopped look. The only mutable state held
 * here is callback.
 */
package renvodex.presenting

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import app.canvas.ApprovalPolicy
import app.canvas.RenvoDexReceiverConfig
import app.canvas.CommandParameters
import app.canvas.RequestType
import app.canvas.SessionControlModel
import app.canvas.UserCapabilities
import app.presentation.BaseViewModel
import app.sender.events.DataSourceHandlers
import connection.ConnectionState
import com.gardatix.airmediaui.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import app.util.FlowBinder
import logging.Logger2
import receiver.ConnectedReceiverInfo
import session.SessionControl
import action.PendingAction
import kotlinx.coroutines.flow.SharedFlow
import app.mapper.toSessionState
import app.canvas.session.CanvasUseCase
import app.display.RenvoDexSenderUseCase as AirMediaSenderUseCase

class PresentingViewModel(
    private val renvoDexSenderUseCase: AirMediaSenderUseCase,
    val eventSource: DataSourceHandlers,
    val canvasUseCase: CanvasUseCase,
    private val context: Context,
    private val stateMachine: ConnectionState,

) : BaseViewModel() {
    /**
     * Public and mutable, so callers assign it directly; within this class the only write is
     * clearCallback setting it back to null.
     */
    var callback: PendingAction? = null

    /**
     * The view must contain present_status_text and present_status_icon. If either is missing,
     * findViewById yields null and the call throws, which the try blocks in applyCanvasViewState
     * and applySenderViewState catch.
     */
    private fun showStoppedView(view: View) {
        view.findViewById<AppCompatTextView>(R.id.present_status_text).setText(R.string.present_stopped)
        view.findViewById<AppCompatImageView>(R.id.present_status_icon)
            .setImageResource(R.drawable.ic_present_stopped)
        val color = ContextCompat.getColor(view.context, R.color.present_accent)
        view.findViewById<AppCompatImageView>(R.id.present_status_icon)
            .setColorFilter(color)
        // The stopped background tint is resolved through the theme attribute
        // presentStoppedBackgroundTint, with the accent color passed along. The started view
        // instead uses a fixed color resource for its tint.
        val backgroundTint = FlowBinder.getThemeColor(view.context, R.attr.presentStoppedBackgroundTint, color)
        view.findViewById<AppCompatTextView>(R.id.present_status_text)
            .setTextColor(color)
        view.setBackgroundResource(R.drawable.bg_present_stopped)
        view.backgroundTintList =
            ColorStateList.valueOf(backgroundTint)
    }

    /**
     * canMute is checked first, so when both canMute and canUnMute are true the session is muted.
     * When neither is true, only the first debug line is logged and nothing else happens.
     */
    fun onMuteButtonClick(model: SessionControl) {
        kotlin.run {
            Logger2.debug(
                PresentingViewModel::class.java.simpleName,
                "muteButtonClicked ->"
            )
            when {
                model.canMute-> {
                    Logger2.debug(
                        PresentingViewModel::class.java.simpleName,
                        "Mute Presentation ->"
                    )
                    muteSession(model.sourceSessionId)
                }
                model.canUnMute -> {
                    Logger2.debug(
                        PresentingViewModel::class.java.simpleName,
                        "UnMute Presentation ->"
                    )
                    unmuteSession(model.sourceSessionId)
                }
                else -> {

                }
            }
        }
    }
    /**
     * The icon and text use present_started_foreground, while the background tint uses
     * present_accent, the same color that showStoppedView applies to its icon and text.
     */
    fun showStartedView(view: View) {
        view.findViewById<AppCompatTextView>(R.id.present_status_text).setText(R.string.present_started)
        view.findViewById<AppCompatImageView>(R.id.present_status_icon)
            .setImageResource(R.drawable.ic_present_started)
        val color = ContextCompat.getColor(view.context, R.color.present_started_foreground)
        view.findViewById<AppCompatImageView>(R.id.present_status_icon)
            .setColorFilter(color)
        view.findViewById<AppCompatTextView>(R.id.present_status_text)
            .setTextColor(color)
        view.setBackgroundResource(R.drawable.bg_present_started)
        view.backgroundTintList =
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    view.context,
                    R.color.present_accent
                )
            )
    }
    /**
     * The debug line is written each time the flow is requested, not when the flow emits.
     */
    fun observeCanvasConnected(): SharedFlow<Unit> {

        Logger2.debug(PresentingViewModel::class.java.simpleName,"onCanvasConnected Received ")

        return canvasUseCase.observeLifecycle()
    }


    fun observeUserEntries():SharedFlow<Pair<String, RequestType>> {
        return canvasUseCase.observeUserList()
    }

    /**
     * Returns the same canvasUseCase.observeUserList() flow as observeUserEntries. Each pair
     * carries a string and its RequestType.
     */
    fun observeUsers():SharedFlow<Pair<String, RequestType>>{
        return canvasUseCase.observeUserList()
    }
    fun observeState(): SharedFlow<RenvoDexReceiverConfig> {
        return  canvasUseCase.observeDelegation()
    }
    /**
     * Each emission pairs the caller's UserCapabilities with the current session models.
     * observeSessions returns this same flow.
     */
    fun observeSessionMap(): SharedFlow<Pair<UserCapabilities, List<SessionControlModel>>> {
        return canvasUseCase.observeParticipants()
    }

    fun clearCallback() {
        this.callback = null
    }

    fun leaveCanvas() {
        this.canvasUseCase.stop()
    }
    /**
     * A null sourceSessionId is sent as an empty string, while uuid is forwarded unchanged,
     * including null.
     */
    fun connectToSession(sourceSessionId: String?, uuid: String?) {
        this.canvasUseCase.setSessionCode(sourceSessionId ?: "", uuid)
    }
    fun observeSessions(): SharedFlow<Pair<UserCapabilities, List<SessionControlModel>>> {
        return canvasUseCase.observeParticipants()
    }
    fun connectUser( userName:String,  canvasUserSessionId: String) {
        this.canvasUseCase.assignUser(userName, canvasUserSessionId)
    }
    fun closeSession( sourceSessionId:  String) {
        this.canvasUseCase.closeSession(sourceSessionId)
    }
    fun observeSessionEnded(): SharedFlow<Unit> {
        return canvasUseCase.observeSessionClosed()
    }

    fun observeSessionClosed(): SharedFlow<Unit> {
        return canvasUseCase.observeErrors()
    }
    fun setParameters(parameters: CommandParameters){
        canvasUseCase.updateParameters(parameters)
    }

    /**
     * activate is forwarded as is together with the session id, so the same call both enters and
     * leaves full screen for that session.
     */
    fun setPresentingState(activate: Boolean, sourceSessionId:  String) {
        this.canvasUseCase.setFullScreen(activate, sourceSessionId)
    }
    fun cancelPresentation() {
        this.canvasUseCase.reset()
    }
    fun setDelegationOption(delegationOption: ApprovalPolicy) {
        this. canvasUseCase.setDelegationOption(delegationOption)
    }
    fun observeErrors(): SharedFlow<Pair<Int, String>> {
        return canvasUseCase.observeStatusMessages()
    }

    fun isPresenting(): Boolean {
        return renvoDexSenderUseCase.isPresenting()
    }

    fun isSenderConnected(): Boolean {
        return renvoDexSenderUseCase.isConnected()
    }

    fun isSenderAvailable(): Boolean {
        return renvoDexSenderUseCase.isAvailable()
    }
    /**
     * canPlay true starts the dock presentation and anything else stops it. The Boolean results of
     * both calls are dropped here.
     */
    fun onDockButtonClick(model: SessionControl) {
        Logger2.debug(PresentingViewModel::class.java.simpleName,"onPresentDockButtonClick ->")
        if (model.canPlay){
            startDockPresentation( model.sourceSessionId)
        }else{
            stopDockPresentation(  model.sourceSessionId)
        }
    }
    fun stopDockPresentation(sourceSessionId:  String): Boolean {
        return canvasUseCase.stopSession(sourceSessionId)
    }

    fun startDockPresentation( sourceSessionId:  String): Boolean {
        return canvasUseCase.startSession(sourceSessionId)
    }

    fun muteSession(sourceSessionId:  String) {
        this.canvasUseCase.closeSession(sourceSessionId)
    }

    fun unmuteSession(sourceSessionId:  String) {
        this.canvasUseCase.resumeSession(sourceSessionId)
    }

    /**
     * Both log lines run when the flow is requested. The second one uses SharedFlow's simple name
     * as its tag.
     */
    fun observeDisconnected():SharedFlow<Unit>{
        Logger2.debug(PresentingViewModel::class.java.simpleName,"onDisconnectedEvent Received ")
        val disconnectedEvent = canvasUseCase.observeSessionState()
        Logger2.debug(SharedFlow::class.java.simpleName,"onDisconnectedEvent Received -> ")
        return  disconnectedEvent
    }
    /**
     * The listener receives thirteen flows in a fixed order that eventSource.registerHandlers
     * decides. Because many of the flows share the type Flow<Unit>, a listener that reads the
     * positions in the wrong order would still compile.
     */
    fun registerChannelListener(
        channelListener: (  Flow<Unit>,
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
                            Flow<Unit>) -> Unit) {
        eventSource.registerHandlers(channelListener)
    }

    /**
     * The canvas path follows isStart, but the sender path ignores isStart and uses the live
     * isSenderConnected() result instead.
     */
    fun updateViewState(isStart: Boolean, view: View) {
        if (stateMachine.isCanvasSupported()){
            applyCanvasViewState(isStart, view)

        }else{
            applySenderViewState(view)
        }
    }

    /**
     * Runs on the main dispatcher. With canvas support, "disconnect" calls connectToSession, which
     * resends the session code through setSessionCode. Without it, the call stops the sender
     * presentation. Any Exception is logged and printed but not rethrown, so the caller cannot
     * tell whether the call failed.
     */
    suspend fun disconnect(isCanvasSupport: Boolean, sourceSessionId: String,uuid:String?) {
        try {
            withContext(Dispatchers.Main) {
                if (isCanvasSupport){
                    connectToSession(
                        sourceSessionId,uuid
                    )
                }else{
                    stopSender()
                }

            }
        } catch (e: java.lang.Exception) {
            Logger2.error(PresentingViewModel::class.java.simpleName,"Failed to perform disconnect: ${e.message}")
            e.printStackTrace()
        }
    }

    /**
     * Unlike stopPresenting, this calls stopPresentation without the FlowBinder.isAvailable check.
     */
    fun stopSender() {
        renvoDexSenderUseCase.stopPresentation()
    }
    
    fun resetSender() {
        renvoDexSenderUseCase.disconnect()
    }

    /**
     * Returns true only after stopPresentation was actually called. When
     * FlowBinder.isAvailable(context) is false, nothing is called and false is returned.
     */
    fun stopPresenting(): Boolean {
        return if (FlowBinder.isAvailable(context)) {
            renvoDexSenderUseCase.stopPresentation()
            true
        } else {
            false
        }
    }

    /**
     * Has the same availability gate as stopPresenting, but calls disconnect instead of
     * stopPresentation.
     */
    fun disconnectIfPossible(): Boolean {
        return if (FlowBinder.isAvailable(context)) {
            renvoDexSenderUseCase.disconnect()
            true
        } else {
            false
        }
    }
    /**
     * An exception partway through showStartedView or showStoppedView is printed and swallowed.
     * The view can then be left partly restyled, for example with new text but the old icon tint.
     */
    private fun applyCanvasViewState(isStart: Boolean, view: View) {
        try {
            if (isStart) {

                showStartedView(view)
                Logger2.info(PresentingViewModel::class.java.simpleName, "Service Is Started")

            } else {
                showStoppedView(view)
                Logger2.info(PresentingViewModel::class.java.simpleName, "Service Is stop")

            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }
    private fun applySenderViewState(view: View) {
        try {
            if (isSenderConnected()) {
                showStartedView(view)
                Logger2.info(PresentingViewModel::class.java.simpleName, "Service Is Started")

            } else {
                showStoppedView(view)
                Logger2.info(PresentingViewModel::class.java.simpleName, "Service Is stop")

            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Each frame from observeFrames is converted with toSessionState. map creates a cold wrapper,
     * so the conversion runs again for every collector of the returned flow.
     */
    fun selfUserUpdates(): Flow<SessionControl> {
        return canvasUseCase.observeFrames().map {
            toSessionState(it)
        }
    }
    /**
     * If the sender is available and connected, presentation stops; if it is available but not
     * connected, it disconnects; if it is not available, nothing happens. Both calls are further
     * gated by FlowBinder.isAvailable, and their results are ignored.
     */
    fun refreshPresentDock() {
        if (isSenderAvailable()) {
            if (isSenderConnected()) {
                stopPresenting()
            } else {
                disconnectIfPossible()
            }
        }

    }
    /**
     * isCanvasSupported() is called twice, once for the log and once for the branch. On the canvas
     * path, isDockSupported picks start or stop for sourceSessionID. On the sender path, the logic
     * matches refreshPresentDock, and sourceSessionID is used only in the log.
     */
    fun togglePresentDock(isDockSupported: Boolean, sourceSessionID: String) {
        Logger2.debug(
                PresentingViewModel::class.java.simpleName,
                "TogglePresentDock : isDockSupported ->$isDockSupported" +
                        "  isCanvasSupport ->${stateMachine.isCanvasSupported()}" +
                        "  sourceSessionID->$sourceSessionID"
            )
            if (stateMachine.isCanvasSupported()){
                if (isDockSupported) {
                    startDockPresentation(
                        sourceSessionID
                    )
                } else {
                    stopDockPresentation(
                        sourceSessionID
                    )
                }

            }else{
                if (isSenderAvailable()) {
                    if (isSenderConnected()) {
                        stopPresenting()
                    } else {
                        disconnectIfPossible()
                    }
                }
            }

    }
}
