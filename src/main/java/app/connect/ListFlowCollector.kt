package app.connect

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import receiver.DeviceInfo2

/**
 * Flow of device lists that forwards the upstream emissions through a [ListFilterCollector].
 */
class ListFlowCollector(
    val upstream: Flow<List<DeviceInfo2>>,
    val fragment: DeviceFragment
) : Flow<List<DeviceInfo2>> {

    override suspend fun collect(collector: FlowCollector<List<DeviceInfo2>>) {
        upstream.collect(ListFilterCollector(collector, this))
    }
}
