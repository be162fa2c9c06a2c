package di

import app.connection.ConnectionRepository
import options.RadioOptionsViewModel

object ViewModelDefinitionF : Function2<df.a_2, af.a_2, RadioOptionsViewModel> {
    override fun invoke(scope: df.a_2, params: af.a_2): RadioOptionsViewModel {
        return RadioOptionsViewModel(
            connectionRepository = scope.y<ConnectionRepository>(ConnectionRepository::class, null, null)
        )
    }
}
