/*
 * Creates an AboutViewModel, passing the RenvoDexSenderUseCase resolved from the given Koin scope
 * as its only, positional constructor argument.
 */
package di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.display.RenvoDexSenderUseCase
import ui.about.AboutViewModel

object ViewModelDefinitionO : Function2<Scope, ParametersHolder, AboutViewModel> {
    override fun invoke(scope: Scope, params: ParametersHolder): AboutViewModel {
        return AboutViewModel(scope.get<RenvoDexSenderUseCase>(RenvoDexSenderUseCase::class, null, null))
    }
}
