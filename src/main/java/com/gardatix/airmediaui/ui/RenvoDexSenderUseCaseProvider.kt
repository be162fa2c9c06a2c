/*
 * Resolves a RenvoDexSenderUseCase from Koin through the given component each time it is invoked,
 * with the optional qualifier and parameters. Whether repeated calls share one instance depends on
 * its Koin definition.
 */
package com.gardatix.airmediaui.ui

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import app.display.RenvoDexSenderUseCase

class RenvoDexSenderUseCaseProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : (() -> RenvoDexSenderUseCase) {

    override fun invoke(): RenvoDexSenderUseCase {
        return callbacks.getKoin().get<RenvoDexSenderUseCase>(qualifier, parameters)
    }
}
