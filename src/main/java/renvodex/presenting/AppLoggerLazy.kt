/*
 * Function object that fetches AppLogger from the Koin container reached through the given
 * ComponentCallbacks. It passes the optional qualifier and parameters, and each invoke calls Koin
 * again.
 */
package renvodex.presenting

import android.content.ComponentCallbacks
import app.prefs.AppLogger
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

// Resolves the AppLogger from Koin's root scope.
class AppLoggerLazy(
    val componentCallbacks: ComponentCallbacks,
    val qualifier: Qualifier?,
    val parameters: ParametersDefinition?
) : () -> AppLogger {

    override fun invoke(): AppLogger {
        return componentCallbacks.getKoin().get<AppLogger>(qualifier, parameters)
    }
}
