/*
 * Backs the device screens. Connection, discovery and sending calls pass straight through to
 * renvoDexSenderUseCase and canvasUseCase, while this class builds the discovery, favorites and
 * recent device lists. Favorites are stored in deviceDao, and recent devices are stored as JSON
 * under "RecentListPref" in sharedPreference. Each list flow joins the stored favorites, so
 * isFavorite follows the database. addRecentDevice rewrites the stored list and pushes it into
 * recentDevicesFlow, so collectors of getRecentList see each new entry.
 */
package app.connect

import app.display.RenvoDexSenderUseCase
import android.content.Intent
import androidx.lifecycle.LiveData
import app.device.db.DeviceDao
import app.presentation.BaseViewModel
import app.res.ResultCallback as Callback
import app.rpc.toDeviceInfo
import app.sender.events.DataSourceHandlers
import app.canvas.session.CanvasUseCase
import com.google.gson.Gson
import com.google.gson.JsonParseException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.receiveAsFlow
import app.mapper.toDeviceEntity
import receiver.ConnectedReceiverInfo
import receiver.DeviceInfo2
import device.info.CanvasSupport as ReceiverState
import app.prefs.AppLogger
import logging.Logger2
import app.util.toJson

open class DeviceViewModel(
    private val renvoDexSenderUseCase: RenvoDexSenderUseCase,
    private val eventSource: DataSourceHandlers,
    private val canvasUseCase: CanvasUseCase,
    private val deviceDao: DeviceDao,
    private val sharedPreference: AppLogger
) : BaseViewModel() {
    // Conflated channel carrying the latest stored recent-device list
    private val recentDevicesFlow = Channel<List<DeviceInfo2>>(Channel.CONFLATED)


    suspend  fun connectReceiverWithAddress(ipAddress:String): LiveData<ReceiverState> {
        Logger2.e(DeviceViewModel::class.java.simpleName, "connectReceiverWithAddress ipAddress -> $ipAddress")
        return renvoDexSenderUseCase.connectReceiver(ipAddress)
    }


    fun toggleFavorite(device: DeviceInfo2) {
        // Flips the flag on the passed object itself, then stores the device when it becomes a
        // favorite and deletes its entity when it stops being one.
        device.isFavorite = device.isFavorite.not()
        if (device.isFavorite) {
            deviceDao.upsertDevice(toDeviceEntity(device))
        } else {
            deviceDao.deleteDevice(toDeviceEntity(device))
        }
    }

    /**
     * Emits again whenever the stored favorites or the discovered devices change, marking
     * discovered devices that match a stored entity by id and host name.
     */
    fun getDiscoveryList(): Flow<List<DeviceInfo2>> =
        combine(
            deviceDao.observeDevices(),
            renvoDexSenderUseCase.observeDiscoveredDevices(),
            DiscoveryListCombiner()::combine
        )


    fun getFavoritesList(): Flow<List<DeviceInfo2>> =
        FavoritesListFlow(deviceDao.observeDevices())


    fun getRecentList(): Flow<List<DeviceInfo2>> {
        // Seeds the conflated channel with the stored list so combine has a value to pair with the
        // database. Each call pushes the list again, and only the latest unread list is kept.
        recentDevicesFlow.trySendBlocking(loadRecentList())
        return RecentListFlow(
            combine(deviceDao.observeDevices(), recentDevicesFlow.receiveAsFlow(), RecentListCombiner()::combine)
        )
    }

    /**
     * Returns a new mutable list; JSON that fails to parse, or a null result from Gson, gives an
     * empty list.
     */
    fun loadRecentList(): MutableList<DeviceInfo2> {
        val json = sharedPreference.getString("RecentListPref")
        val gson = Gson()
        val type = DeviceListTypeToken().type

        val list: List<DeviceInfo2>? = try {
            gson.fromJson<List<DeviceInfo2>>(json, type)
        } catch (e: JsonParseException) {
            null
        }
        return (list ?: emptyList()).toMutableList()
    }

    fun addRecentDevice(receiverInfo: ConnectedReceiverInfo?) {
        val list = loadRecentList()

        // A null receiverInfo adds nothing, but the stored list is still rewritten and pushed.
        receiverInfo?.let { list.add(0, toDeviceInfo(it)) }


        // distinctBy keeps the first entry per deviceId, so the new entry at index 0 wins: stored
        // [A, B] plus B gives [B, A, B], which becomes [B, A].
        val filtered = list.distinctBy { it.deviceId }.toMutableList()

        saveRecentList(filtered)
        // Pushes the list as read back from preferences, so collectors receive exactly what was
        // stored.
        recentDevicesFlow.trySendBlocking(loadRecentList())

        Logger2.e(
            DeviceViewModel::class.java.simpleName,
            "OnConnected :: Recent device list in preference is -> ${loadRecentList()}"
        )
    }

    fun getConnectionStatus() = canvasUseCase.observeConnectionState()

    fun submitPin(ipAddress: String, code: String) {
        canvasUseCase.selectDelegation(ipAddress, code)
    }

    fun stopDiscovery() {
        renvoDexSenderUseCase.stopDiscovery()
    }

    fun disconnect() {
        canvasUseCase.clear()
    }

    fun stopConnecting() {
        renvoDexSenderUseCase.stopConnecting()
    }

    fun isSending(): Boolean {
        return renvoDexSenderUseCase.isSending()
    }

    fun isConnecting(): Boolean {
        return renvoDexSenderUseCase.isConnecting()
    }

    fun observeSendingState(observer: Callback<Boolean>) {
        renvoDexSenderUseCase.observeSendingState(observer)
    }

    fun setChannelListener(
        channelListener: (
            Flow<Unit>,
            Flow<Unit>,
            Flow<Pair<String, Int>>,
            Flow<Unit>,
            Flow<Boolean>,
            Flow<Unit>,
            Flow<Unit>,
            Flow<Unit>,
            Flow<Unit>,
            Flow<ConnectedReceiverInfo?>,
            Flow<Unit>,
            Flow<Unit>,
            Flow<Unit>,
        ) -> Unit
    ) {
        eventSource.registerHandlers(channelListener)
    }

    fun handleActivityResult(requestCode: Int, data: Intent?, observer: Callback<Boolean>) {
        renvoDexSenderUseCase.handleActivityResult(requestCode, data, observer)
    }

    /**
     * Overwrites the whole list under the key that loadRecentList reads.
     */
    fun saveRecentList(value: MutableList<DeviceInfo2>) {
        sharedPreference.putString("RecentListPref", value.toJson())
    }

    fun connectWithCode(address: String, code: String) {
        renvoDexSenderUseCase.connectWithCode(address, code)
    }

    fun observeConnection(observer: Callback<Boolean>) {
        renvoDexSenderUseCase.observeConnection(observer)

    }

}

/** The device lists' view model under the name DeviceShare and its providers use. */
typealias DeviceShareViewModel = DeviceViewModel
