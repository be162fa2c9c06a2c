/*
 * Implements the sender data source by passing actions to RenvoDexManager and answering state
 * queries from RenvoDexStatusHelper. Discovery results arrive through a callback, are converted
 * with toDeviceInfo and pushed into a shared flow that getDeviceListFlow exposes to collectors.
 * Boolean outcomes of loading, unloading and the capture-permission result travel back through
 * three small wrapper callbacks that relay completion and errors to the caller's observer.
 */
package app.sender.events

import android.app.Activity
import android.content.Intent
import android.util.Log
import androidx.lifecycle.LiveData
import app.res.ResultCallback as RenvoDexCallback
import app.renvodex.RenvoDexManager
import app.renvodex.RenvoDexStatusHelper
import receiver.ConnectedReceiverInfo as ReceiverEndpoint
import app.logging.ppp
import app.res.ResultCallback as ResultObserver
import app.rpc.toDeviceInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import receiver.DeviceInfo2
import device.info.RenvoDexServiceVersion as LibraryVersion
import receiver.ConnectedReceiverInfo as ReceiverDevice
import device.info.CanvasSupport as ReceiverState

/**
 * Keeps no connection or session state of its own; every state query reads the status helper at
 * the time of the call.
 */
class SenderDataSourceImpl(
    private val renvoDexManager: RenvoDexManager,
    private val renvoDexServiceStates: RenvoDexStatusHelper,
    ): SenderDataSource, KoinComponent {
    // Receives the device list of each completed discovery
    private val devices = MutableSharedFlow<List<DeviceInfo2>>()

    /**
     * Starts one discovery round; each onComplete maps the endpoints to DeviceInfo2 and emits the
     * whole list, so collectors get one list per completed round, even when it is empty.
     */
    fun discoverReceivers() {
        Log.d(SenderDataSourceImpl::class.java.simpleName, "DeviceList startDiscovery ")
        renvoDexManager.discoverReceivers(object :
            RenvoDexCallback<List<ReceiverEndpoint>> {
            override fun onComplete(renvoDexReceiverEndpoints: List<ReceiverEndpoint>) {
                val TAG= this::class.java.simpleName
                ppp("onComplete" + renvoDexReceiverEndpoints.size)
                Log.d(TAG, "DeviceList onComplete *" + renvoDexReceiverEndpoints.size)
                // The callback is not suspending, so emit runs in a new coroutine; the flow has no
                // replay or buffer, so emit waits for current collectors, and a list emitted while
                // nobody collects is dropped.
                GlobalScope.launch() {
                    Log.d(CoroutineScope::class.java.simpleName, "DeviceList onComplete *" + renvoDexReceiverEndpoints.size)
                    devices.emit( renvoDexReceiverEndpoints.map {
                        toDeviceInfo(
                            it
                        )
                    } )
                }
            }
            // Errors are only logged and nothing is emitted, so collectors of the device flow get
            // no signal that this round failed.
            override fun onError(module: String, code: Int, message: String) {
                Log.i(this::class.java.simpleName, "Discovering devices onError: $module Error message: $message Error code: $code")
            }
        })
    }


    /**
     * Answers from the helper's isPlaying state rather than from a separate connection check.
     */
    override fun isServiceConnected(): Boolean {
        return renvoDexServiceStates.isPlaying()
    }

    override fun reportError(error: Error)=TODO("Not yet implemented")

    override  fun startDiscovery(){
        return discoverReceivers()
    }

    override fun stopDiscovery() {
        renvoDexManager.stopDiscovery()
    }

    override suspend fun observeDeviceState(address: String): LiveData<ReceiverState> = renvoDexManager.queryReceiver(address)

        /**
         * Asks the manager to load the sender; the Boolean outcome or error reaches observer
         * through StartObserver.
         */
        override fun subscribeToStatus(observer: ResultObserver<Boolean>) {
            renvoDexManager.loadSender(StartObserver(observer))
        }

        override fun isLoaded(): Boolean {
            return renvoDexServiceStates.isLoaded()
        }
    /**
     * Only logs the address; nothing is passed to the manager.
     */
    override fun sendIpAddressForPassCode(address: String) {
        ppp("sendIpAddressForPassCode " + address)
    }


    /**
     * Resumes the same manager that release pauses.
     */
    override fun startSession() {
        renvoDexManager.resume()
    }

    override fun stopSession() {
        renvoDexManager.stopSender()
    }

    override fun isCapturePermissionGranted(): Boolean {
        return renvoDexServiceStates.hasScreenCapturePermission()
    }

    override fun isSending(): Boolean {
        return renvoDexServiceStates.isStopped()
    }

    /**
     * Calling this unloads the sender through the manager; the Boolean outcome or error reaches
     * observer via StopObserver.
     */
    override fun observeSessionState(observer: ResultObserver<Boolean>) {
         return renvoDexManager.unloadSender(StopObserver(observer))
    }

    override fun disconnect() {
        return renvoDexManager.disconnectWithNotice()
    }

    override fun connectToHost(address: String, hostName: String)=TODO("Not yet implemented")
    /**
     * Pauses the manager rather than discarding it, so a later startSession can resume it.
     */
    override fun release() {
        renvoDexManager.pause()
    }

    override fun attachActivity(mainActivity: Activity) {
        return renvoDexManager.initialize(mainActivity)
    }

    override fun isConnected(): Boolean {
        return renvoDexServiceStates.isConnected()
    }
    /**
     * Exposes the flow read-only, so callers cannot emit into it; each collector only sees lists
     * emitted after it subscribes.
     */
    override fun getDeviceListFlow(): SharedFlow<List<DeviceInfo2>> {
        return devices.asSharedFlow()
    }

    /**
     * Passes address and code to startPresentation; no result is reported back from here.
     */
    override fun submitPassCode(address: String, code: String) {
        renvoDexManager.startPresentation(address, code)
    }

    override fun getPassCodeForAddress(address: String)=TODO("Not yet implemented")
    override fun connectDevice(device: ReceiverDevice)=TODO("Not yet implemented")

    /**
     * Returns the manager's list as given, with no filtering or copying here.
     */
    override fun getLibraryVersions(): List<LibraryVersion> {
        return renvoDexManager.getLibraryVersions()
    }

    /**
     * Forwards the request code and the possibly null intent unchanged to
     * setScreenCapturePermission; the Boolean outcome arrives through ActivityResultObserver.
     */
    override fun handleActivityResult(requestCode: Int, intent: Intent?, observer: ResultObserver<Boolean>) {
        renvoDexManager.setScreenCapturePermission(requestCode, intent, ActivityResultObserver(observer))
    }

    override fun removeDevice(address: String) {
        TODO("Not yet implemented")
    }

    /**
     * RenvoDexCallback and ResultObserver both alias ResultCallback, so this wrapper only relays
     * onComplete and onError one to one, with module, code and message untouched.
     */
    private class StartObserver(private val observer: ResultObserver<Boolean>) : RenvoDexCallback<Boolean>{
        override fun onComplete(result: Boolean) {
            notifyResult(result)
        }

        override fun onError(module: String, code: Int, message: String) {
            observer.onError(module, code, message)
        }

        private fun notifyResult(success: Boolean) {
            observer.onComplete(success)
        }
    }

    /**
     * Relays the unload outcome exactly as StartObserver relays the load outcome.
     */
    private class StopObserver(private val observer: ResultObserver<Boolean>):RenvoDexCallback<Boolean>{
        override fun onComplete(result: Boolean) {
            notifyResult(result)
        }

        override fun onError(module: String, code: Int, message: String) {
            observer.onError(module, code, message)
        }
        private fun notifyResult(success: Boolean) {
            observer.onComplete(success)
        }
    }
    /**
     * Relays the capture-permission outcome the same way, so the caller's observer sees the
     * manager's Boolean or error directly.
     */
    private class ActivityResultObserver(private val observer: ResultObserver<Boolean>): RenvoDexCallback<Boolean>{
        override fun onComplete(result: Boolean) {
            notifyResult(result)
        }

        override fun onError(module: String, code: Int, message: String) {
            observer.onError(module, code, message)
        }
        private fun notifyResult(success: Boolean) {
            observer.onComplete(success)
        }
    }
}
