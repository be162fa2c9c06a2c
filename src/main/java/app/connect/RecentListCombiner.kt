/*
 * Copies each recent device with isFavorite set when a stored entity matches both deviceId and
 * hostName; order follows recent.
 */
package app.connect

import app.device.db.DeviceEntity
import receiver.DeviceInfo2

class RecentListCombiner {
    suspend fun combine(favorites: List<DeviceEntity>,  recent: List<DeviceInfo2>): List<DeviceInfo2> =
        recent.map { dev ->
            dev.copy(isFavorite = favorites.any {
                it.deviceId == dev.deviceId && it.hostName == dev.hostName
            })
        }

}
