/*
 * Resolves PresentingViewModel through Koin's getViewModel, using the fragment as
 * ViewModelStoreOwner. Repeated calls during the fragment's lifetime therefore get the instance
 * already held in its store.
 */
package renvodex.presenting

import androidx.fragment.app.Fragment
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class PresentingViewModelLazy(
    val viewModelStoreOwner: Fragment,
    val qualifier: Qualifier?,
    val parameters: ParametersDefinition?
) : () -> PresentingViewModel {

    override fun invoke(): PresentingViewModel {
        return viewModelStoreOwner.getViewModel(qualifier, parameters = parameters)
    }
}
