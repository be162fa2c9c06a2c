/*
 * Routes each combined recent list through RecentListMapper, which keeps the first entry per
 * deviceId before emitting downstream.
 */
package app.connect

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import receiver.DeviceInfo2

class RecentListFlow(
    private val source: Flow<List<DeviceInfo2>>,
) : Flow<List<DeviceInfo2>> {
    override suspend fun collect(collector: FlowCollector<List<DeviceInfo2>>) {
        source.collect(RecentListMapper(collector, this))
    }
}
