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
    fun observeNotices(): SharedFlow<Unit>
    fun observeStates(): SharedFlow<Pair<Boolean, ResponseCode>>
    fun observeRequests(): SharedFlow<Unit>
    fun observeSources(): SharedFlow<RenvoDexReceiverConfig>
    fun observeStatusMap(): SharedFlow<Pair<String, RequestType>>
    fun observeConnection(): SharedFlow<CanvasRequest>
    fun observeLayouts(): SharedFlow<Pair<UserCapabilities, List<SessionControlModel>>>
    fun observePresentations(): SharedFlow<Pair<CanvasUserResponse, RequestType>>
    fun observeUsers(): SharedFlow<SessionControlModel>
    fun observeReceivers(): SharedFlow<Unit>
    fun observeSessions(): SharedFlow<Unit>

    fun startScan()
    fun stopCanvas(canvasId: String)
    fun sendCommand(policy: ApprovalPolicy)
    fun applyLayout(parameters: CommandParameters)
    fun setMuted(mute: Boolean, streamId: String)
    fun addUser(userId: String, canvasId: String)
    fun setHostName(hostname: String, canvasId: String?)
    fun removeCanvas(canvasId: String)
    fun updateCanvasRegion(regionId: String, canvasId: String, policy: ApprovalPolicy)
    fun requestAccess(canvasId: String)
    fun selectSource(canvasId: String)
    fun clearQueue()
    fun deRegisterCanvasUser()
    fun setPassword(password: String)
    fun disconnect()

    fun configure(decision: ApprovalDecision)
}
