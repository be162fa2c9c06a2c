/*
 * Supplies the AppLogger instance on demand by resolving it from the Koin container reached
 * through the stored ComponentCallbacks.
 */
package app.searchreceiver

import android.content.ComponentCallbacks
import app.prefs.AppLogger
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class SharedPreferenceProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> AppLogger {

    override fun invoke(): AppLogger {
        // Each call resolves again, with the construction-time qualifier and parameters, null
        // included.
        return callbacks.getKoin().get<AppLogger>(qualifier, parameters)
    }
}
