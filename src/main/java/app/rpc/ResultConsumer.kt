package app.rpc

import app.rpc2.CanvasCommand
import app.rpc2.RpcCanvasRequestEventArgs
import app.rpc2.RpcCanvasStatusEventArgs
import app.rpc2.RpcStatesChangedEventArgs
import app.rpc2.RpcUserListChangedEventArgs

/**
 * Receives what comes back from the receiver's canvas service: the connection's state, each
 * command's parsed result (the request handlers call [onResult] / [onFailure]) and the events.
 */
interface ResultConsumer {
    fun onConnected()
    fun onDisconnected()
    fun onError(code: Int, reason: String)
    fun <T> onResponse(response: T, apiTypeRpc: CanvasCommand)
    fun onCanvasStatusChanged(rpcCanvasStatusEventArgs: RpcCanvasStatusEventArgs)
    fun onStatesChanged(rpcStatesChangedEventArgs: RpcStatesChangedEventArgs)
    fun onUserListChanged(argsRpc: RpcUserListChangedEventArgs)
    fun onCanvasRequest(argsRpc: RpcCanvasRequestEventArgs)

    fun <T> onResult(result: T, command: CanvasCommand) = onResponse(result, command)
    fun onFailure(code: Int, reason: String) = onError(code, reason)
}
