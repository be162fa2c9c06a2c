/*
 * Shows the network alert through deviceShare, then passes a network-unreachable message to
 * Logger2.e.
 */
package app.connect

import kotlinx.coroutines.CoroutineScope
import logging.Logger2

class NetworkUnreachableLogger(private val deviceShare: DeviceShare) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        deviceShare.showNetworkAlert()
        Logger2.e(CoroutineScope::class.java.simpleName, "Network Unreachable ->")

    }
}
