/*
 * Resolves a CanvasUseCase from Koin through the given component on each invoke, using the
 * optional qualifier and parameters. Whether the same instance returns depends on its Koin
 * definition.
 */
package com.gardatix.airmediaui.ui

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import app.canvas.session.CanvasUseCase

class CanvasUseCaseProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : (() -> CanvasUseCase) {

    override fun invoke(): CanvasUseCase {
        return callbacks.getKoin().get<CanvasUseCase>(qualifier, parameters)
    }
}
