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
        liveDataRef.get()?.observe(deviceShare.getFragment().viewLifecycleOwner) { liveCon ->
            ConnectStateObserver.handleConnectState(deviceShare, scope, liveCon)
        }

    }

    companion object {
        fun handleConnectState(
            deviceShare: DeviceShare,
            scope: CoroutineScope,
            liveCon: ReceiverState
        ) {
            
            deviceShare.hideProgressHelper()
            Logger2.e(
                CoroutineScope::class.java.simpleName,
                "connectToReceiver isCanvasSupport ->${liveCon.isCanvasSupport}, isLoginRequired -> ${liveCon.isLoginRequired} "
            )
            deviceShare.getStateMachine().setCanvasSupport(liveCon.isCanvasSupport)
            if (liveCon.isLoginRequired) {
                deviceShare.getIpAddress()?.let {
                    deviceShare.showPassCodeDialogHelper(ipAddress = it)

                }
            } else {
                deviceShare.getIpAddress()?.let {
                    deviceShare.connectAndNotifyHelper(ipAddress = it)
                }

            }


        }
    }
}
