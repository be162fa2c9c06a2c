/*
 * Creates a SessionViewModel from a CanvasUseCase and a RenvoDexSenderUseCase, both resolved from
 * the given Koin scope.
 */
package di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.display.RenvoDexSenderUseCase
import app.session.ui.SessionViewModel
import app.canvas.session.CanvasUseCase

object ViewModelDefinitionC : Function2<Scope, ParametersHolder, SessionViewModel> {
    override fun invoke(scope: Scope, params: ParametersHolder): SessionViewModel {
        // The canvas use case is resolved before the sender use case; if either type is unbound,
        // Koin throws and no SessionViewModel is made.
        return SessionViewModel(
            canvasUseCase = scope.get<CanvasUseCase>(CanvasUseCase::class, null, null),
            renvoDexSenderUseCase = scope.get<RenvoDexSenderUseCase>(RenvoDexSenderUseCase::class, null, null)
        )
    }
}
