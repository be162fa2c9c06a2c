package di

import app.connection.ConnectionRepository
import options.OptionsViewModel

object SingleDefinitionG : Function2<df.a_2, af.a_2, OptionsViewModel> {
    override fun invoke(scope: df.a_2, params: af.a_2): OptionsViewModel {
        return OptionsViewModel(
            connectionRepository = scope.y<ConnectionRepository>(ConnectionRepository::class, null, null)
        )
    }
}
