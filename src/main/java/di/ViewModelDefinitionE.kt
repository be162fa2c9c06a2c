/*
 * Builds a new EditFieldViewModel on each invoke; it takes no constructor arguments, so nothing is
 * resolved.
 */
package di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import app.ui.username.EditFieldViewModel

object ViewModelDefinitionE : Function2<Scope, ParametersHolder, EditFieldViewModel> {
    override fun invoke(scope: Scope, params: ParametersHolder): EditFieldViewModel {
        return EditFieldViewModel()
    }
}
