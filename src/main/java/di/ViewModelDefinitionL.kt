/*
 * Creates a MirrorViewModel from the CanvasUseCase and RenvoDexSenderUseCase resolved from the
 * Koin scope, the same pair and order ViewModelDefinitionC gives SessionViewModel.
 */
package di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.display.RenvoDexSenderUseCase
import app.connect.MirrorViewModel
import app.canvas.session.CanvasUseCase

object ViewModelDefinitionL : Function2<Scope, ParametersHolder, MirrorViewModel> {
    override fun invoke(scope: Scope, params: ParametersHolder): MirrorViewModel {
        // Koin throws on either missing binding before MirrorViewModel is constructed.
        return MirrorViewModel(
            canvasUseCase = scope.get<CanvasUseCase>(CanvasUseCase::class, null, null),
            renvoDexSenderUseCase = scope.get<RenvoDexSenderUseCase>(RenvoDexSenderUseCase::class, null, null)
        )
    }
}
