/*
 * Defines the operations callers use to drive canvas sessions: commands that report through a
 * Boolean whether they went out, fire-and-forget setters, and observe methods that each return an
 * i0_2 typed by its payload. In RenvoDexRepositoryImpl every method forwards to one
 * DeviceRepository call, and only the Boolean commands and sendResponse are gated on a Wi-Fi
 * check.
 */
package app.canvas.session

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

interface CanvasUseCase {
    /**
     * Returns nothing, so a caller cannot tell whether the decision was actually sent.
     */
    fun sendResponse(response: ApprovalDecision)
    fun startSession(sourceSessionId: String): Boolean
    fun stopSession(sourceSessionId: String): Boolean
    fun pauseSession(sourceSessionId: String): Boolean
    fun setFullScreen(setFullScreen: Boolean, sourceSessionId: String): Boolean
    fun closeSession(sourceSessionId: String): Boolean
    fun resumeSession(sourceSessionId: String): Boolean
    fun updateParameters(parameters: CommandParameters): Boolean
    fun setDelegationOption(delegationOption: ApprovalPolicy): Boolean
    fun isReady(): Boolean
    fun assignUser(userName: String, canvasUserSessionId: String): Boolean
    fun selectDelegation(hostName: String, code: String)
    fun observeUserList(): SharedFlow<Pair<String, RequestType>>
    fun reset()
    fun observeErrors(): SharedFlow<Unit>
    fun observeDelegation(): SharedFlow<RenvoDexReceiverConfig>
    fun observeSessionEvents(): SharedFlow<Pair<CanvasUserResponse, RequestType>>
    fun observeStatusMessages(): SharedFlow<Pair<Int, String>>
    fun observeFrames(): SharedFlow<SessionControlModel>
    fun observeConnectionState(): SharedFlow<Pair<Boolean, ResponseCode>>
    fun observeLifecycle(): SharedFlow<Unit>
    fun observeParticipants(): SharedFlow<Pair<UserCapabilities,List<SessionControlModel>>>
    fun observeSessionState(): SharedFlow<Unit>
    fun observeSessionClosed(): SharedFlow<Unit>
    fun observeDevices():SharedFlow<CanvasRequest?>
    /**
     * code is nullable, and the implementation passes it on unchanged.
     */
    fun setSessionCode(sourceSessionId: String, code: String?)
    fun clear()
    fun stop()
}
