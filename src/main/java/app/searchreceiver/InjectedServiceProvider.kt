/*
 * Supplies ConnectionState on demand by resolving it from the Koin container reached through the
 * stored ComponentCallbacks.
 */
package app.searchreceiver

import android.content.ComponentCallbacks
import connection.ConnectionState
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class InjectedServiceProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> ConnectionState {

    override fun invoke(): ConnectionState {
        // Each call resolves again, with the construction-time qualifier and parameters, null
        // included.
        return callbacks.getKoin().get<ConnectionState>(qualifier, parameters)
    }
}
