/*
 * Returns a fresh HelpViewModel on each invoke without resolving anything from the scope.
 */
package di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import help.HelpViewModel

object SingleDefinitionQ : Function2<Scope, ParametersHolder, HelpViewModel> {
    override fun invoke(scope: Scope, params: ParametersHolder): HelpViewModel {
        return HelpViewModel()
    }
}
