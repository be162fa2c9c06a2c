package app.connect

import kotlinx.coroutines.flow.FlowCollector
import receiver.DeviceInfo2

class RecentListMapper(
    private val collector: FlowCollector<List<DeviceInfo2>>,
    private val source: RecentListFlow

) : FlowCollector<List<DeviceInfo2>> {
    override suspend fun emit(value: List<DeviceInfo2>) {
        // Keeps the first entry for each device id, in original order
        val filteredList = value.groupBy { it.deviceId }
            .map { entry ->
                entry.value.first()
            }
        collector.emit(filteredList)

    }
}
