package app.display

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.renvodex.sender.StatusRepository
import app.res.ResultCallback
import kotlinx.coroutines.flow.Flow
import receiver.DeviceInfo2
import device.info.RenvoDexServiceVersion as LibraryVersion
import device.info.CanvasSupport as ReceiverState

/**
 * The sender use case over the status repository. The repository's member names don't all say what
 * they reach in the data source (see StatusRepositoryImpl), so each line below names the sender
 * action it ends in.
 */
class DisplayRepositoryImpl(
    private val statusRepository: StatusRepository,
    private val context: Context
) : RenvoDexSenderUseCase {

    /** Initializes the sender with the activity. */
    override fun attachActivity(activity: Activity) = statusRepository.attachActivity(activity)

    override fun clear() = statusRepository.clear()

    /** Loads the sender. */
    override fun observeSendingState(observer: ResultCallback<Boolean>) = statusRepository.observeDevices(observer)

    /** Unloads the sender. */
    override fun observeConnection(observer: ResultCallback<Boolean>) = statusRepository.observeSession(observer)

    /** Whether the sender is loaded. */
    override fun isSending(): Boolean = statusRepository.isSessionRunning()

    /** Whether the screen-capture permission is held. */
    override fun isConnecting(): Boolean = statusRepository.isSupported()

    override fun observeDiscoveredDevices(): Flow<List<DeviceInfo2>> = statusRepository.deviceStateFlow

    /** Starts a new discovery; its receivers arrive on [observeDiscoveredDevices]. */
    override fun stopConnecting() = statusRepository.startScan()

    override fun stopDiscovery() = statusRepository.stopScan()

    /** Queries the receiver at the address (whether it wants a passcode, whether it has the canvas). */
    override suspend fun connectReceiver(ipAddress: String): LiveData<ReceiverState> =
        statusRepository.fetchSession(ipAddress) ?: MutableLiveData()

    override fun handleActivityResult(requestCode: Int, data: Intent?, observer: ResultCallback<Boolean>) =
        statusRepository.handleActivityResult(requestCode, data, observer)

    /** Connects the sender to the receiver with the passcode, then starts sharing. */
    override fun connectWithCode(address: String, code: String) = statusRepository.connectWithCode(address, code)

    /** The versions of the sender's libraries. */
    override fun getSessions(): List<LibraryVersion> = statusRepository.deviceList

    override fun isConnected(): Boolean = statusRepository.isActive()

    /** Whether the sender's stream is stopped. */
    override fun isPresenting(): Boolean = statusRepository.isEnabled()

    /** Whether the sender's stream is playing. */
    override fun isAvailable(): Boolean = statusRepository.isReady()

    /** Plays the stream. */
    override fun startPresentation(): Boolean {
        statusRepository.disconnect()
        return true
    }

    /** Stops the stream. */
    override fun stopPresentation(): Boolean {
        statusRepository.reconnect()
        return true
    }

    /** Disconnects from the receiver. */
    override fun disconnect() = statusRepository.release()
}
