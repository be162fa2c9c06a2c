/*
 * Callback contract through which a session layer reports events to an implementer: start and
 * disconnect, messages, sent commands, flag changes, notifications, approval results and policy
 * lists. It also reports per-transaction state, responses, errors, warnings, details and
 * acknowledgements. No method has a default body, so an implementer must override all of them.
 */
package app.net.listeners

import app.rpc2.ApprovalDecision
import app.rpc2.ApprovalPolicy
import app.rpc2.RpcCanvasUser as CanvasUser
import app.rpc2.CommandParameters

interface SessionListener {
    fun onSessionStarted(eventId: String, transactionId: String)

    fun onMessageReceived(payload: CanvasUser)

    fun onDisconnected(eventId: String)

    fun onCommandSent(method: String, device: String, params: String)

    fun onFlagChanged(method: String, device: String, params: Boolean, success: String)

    fun onNotifyReceived(eventId: String, transactionId: String, code: String)

    fun onRequestResult(eventId: String, transactionId: String, code: ApprovalDecision, params: String)

    /**
     * This callback and the seven after it all receive a transaction id plus a range, and each
     * adds its own payload, such as parameters, a code or a policy.
     */
    fun onStateUpdated(transactionId: String, range: String, params: CommandParameters)

    fun onPropertyChanged(transactionId: String, range: String)

    fun onResponseReceived(transactionId: String, range: String, params: String)

    fun onErrorReceived(transactionId: String, range: String, code: String)

    fun onWarningReceived(transactionId: String, range: String, code: String)

    fun onDetailsReceived(transactionId: String, range: String, method: String, code: String)

    fun onListReceived(transactionId: String, range: String, policy: ApprovalPolicy)

    fun onAckReceived(transactionId: String, range: String, method: String)
}
