/*
 * Resolves a GardatixProgressHUD from Koin through the given component each time it is invoked,
 * using the optional qualifier and parameters. Whether repeated calls share one instance depends
 * on its Koin definition.
 */
package com.gardatix.airmediaui.ui

import android.content.ComponentCallbacks
import com.gardatix.airmediaui.utils.GardatixProgressHUD
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class GardatixProgressHudProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : (() -> GardatixProgressHUD) {

    override fun invoke(): GardatixProgressHUD {
        return callbacks.getKoin().get<GardatixProgressHUD>(qualifier, parameters)
    }
}
