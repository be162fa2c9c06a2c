/*
 * Defines what the sender side asks of its data source: finding and connecting to receivers,
 * passcode handling, session start and stop, capture permission and state checks. Outcomes come
 * back in one of three ways, depending on the member: ResultObserver callbacks, a LiveData per
 * receiver address, or a Flow of device lists.
 */
package app.sender.events

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.LiveData
import app.res.ResultCallback as ResultObserver
import kotlinx.coroutines.flow.Flow
import receiver.DeviceInfo2
import device.info.RenvoDexServiceVersion as LibraryVersion
import receiver.ConnectedReceiverInfo as ReceiverDevice
import device.info.CanvasSupport as ReceiverState

interface SenderDataSource {
    fun handleActivityResult(requestCode: Int, intent: Intent?, observer: ResultObserver<Boolean>)
    fun submitPassCode(address: String, code: String)
    fun isServiceConnected(): Boolean
    fun reportError(error: Error)
    fun startDiscovery()
    fun stopDiscovery()
    /**
     * Suspends before handing back a LiveData, so it must be called from a coroutine; the LiveData
     * then carries that receiver's state.
     */
    suspend fun observeDeviceState(address: String): LiveData<ReceiverState>
    fun subscribeToStatus(observer: ResultObserver<Boolean>)
    fun isLoaded(): Boolean
    fun startSession()
    fun stopSession()
    fun isCapturePermissionGranted(): Boolean
    fun isSending(): Boolean
    fun observeSessionState(observer: ResultObserver<Boolean>)
    fun disconnect()
    fun connectToHost(address: String, hostName: String)
    fun release()
    fun attachActivity(mainActivity: Activity)
    fun isConnected(): Boolean
    fun getPassCodeForAddress(address: String): String
    fun getDeviceListFlow(): Flow<List<DeviceInfo2>>
    fun connectDevice(device: ReceiverDevice)
    fun getLibraryVersions(): List<LibraryVersion>
    fun removeDevice(address: String)
    fun sendIpAddressForPassCode(address: String)
}
