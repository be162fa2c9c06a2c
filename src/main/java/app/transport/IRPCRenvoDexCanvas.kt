package app.transport

import app.rpc2.ApprovalDecision
import app.rpc2.ApprovalPolicy
import app.rpc2.CommandParameters
import app.rpc2.RpcCanvasUser

/** The receiver's canvas service: one JSON-RPC request per [app.rpc2.CanvasCommand]. */
interface IRPCRenvoDexCanvas {
    fun registerCanvasUser(canvasUser: RpcCanvasUser)
    fun deRegisterCanvasUser(receiverStateId: String, transactionId: String)
    fun getRenvoDexInformation(receiverStateId: String)
    fun startPresentation(receiverStateId: String, transactionId: String, sourceSessionId: String)
    fun pausePresentation(receiverStateId: String, transactionId: String, sourceSessionId: String)
    fun stopPresentation(receiverStateId: String, transactionId: String, sourceSessionId: String)
    fun mutePresentation(receiverStateId: String, transactionId: String, sourceSessionId: String)
    fun unMutePresentation(receiverStateId: String, transactionId: String, sourceSessionId: String)
    fun swapPresentation(receiverStateId: String, transactionId: String)
    fun setFullScreenPresentation(receiverStateId: String, transactionId: String, fullScreen: Boolean, sourceSessionId: String)
    fun disconnect(receiverStateId: String, transactionId: String, sourceSessionId: String)
    fun renameUser(receiverStateId: String, transactionId: String, userName: String, sourceSessionId: String)
    fun updateSessionDelegationOption(receiverStateId: String, transactionId: String, delegationOption: ApprovalPolicy)
    fun respondToRequest(receiverStateId: String, transactionId: String, status: ApprovalDecision, sourceSessionId: String)
    fun doCommand(receiverStateId: String, transactionId: String, parameters: CommandParameters)
}
