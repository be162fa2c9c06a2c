/*
 * Connects this app to a RenvoDex canvas receiver: user actions become RPC calls, and incoming
 * socket events become shared flows that the UI layer collects. connectToCanvas stores the host,
 * passcode and delegation policy, attaches a CanvasEventListener and opens the socket. After that,
 * the companion functions let the listener reach the private handlers, and dispatchRegister starts
 * registering this device as a canvas user. Every outgoing request carries the current
 * receiverStateId, taken from the registration response or the latest layout change. It also
 * carries transaction JSON tagged with a readable message, which the status and response handlers
 * later read back. Every emit runs in a GlobalScope coroutine, so the calling thread never waits
 * for collectors.
 */
package app.renvodex.canvas

import app.rpc.toApiType
import app.rpc.toCanvasCapability
import app.rpc.toCanvasRequest
import app.rpc.toCanvasStatus
import app.rpc.toCanvasUserResponse
import app.rpc.toRpcCanvasUser
import app.rpc.toRpcCommandParameters
import app.rpc.toRpcSessionDelegationOption
import app.rpc.toRpcStatus
import app.rpc.toSourceUserState
import app.rpc.toUserState
import app.canvas.ApprovalDecision
import app.canvas.ApprovalPolicy
import app.canvas.ApprovalState
import app.canvas.RenvoDexReceiverConfig
import app.canvas.CanvasOperationResult
import app.canvas.CanvasRequest
import app.canvas.CanvasStatus
import app.canvas.CanvasUser
import app.canvas.CanvasUserResponse
import app.canvas.CapabilityRestriction
import app.canvas.CommandParameters
import app.canvas.ControlAction
import app.canvas.getErrorDescription
import app.canvas.Feature
import app.canvas.FeatureType
import app.canvas.RequestType
import app.canvas.ResponseCode
import app.canvas.SessionControlCapability
import app.canvas.SessionControlModel
import app.canvas.SourceUserState
import app.canvas.User
import app.canvas.UserCapabilities
import app.canvas.VideoDisplay
import app.canvas.getTransactionJson
import app.canvas.getTransactionModel
import app.transport.RenvoDexCanvasController
import app.transport.IRPCRenvoDexCanvas
import app.rpc2.CanvasCommand
import app.rpc2.PresentationAction
import app.rpc2.ResponseType
import app.rpc2.RpcCanvasRequestEventArgs
import app.rpc2.RpcCanvasStatusEventArgs
import app.rpc2.CanvasUserResponse as RpcCanvasUserResponse
import app.rpc2.RpcStatesChangedEventArgs as RpcLayoutStatesChangedEventArgs
import app.rpc2.RpcUserListChangedEventArgs
import android.content.res.Resources
import android.os.Build
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import app.device.DeviceStateMachine
import logging.Logger2 as Logger
import app.util.IdSequence

/**
 * Implements DeviceRepository with three collaborators: the RPC interface for outgoing commands,
 * the socket controller for the connection and listener, and the device state machine for this
 * device's uuid, names and ids.
 */
class CanvasDataSourceImpl(
    val iRPCRenvoDexCanvas: IRPCRenvoDexCanvas,
    val renvoDexCanvasController: RenvoDexCanvasController,
    val deviceUtil: DeviceStateMachine
) : DeviceRepository {

    /**
     * Stored by connectToCanvas. connectCode and sessionDelegationOption are read later by
     * buildRegistrationInfo, so registration sends whatever the last connectToCanvas call set.
     */
    var hostName: String = ""
    var connectCode: String = ""
    var sessionDelegationOption: ApprovalPolicy = ApprovalPolicy.Uninitialized
    /**
     * Sent as the first argument of each outgoing RPC request. It is overwritten by the
     * registration response and by every layout-state change, and each coroutine reads the value
     * current when it runs.
     */
    private var receiverStateId: String = ""
    /**
     * Written only through the companion setCanvasSessionId and read only by respondToRequest.
     */
    private var canvasSessionId: String = ""

    /**
     * Replaced as a whole on every layout-state event, so it holds only the mapped states from the
     * last event.
     */
    private val sourceUserStates = mutableListOf<SourceUserState>()

    /**
     * Transaction id of a disconnect this device sent for its own uuid. A successful status
     * carrying the same id starts deregistration and resets it to null. A failed Disconnect
     * Presentation status also resets it.
     */
    private var disconnectId: String? = null

    /**
     * Each outgoing request takes next() once, converts it to a string and embeds it in the
     * transaction JSON alongside a readable message.
     */
    private val transactionIds = IdSequence(1000)

    /**
     * Flows without replay drop values emitted while no collector is subscribed, and the emitting
     * coroutine waits until current collectors take the value. This one carries the registration
     * outcome and is exposed as observePresentationStatus.
     */
    private val canvasUsersFlow: MutableSharedFlow<Pair<Boolean, ResponseCode>> = MutableSharedFlow()
    /**
     * Replays the latest capability flags and user list, so a collector that subscribes after a
     * layout change still receives them.
     */
    private val layoutStatesFlow: MutableSharedFlow<Pair<UserCapabilities, List<SessionControlModel>>> =
        MutableSharedFlow(replay = 1)
    /**
     * Carries failure text paired with the request type it belongs to; exposed through
     * observeCanvasUsers.
     */
    private val userStatesFlow: MutableSharedFlow<Pair<String, RequestType>> = MutableSharedFlow()
    private val deregisterFlow: MutableSharedFlow<Unit> = MutableSharedFlow()
    /**
     * Replays this device's own latest state, taken from the layout-state event.
     */
    private val userStateFlow: MutableSharedFlow<SessionControlModel> = MutableSharedFlow(replay = 1)
    private val renvoDexInfoFlow: MutableSharedFlow<RenvoDexReceiverConfig> = MutableSharedFlow()

    /**
     * Carries successful canvas user responses together with their mapped request type.
     */
    private val canvasRequestFlow: MutableSharedFlow<Pair<CanvasUserResponse, RequestType>> = MutableSharedFlow()
    private val deregisterCompleteFlow: MutableSharedFlow<Unit> = MutableSharedFlow()
    private val connectedFlow: MutableSharedFlow<Unit> = MutableSharedFlow()
    /**
     * Socket error code and reason, as passed to onError.
     */
    private val errorFlow: MutableSharedFlow<Pair<Int, String>> = MutableSharedFlow()

    private val socketDisconnectedFlow: MutableSharedFlow<Unit> = MutableSharedFlow()

    /**
     * Incoming canvas request addressed to this device. Null is emitted to clear it after a
     * deregistration or after a matched own disconnect.
     */
    private val requestFlow = MutableSharedFlow<CanvasRequest?>()

    /**
     * Stores the settings first so that registration, triggered later through dispatchRegister,
     * sends this passcode and policy. The connection runs in an IO coroutine and the call returns
     * at once. Its outcome arrives through the listener's dispatch functions, not as a return
     * value.
     */
    override fun connectToCanvas(
        hostName: String,
        code: String,
        sessionDelegationOption: ApprovalPolicy
    ) {
        this.hostName = hostName
        this.connectCode = code
        this.sessionDelegationOption = sessionDelegationOption

        // Connect to canvas
        GlobalScope.launch(Dispatchers.IO) { connectToReceiver(hostName) }
    }

    /**
     * Turns a failed status into text on userStatesFlow, always tagged GetAllCanvasUsers. A status
     * code is looked up through getErrorDescription. Without a code, a missing or empty
     * transaction message yields " API Failed" with its leading space, and a known message yields
     * "Failed". Only onCanvasStatusEvent calls it, for a failed disconnect.
     */
    private fun showErrorMessage(canvasStatus: CanvasStatus) {

        val transactionModel = getTransactionModel(canvasStatus.transactionID)

        val apiName = transactionModel?.message
        if (canvasStatus.statusCode != null) {
            val errorDescription =
                getErrorDescription(canvasStatus.statusCode ?: "")
            GlobalScope.launch(Dispatchers.IO) {
                userStatesFlow.emit(
                    Pair(
                        errorDescription,
                        RequestType.GetAllCanvasUsers
                    )
                )
            }
        } else if (apiName.isNullOrEmpty()) {
            Logger.e(
                this::class.java.simpleName,
                "showErrorMessage Failure api ${" API Failed"}"
            )
            GlobalScope.launch(Dispatchers.IO) {
                userStatesFlow.emit(
                    Pair(
                        " API Failed",
                        RequestType.GetAllCanvasUsers
                    )
                )
            }
        } else {
            Logger.e(
                this::class.java.simpleName,
                "showErrorMessage Failure api >> $apiName"
            )
            GlobalScope.launch(Dispatchers.IO) {
                userStatesFlow.emit(Pair("Failed", RequestType.GetAllCanvasUsers))
            }
        }

    }

    /**
     * Writes one flag as the AND of the two booleans; for example, true and false gives false.
     * Capabilities other than the five handled here fall to the empty branch, so their
     * restrictions change nothing.
     */
    private fun setCapabilityFlag(
        capabilities: UserCapabilities,
        capability: SessionControlCapability,
        capabilityEnabledForUser: Boolean,
        capabilityNotDisabledForUser: Boolean
    ) {
        when (capability) {
            SessionControlCapability.Swap -> {
                capabilities.swap =
                    capabilityEnabledForUser && capabilityNotDisabledForUser
            }

            SessionControlCapability.MuteAll -> {
                capabilities.muteAll =
                    capabilityEnabledForUser && capabilityNotDisabledForUser
            }

            SessionControlCapability.DockAll -> {
                capabilities.dockAll =
                    capabilityEnabledForUser && capabilityNotDisabledForUser
            }

            SessionControlCapability.SessionControlAllowed -> {
                capabilities.sessionControlAllowed =
                    capabilityEnabledForUser && capabilityNotDisabledForUser
            }

            SessionControlCapability.DisconnectAll -> {
                capabilities.disconnectAll =
                    capabilityEnabledForUser && capabilityNotDisabledForUser
            }

            else -> {
            }
        }
    }

    /**
     * The command methods share one pattern: take a new transaction id, build JSON whose message
     * names the command, then call the RPC in an IO coroutine. onCanvasStatusEvent compares the
     * message text read back, so "Disconnect Presentation" must stay identical there. The failure
     * names in onCanvasUserResponse are meant to mirror these strings.
     */
    override fun mutePresentation(sourceSessionId: String) {
        Logger.e(this@CanvasDataSourceImpl::class.java.simpleName, "mutePresentation ->")
        val transactionJson = getTransactionJson(transactionIds.next().toString(),"Mute Presentation")
        GlobalScope.launch(Dispatchers.IO) {
            iRPCRenvoDexCanvas.mutePresentation(
                receiverStateId,
                transactionJson,
                sourceSessionId
            )
        }

    }

    override fun renameCanvasUser(userName: String, canvasUserSessionId: String) {
        Logger.e(this@CanvasDataSourceImpl::class.java.simpleName, "renameCanvasUser ->")
        val transactionJson = getTransactionJson(transactionIds.next().toString(),"Rename User")
        GlobalScope.launch(Dispatchers.IO) {
            iRPCRenvoDexCanvas.renameUser(
                receiverStateId,
                transactionJson,
                userName,
                canvasUserSessionId
            )
        }
    }

    override fun startPresentation(sourceSessionId: String) {
        Logger.e(this@CanvasDataSourceImpl::class.java.simpleName, "startPresentation ->")
        val transactionJson = getTransactionJson(transactionIds.next().toString(),"Start Presentation")
        GlobalScope.launch(Dispatchers.IO) {
            iRPCRenvoDexCanvas.startPresentation(
                receiverStateId,
                transactionJson,sourceSessionId
            )
        }

    }

    override fun unMutePresentation(sourceSessionId: String) {
        Logger.e(this@CanvasDataSourceImpl::class.java.simpleName, "unMutePresentation ->")
        val transactionJson = getTransactionJson(transactionIds.next().toString(),"UnMute Presentation")
        GlobalScope.launch(Dispatchers.IO) {
            iRPCRenvoDexCanvas.unMutePresentation(
                receiverStateId,
                transactionJson,
                sourceSessionId
            )
        }
    }

    override fun setFullScreenPresentation(fullScreen: Boolean, sourceSessionId: String) {
        Logger.e(
            this@CanvasDataSourceImpl::class.java.simpleName,
            "setFullScreenPresentation ->"
        )
        val transactionJson = getTransactionJson(transactionIds.next().toString(),"SetFullScreen Presentation")
        GlobalScope.launch(Dispatchers.IO) {
            iRPCRenvoDexCanvas.setFullScreenPresentation(
                receiverStateId,
                transactionJson,
                fullScreen,
                sourceSessionId
            )
        }
    }


    /**
     * Handles a layout-state event. It stores the new receiver state id and rebuilds
     * sourceUserStates, then, in one coroutine, emits this device's own state and the pair of
     * capability flags and user rows.
     */
    private fun onLayoutStatesChanged(changedEventArgs: RpcLayoutStatesChangedEventArgs) {
        receiverStateId = changedEventArgs.receiverStateID
        sourceUserStates.clear()
        sourceUserStates.addAll(changedEventArgs.sourceUserStates.map { toSourceUserState(it) })
        // Copies the list before launching, so a later event that clears and refills
        // sourceUserStates cannot change what this coroutine reads.
        val userStates = sourceUserStates.toList()
        GlobalScope.launch(Dispatchers.IO) {
            // Emits only when some entry carries this device's uuid; otherwise userStateFlow keeps
            // replaying its previous value.
            userStates.find { it.uuid == deviceUtil.uuid }
                ?.let {
                    userStateFlow.emit(toUserState(it))
                }
            // Both conversions map the same RPC capability list: one builds the per-user rows, the
            // other this device's capability flags.
            val sessionControlModel = mergeSourceUserStates(
                userStates,
                changedEventArgs.canvasCapabilities.map { toCanvasCapability(it) })
            val uiCapabilities = buildCapabilityState(changedEventArgs.canvasCapabilities.map {
                toCanvasCapability(it)
            })

            layoutStatesFlow.emit(
                Pair(
                    uiCapabilities,
                    sessionControlModel
                )
            )
        }
    }
    /**
     * Launches on GlobalScope's default dispatcher rather than Dispatchers.IO, and sends no source
     * session id.
     */
    override fun swapPresentation() {
        Logger.e(this@CanvasDataSourceImpl::class.java.simpleName, "swapPresentation ->")
        val transactionJson = getTransactionJson(transactionIds.next().toString(),"Swap Presentation")
        GlobalScope.launch {
            iRPCRenvoDexCanvas.swapPresentation(
                receiverStateId,
                transactionJson
            )
        }
    }

    /**
     * Forwards an incoming request to the UI only when it targets this device's uuid and is a
     * StartPresentation action. Other action types are logged and dropped.
     */
    private fun onCanvasRequestEvent(canvasRequestEventArgs: RpcCanvasRequestEventArgs) {
        Logger.e(
            this@CanvasDataSourceImpl::class.java.simpleName,
            "renvoDex CanvasRequest Event -> $canvasRequestEventArgs"
        )
        if (canvasRequestEventArgs.request.requestForUUID != deviceUtil.uuid) {
            return
        }
        when (canvasRequestEventArgs.request.type) {
            PresentationAction.StartPresentation -> {
                Logger.e(
                    this@CanvasDataSourceImpl::class.java.simpleName,
                    "handle renvoDex Canvas PresentationRequest -> $canvasRequestEventArgs"
                )
                GlobalScope.launch {
                    requestFlow.emit(toCanvasRequest(canvasRequestEventArgs.request))
                    Logger.e(
                        CoroutineScope::class.java.simpleName,
                        "renvoDex Canvas PresentationRequest event sent to UI ->"
                    )
                }

            }
            else -> {
                Logger.e(
                    this@CanvasDataSourceImpl::class.java.simpleName,
                    "renvoDex Canvas PresentationRequest invalid"
                )
            }
        }

    }

    override fun pausePresentation(sourceSessionId: String) {
        Logger.e(this@CanvasDataSourceImpl::class.java.simpleName, "pausePresentation ->")
        val transactionJson = getTransactionJson(transactionIds.next().toString(),"Pause Presentation")
        GlobalScope.launch(Dispatchers.IO) {
            iRPCRenvoDexCanvas.pausePresentation(
                receiverStateId,
                transactionJson,
                sourceSessionId
            )
        }
    }

    /**
     * Only the first status entry requested by this device's uuid is considered. A failure matters
     * only when its transaction message is "Disconnect Presentation"; other failures are ignored.
     * A success matters only when its transaction id equals disconnectId, which disconnect sets
     * for the device's own uuid.
     */
    private fun onCanvasStatusEvent(canvasStatusEventArgs: RpcCanvasStatusEventArgs) {
        Logger.e(
            this@CanvasDataSourceImpl::class.java.simpleName,
            "renvoDex CanvasStatus EventToUi -> $canvasStatusEventArgs"
        )
        val canvasStatus =
            canvasStatusEventArgs.status.find { it.requestByUUID == deviceUtil.uuid } ?: return

        // Recovers the id and message from the status's transaction field, the same way disconnect
        // parses its own JSON.
        val transactionModel = getTransactionModel(canvasStatus.transactionID)

        if (canvasStatus.status != ResponseType.Success) {
            val apiName = transactionModel?.message
            if (apiName == "Disconnect Presentation") {
                // Cleared before reporting, so no later success can be matched to this failed
                // disconnect.
                disconnectId = null
                showErrorMessage(canvasStatus = toCanvasStatus(canvasStatus))
            }
        } else {
            Logger.e(
                this@CanvasDataSourceImpl::class.java.simpleName,
                "zzz renvoDex CanvasStatus EventToUi disconnectId -> $disconnectId  and transactionId -> ${transactionModel?.transactionId}"
            )

            if (transactionModel?.transactionId == disconnectId) {
                disconnectId = null
                Logger.e(
                    this@CanvasDataSourceImpl::class.java.simpleName,
                    "renvoDex CanvasStatus Event transactionId matched with disconnectId"
                )
                GlobalScope.launch(Dispatchers.IO) {
                    // Both emits run in one coroutine, so collectors see the cleared request
                    // before the deregister signal.
                    requestFlow.emit(null)
                    deregisterFlow.emit(Unit)
                }
            }

        }

    }

    /**
     * Passes the receiver configuration unchanged to observeInfo.
     */
    private fun onInfoReceived(canvasInfo: RenvoDexReceiverConfig) {
        Logger.e(
            this@CanvasDataSourceImpl::class.java.simpleName,
            "renvoDexInfoReceived hostName -> ${canvasInfo.hostName} uuid-> ${canvasInfo.uuid}"
        )
        GlobalScope.launch(Dispatchers.IO) {
            renvoDexInfoFlow.emit(canvasInfo)
        }
    }

    /**
     * Logs the event and emits nothing.
     */
    private fun onUserListChanged(userListChangedEventArgs: RpcUserListChangedEventArgs) {
        Logger.e(
            this@CanvasDataSourceImpl::class.java.simpleName,
            "renvoDexUserListChangedEvent ->$userListChangedEventArgs"
        )
    }

    /**
     * When uuid is this device's own, the transaction id is stored in disconnectId before the RPC
     * is sent. The matching success status can then trigger deregistration in onCanvasStatusEvent.
     * Disconnecting another user leaves disconnectId unchanged.
     */
    override fun disconnect(sourceSessionId: String, uuid: String?) {
        Logger.e(this@CanvasDataSourceImpl::class.java.simpleName, "disconnect -> uuid is $uuid")
        val transactionJson = getTransactionJson(transactionIds.next().toString(),"Disconnect Presentation")
        if (uuid == deviceUtil.uuid) {
            val transactionModel = getTransactionModel(transactionJson)
            this.disconnectId = transactionModel?.transactionId
        }
        GlobalScope.launch(Dispatchers.IO) {
            iRPCRenvoDexCanvas.disconnect(receiverStateId, transactionJson, sourceSessionId)
        }
    }

    /**
     * Handles the receiver's answer to a canvas user command. On success it emits the mapped
     * response with its request type, and for DeRegisterCanvasUser also a cleared request and a
     * deregister-complete signal. On failure it puts text on userStatesFlow: the description for a
     * status code, otherwise a readable command name.
     */
    private fun onCanvasUserResponse(
        response: RpcCanvasUserResponse,
        canvasCommand: CanvasCommand
    ) {
        val apiName = canvasCommand
        Logger.e(this@CanvasDataSourceImpl::class.java.simpleName, "CanvasUserResponseUpdated for apiType -> $apiName")
        if (response.responseType == ResponseType.Success) {
            Logger.e(this@CanvasDataSourceImpl::class.java.simpleName, "CanvasUserResponseUpdated Success")
            GlobalScope.launch(Dispatchers.IO) {
                canvasRequestFlow.emit(
                    Pair(toCanvasUserResponse(response), toApiType(apiName))
                )
            }

            // This runs in a coroutine separate from the success emit above, and two launches on
            // Dispatchers.IO are not guaranteed to run in order.
            if (canvasCommand == CanvasCommand.DeRegisterCanvasUser) {
                Logger.e(this@CanvasDataSourceImpl::class.java.simpleName, "CanvasUserResponseUpdated to DeRegisterCanvasUser -> ")
                GlobalScope.launch(Dispatchers.IO) {
                    requestFlow.emit(null)
                    deregisterCompleteFlow.emit(Unit)
                }
            }
        } else {
            // isNullOrBlank treats a whitespace-only code as absent, so such a code falls through
            // to the name table below.
            if (!response.statusCode.isNullOrBlank()) {
                val errorDescription =
                    getErrorDescription(response.statusCode.toString())
                GlobalScope.launch(Dispatchers.IO) {
                    userStatesFlow.emit(
                        Pair(
                            errorDescription,
                            toApiType(apiName)
                        )
                    )
                }
            } else {

                // For example, DeRegisterCanvasUser gives "Deregister User", the same message
                // deRegisterCanvasUser uses. Any command not listed reports "Request".
                val apiNameStr = when (apiName) {
                    CanvasCommand.StartPresentation -> "Start Presentation"
                    CanvasCommand.StopPresentation -> "Stop Presentation"
                    CanvasCommand.PausePresentation -> "Pause Presentation"
                    CanvasCommand.MutePresentation -> "Mute Presentation"
                    CanvasCommand.UnMutePresentation -> "UnMute Presentation"
                    CanvasCommand.SetFullScreenPresentation -> "SetFullScreen Presentation"
                    CanvasCommand.Disconnect -> "Disconnect Presentation"
                    CanvasCommand.DeRegisterCanvasUser -> "Deregister User"
                    else -> "Request"
                }
                Logger.e(
                    this@CanvasDataSourceImpl::class.java.simpleName,
                    "CanvasUserResponseUpdated Failure api -> $apiNameStr"
                )

                GlobalScope.launch(Dispatchers.IO) {
                    userStatesFlow.emit(
                        Pair(
                            apiNameStr,
                            toApiType(apiName)
                        )
                    )
                }
            }
        }
    }

    /**
     * The success response arrives in onCanvasUserResponse, which clears the pending request and
     * emits on observeDeregisterComplete.
     */
    override fun deRegisterCanvasUser() {
        Logger.e(this@CanvasDataSourceImpl::class.java.simpleName, "deRegisterCanvasUser ->")
        val transactionJson = getTransactionJson(transactionIds.next().toString(),"Deregister User")
        GlobalScope.launch(Dispatchers.IO) {
            iRPCRenvoDexCanvas.deRegisterCanvasUser(receiverStateId, transactionJson)
        }
    }

    /**
     * The listener is attached before connecting, so events raised during the connection attempt
     * reach this instance.
     */
    private fun connectToReceiver(ipAddress: String) {
        Logger.e(
            this@CanvasDataSourceImpl::class.java.simpleName,
            "connectToCanvasReceiver with IpAddress -> $ipAddress"
        )
        addSocketListener()
        renvoDexCanvasController.connect(ipAddress, 58887)
    }

    /**
     * The reply comes back through dispatchRegistrationResponse, which stores the receiver state
     * id used by later requests.
     */
    private fun registerCanvasUser() {
        val renvoDexCanvasUser = buildRegistrationInfo()
        Logger.e(
            this@CanvasDataSourceImpl::class.java.simpleName,
            "Register canvas user -> $renvoDexCanvasUser"
        )
        GlobalScope.launch(Dispatchers.IO) {
            iRPCRenvoDexCanvas.registerCanvasUser(toRpcCanvasUser(renvoDexCanvasUser))
        }
    }

    /**
     * Builds one row per source user. For other devices, each StartPresentation entry in
     * sourceRequestStatus overwrites approvalState, so the last entry wins: processing gives
     * Requested, otherwise denied gives Rejected, otherwise None. For example, entries
     * [processing, denied] end as Rejected. This device's own row always stays None.
     */
    private fun mergeSourceUserStates(
        sourceUserState: List<SourceUserState>,
        canvasCapability: List<CapabilityRestriction>
    ): List<SessionControlModel> {

        val userList = mutableListOf<SessionControlModel>()

        sourceUserState.forEach { user ->
            var approvalState = ApprovalState.None
            if (user.uuid != deviceUtil.uuid) {
                user.sourceRequestStatus.forEach { request ->
                    if (request.requestType == ControlAction.StartPresentation) {
                        if (request.isProcessing) {
                            approvalState = ApprovalState.Requested
                        }
                        else if (request.isDenied) {
                            approvalState = ApprovalState.Rejected
                        } else {
                            approvalState = ApprovalState.None
                        }
                    }
                }
            }
            // A pending request also switches off these three flags
            userList.add(
                if (approvalState == ApprovalState.Requested) {
                    toUserState(user)
                        .copy(
                            canPlay = false,
                            canDock = false,
                            canDisconnect = false,
                            requestStatus = approvalState
                        )
                } else {
                    toUserState(user)
                        .copy(requestStatus = approvalState)
                }
            )
        }
        return userList
    }

    /**
     * Exposes the failure text built by showErrorMessage and onCanvasUserResponse.
     */
    override fun observeCanvasUsers(): SharedFlow<Pair<String, RequestType>> = userStatesFlow.asSharedFlow()

    override fun observeDeregister(): SharedFlow<Unit> = deregisterFlow.asSharedFlow()

    /**
     * The answer comes back through dispatchInfoReceived and reaches collectors of observeInfo.
     */
    override fun getRenvoDexInformation() {
        GlobalScope.launch(Dispatchers.IO) {
            iRPCRenvoDexCanvas.getRenvoDexInformation(receiverStateId)
        }
    }

    override fun observeUserStates(): SharedFlow<SessionControlModel> = userStateFlow.asSharedFlow()

    override fun observeDeregisterComplete(): SharedFlow<Unit> = deregisterCompleteFlow.asSharedFlow()

    override fun observeLayoutStates(): SharedFlow<Pair<UserCapabilities, List<SessionControlModel>>> =
        layoutStatesFlow.asSharedFlow()

    override fun observeErrors(): SharedFlow<Pair<Int, String>> = errorFlow.asSharedFlow()

    /**
     * Emits the registration outcome from onCanvasUserRegistrationResponse.
     */
    override fun observePresentationStatus(): SharedFlow<Pair<Boolean, ResponseCode>> =
        canvasUsersFlow.asSharedFlow()

    override fun observeRequests(): SharedFlow<CanvasRequest?> = requestFlow.asSharedFlow()

    override fun observeRequestResults(): SharedFlow<Pair<CanvasUserResponse, RequestType>> =
        canvasRequestFlow.asSharedFlow()

    override fun observeConnected(): SharedFlow<Unit> = connectedFlow.asSharedFlow()

    override fun observeInfo(): SharedFlow<RenvoDexReceiverConfig> = renvoDexInfoFlow.asSharedFlow()

    override fun observeSocketDisconnected(): SharedFlow<Unit> = socketDisconnectedFlow.asSharedFlow()

    /**
     * Sends a fixed API version "1.0", device identity from deviceUtil, the manufacturer, the
     * default locale's language and the display data. passCode and sessionDelegation come from
     * connectToCanvas, so this must run after it.
     */
    private fun buildRegistrationInfo(): CanvasUser {

        val user = CanvasUser(
            userName = deviceUtil.name,
            uuid = deviceUtil.uuid,
            apiVersion = "1.0",
            deviceID = deviceUtil.deviceId,
            deviceName = deviceUtil.displayName,
            modelName = deviceUtil.model,
            osVersion = deviceUtil.osVersion,
            manufacturer = Build.MANUFACTURER,
            language = Locale.getDefault().language,
            videoResolution = resolution(),
            videoDisplay = buildVideoDisplays(),
            passCode = connectCode,
            sessionDelegation = sessionDelegationOption,
            supportedFeatures = buildFeatures()
        )
        return user
    }

    /**
     * Closes the socket through the controller without sending a deregistration request.
     */
    override fun disconnectSocket() {
        Logger.e(this@CanvasDataSourceImpl::class.java.simpleName, "disconnectSocket ->")
        renvoDexCanvasController.disconnect()
    }

    private fun onConnected() {
        Logger.e(this@CanvasDataSourceImpl::class.java.simpleName, "onConnected ->")
        GlobalScope.launch(Dispatchers.IO) {
            connectedFlow.emit(Unit)
        }
    }

    private fun onError(code: Int, reason: String) {
        Logger.e(
            this@CanvasDataSourceImpl::class.java.simpleName,
            "onError Code -> $code reason -> $reason"
        )
        GlobalScope.launch(Dispatchers.IO) {
            errorFlow.emit(Pair(code, reason))
        }
    }

    override fun stopPresentation(sourceSessionId: String) {
        Logger.e(this@CanvasDataSourceImpl::class.java.simpleName, "stopPresentation ->")
        val transactionJson = getTransactionJson(transactionIds.next().toString(),"Stop Presentation")
        GlobalScope.launch(Dispatchers.IO) {
            iRPCRenvoDexCanvas.stopPresentation(receiverStateId, transactionJson, sourceSessionId)
        }
    }

    private fun onSocketDisconnected() {
        Logger.e(this@CanvasDataSourceImpl::class.java.simpleName, "onSocketDisconnected ->")
        GlobalScope.launch(Dispatchers.IO) {
            socketDisconnectedFlow.emit(Unit)
        }
    }

    /**
     * Answers the incoming canvas request with the mapped decision. The request is identified by
     * canvasSessionId, which must already have been set through setCanvasSessionId.
     */
    override fun respondToRequest(status: ApprovalDecision) {
        Logger.e(this@CanvasDataSourceImpl::class.java.simpleName, "respondToRequest ->")
        val transactionJson = getTransactionJson(transactionIds.next().toString(),"Respond to Canvas Request")
        GlobalScope.launch(Dispatchers.IO) {
            iRPCRenvoDexCanvas.respondToRequest(
                receiverStateId,
                transactionJson,
                toRpcStatus(status),
                canvasSessionId
            )
        }
    }

    /**
     * Sends the new policy to the receiver but leaves sessionDelegationOption unchanged, so a
     * later registration still uses the value given to connectToCanvas.
     */
    override fun updateSessionDelegationOption(delegationOption: ApprovalPolicy) {
        Logger.e(
            this@CanvasDataSourceImpl::class.java.simpleName,
            "updateSessionDelegationOption ->"
        )
        val transactionJson = getTransactionJson(transactionIds.next().toString(),"Session Delegation")
        GlobalScope.launch(Dispatchers.IO) {
            iRPCRenvoDexCanvas.updateSessionDelegationOption(
                receiverStateId,
                transactionJson,
                toRpcSessionDelegationOption(delegationOption)
            )
        }
    }

    override fun doCommand(parameters: CommandParameters) {
        Logger.e(this@CanvasDataSourceImpl::class.java.simpleName, "doCommand ->")
        val transactionJson = getTransactionJson(transactionIds.next().toString(),"Do Command")
        GlobalScope.launch(Dispatchers.IO) {
            iRPCRenvoDexCanvas.doCommand(
                receiverStateId,
                transactionJson,
                toRpcCommandParameters(parameters)
            )
        }
    }

    /**
     * Fixed list advertised at registration: connection and streaming, each at API version 1.
     */
    private fun buildFeatures(): List<Feature> {
        return listOf(
            Feature(
                type = FeatureType.Connection,
                apiVersion = 1
            ),
            Feature(
                type = FeatureType.Streaming,
                apiVersion = 1
            )
        )
    }

    /**
     * One primary display, using the same resolution string as the user record and the system
     * density in dpi.
     */
    private fun buildVideoDisplays(): List<VideoDisplay> {
        return listOf(
            VideoDisplay(
                isPrimary = true,
                resolution = resolution(),
                dpi = Resources.getSystem().displayMetrics.densityDpi
            )
        )
    }

    /**
     * Full system display size in pixels, width first; for example, widthPixels 1080 and
     * heightPixels 2340 give "1080x2340".
     */
    private fun resolution(): String =
        Resources.getSystem().displayMetrics.let { "${it.widthPixels}x${it.heightPixels}" }

    /**
     * Stores the receiver state id before anything else, so requests issued from now on carry it.
     * success is true only for ResponseCode.Success, and the raw code is passed along so
     * collectors can tell other outcomes apart.
     */
    private fun onCanvasUserRegistrationResponse(response: CanvasOperationResult) {

        receiverStateId = response.receiverStateID
        Logger.e(this@CanvasDataSourceImpl::class.java.simpleName, "zzz CanvasUser Registration Done -> ${response.responseType}")
        val success = response.responseType == ResponseCode.Success
        GlobalScope.launch(Dispatchers.IO) {
            (canvasUsersFlow).emit(
                Pair(
                    success,
                    response.responseType
                )
            )
        }
    }

    /**
     * First session whose uuid equals this device's, or null when the device is not listed or the
     * list is empty.
     */
    private fun findCurrentUser(sessionList: List<User>): User? {
        return sessionList.firstOrNull { it.uuid == deviceUtil.uuid }
    }

    /**
     * Sets flags only for this device. If the device is in notSupportedForUsers, the flag is left
     * untouched. Otherwise it becomes true when the device is absent from disabledForUsers and
     * false when present. A later restriction for the same capability overwrites an earlier one.
     * For example, MuteAll with the device only in disabledForUsers gives muteAll false.
     */
    private fun buildCapabilityState(canvasCapabilities: List<CapabilityRestriction>): UserCapabilities {
        return UserCapabilities().apply {
            canvasCapabilities.forEach { capabilityRestriction ->
                val capability = capabilityRestriction.capability
                val disabled = findCurrentUser(capabilityRestriction.notSupportedForUsers)
                val enabled = findCurrentUser(capabilityRestriction.disabledForUsers)

                if (disabled != null) return@forEach
                else if (enabled == null) {
                    setCapabilityFlag(
                        capabilities = this,
                        capability = capability,
                        capabilityEnabledForUser = true,
                        capabilityNotDisabledForUser = true
                    )
                } else {
                    setCapabilityFlag(
                        capabilities = this,
                        capability = capability,
                        capabilityEnabledForUser = true,
                        capabilityNotDisabledForUser = false
                    )
                }
            }
        }
    }

    /**
     * The listener holds this instance and a tag, so socket events come back through the companion
     * dispatch functions.
     */
    private fun addSocketListener() {
        renvoDexCanvasController.addListener(CanvasEventListener("CanvasDataSourceImpl", this))
    }

    /** What [CanvasEventListener] hands on to this data source. */
    companion object {
        /**
         * Companion functions can call this class's private handlers, which lets the listener
         * reach them while they stay private.
         */
        fun dispatchConnected(dataSource: CanvasDataSourceImpl) = dataSource.onConnected()
        /**
         * Registration is triggered from here, not from connectToCanvas.
         */
        fun dispatchRegister(dataSource: CanvasDataSourceImpl) = dataSource.registerCanvasUser()
        fun dispatchSocketDisconnected(dataSource: CanvasDataSourceImpl) = dataSource.onSocketDisconnected()
        fun dispatchError(dataSource: CanvasDataSourceImpl, code: Int, reason: String) = dataSource.onError(code, reason)
        fun dispatchCanvasStatus(dataSource: CanvasDataSourceImpl, args: RpcCanvasStatusEventArgs) = dataSource.onCanvasStatusEvent(args)
        fun dispatchLayoutStatesChanged(dataSource: CanvasDataSourceImpl, args: RpcLayoutStatesChangedEventArgs) =
            dataSource.onLayoutStatesChanged(args)
        fun dispatchCanvasRequest(dataSource: CanvasDataSourceImpl, args: RpcCanvasRequestEventArgs) = dataSource.onCanvasRequestEvent(args)
        fun dispatchUserListChanged(dataSource: CanvasDataSourceImpl, args: RpcUserListChangedEventArgs) = dataSource.onUserListChanged(args)
        fun dispatchInfoReceived(dataSource: CanvasDataSourceImpl, config: RenvoDexReceiverConfig) = dataSource.onInfoReceived(config)
        fun dispatchRegistrationResponse(dataSource: CanvasDataSourceImpl, response: CanvasOperationResult) =
            dataSource.onCanvasUserRegistrationResponse(response)
        fun dispatchCanvasUserResponse(dataSource: CanvasDataSourceImpl, response: RpcCanvasUserResponse, command: CanvasCommand) =
            dataSource.onCanvasUserResponse(response, command)
        /**
         * The only writer of canvasSessionId, which respondToRequest reads.
         */
        fun setCanvasSessionId(dataSource: CanvasDataSourceImpl, sessionId: String) {
            dataSource.canvasSessionId = sessionId
        }
    }
}
