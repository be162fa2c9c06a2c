package app.searchreceiver

import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.atomic.AtomicReference

/**
 * Resolves the fragment's host name to an IP address and stores it in [result].
 */
internal class InitViewFetchCoroutine(
    private val result: AtomicReference<String?>,
    private val fragment: SearchReceiverFragment
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        result.set(fragment.viewModel.getIPAddressByHostname(fragment.hostName))
    }
}
