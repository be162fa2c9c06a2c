/*
 * Supplies SearchReceiverViewModel on demand through Koin's getViewModel, so the model is scoped
 * to the owner fragment's ViewModel store.
 */
package app.searchreceiver

import androidx.fragment.app.Fragment
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class SearchReceiverViewModelProvider(
    private val owner: Fragment,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> SearchReceiverViewModel {

    override fun invoke(): SearchReceiverViewModel {
        // The qualifier and parameters are passed by name and forwarded unchanged.
        return owner.getViewModel<SearchReceiverViewModel>(qualifier = qualifier, parameters = parameters)
    }
}
