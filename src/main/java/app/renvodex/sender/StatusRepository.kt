/*
 * Declares what a sender screen can ask of the receiver layer: scan for receivers, pair and
 * connect, watch session and device state, and pass back activity results. Callers see only these
 * methods. Observers are passed in as ResultCallback<Boolean> rather than returned, while device
 * data comes as plain lists, LiveData or a Flow.
 */
package app.renvodex.sender

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.LiveData
import app.res.ResultCallback
import kotlinx.coroutines.flow.Flow
import receiver.DeviceInfo2
import device.info.RenvoDexServiceVersion as LibraryVersion
import device.info.CanvasSupport as ReceiverState

interface StatusRepository {

    val deviceList: List<LibraryVersion>

    fun startScan()
    fun stopScan()

    fun connectWithCode(address: String, code: String)

    /**
     * Suspends and may return null instead of a LiveData, so callers must handle having no state
     * stream for that address.
     */
    suspend fun fetchSession(address: String): LiveData<ReceiverState>?

    fun observeDevices(observer: ResultCallback<Boolean>)

    fun isSessionRunning(): Boolean

    fun disconnect()

    fun reconnect()

    fun isSupported(): Boolean

    fun isReady(): Boolean

    fun isEnabled(): Boolean

    fun observeSession(observer: ResultCallback<Boolean>)

    fun release()


    //network
    fun connectToHost(address: String, hostName: String)

    fun resolveHostName(address: String): String

    fun resetSession()

    fun handleActivityResult(requestCode: Int, data: Intent?, observer: ResultCallback<Boolean>)

    fun attachActivity(mainActivity: Activity)

    val selectedDevices: List<DeviceInfo2>

    val discoveredDevices: List<DeviceInfo2>

    val deviceStateFlow: Flow<List<DeviceInfo2>>

    fun clear()

    fun onDeviceFound(device: DeviceInfo2)
    fun onDeviceLost(device: DeviceInfo2)

    fun isActive(): Boolean

    fun onError(error: Error)

}
