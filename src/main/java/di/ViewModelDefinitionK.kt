/*
 * Builds a new TitleViewModel per invoke; the constructor takes no arguments and no scope lookups
 * happen.
 */
package di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.ui.container.TitleViewModel

object ViewModelDefinitionK : Function2<Scope, ParametersHolder, TitleViewModel> {
    override fun invoke(scope: Scope, params: ParametersHolder): TitleViewModel {
        return TitleViewModel()
    }
}
