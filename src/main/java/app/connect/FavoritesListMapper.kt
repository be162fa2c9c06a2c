/*
 * Converts each incoming entity list with toDevice, keeping its order and size, and emits the
 * converted list to the downstream collector.
 */
package app.connect

import app.device.db.DeviceEntity
import kotlinx.coroutines.flow.FlowCollector
import app.mapper.toDevice
import receiver.DeviceInfo2

class FavoritesListMapper(private val collector: FlowCollector<List<DeviceInfo2>>,private val source: FavoritesListFlow) : FlowCollector<List<DeviceEntity>> {
    override suspend fun emit(value: List<DeviceEntity>) {
        collector.emit(value.map { toDevice(it) })
    }
}
