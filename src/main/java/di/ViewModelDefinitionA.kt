/*
 * Builds a new StartupViewModel per invoke, with no constructor arguments and no scope lookups.
 */
package di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import startup.StartupViewModel

object ViewModelDefinitionA : Function2<Scope, ParametersHolder, StartupViewModel> {
    override fun invoke(scope: Scope, params: ParametersHolder): StartupViewModel {
        return StartupViewModel()
    }
}
