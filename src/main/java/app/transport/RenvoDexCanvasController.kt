package app.transport

import adapter.TransportLayerAdapter
import app.rpc.ResponseHandler
import app.rpc.ResultConsumer
import app.rpc2.ApprovalDecision
import app.rpc2.ApprovalPolicy
import app.rpc2.CanvasCommand
import app.rpc2.CanvasUserResponse
import app.rpc2.CommandParameters
import app.rpc2.RpcCanvasUser
import canvas.requests.CanvasUserInfoBody
import canvas.requests.DeRegisterCanvasUserHandler
import canvas.requests.DeRegisterCanvasUserInput
import canvas.requests.DisconnectHandler
import canvas.requests.DisconnectInput
import canvas.requests.DoCommandHandler
import canvas.requests.DoCommandInput
import canvas.requests.FullScreenPresentationHandler
import canvas.requests.FullScreenPresentationInput
import canvas.requests.GetRenvoDexInformationHandler
import canvas.requests.GetRenvoDexInformationInput
import canvas.requests.MutePresentationHandler
import canvas.requests.MutePresentationInput
import canvas.requests.PausePresentationHandler
import canvas.requests.PausePresentationInput
import canvas.requests.RegisterCanvasUserHandler
import canvas.requests.RenameCanvasUserHandler
import canvas.requests.RenameCanvasUserInput
import canvas.requests.SessionKeys
import canvas.requests.StartPresentingHandler
import canvas.requests.StartPresentingInput
import canvas.requests.StopPresentationInput
import canvas.requests.StopPresentingHandler
import canvas.requests.SwapPresentationHandler
import canvas.requests.SwapPresentationInput
import canvas.requests.UnMutePresentationHandler
import canvas.requests.UpdateSessionDelegationOptionHandler
import canvas.requests.UpdateSessionDelegationOptionInput
import com.google.gson.Gson
import receiver.RpcMessageReceiver
import rpc.command.RpcCommandSender
import rpc.command.RpcCommandSenderImpl

/**
 * The canvas client: connects to the receiver's canvas service, sends each command as a JSON-RPC
 * request "Canvas.<command>" and hands replies and events to the listener.
 */
class RenvoDexCanvasController(transportLayerAdapter: TransportLayerAdapter) : IRPCRenvoDexCanvas {
    private val messageReceiver = RpcMessageReceiver()
    private val commandSender: RpcCommandSender = RpcCommandSenderImpl(messageReceiver, transportLayerAdapter)

    init {
        transportLayerAdapter.setCallback(messageReceiver)
    }

    fun connect(address: String, port: Int) = commandSender.connect(address, port)

    fun disconnect() = commandSender.disconnect()

    fun addListener(listener: ResultConsumer) = commandSender.setDelegate(listener)

    private fun <T> send(command: CanvasCommand, params: T, handler: ResponseHandler) =
        commandSender.sendRequest(INSTANCE, command.name, params, handler)

    override fun registerCanvasUser(canvasUser: RpcCanvasUser) =
        send(CanvasCommand.RegisterCanvas, CanvasUserInfoBody(canvasUser), RegisterCanvasUserHandler())

    override fun deRegisterCanvasUser(receiverStateId: String, transactionId: String) =
        send(CanvasCommand.DeRegisterCanvasUser, DeRegisterCanvasUserInput(receiverStateId, transactionId), DeRegisterCanvasUserHandler())

    override fun getRenvoDexInformation(receiverStateId: String) =
        send(CanvasCommand.GetRenvoDexInformation, GetRenvoDexInformationInput(receiverStateId), GetRenvoDexInformationHandler())

    override fun startPresentation(receiverStateId: String, transactionId: String, sourceSessionId: String) =
        send(CanvasCommand.StartPresentation, StartPresentingInput(receiverStateId, transactionId, sourceSessionId), StartPresentingHandler())

    override fun pausePresentation(receiverStateId: String, transactionId: String, sourceSessionId: String) =
        send(CanvasCommand.PausePresentation, PausePresentationInput(receiverStateId, transactionId, sourceSessionId), PausePresentationHandler())

    override fun stopPresentation(receiverStateId: String, transactionId: String, sourceSessionId: String) =
        send(CanvasCommand.StopPresentation, StopPresentationInput(receiverStateId, transactionId, sourceSessionId), StopPresentingHandler())

    override fun mutePresentation(receiverStateId: String, transactionId: String, sourceSessionId: String) =
        send(CanvasCommand.MutePresentation, MutePresentationInput(receiverStateId, transactionId, sourceSessionId), MutePresentationHandler())

    override fun unMutePresentation(receiverStateId: String, transactionId: String, sourceSessionId: String) =
        send(CanvasCommand.UnMutePresentation, SessionKeys(receiverStateId, transactionId, sourceSessionId), UnMutePresentationHandler())

    override fun swapPresentation(receiverStateId: String, transactionId: String) =
        send(CanvasCommand.SwapPresentation, SwapPresentationInput(receiverStateId, transactionId), SwapPresentationHandler())

    override fun setFullScreenPresentation(receiverStateId: String, transactionId: String, fullScreen: Boolean, sourceSessionId: String) =
        send(CanvasCommand.SetFullScreenPresentation,
            FullScreenPresentationInput(receiverStateId, transactionId, fullScreen, sourceSessionId), FullScreenPresentationHandler())

    override fun disconnect(receiverStateId: String, transactionId: String, sourceSessionId: String) =
        send(CanvasCommand.Disconnect, DisconnectInput(receiverStateId, transactionId, sourceSessionId), DisconnectHandler())

    override fun renameUser(receiverStateId: String, transactionId: String, userName: String, sourceSessionId: String) =
        send(CanvasCommand.RenameCanvasUser, RenameCanvasUserInput(receiverStateId, transactionId, userName, sourceSessionId), RenameCanvasUserHandler())

    override fun updateSessionDelegationOption(receiverStateId: String, transactionId: String, delegationOption: ApprovalPolicy) =
        send(CanvasCommand.UpdateSessionDelegationOption,
            UpdateSessionDelegationOptionInput(receiverStateId, transactionId, delegationOption), UpdateSessionDelegationOptionHandler())

    override fun respondToRequest(receiverStateId: String, transactionId: String, status: ApprovalDecision, sourceSessionId: String) =
        send(CanvasCommand.RespondToCanvasRequest,
            mapOf("receiverStateId" to receiverStateId, "transactionId" to transactionId, "status" to status, "sourceSessionId" to sourceSessionId),
            RespondToCanvasRequestHandler)

    override fun doCommand(receiverStateId: String, transactionId: String, parameters: CommandParameters) =
        send(CanvasCommand.DoCommand, DoCommandInput(receiverStateId, parameters), DoCommandHandler())

    /** The reply to RespondToCanvasRequest, which has no handler class of its own. */
    private object RespondToCanvasRequestHandler : ResponseHandler {
        override fun <T> onResponse(response: T, consumer: ResultConsumer) =
            consumer.onResult(Gson().fromJson(response as String, CanvasUserResponse::class.java), CanvasCommand.RespondToCanvasRequest)

        override fun onError(code: Int, reason: String, consumer: ResultConsumer) = consumer.onFailure(code, reason)
    }

    private companion object {
        const val INSTANCE = "Canvas"
    }
}
