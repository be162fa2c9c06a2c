/*
 * Creates a new OptionsViewModel on every invoke, passing it the ConnectionRepository resolved
 * from the given Koin scope without a qualifier or parameters.
 */
package di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.connection.ConnectionRepository
import app.approval.OptionsViewModel

object SingleDefinitionG : Function2<Scope, ParametersHolder, OptionsViewModel> {
    override fun invoke(scope: Scope, params: ParametersHolder): OptionsViewModel {
        return OptionsViewModel(
            configurationUseCase = scope.get<ConnectionRepository>(ConnectionRepository::class, null, null)
        )
    }
}
