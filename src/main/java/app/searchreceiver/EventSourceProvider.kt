/*
 * Supplies DataSourceHandlers on demand: each invoke asks the Koin container reached through the
 * stored ComponentCallbacks for it.
 */
package app.searchreceiver

import android.content.ComponentCallbacks
import app.sender.events.DataSourceHandlers
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class EventSourceProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> DataSourceHandlers {

    override fun invoke(): DataSourceHandlers {
        // The qualifier and parameters given at construction pass through unchanged, null
        // included.
        return callbacks.getKoin().get<DataSourceHandlers>(qualifier, parameters)
    }
}
