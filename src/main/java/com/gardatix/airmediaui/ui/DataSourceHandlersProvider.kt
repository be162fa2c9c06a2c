/*
 * Resolves DataSourceHandlers from Koin through the given component on each invoke, passing the
 * optional qualifier and parameters. Whether the same instance comes back depends on how Koin
 * defines it.
 */
package com.gardatix.airmediaui.ui

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import app.sender.events.DataSourceHandlers

class DataSourceHandlersProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : (() -> DataSourceHandlers) {

    override fun invoke(): DataSourceHandlers {
        return callbacks.getKoin().get<DataSourceHandlers>(qualifier, parameters)
    }
}
