package app.display

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.LiveData
import app.res.ResultCallback
import kotlinx.coroutines.flow.Flow
import receiver.DeviceInfo2
import device.info.RenvoDexServiceVersion as LibraryVersion
import device.info.CanvasSupport as ReceiverState

/** What the screens ask of the sender: load it, discover and query receivers, connect, present. */
interface RenvoDexSenderUseCase {
    fun attachActivity(activity: Activity)
    fun clear()
    /** Loads the sender. */
    fun observeSendingState(observer: ResultCallback<Boolean>)
    /** Unloads the sender. */
    fun observeConnection(observer: ResultCallback<Boolean>)
    fun isSending(): Boolean
    fun isConnecting(): Boolean
    fun observeDiscoveredDevices(): Flow<List<DeviceInfo2>>
    fun stopConnecting()
    fun stopDiscovery()
    suspend fun connectReceiver(ipAddress: String): LiveData<ReceiverState>
    fun handleActivityResult(requestCode: Int, data: Intent?, observer: ResultCallback<Boolean>)
    fun connectWithCode(address: String, code: String)
    fun getSessions(): List<LibraryVersion>
    fun isConnected(): Boolean
    fun isPresenting(): Boolean
    fun isAvailable(): Boolean
    /** Plays the stream; true when the request went out. */
    fun startPresentation(): Boolean
    /** Stops the stream; true when the request went out. */
    fun stopPresentation(): Boolean
    fun disconnect()
}
