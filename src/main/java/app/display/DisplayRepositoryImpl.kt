package app.display

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.renvodex.sender.StatusRepository
import app.res.ResultCallback
import device.info.CanvasSupport
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onStart
import receiver.DeviceInfo2

/**
 * The sender use case over [StatusRepository]. The repository's members reach the sender under
 * other names (disconnect starts playback, reconnect stops it, release disconnects), so each
 * body names the call that does the job.
 */
class DisplayRepositoryImpl(
    private val statusRepository: StatusRepository,
    private val context: Context
) : RenvoDexSenderUseCase {

    override suspend fun connectReceiver(ipAddress: String): LiveData<CanvasSupport> =
        statusRepository.fetchSession(ipAddress) ?: MutableLiveData()

    override fun observeDiscoveredDevices(): Flow<List<DeviceInfo2>> =
        statusRepository.deviceStateFlow.onStart { statusRepository.startScan() }

    override fun stopDiscovery() = statusRepository.stopScan()

    override fun stopConnecting() = statusRepository.release()

    /** The sender is loaded. */
    override fun isSending() = statusRepository.isSessionRunning()

    /** Screen capture is permitted. */
    override fun isConnecting() = statusRepository.isSupported()

    override fun observeSendingState(observer: ResultCallback<Boolean>) = statusRepository.observeSession(observer)

    /** Loads the sender; the observer hears the outcome. */
    override fun observeConnection(observer: ResultCallback<Boolean>) = statusRepository.observeDevices(observer)

    override fun handleActivityResult(requestCode: Int, data: Intent?, observer: ResultCallback<Boolean>) =
        statusRepository.handleActivityResult(requestCode, data, observer)

    override fun connectWithCode(address: String, code: String) = statusRepository.connectWithCode(address, code)

    override fun getSessions() = statusRepository.deviceList

    /** The screen is being streamed. */
    override fun isPresenting() = statusRepository.isReady()

    override fun isConnected() = statusRepository.isReady()

    override fun isAvailable() = statusRepository.isSessionRunning()

    override fun isDockAllowed() = statusRepository.isReady()

    override fun isMuteAllowed() = statusRepository.isActive() && !statusRepository.isReady()

    override fun startPresentation(): Boolean {
        statusRepository.disconnect()
        return true
    }

    override fun stopPresentation(): Boolean {
        statusRepository.reconnect()
        return true
    }

    override fun startSending() = statusRepository.disconnect()

    override fun stopPresenting() = statusRepository.reconnect()

    /** Starts streaming again (the present button while docked). */
    override fun disconnect() = statusRepository.disconnect()

    /** Disconnects the sender from the receiver. */
    override fun stop() = statusRepository.release()

    override fun reset() = statusRepository.resetSession()

    override fun clear() = statusRepository.clear()

    override fun attach(activity: Activity) = statusRepository.attachActivity(activity)
}
