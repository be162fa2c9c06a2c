package app.connect

import receiver.DeviceInfo2

/** The taps on a receiver in a device list. */
interface DeviceActionCallbacks {
    fun onFavoriteClick(device: DeviceInfo2)
    fun onConnectClick(device: DeviceInfo2)
    fun onUnfavoriteClick(device: DeviceInfo2)
}
