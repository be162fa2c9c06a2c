package di

import settings.SettingsViewModel

object SingleDefinitionP : Function2<df.a_2, af.a_2, SettingsViewModel> {
    override fun invoke(scope: df.a_2, params: af.a_2): SettingsViewModel {
        return SettingsViewModel()
    }
}
