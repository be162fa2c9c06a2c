/*
 * Supplies a ConnectionState on demand: invoke asks the Koin container reachable from the given
 * ComponentCallbacks for that type, passing the optional qualifier and parameter factory, so a
 * lazy delegate resolves it on first read.
 */
package app.connect

import android.content.ComponentCallbacks
import connection.ConnectionState
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import kotlin.jvm.internal.Lambda

/**
 * Resolves the [ConnectionState] instance from the root Koin scope.
 */
class ClientProvider(
    val callbacks: ComponentCallbacks,
    val qualifier: Qualifier?,
    val parameters: (() -> ParametersHolder)?
) : Lambda<ConnectionState>(0), () -> ConnectionState {

    override fun invoke(): ConnectionState {
        return callbacks.getKoin().get(ConnectionState::class, qualifier, parameters)
    }
}
