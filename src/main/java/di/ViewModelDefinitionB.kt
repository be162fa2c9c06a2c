/*
 * Builds a new TermsViewModel per invoke; nothing is resolved, since the constructor takes no
 * arguments.
 */
package di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import terms.TermsViewModel

object ViewModelDefinitionB : Function2<Scope, ParametersHolder, TermsViewModel> {
    override fun invoke(scope: Scope, params: ParametersHolder): TermsViewModel {
        return TermsViewModel()
    }
}
