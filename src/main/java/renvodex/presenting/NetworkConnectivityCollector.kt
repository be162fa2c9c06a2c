package renvodex.presenting

import kotlinx.coroutines.flow.FlowCollector

// Forwards only the values that are false to the downstream collector.
class NetworkConnectivityCollector(
    val collector: FlowCollector<Boolean>,
    val filter: NetworkConnectivityFilter
) : FlowCollector<Boolean> {

    override suspend fun emit(bool: Boolean) {
        if (bool) {
            return
        }
        collector.emit(bool)
    }
}
