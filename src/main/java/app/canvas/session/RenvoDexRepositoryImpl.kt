/*
 * Implements CanvasUseCase by delegating each method to exactly one DeviceRepository call, whose
 * name often differs from the use-case name (startSession calls startPresentation, pauseSession pausePresentation, closeSession mutePresentation), so
 * read the mapping from the bodies. Commands that change a session first check
 * FlowBinder.isWifiConnected(context); if it fails, they skip the call and return false.
 * ConnectionRepository is read only by selectDelegation, and the observe methods hand back the
 * repository's objects directly with no state held here.
 */
package app.canvas.session

import android.content.Context
import app.renvodex.canvas.DeviceRepository
import app.canvas.ApprovalDecision
import app.canvas.ApprovalPolicy
import app.canvas.CommandParameters
import app.canvas.RequestType
import app.util.FlowBinder
import logging.Logger2
import app.connection.ConnectionRepository
import kotlinx.coroutines.flow.SharedFlow

class RenvoDexRepositoryImpl(
    private val canvasDataSource: DeviceRepository,
    private val context: Context,
    private val configurationUseCase: ConnectionRepository,
) : CanvasUseCase {
    /**
     * Without Wi-Fi the decision is dropped silently, with no return value and no retry.
     */
    override fun sendResponse(response: ApprovalDecision) {
        if (FlowBinder.isWifiConnected(context)) {
            canvasDataSource.respondToRequest(response)
        }
    }

    /**
     * Returns true only when Wi-Fi is connected and startPresentation was invoked, so the flag means
     * the call went out, not that the device acted on it. Example: with Wi-Fi off,
     * startSession("s1") returns false and the repository is untouched. The same pattern holds for
     * the Boolean methods below.
     */
    override fun startSession(sourceSessionId: String): Boolean {
        var startSession = false
        if (FlowBinder.isWifiConnected(context)) {
            canvasDataSource.startPresentation(sourceSessionId)
            startSession = true
        }
        return startSession
    }

    override fun stopSession(sourceSessionId: String): Boolean {
        var stopSession = false
        if (FlowBinder.isWifiConnected(context)) {
            canvasDataSource.stopPresentation(sourceSessionId)
            stopSession = true
        }
        return stopSession
    }

    override fun pauseSession(sourceSessionId: String): Boolean {
        var pauseSession = false
        if (FlowBinder.isWifiConnected(context)) {
            canvasDataSource.pausePresentation(sourceSessionId)
            pauseSession = true
        }
        return pauseSession
    }

    /**
     * The Boolean is passed straight to setFullScreenPresentation together with the session id.
     */
    override fun setFullScreen(setFullScreen: Boolean, sourceSessionId: String): Boolean {
        var fullScreenSet = false
        if (FlowBinder.isWifiConnected(context)) {
            canvasDataSource.setFullScreenPresentation(setFullScreen, sourceSessionId)
            fullScreenSet = true
        }
        return fullScreenSet
    }

    override fun closeSession(sourceSessionId: String): Boolean {
        var closeSession = false
        if (FlowBinder.isWifiConnected(context)) {
            canvasDataSource.mutePresentation(sourceSessionId)
            closeSession = true
        }
        return closeSession
    }

    override fun resumeSession(sourceSessionId: String): Boolean {
        var resumeSession = false
        if (FlowBinder.isWifiConnected(context)) {
            canvasDataSource.unMutePresentation(sourceSessionId)
            resumeSession = true
        }
        return resumeSession
    }

    override fun updateParameters(parameters: CommandParameters): Boolean {
        var updateParameters = false
        if (FlowBinder.isWifiConnected(context)) {
            canvasDataSource.doCommand(parameters)
            updateParameters = true
        }
        return updateParameters
    }

    override fun setDelegationOption(delegationOption: ApprovalPolicy): Boolean {
        var setDelegationOption = false
        if (FlowBinder.isWifiConnected(context)) {
            canvasDataSource.updateSessionDelegationOption(delegationOption)
            setDelegationOption = true
        }
        return setDelegationOption
    }

    /**
     * This has a side effect: when connected it asks for a swap through swapPresentation before returning
     * true.
     */
    override fun isReady(): Boolean {
        var isReady = false
        if (FlowBinder.isWifiConnected(context)) {
            canvasDataSource.swapPresentation()
            isReady = true
        }
        return isReady
    }

    override fun assignUser(userName: String, canvasUserSessionId: String): Boolean {
        var assignUser = false
        if (FlowBinder.isWifiConnected(context)) {
            canvasDataSource.renameCanvasUser(userName, canvasUserSessionId)
            assignUser = true
        }
        return assignUser
    }

    /**
     * Not Wi-Fi gated: it reads the selected delegation option from ConnectionRepository at call
     * time, logs it, and passes it with hostName and code to connectToCanvas.
     */
    override fun selectDelegation(hostName: String, code: String) {
        val option =  configurationUseCase.getSelectedOption()
        Logger2.log(RenvoDexRepositoryImpl::class.java.simpleName, "sessionDelegationSelectedOption -> $option")
        canvasDataSource.connectToCanvas(hostName,code,option)
    }

    /**
     * Not gated, and the repository's status map is returned as is.
     */
    override fun observeUserList(): SharedFlow<Pair<String, RequestType>> {
        return canvasDataSource.observeCanvasUsers()
    }

    override fun reset(){
        canvasDataSource.getRenvoDexInformation()
    }

    /**
     * Each observer below returns the repository's object directly, with a fixed pairing, e.g.
     * observeErrors maps to observeSocketDisconnected and observeStatusMessages to observeErrors.
     */
    override fun observeErrors()=canvasDataSource.observeSocketDisconnected()

    override fun observeDelegation() = canvasDataSource.observeInfo()

    override fun observeSessionEvents() = canvasDataSource.observeRequestResults()

    override fun observeStatusMessages() = canvasDataSource.observeErrors()

    override fun observeFrames() = canvasDataSource.observeUserStates()

    override fun observeConnectionState() = canvasDataSource.observePresentationStatus()

    override fun observeLifecycle() = canvasDataSource.observeConnected()

    override fun observeParticipants()= canvasDataSource.observeLayoutStates()

    override fun observeSessionState()=canvasDataSource.observeDeregister()

    override fun observeSessionClosed()=canvasDataSource.observeDeregisterComplete()

    override fun observeDevices() = canvasDataSource.observeRequests()

    /**
     * Ungated; it forwards to disconnect, and a null code is passed through.
     */
    override fun setSessionCode(sourceSessionId: String, code: String?) {
        canvasDataSource.disconnect(sourceSessionId, code)
    }

    /**
     * clear closes the repository's socket while stop deregisters the canvas user, and neither checks Wi-Fi.
     */
    override fun clear(){
        canvasDataSource.disconnectSocket()
    }

    override fun stop(){
        canvasDataSource.deRegisterCanvasUser()
    }
}
