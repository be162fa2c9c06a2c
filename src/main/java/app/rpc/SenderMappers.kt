@file:JvmName("AirMediaMapper")

package app.rpc

import receiver.ConnectedReceiverInfo
import receiver.DeviceInfo2

/** A receiver the sender found or connected to, as a device list shows it. */
fun toDeviceInfo(info: ConnectedReceiverInfo): DeviceInfo2 =
    DeviceInfo2(info.hostName, info.address, false, "false", info.deviceId, info.productId.toString())
