/*
 * Turns receiver state updates into a connection step. invoke observes the LiveData held in
 * liveDataRef for the fragment's view lifecycle and passes each state to handleConnectState. That
 * method hides progress, stores canvas support in the state machine, then connects or asks for a
 * pass code.
 */
package app.connect

import androidx.lifecycle.LiveData
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import device.info.CanvasSupport as ReceiverState
import logging.Logger2

class ConnectStateObserver(
    private val liveDataRef: AtomicReference<LiveData<ReceiverState>?>,
    private val deviceShare: DeviceShare
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // If the reference holds null, nothing is observed and invoke returns at once.
        liveDataRef.get()?.observe(deviceShare.fragment.viewLifecycleOwner) { liveCon ->
            ConnectStateObserver.handleConnectState(deviceShare, scope, liveCon)
        }

    }

    companion object {
        fun handleConnectState(
            deviceShare: DeviceShare,
            scope: CoroutineScope,
            liveCon: ReceiverState
        ) {
            
            deviceShare.hideProgress()
            Logger2.e(
                CoroutineScope::class.java.simpleName,
                "connectToReceiver isCanvasSupport ->${liveCon.isCanvasSupport}, isLoginRequired -> ${liveCon.isLoginRequired} "
            )
            deviceShare.stateMachine.setCanvasSupport(liveCon.isCanvasSupport)
            // With login required, a non-empty linkCode is sent with the connection and an empty
            // one opens the pass code dialog. A null ipAddress skips connecting in both branches.
            if (liveCon.isLoginRequired) {
                deviceShare.ipAddress?.let {
                    if (deviceShare.linkCode.isNotEmpty()) deviceShare.connectAndNotify(it, deviceShare.linkCode)
                    else deviceShare.showPassCodeDialog(ipAddress = it)

                }
            } else {
                deviceShare.ipAddress?.let {
                    deviceShare.connectAndNotify(ipAddress = it)
                }

            }


        }
    }
}
