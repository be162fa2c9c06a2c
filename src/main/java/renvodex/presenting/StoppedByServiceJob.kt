/*
 * Suspend block that does nothing when stopped is true. When stopped is false, it logs the
 * connection-lost text and shows an error dialog titled with the stop-presentation string.
 */
package renvodex.presenting

import com.gardatix.airmediaui.R
import kotlinx.coroutines.CoroutineScope
import logging.Logger2

class StoppedByServiceJob(
    val stopped: Boolean,
    val fragment: PresentingFragment
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(coroutineScope: CoroutineScope) {
        if (!stopped) {
            // The tag is the simple name of the CoroutineScope interface, not the fragment's
            // class.
            val tag = CoroutineScope::class.java.simpleName
            // Fragment.getString needs an attached context and throws if the fragment has been
            // detached.
            Logger2.log(tag, fragment.getString(R.string.CONNECTION_LOST_RECEIVER))
            fragment.showErrorDialog(
                fragment.getString(R.string.STOP_PRESENTATION),
                fragment.getString(R.string.CONNECTION_LOST_RECEIVER)
            )
        }
    }
}
