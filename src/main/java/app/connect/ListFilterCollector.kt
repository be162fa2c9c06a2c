/*
 * Forwards each device list downstream, replacing it with an empty list whenever the source
 * fragment's wifiEnabled flag is false.
 */
package app.connect

import receiver.DeviceInfo2
import kotlinx.coroutines.flow.FlowCollector

class ListFilterCollector(
    private val downstream: FlowCollector<List<DeviceInfo2>>,
    private val source: ListFlowCollector
) : FlowCollector<List<DeviceInfo2>> {

    override suspend fun emit(value: List<DeviceInfo2>) {
        // Discovered devices are hidden while Wi-Fi is disconnected
        val list = if (!source.fragment.wifiEnabled.get()) emptyList() else value
        // The flag is checked on every emission rather than cached.
        downstream.emit(list)
    }
}
