package app.rpc

import app.canvas.CanvasOperationResult as RenvoDexCanvasOperationResult
import app.canvas.ApprovalState
import app.canvas.CanvasRequest
import app.canvas.CanvasStatus
import app.canvas.CapabilityRestriction
import app.canvas.ConnectionState
import app.canvas.ControlAction2
import app.canvas.Feature
import app.canvas.RenvoDexReceiverConfig
import app.canvas.FeatureState
import app.canvas.MuteState
import app.canvas.PlayerState
import app.canvas.ControlAction as RequestType
import app.canvas.RequestType as ResponseAPIType
import app.canvas.ResponseCode
import app.canvas.ApprovalDecision as RpcApprovalDecision
import app.canvas.ScreenMode
import app.canvas.SessionSource
import app.canvas.SessionControlCapability
import app.canvas.ApprovalPolicy as SessionDelegationOption
import app.canvas.SessionPosition
import app.canvas.SessionWindowObject
import app.canvas.Timestamps
import app.canvas.User
import app.canvas.SessionControlModel
import app.canvas.VideoDisplay
import app.rpc2.ApprovalDecision
import app.rpc2.ApprovalPolicy
import app.rpc2.CanvasCommand
import app.rpc2.CanvasOperationResult
import app.rpc2.CanvasRequestStatus
import app.rpc2.RpcCanvasUser as CanvasUser
import app.rpc2.CanvasUserResponse
import app.rpc2.Capability
import app.rpc2.CapabilityStatus
import app.rpc2.CommandParameters
import app.rpc2.FeatureType
import app.rpc2.PresentationAction
import app.rpc2.ReceiverConfig
import app.rpc2.ResponseType
import app.rpc2.RpcCanvasRequest
import app.rpc2.RpcFeature
import app.rpc2.RpcFeatureState
import app.rpc2.SourcedSession
import app.rpc2.RpcSessionPosition
import app.rpc2.RpcTimestamps
import app.rpc2.RpcUser
import app.rpc2.RpcVideoDisplay
import app.rpc2.SessionCapability
import app.rpc2.RpcSessionWindowObject as SessionWindow
import app.rpc2.RpcSourceCapability as SourceCapability
import app.rpc2.SourceRequestStatus
import app.rpc2.CanvasUserLayout as SourceUserCanvasPosition
import app.rpc2.SourceUserState

/**
 *
 * App specific copy of RPC entities, and mapping between the RPC entities under [app.rpc2]
 * and the app entities under [app.canvas].
 *
 */
internal fun toRenvoDexCanvasOperationResult(
    rpcRenvoDexCanvasOperationResult: CanvasOperationResult
): RenvoDexCanvasOperationResult =
    RenvoDexCanvasOperationResult(
        receiverStateID = rpcRenvoDexCanvasOperationResult.receiverStateID,
        canvasUserSessionID = rpcRenvoDexCanvasOperationResult.canvasUserSessionID,
        StatusCode = rpcRenvoDexCanvasOperationResult.StatusCode,
        responseType = toStatusCode(rpcRenvoDexCanvasOperationResult.responseType)
    )

/**
 *
 * Maps an [RpcSessionPosition] to a [SessionPosition], converting the contained session
 * with [toSession].
 *
 */
internal fun toSessionPosition(rpcSessionPosition: SourcedSession): SessionSource = SessionSource(
    session = toSession(rpcSessionPosition.session),
    sourceSessionID = rpcSessionPosition.sourceSessionID
)

/**
 *
 * Maps an [RpcSession] to a [Session], converting its timestamps and session window.
 *
 */
internal fun toSession(rpcSession: RpcSessionPosition): SessionPosition =
    SessionPosition(
        type = rpcSession.type,
        renvoDexType = rpcSession.renvoDexType,
        userLabel = rpcSession.userLabel,
        width = rpcSession.width,
        height = rpcSession.height,
        muted = rpcSession.muted,
        timestamps = toTimestamps(rpcSession.timestamps),
        windowPosition = rpcSession.windowPosition,
        sessionWindow = toSessionWindowObject(rpcSession.sessionWindow)
    )

/**
 *
 * Maps a [SessionWindow] from the RPC to a [SessionWindowObject], property by property.
 *
 */
internal fun toSessionWindowObject(rpcSessionWindowObject: SessionWindow): SessionWindowObject =
    SessionWindowObject(
        left = rpcSessionWindowObject.left,
        top = rpcSessionWindowObject.top,
        width = rpcSessionWindowObject.width,
        height = rpcSessionWindowObject.height,
        zorder = rpcSessionWindowObject.zorder,
        radius = rpcSessionWindowObject.radius,
        angle = rpcSessionWindowObject.angle
    )

/**
 * Copies the three timestamp fields unchanged, with no unit or format conversion; toSession calls
 * it so every mapped session position carries its own new Timestamps value.
 */
internal fun toTimestamps(rpcTimestamps: RpcTimestamps): Timestamps =
    Timestamps(
        connected = rpcTimestamps.connected,
        docked = rpcTimestamps.docked,
        playing = rpcTimestamps.playing
    )

/**
 * Inbound half of the display mapping, applied to each entry of a canvas user's videoDisplay list
 * by toCanvasUser; toRpcVideoDisplay copies the same three fields the other way, so a display
 * survives a round trip unchanged.
 */
internal fun toVideoDisplay(rpcVideoDisplay: RpcVideoDisplay): VideoDisplay = VideoDisplay(
    isPrimary = rpcVideoDisplay.isPrimary,
    resolution = rpcVideoDisplay.resolution,
    dpi = rpcVideoDisplay.dpi
)

/**
 * Keeps only uuid and canvasUserName, the two fields the app-side User is built from;
 * toCanvasCapability applies it to every entry of both user lists of a capability status.
 */
internal fun toUser(rpcUser: RpcUser): User = User(uuid = rpcUser.uuid, canvasUserName = rpcUser.canvasUserName)

/**
 * The type goes through toFeatureType while apiVersion is copied as is; toFeatureState,
 * toCanvasUser and toRenvoDexReceiverConfig all rely on this one mapper for their feature values.
 */
internal fun toFeature(rpcFeature: RpcFeature): Feature = Feature(
    type = toFeatureType(rpcFeature.type),
    apiVersion = rpcFeature.apiVersion
)

/**
 * featureKey is copied unchanged, and it is the value toUserState later compares with enum names,
 * so a state whose featureKey equals MuteState.Mute.name makes isMute true; the comparison is
 * exact string equality, so a key differing only in letter case sets no flag.
 */
internal fun toFeatureState(rpcFeatureState: RpcFeatureState): FeatureState = FeatureState(
    featureType = toFeature(rpcFeatureState.featureType),
    featureKey = rpcFeatureState.featureKey,
    featureParam = rpcFeatureState.featureParam
)

/**
 *
 * This function takes a [FeatureType] object from the RPC
 * and converts to entity defined under [app.canvas].
 *
 */

internal fun toFeatureType(rpcFeatureType: FeatureType) = when (rpcFeatureType) {
    // Each RPC constant maps to the app constant of the same name, Uninitialized included, so the
    // unset value stays distinguishable after mapping instead of becoming a real feature type.
    FeatureType.Uninitialized -> app.canvas.FeatureType.Uninitialized
    FeatureType.Connection -> app.canvas.FeatureType.Connection
    FeatureType.Streaming -> app.canvas.FeatureType.Streaming
    FeatureType.Rename -> app.canvas.FeatureType.Rename
    FeatureType.Moderation -> app.canvas.FeatureType.Moderation
    FeatureType.Move -> app.canvas.FeatureType.Move
    FeatureType.Mute -> app.canvas.FeatureType.Mute
    // Last branch; toRpcFeatureType lists the same eight names in the other direction, so mapping
    // a constant there and back returns the constant it started from.
    FeatureType.Supplemental -> app.canvas.FeatureType.Supplemental
}

/**
 *
 * This function takes a [CapabilityStatus] object from the RPC
 * and converts to entity defined under [app.canvas].
 *
 */

internal fun toCanvasCapability(rpcCanvasCapability: CapabilityStatus): CapabilityRestriction = CapabilityRestriction(
    capability = toCanvasCapabilityType(rpcCanvasCapability.capability),
    disabledForUsers = rpcCanvasCapability.disabledForUsers.map { toUser(it) },
    notSupportedForUsers = rpcCanvasCapability.notSupportedForUsers.map { toUser(it) }
)

/**
 * Used by toCanvasCapability for the capability field; each of the five SessionCapability
 * constants maps to the SessionControlCapability of the same name.
 */
internal fun toCanvasCapabilityType(rpcCanvasCapabilityType: SessionCapability): SessionControlCapability =
    when (rpcCanvasCapabilityType) {
        SessionCapability.DisconnectAll -> SessionControlCapability.DisconnectAll
        SessionCapability.Swap -> SessionControlCapability.Swap
        SessionCapability.MuteAll -> SessionControlCapability.MuteAll
        SessionCapability.DockAll -> SessionControlCapability.DockAll
        // SessionControlAllowed is a constant like the others here, converted by name only; no
        // flag is derived from it in this mapping.
        SessionCapability.SessionControlAllowed -> SessionControlCapability.SessionControlAllowed
    }

/**
 * Outbound mirror of toCanvasUser, building the RPC user field for field; the two list fields are
 * rebuilt element by element through toRpcVideoDisplay and toRpcFeature, and sessionDelegation
 * goes through toRpcSessionDelegationOption, while passCode and the device strings are copied
 * unchanged.
 */
internal fun toRpcCanvasUser(canvasUser: app.canvas.CanvasUser): CanvasUser = CanvasUser(
    userName = canvasUser.userName,
    uuid = canvasUser.uuid,
    apiVersion = canvasUser.apiVersion,
    deviceID = canvasUser.deviceID,
    deviceName = canvasUser.deviceName,
    modelName = canvasUser.modelName,
    osVersion = canvasUser.osVersion,
    manufacturer = canvasUser.manufacturer,
    language = canvasUser.language,
    videoResolution = canvasUser.videoResolution,
    videoDisplay = canvasUser.videoDisplay.map { toRpcVideoDisplay(it) },
    passCode = canvasUser.passCode,
    sessionDelegation = toRpcSessionDelegationOption(canvasUser.sessionDelegation),
    supportedFeatures = canvasUser.supportedFeatures.map { toRpcFeature(it) }
)

/**
 * Converts the app-side policy, imported under the name SessionDelegationOption, to the RPC
 * ApprovalPolicy by matching constant names; toSessionDelegationOption lists its branches in
 * another order, but branch order has no effect since each branch tests a distinct constant.
 */
internal fun toRpcSessionDelegationOption(sessionDelegationOption: SessionDelegationOption): ApprovalPolicy =
    when (sessionDelegationOption) {
        SessionDelegationOption.Uninitialized -> ApprovalPolicy.Uninitialized
        SessionDelegationOption.AskMe -> ApprovalPolicy.AskMe
        SessionDelegationOption.AutoApprove -> ApprovalPolicy.AutoApprove
        // AutoDeny maps to AutoDeny; all four policy constants keep their names in both
        // directions, so a policy sent out and read back is unchanged.
        SessionDelegationOption.AutoDeny -> ApprovalPolicy.AutoDeny
    }

/**
 * Outbound mirror of toVideoDisplay; toRpcCanvasUser applies it to each display in the user's
 * list, keeping the list order.
 */
internal fun toRpcVideoDisplay(videoDisplay: VideoDisplay): RpcVideoDisplay =
    RpcVideoDisplay(
        isPrimary = videoDisplay.isPrimary,
        resolution = videoDisplay.resolution,
        dpi = videoDisplay.dpi
    )

/**
 *
 * This function takes an [app.canvas.CommandParameters] object
 * and converts to the RPC entity defined under [app.rpc2].
 *
 */

internal fun toRpcCommandParameters(commandParameters: app.canvas.CommandParameters):
        CommandParameters = CommandParameters(
    featuresType = toRpcFeature(commandParameters.featuresType),
    key = commandParameters.key,
    value = commandParameters.value
)

/**
 * Used by toRpcCanvasUser for each supported feature and by toRpcCommandParameters for its single
 * featuresType; apiVersion passes through unchanged while the type goes through toRpcFeatureType.
 */
internal fun toRpcFeature(feature: Feature): RpcFeature = RpcFeature(
    type = toRpcFeatureType(feature.type),
    apiVersion = feature.apiVersion
)

/**
 * Inverse of toFeatureType: each app constant maps to the RPC constant of the same name, so for
 * every constant x, toRpcFeatureType(toFeatureType(x)) returns x.
 */
internal fun toRpcFeatureType(featureType: app.canvas.FeatureType) = when (featureType) {
    app.canvas.FeatureType.Connection -> FeatureType.Connection
    app.canvas.FeatureType.Uninitialized -> FeatureType.Uninitialized
    app.canvas.FeatureType.Streaming -> FeatureType.Streaming
    app.canvas.FeatureType.Rename -> FeatureType.Rename
    app.canvas.FeatureType.Moderation -> FeatureType.Moderation
    app.canvas.FeatureType.Move -> FeatureType.Move
    app.canvas.FeatureType.Mute -> FeatureType.Mute
    app.canvas.FeatureType.Supplemental -> FeatureType.Supplemental
}

/**
 *
 * This function takes a [SourceCapability] object from the RPC
 * and converts to entity defined under [app.canvas].
 *
 */

internal fun toSourceCapability(rpcSourceCapability: SourceCapability): app.canvas.SourceCapability =
    app.canvas.SourceCapability(
        capability = toCapabilityType(rpcSourceCapability.capability),
        isEnabled = rpcSourceCapability.isEnabled,
        isSupported = rpcSourceCapability.isSupported
    )

/**
 * Produces the ControlAction2 values that toUserState compares against when it derives its
 * supported and can flags from the isSupported and isEnabled fields of each source capability.
 */
internal fun toCapabilityType(rpcSourceCapability: Capability): ControlAction2 = when (rpcSourceCapability) {
    Capability.Disconnect -> ControlAction2.Disconnect
    Capability.Dock -> ControlAction2.Dock
    Capability.Play -> ControlAction2.Play
    Capability.Pause -> ControlAction2.Pause
    Capability.Mute -> ControlAction2.Mute
    Capability.UnMute -> ControlAction2.UnMute
    // FullScreen feeds both fullScreenSupported and canFullScreen in toUserState, depending on
    // whether isSupported or isEnabled is set on the same capability entry.
    Capability.FullScreen -> ControlAction2.FullScreen
}

/**
 * The two booleans are copied unchanged while the request type is converted by toRequestType;
 * toSourceUserState applies this to each entry of sourceRequestStatuses, keeping order.
 */
internal fun toSourceRequestStatus(rpcSourceRequestStatus: SourceRequestStatus): app.canvas.SourceRequestStatus =
    app.canvas.SourceRequestStatus(
        requestType = toRequestType(rpcSourceRequestStatus.requestType),
        isDenied = rpcSourceRequestStatus.isDenied,
        isProcessing = rpcSourceRequestStatus.isProcessing
    )

/**
 * Converts a PresentationAction to the app-side ControlAction, imported here as RequestType; both
 * toSourceRequestStatus and toCanvasRequest depend on it, so a branch change affects both.
 */
internal fun toRequestType(rpcRequestType: PresentationAction): RequestType = when (rpcRequestType) {
    PresentationAction.Disconnect -> RequestType.Disconnect
    PresentationAction.StartPresentation -> RequestType.StartPresentation
    PresentationAction.StopPresentation -> RequestType.StopPresentation
    PresentationAction.PausePresentation -> RequestType.PausePresentation
    PresentationAction.DockPresentation -> RequestType.DockPresentation
    PresentationAction.MutePresentation -> RequestType.MutePresentation
    PresentationAction.UnMutePresentation -> RequestType.UnMutePresentation
    PresentationAction.FullScreen -> RequestType.FullScreen
    PresentationAction.NotFullScreen -> RequestType.NotFullScreen
    // SessionDelegation is carried over as a request type like the presentation actions above it;
    // no approval decision or policy is attached to it in this mapping.
    PresentationAction.SessionDelegation -> RequestType.SessionDelegation
}

/**
 *
 * This function takes a [SourceUserState] object from the RPC
 * and converts to entity defined under [app.canvas].
 *
 */
internal fun toSourceUserState(rpcSourceUserState: SourceUserState): app.canvas.SourceUserState =
    app.canvas.SourceUserState(
        sourceUserSessionID = rpcSourceUserState.sourceUserSessionID,
        canvasUserName = rpcSourceUserState.canvasUserName,
        sourceUserCanvasPosition = toSourceUserCanvasPosition(rpcSourceUserState.sourceUserCanvasPosition),
        uuid = rpcSourceUserState.uuid,
        featureStates = rpcSourceUserState.featureStates.map { toFeatureState(it) },
        sourceCapabilities = rpcSourceUserState.sourceCapabilities.map { toSourceCapability(it) },
        sourceRequestStatus = rpcSourceUserState.sourceRequestStatuses.map { toSourceRequestStatus(it) }
    )

/**
 *
 * This function takes a [CanvasUserResponse] object from the RPC
 * and converts to entity defined under [app.canvas].
 *
 */

internal fun toCanvasUserResponse(rpcCanvasUserResponse: CanvasUserResponse): app.canvas.CanvasUserResponse =
    app.canvas.CanvasUserResponse(
        receiverStateID = rpcCanvasUserResponse.receiverStateID,
        transactionID = rpcCanvasUserResponse.transactionID,
        statusCode = rpcCanvasUserResponse.statusCode,
        responseType = toStatusCode(rpcCanvasUserResponse.responseType)
    )

/**
 *
 * This function takes a [RpcCanvasRequest] object from the RPC
 * and converts to entity defined under [app.canvas].
 *
 */

internal fun toCanvasRequest(rpcCanvasRequest: RpcCanvasRequest): CanvasRequest = CanvasRequest(
    requestForUUID = rpcCanvasRequest.requestForUUID,
    requestBy = rpcCanvasRequest.requestBy,
    transactionID = rpcCanvasRequest.transactionID,
    type = toRequestType(rpcCanvasRequest.type),
    param = rpcCanvasRequest.param
)

/**
 * Arguments are passed by position, so they must stay in the order of the CanvasStatus
 * constructor; requestByUUID and requestForUUID sit next to each other, and if their types match,
 * swapping them would still compile while exchanging the two user ids.
 */
internal fun toCanvasStatus(rpcCanvasStatus: CanvasRequestStatus): CanvasStatus = CanvasStatus(
    rpcCanvasStatus.requestByUUID,
    rpcCanvasStatus.requestForUUID,
    rpcCanvasStatus.transactionID,
    rpcCanvasStatus.statusCode,
    toStatusCode(rpcCanvasStatus.status)
)

/**
 * Inbound mirror of toRpcCanvasUser; nested lists go through toVideoDisplay and toFeature one
 * element at a time, and sessionDelegation through toSessionDelegationOption, so a user mapped out
 * and back has equal field values.
 */
internal fun toCanvasUser(rpcCanvasUser: CanvasUser): app.canvas.CanvasUser = app.canvas.CanvasUser(
    userName = rpcCanvasUser.userName,
    uuid = rpcCanvasUser.uuid,
    apiVersion = rpcCanvasUser.apiVersion,
    deviceID = rpcCanvasUser.deviceID,
    deviceName = rpcCanvasUser.deviceName,
    modelName = rpcCanvasUser.modelName,
    osVersion = rpcCanvasUser.osVersion,
    manufacturer = rpcCanvasUser.manufacturer,
    language = rpcCanvasUser.language,
    videoResolution = rpcCanvasUser.videoResolution,
    videoDisplay = rpcCanvasUser.videoDisplay.map { toVideoDisplay(it) },
    passCode = rpcCanvasUser.passCode,
    sessionDelegation = toSessionDelegationOption(rpcCanvasUser.sessionDelegation),
    supportedFeatures = rpcCanvasUser.supportedFeatures.map { toFeature(it) }
)

/**
 * Inverse of toRpcSessionDelegationOption, turning the RPC ApprovalPolicy into the app type
 * imported under the name SessionDelegationOption.
 */
internal fun toSessionDelegationOption(rpcSessionDelegationOption: ApprovalPolicy): SessionDelegationOption =
    when (rpcSessionDelegationOption) {
        ApprovalPolicy.Uninitialized -> SessionDelegationOption.Uninitialized
        ApprovalPolicy.AutoApprove -> SessionDelegationOption.AutoApprove
        ApprovalPolicy.AskMe -> SessionDelegationOption.AskMe
        ApprovalPolicy.AutoDeny -> SessionDelegationOption.AutoDeny
    }

/**
 * Converts an RPC CanvasCommand to the app enum imported as ResponseAPIType, constant for constant
 * by name; toRpcApiType holds the reverse table, so both must change together when a command is
 * added.
 */
internal fun toApiType(apiTypeRpc: CanvasCommand): ResponseAPIType = when (apiTypeRpc) {
    CanvasCommand.DeRegisterCanvasUser -> ResponseAPIType.DeRegisterCanvasUser
    CanvasCommand.RegisterCanvas -> ResponseAPIType.RegisterCanvas
    CanvasCommand.GetRenvoDexInformation -> ResponseAPIType.GetRenvoDexInformation
    CanvasCommand.StartPresentation -> ResponseAPIType.StartPresentation
    CanvasCommand.PausePresentation -> ResponseAPIType.PausePresentation
    CanvasCommand.StopPresentation -> ResponseAPIType.StopPresentation
    CanvasCommand.MutePresentation -> ResponseAPIType.MutePresentation
    CanvasCommand.UnMutePresentation -> ResponseAPIType.UnMutePresentation
    CanvasCommand.SwapPresentation -> ResponseAPIType.SwapPresentation
    CanvasCommand.SetFullScreenPresentation -> ResponseAPIType.SetFullScreenPresentation
    CanvasCommand.Disconnect -> ResponseAPIType.Disconnect
    CanvasCommand.RenameCanvasUser -> ResponseAPIType.RenameCanvasUser
    CanvasCommand.UpdateSessionDelegationOption -> ResponseAPIType.UpdateSessionDelegationOption
    CanvasCommand.RespondToCanvasRequest -> ResponseAPIType.RespondToCanvasRequest
    // DoCommand is mapped by name like the other commands; the key and value that go with a
    // command are converted separately by toRpcCommandParameters.
    CanvasCommand.DoCommand -> ResponseAPIType.DoCommand
    CanvasCommand.GetAllCanvasUsers -> ResponseAPIType.GetAllCanvasUsers
    CanvasCommand.GetAllCanvasUserStates -> ResponseAPIType.GetAllCanvasUserStates
    // Last of the eighteen branches, one for each CanvasCommand constant named here.
    CanvasCommand.RequestCanvasLayoutChange -> ResponseAPIType.RequestCanvasLayoutChange
}

/**
 * Reverse of toApiType with the same eighteen name pairs, so for every command c,
 * toRpcApiType(toApiType(c)) returns c.
 */
internal fun toRpcApiType(responseAPIType: ResponseAPIType): CanvasCommand = when (responseAPIType) {
    ResponseAPIType.DeRegisterCanvasUser -> CanvasCommand.DeRegisterCanvasUser
    ResponseAPIType.RegisterCanvas -> CanvasCommand.RegisterCanvas
    ResponseAPIType.GetRenvoDexInformation -> CanvasCommand.GetRenvoDexInformation
    ResponseAPIType.StartPresentation -> CanvasCommand.StartPresentation
    ResponseAPIType.PausePresentation -> CanvasCommand.PausePresentation
    ResponseAPIType.StopPresentation -> CanvasCommand.StopPresentation
    ResponseAPIType.MutePresentation -> CanvasCommand.MutePresentation
    ResponseAPIType.UnMutePresentation -> CanvasCommand.UnMutePresentation
    ResponseAPIType.SwapPresentation -> CanvasCommand.SwapPresentation
    ResponseAPIType.SetFullScreenPresentation -> CanvasCommand.SetFullScreenPresentation
    ResponseAPIType.Disconnect -> CanvasCommand.Disconnect
    ResponseAPIType.RenameCanvasUser -> CanvasCommand.RenameCanvasUser
    ResponseAPIType.UpdateSessionDelegationOption -> CanvasCommand.UpdateSessionDelegationOption
    ResponseAPIType.RespondToCanvasRequest -> CanvasCommand.RespondToCanvasRequest
    ResponseAPIType.DoCommand -> CanvasCommand.DoCommand
    ResponseAPIType.GetAllCanvasUsers -> CanvasCommand.GetAllCanvasUsers
    ResponseAPIType.GetAllCanvasUserStates -> CanvasCommand.GetAllCanvasUserStates
    ResponseAPIType.RequestCanvasLayoutChange -> CanvasCommand.RequestCanvasLayoutChange
}

/**
 * Despite the parameter name, this takes the app-side decision, imported as RpcApprovalDecision,
 * and returns the RPC ApprovalDecision; only the two constants Approve and Reject are handled.
 */
internal fun toRpcStatus(status: RpcApprovalDecision): ApprovalDecision = when (status) {
    RpcApprovalDecision.Approve -> ApprovalDecision.Approve
    RpcApprovalDecision.Reject -> ApprovalDecision.Reject
}

/**
 *
 * This function takes a [ResponseType] object from the RPC for response
 * and converts to entity defined under [app.canvas].
 *
 */

internal fun toStatusCode(statusCodeRpc: ResponseType): ResponseCode = when (statusCodeRpc) {
    // Shared by toRenvoDexCanvasOperationResult, toCanvasUserResponse and toCanvasStatus, so one
    // branch here decides the response code every one of those results carries.
    ResponseType.AuthenticationFailed -> ResponseCode.AuthenticationFailed
    // Uninitialized stays Uninitialized rather than being folded into an error code, so callers
    // can tell an unset response from a failed one.
    ResponseType.Uninitialized -> ResponseCode.Uninitialized
    ResponseType.Success -> ResponseCode.Success
    ResponseType.UnexpectedError -> ResponseCode.UnexpectedError
    ResponseType.InternalError -> ResponseCode.InternalError
    ResponseType.NotImplemented -> ResponseCode.NotImplemented
    ResponseType.Rejected -> ResponseCode.Rejected
    // TimeOut keeps its own code, separate from UnexpectedError and InternalError.
    ResponseType.TimeOut -> ResponseCode.TimeOut
}

/**
 * Copies the layout sequence number and display size unchanged and converts the nested session
 * position through toSessionPosition, which in turn maps the session, its timestamps and its
 * window; toSourceUserState calls this for every source user state.
 */
internal fun toSourceUserCanvasPosition(
    sourceUserRpcCanvasPosition: SourceUserCanvasPosition
): app.canvas.CanvasUserLayout =
    app.canvas.CanvasUserLayout(
        layoutSequenceNumber = sourceUserRpcCanvasPosition.layoutSequenceNumber,
        displayWidth = sourceUserRpcCanvasPosition.displayWidth,
        displayHeight = sourceUserRpcCanvasPosition.displayHeight,
        sessionPosition = toSessionPosition(sourceUserRpcCanvasPosition.sessionPosition)
    )

/**
 *
 * Flattens a source user's feature states and source capabilities into a [SessionControlModel].
 * Feature states are matched by their key against the state enum names.
 *
 */
internal fun toUserState(userState: app.canvas.SourceUserState): SessionControlModel =
    SessionControlModel(
        canvasUserId = userState.sourceUserSessionID,
        sourceSessionId = userState.sourceUserCanvasPosition.sessionPosition.getSourceSessionID(),
        canvasUserName = userState.sourceUserCanvasPosition.sessionPosition.getSession().userLabel,
        isModerator = false,
        isFullScreen = userState.featureStates.any { it.featureKey == ScreenMode.FullScreen.name },
        isMute = userState.featureStates.any { it.featureKey == MuteState.Mute.name },
        isPlaying = userState.featureStates.any { it.featureKey == PlayerState.Playing.name },
        isPaused = userState.featureStates.any { it.featureKey == PlayerState.Paused.name },
        isStopped = userState.featureStates.any { it.featureKey == PlayerState.Stopped.name },
        isDocked = userState.featureStates.any { it.featureKey == PlayerState.Docked.name },
        isConnected = userState.featureStates.any { it.featureKey == ConnectionState.Connected.name },
        isDisconnected = userState.featureStates.any { it.featureKey == ConnectionState.Disconnected.name },
        playSupported = userState.sourceCapabilities.any { it.capability == ControlAction2.Play && it.isSupported },
        dockSupported = userState.sourceCapabilities.any { it.capability == ControlAction2.Dock && it.isSupported },
        fullScreenSupported = userState.sourceCapabilities.any { it.capability == ControlAction2.FullScreen && it.isSupported },
        muteSupported = userState.sourceCapabilities.any { it.capability == ControlAction2.Mute && it.isSupported },
        unMuteSupported = userState.sourceCapabilities.any { it.capability == ControlAction2.UnMute && it.isSupported },
        disconnectSupported = userState.sourceCapabilities.any { it.capability == ControlAction2.Disconnect && it.isSupported },
        canPlay = userState.sourceCapabilities.any { it.capability == ControlAction2.Play && it.isEnabled },
        canDock = userState.sourceCapabilities.any { it.capability == ControlAction2.Dock && it.isEnabled },
        canMute = userState.sourceCapabilities.any { it.capability == ControlAction2.Mute && it.isEnabled },
        canUnMute = userState.sourceCapabilities.any { it.capability == ControlAction2.UnMute && it.isEnabled },
        canFullScreen = userState.sourceCapabilities.any { it.capability == ControlAction2.FullScreen && it.isEnabled },
        canDisconnect = userState.sourceCapabilities.any { it.capability == ControlAction2.Disconnect && it.isEnabled },
        uuid = userState.uuid,
        requestStatus = ApprovalState.None
    )

/**
 * Copies the host, system and passcode fields unchanged and maps each advertised feature through
 * toFeature, so the feature list keeps its order and an empty list stays empty.
 */
internal fun toRenvoDexReceiverConfig(receiverConfig: ReceiverConfig): RenvoDexReceiverConfig = RenvoDexReceiverConfig(
    hostName = receiverConfig.hostName,
    uuid = receiverConfig.uuid,
    systemName = receiverConfig.systemName,
    passcodeRequired = receiverConfig.passcodeRequired,
    features = receiverConfig.features.map { toFeature(it) }
)
