package com.gardatix.airmediaui

import app.canvas.ApprovalDecision
import app.canvas.ApprovalPolicy
import app.canvas.CommandParameters
import app.renvodex.canvas.DeviceRepository
import kotlinx.coroutines.flow.MutableSharedFlow
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module

/**
 * Test double for the canvas data source (the canvas client that reaches a receiver's canvas comes with
 * its own issue): receivers without the canvas never call it, and its flows stay silent.
 */
class CanvasStandIn : DeviceRepository {
    override fun observeErrors() = MutableSharedFlow<Pair<Int, String>>()
    override fun observeNotices() = MutableSharedFlow<Unit>()
    override fun observeStates() = MutableSharedFlow<Pair<Boolean, app.canvas.ResponseCode>>()
    override fun observeRequests() = MutableSharedFlow<Unit>()
    override fun observeSources() = MutableSharedFlow<app.canvas.RenvoDexReceiverConfig>()
    override fun observeStatusMap() = MutableSharedFlow<Pair<String, app.canvas.RequestType>>()
    override fun observeConnection() = MutableSharedFlow<app.canvas.CanvasRequest>()
    override fun observeLayouts() = MutableSharedFlow<Pair<app.canvas.UserCapabilities, List<app.canvas.SessionControlModel>>>()
    override fun observePresentations() = MutableSharedFlow<Pair<app.canvas.CanvasUserResponse, app.canvas.RequestType>>()
    override fun observeUsers() = MutableSharedFlow<app.canvas.SessionControlModel>()
    override fun observeReceivers() = MutableSharedFlow<Unit>()
    override fun observeSessions() = MutableSharedFlow<Unit>()
    override fun startScan() {}
    override fun stopCanvas(canvasId: String) {}
    override fun sendCommand(policy: ApprovalPolicy) {}
    override fun applyLayout(parameters: CommandParameters) {}
    override fun setMuted(mute: Boolean, streamId: String) {}
    override fun addUser(userId: String, canvasId: String) {}
    override fun setHostName(hostname: String, canvasId: String?) {}
    override fun removeCanvas(canvasId: String) {}
    override fun updateCanvasRegion(regionId: String, canvasId: String, policy: ApprovalPolicy) {}
    override fun requestAccess(canvasId: String) {}
    override fun selectSource(canvasId: String) {}
    override fun clearQueue() {}
    override fun deRegisterCanvasUser() {}
    override fun setPassword(password: String) {}
    override fun disconnect() {}
    override fun configure(decision: ApprovalDecision) {}

    companion object {
        fun install() = loadKoinModules(module { single<DeviceRepository> { CanvasStandIn() } })
    }
}
