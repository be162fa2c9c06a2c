/*
 * Creates a new SettingsViewModel on every invoke; its constructor takes no arguments, so no scope
 * lookups occur.
 */
package di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import ui.fragment.SettingsViewModel

object SingleDefinitionP : Function2<Scope, ParametersHolder, SettingsViewModel> {
    override fun invoke(scope: Scope, params: ParametersHolder): SettingsViewModel {
        return SettingsViewModel()
    }
}
