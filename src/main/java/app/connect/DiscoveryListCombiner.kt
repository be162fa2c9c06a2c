/*
 * Returns copies of the discovered devices with isFavorite set when a stored entity matches both
 * deviceId and hostName; order follows discovered.
 */
package app.connect

import app.device.db.DeviceEntity
import receiver.DeviceInfo2

class DiscoveryListCombiner {

    suspend fun combine(
        favorites: List<DeviceEntity>,
        discovered: List<DeviceInfo2>
    ): List<DeviceInfo2> = discovered.map { dev ->
        dev.copy(
            isFavorite = favorites.any { fav ->
                fav.deviceId == dev.deviceId && fav.hostName == dev.hostName
            }
        )
    }
}
