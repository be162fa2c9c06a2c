/*
 * Creates a RadioOptionsViewModel, passing the ConnectionRepository resolved from the Koin scope
 * as configurationUseCase, the same wiring SingleDefinitionG uses for OptionsViewModel.
 */
package di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.connection.ConnectionRepository
import app.approval.RadioOptionsViewModel

object ViewModelDefinitionF : Function2<Scope, ParametersHolder, RadioOptionsViewModel> {
    override fun invoke(scope: Scope, params: ParametersHolder): RadioOptionsViewModel {
        return RadioOptionsViewModel(
            configurationUseCase = scope.get<ConnectionRepository>(ConnectionRepository::class, null, null)
        )
    }
}
