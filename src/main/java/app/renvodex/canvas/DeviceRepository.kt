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
import flow.SessionStateFlow

interface DeviceRepository {
    fun observeErrors(): SessionStateFlow<Pair<Int, String>>
    fun observeNotices(): SessionStateFlow<Unit>
    fun observeStates(): SessionStateFlow<Pair<Boolean, ResponseCode>>
    fun observeRequests(): SessionStateFlow<Unit>
    fun observeSources(): SessionStateFlow<RenvoDexReceiverConfig>
    fun observeStatusMap(): SessionStateFlow<Pair<String, RequestType>>
    fun observeConnection(): SessionStateFlow<CanvasRequest>
    fun observeLayouts(): SessionStateFlow<Pair<UserCapabilities, List<SessionControlModel>>>
    fun observePresentations(): SessionStateFlow<Pair<CanvasUserResponse, RequestType>>
    fun observeUsers(): SessionStateFlow<SessionControlModel>
    fun observeReceivers(): SessionStateFlow<Unit>
    fun observeSessions(): SessionStateFlow<Unit>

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
