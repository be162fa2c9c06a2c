/*
 * Suspend block that asks the fragment's presenter to disconnect. It passes whether the current
 * session is active, the source user session id and the sessionId captured at construction.
 */
package renvodex.presenting

import kotlinx.coroutines.CoroutineScope

class NetworkConnectivityDisconnect(
    val fragment: PresentingFragment,
    val sessionId: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(coroutineScope: CoroutineScope) {
        val presentingViewModel = fragment.presenter
        presentingViewModel.disconnect(
            PresentingFragment.getSessionState(fragment).isSessionActive(),
            PresentingFragment.getSourceUserSessionId(fragment),
            sessionId
        )
    }
}
