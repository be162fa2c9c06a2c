package di

import startup.StartupViewModel

object ViewModelDefinitionA : Function2<df.a_2, af.a_2, StartupViewModel> {
    override fun invoke(scope: df.a_2, params: af.a_2): StartupViewModel {
        return StartupViewModel()
    }
}
