/*
 * Implements StatusRepository as a thin adapter over SenderDataSource. Each member either forwards
 * its arguments to one data source call and returns that call's result, or has an empty body. It
 * keeps no state of its own beyond the data source reference, so threading, caching and lifecycle
 * all follow whatever SenderDataSource does. Several overrides reach data source methods with
 * different names, so read each override to see which call it actually makes.
 */
package app.renvodex.sender

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.LiveData
import app.res.ResultCallback
import app.sender.events.SenderDataSource
import kotlinx.coroutines.flow.Flow
import org.koin.core.component.KoinComponent
import receiver.DeviceInfo2
import device.info.RenvoDexServiceVersion as LibraryVersion
import device.info.CanvasSupport as ReceiverState

class StatusRepositoryImpl(renvoDexSenderDataSource: SenderDataSource) : StatusRepository,
    KoinComponent {

    /**
     * The only field; it is set once in the constructor and never replaced.
     */
    private val dataSource = renvoDexSenderDataSource

    /**
     * Ready means the data source reports its service as connected, which is a separate check from
     * isActive below.
     */
    override fun isReady(): Boolean {
        return dataSource.isServiceConnected()
    }

    override fun startScan() {
        dataSource.startDiscovery()
    }

    override fun stopScan() {
        dataSource.stopDiscovery()
    }

    override fun connectWithCode(address: String, code: String) {
        dataSource.submitPassCode(address, code)
    }

    /**
     * Computed on every read: each access calls getLibraryVersions again and does not cache the
     * list.
     */
    override val deviceList: List<LibraryVersion>
        get() = dataSource.getLibraryVersions()

    /**
     * Passes the suspend call straight through, so a null from the data source reaches the caller
     * unchanged.
     */
    override suspend fun fetchSession(address: String): LiveData<ReceiverState>? {
        return dataSource.observeDeviceState(address)
    }

    override fun observeDevices(observer: ResultCallback<Boolean>) {
        dataSource.subscribeToStatus(observer)
    }

    override fun isSessionRunning(): Boolean {
        return dataSource.isLoaded()
    }

    override fun disconnect() {
        dataSource.startSession()
    }

    override fun reconnect() {
        dataSource.stopSession()
    }

    override fun isSupported(): Boolean {
        return dataSource.isCapturePermissionGranted()
    }

    override fun isEnabled(): Boolean {
        return dataSource.isSending()
    }

    override fun observeSession(observer: ResultCallback<Boolean>) {
        dataSource.observeSessionState(observer)
    }

    override fun release() {
        dataSource.disconnect()
    }

    override fun connectToHost(address: String, hostName: String) {
        dataSource.connectToHost(address, hostName)
    }

    override fun resolveHostName(address: String): String {
        TODO("Not yet implemented")
    }

    override fun resetSession() {
        dataSource.release()
    }

    /**
     * All three arguments, including a null data Intent, go to the data source as given; the
     * observer receives the outcome there.
     */
    override fun handleActivityResult(
        requestCode: Int,
        data: Intent?,
        observer: ResultCallback<Boolean>
    ) {
        dataSource.handleActivityResult(requestCode, data, observer)
    }

    override fun attachActivity(mainActivity: Activity) {
        dataSource.attachActivity(mainActivity)
    }

    override val selectedDevices: List<DeviceInfo2>
        get() = TODO("Not yet implemented")

    override val discoveredDevices: List<DeviceInfo2>
        get() = TODO("Not yet implemented")

    /**
     * Each read of the property calls getDeviceListFlow again rather than holding one Flow in a
     * field.
     */
    override val deviceStateFlow: Flow<List<DeviceInfo2>>
        get() {
            return dataSource.getDeviceListFlow()
        }


    override fun clear() {

    }

    override fun onDeviceFound(device: DeviceInfo2) {}

    override fun onDeviceLost(device: DeviceInfo2) {}

    /**
     * Active reflects the data source's isConnected, whereas isReady reflects isServiceConnected.
     */
    override fun isActive(): Boolean {
        return dataSource.isConnected()
    }

    override fun onError(error: Error) {

    }
}
