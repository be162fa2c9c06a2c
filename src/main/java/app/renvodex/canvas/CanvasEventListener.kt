/*
 * Receives callbacks from the RPC layer through ResultConsumer and forwards each one to a static
 * dispatch function on CanvasDataSourceImpl, passing along the dataSource instance it was built
 * with. Events such as errors, canvas status, layout states, requests and user list changes are
 * logged and forwarded unchanged. Command results arrive through one generic onResponse and are
 * cast to a concrete type chosen by the CanvasCommand before dispatch. Connect, disconnect and
 * registration handlers each call the data source in a fixed order.
 */
package app.renvodex.canvas

import app.canvas.RenvoDexReceiverConfig
import logging.Logger2
import app.rpc.toRenvoDexCanvasOperationResult
import app.rpc2.CanvasCommand
import app.rpc2.CanvasOperationResult
import app.rpc2.RpcCanvasRequestEventArgs
import app.rpc2.RpcCanvasStatusEventArgs
import app.rpc2.CanvasUserResponse as RpcCanvasUserResponse
import app.rpc2.ReceiverConfig
import app.rpc.toRenvoDexReceiverConfig
import app.rpc2.RpcStatesChangedEventArgs
import app.rpc2.RpcUserListChangedEventArgs
import app.rpc.ResultConsumer

/** Event listener class for RPC canvas api action callback handling.
 * Responsible to observe Event listener callback and transfer them
 * to internal dispatcher.
 */
class CanvasEventListener(
    val tag: String, private val dataSource: CanvasDataSourceImpl
) : ResultConsumer {
    /**
     * The canvas user deregistration is requested on the data source first, and only then is the
     * socket disconnection dispatched.
     */
    override fun onDisconnected() {
        Logger2.log(tag, "onDisconnected call socket disconnection ->")
        dataSource.deRegisterCanvasUser()
        CanvasDataSourceImpl.dispatchSocketDisconnected(dataSource)
    }

    override fun onCanvasStatusChanged(rpcCanvasStatusEventArgs: RpcCanvasStatusEventArgs) {
        Logger2.log(tag, "renvoDex CanvasStatus Event args -> $rpcCanvasStatusEventArgs")
        CanvasDataSourceImpl.dispatchCanvasStatus(dataSource, rpcCanvasStatusEventArgs)
    }

    override fun onError(code: Int, reason: String) {
        Logger2.log(tag, "onError Code -> $code, reason -> $reason")
        CanvasDataSourceImpl.dispatchError(dataSource, code, reason)
    }

    override fun onStatesChanged(rpcStatesChangedEventArgs: RpcStatesChangedEventArgs) {
        Logger2.log(
            tag,
            "renvoDex CanvasLayout StatesChanged Event! args ->$rpcStatesChangedEventArgs"
        )
        /** Dispatch layout states changed event */
        CanvasDataSourceImpl.dispatchLayoutStatesChanged(dataSource, rpcStatesChangedEventArgs)
    }

    override fun onCanvasRequest(argsRpc: RpcCanvasRequestEventArgs) {
        Logger2.log(tag, "renvoDex CanvasRequest Event args -> $argsRpc")
        CanvasDataSourceImpl.dispatchCanvasRequest(dataSource, argsRpc)
    }

    /**
     * The response type is unchecked generic T, so each branch casts it with as to the type that
     * command is expected to return, and a response of another type throws ClassCastException.
     * Commands not listed fall to the else branch and are only logged.
     */
    override fun <T> onResponse(response: T, apiTypeRpc: CanvasCommand) {
        Logger2.log(tag, "RPC Handler onResponse for type -> $apiTypeRpc")
        when (apiTypeRpc) {

            CanvasCommand.RegisterCanvas -> {
                val result = response as CanvasOperationResult
                // The session id is stored on the data source before the registration response is
                // dispatched, so handlers of that response run after the id is set.
                CanvasDataSourceImpl.setCanvasSessionId(dataSource, result.canvasUserSessionID)
                Logger2.log(tag, "RegisterCanvas result -> ${result.responseType}")
                CanvasDataSourceImpl.dispatchRegistrationResponse(
                    dataSource,
                    toRenvoDexCanvasOperationResult(result)
                )
            }

            CanvasCommand.DeRegisterCanvasUser -> {
                Logger2.log(tag, "canvasUserResponseUpdated for type -> $apiTypeRpc")
                val result = response as RpcCanvasUserResponse
                Logger2.log(tag, "canvasUserResponseUpdated result -> $result")
                CanvasDataSourceImpl.dispatchCanvasUserResponse(
                    dataSource,
                    result,
                    apiTypeRpc
                )
            }

            CanvasCommand.GetRenvoDexInformation -> {
                // The RPC ReceiverConfig is converted to RenvoDexReceiverConfig before dispatch,
                // and only its hostName is logged.
                val config = toRenvoDexReceiverConfig(response as ReceiverConfig)
                Logger2.log(tag, "GetRenvoDexInformation result -> ${config.hostName}")
                CanvasDataSourceImpl.dispatchInfoReceived(dataSource, config)
            }

            // These commands are handled the same way as DeRegisterCanvasUser: the result is cast
            // to RpcCanvasUserResponse and dispatched together with the command, so receivers can
            // tell which command the response answers.
            CanvasCommand.StartPresentation,
            CanvasCommand.PausePresentation,
            CanvasCommand.MutePresentation,
            CanvasCommand.UnMutePresentation,
            CanvasCommand.SetFullScreenPresentation,
            CanvasCommand.Disconnect,
            CanvasCommand.StopPresentation -> {
                Logger2.log(tag, "canvasUserResponseUpdated for type -> $apiTypeRpc")
                val result = response as RpcCanvasUserResponse
                Logger2.log(tag, "canvasUserResponseUpdated result -> $result")
                CanvasDataSourceImpl.dispatchCanvasUserResponse(
                    dataSource,
                    result,
                    apiTypeRpc
                )
            }

            // RenameCanvasUser and DoCommand responses are logged but never dispatched, so
            // observers get no result for them.
            CanvasCommand.RenameCanvasUser -> {
                Logger2.log(tag, "RenameCanvasUser result -> do nothing")
            }

            CanvasCommand.DoCommand -> {
                Logger2.log(tag, "DoCommand result -> do nothing")
            }

            else -> {
                Logger2.log(tag, "Not handled rpc api type $apiTypeRpc -> do nothing")
            }
        }
    }

    override fun onUserListChanged(argsRpc: RpcUserListChangedEventArgs) {
        Logger2.log(tag, "renvoDex UserListChanged Event args -> $argsRpc")
        CanvasDataSourceImpl.dispatchUserListChanged(dataSource, argsRpc)
    }

    override fun onConnected() {
        Logger2.log(tag, "onConnected ->")
        // The connected event goes out before the register dispatch, so observers see the
        // connection before registration is triggered.
        CanvasDataSourceImpl.dispatchConnected(dataSource)
        CanvasDataSourceImpl.dispatchRegister(dataSource)
    }

}
