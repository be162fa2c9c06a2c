package app.display

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.LiveData
import app.res.ResultCallback
import device.info.CanvasSupport
import device.info.RenvoDexServiceVersion
import kotlinx.coroutines.flow.Flow
import receiver.DeviceInfo2

/** What the screens ask of the sender library (plain mirroring): discover, connect, present, dock. */
interface RenvoDexSenderUseCase {
    suspend fun connectReceiver(ipAddress: String): LiveData<CanvasSupport>
    fun observeDiscoveredDevices(): Flow<List<DeviceInfo2>>
    fun stopDiscovery()
    fun stopConnecting()
    fun isSending(): Boolean
    fun isConnecting(): Boolean
    fun observeSendingState(observer: ResultCallback<Boolean>)
    fun observeConnection(observer: ResultCallback<Boolean>)
    fun handleActivityResult(requestCode: Int, data: Intent?, observer: ResultCallback<Boolean>)
    fun connectWithCode(address: String, code: String)
    fun getSessions(): List<RenvoDexServiceVersion>
    fun isPresenting(): Boolean
    fun isConnected(): Boolean
    fun isAvailable(): Boolean
    fun isDockAllowed(): Boolean
    fun isMuteAllowed(): Boolean
    fun startPresentation(): Boolean
    fun stopPresentation(): Boolean
    fun startSending()
    fun stopPresenting()
    fun disconnect()
    fun stop()
    fun reset()
    fun clear()
    fun attach(activity: Activity)
}
