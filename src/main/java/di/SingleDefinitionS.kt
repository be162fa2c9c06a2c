/*
 * Builds a new WebPageViewModel per invoke; the constructor takes no arguments, so the scope is
 * not consulted.
 */
package di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import webpage.WebPageViewModel

object SingleDefinitionS : Function2<Scope, ParametersHolder, WebPageViewModel> {
    override fun invoke(scope: Scope, params: ParametersHolder): WebPageViewModel {
        return WebPageViewModel()
    }
}
