/*
 * Flow that collects upstream through NetworkConnectivityCollector, so downstream collectors
 * receive only false values.
 */
package renvodex.presenting

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class NetworkConnectivityFilter(val upstream: Flow<Boolean>) : Flow<Boolean> {

    override suspend fun collect(collector: FlowCollector<Boolean>) {
        val flow = upstream
        flow.collect(NetworkConnectivityCollector(collector, this))
    }
}
