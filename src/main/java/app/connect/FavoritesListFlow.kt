/*
 * Cold flow whose collect maps each emitted list of stored entities to DeviceInfo2 lists through
 * FavoritesListMapper.
 */
package app.connect

import app.device.db.DeviceEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import receiver.DeviceInfo2

class FavoritesListFlow(private val source: Flow<List<DeviceEntity>>) : Flow<List<DeviceInfo2>> {
    override suspend fun collect(collector: FlowCollector<List<DeviceInfo2>>) {
        source.collect(FavoritesListMapper(collector, this))
    }
}
