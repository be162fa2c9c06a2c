/*
 * Wraps a Koin view model lookup in a zero-argument function, so the screen can obtain
 * MirrorViewModel lazily.
 */
package app.connect

import androidx.fragment.app.Fragment
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import kotlin.jvm.internal.Lambda

class MirrorViewModelFactory(
    private val viewModelStoreOwner: Fragment,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : Lambda<MirrorViewModel>(0), () -> MirrorViewModel {
    /**
     * The fragment acts as the ViewModelStoreOwner, so the view model lives in that fragment's
     * store.
     */
    override operator fun invoke(): MirrorViewModel {
        return viewModelStoreOwner.getViewModel(qualifier, parameters = parameters)
    }
}
