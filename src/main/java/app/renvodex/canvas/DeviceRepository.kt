/*
 * Declares the contract between the canvas layer and its consumers. The observe methods expose
 * SharedFlow event streams, and the other methods send commands. Every command returns Unit, so
 * callers learn its outcome only by collecting the matching flow.
 */
package app.renvodex.canvas

import app.canvas.ApprovalDecision
import app.canvas.ApprovalPolicy
import app.canvas.RenvoDexReceiverConfig
import app.canvas.CanvasRequest
import app.canvas.CanvasUserResponse
import app.canvas.CommandParameters
import app.canvas.RequestType
import app.canvas.ResponseCode
import app.canvas.SessionControlModel
import app.canvas.UserCapabilities
import kotlinx.coroutines.flow.SharedFlow

interface DeviceRepository {
    fun observeErrors(): SharedFlow<Pair<Int, String>>
    fun observeConnected(): SharedFlow<Unit>
    fun observePresentationStatus(): SharedFlow<Pair<Boolean, ResponseCode>>
    fun observeSocketDisconnected(): SharedFlow<Unit>
    fun observeInfo(): SharedFlow<RenvoDexReceiverConfig>
    fun observeCanvasUsers(): SharedFlow<Pair<String, RequestType>>
    /**
     * The element type is nullable, so collectors must handle a null request.
     */
    fun observeRequests(): SharedFlow<CanvasRequest?>
    fun observeLayoutStates(): SharedFlow<Pair<UserCapabilities, List<SessionControlModel>>>
    /**
     * Each user response is paired with the RequestType it answers.
     */
    fun observeRequestResults(): SharedFlow<Pair<CanvasUserResponse, RequestType>>
    fun observeUserStates(): SharedFlow<SessionControlModel>
    fun observeDeregister(): SharedFlow<Unit>
    fun observeDeregisterComplete(): SharedFlow<Unit>

    fun swapPresentation()
    fun pausePresentation(sourceSessionId: String)
    fun updateSessionDelegationOption(delegationOption: ApprovalPolicy)
    fun doCommand(parameters: CommandParameters)
    fun setFullScreenPresentation(fullScreen: Boolean, sourceSessionId: String)
    fun renameCanvasUser(userName: String, canvasUserSessionId: String)
    fun disconnect(sourceSessionId: String, uuid: String?)
    fun startPresentation(sourceSessionId: String)
    /**
     * The approval policy is given at connect time, and updateSessionDelegationOption can change
     * it later.
     */
    fun connectToCanvas(hostName: String, code: String, sessionDelegationOption: ApprovalPolicy)
    fun unMutePresentation(sourceSessionId: String)
    fun stopPresentation(sourceSessionId: String)
    fun getRenvoDexInformation()
    fun deRegisterCanvasUser()
    fun mutePresentation(sourceSessionId: String)
    fun disconnectSocket()

    /**
     * Answers the pending incoming request with the given approval decision.
     */
    fun respondToRequest(status: ApprovalDecision)
}
