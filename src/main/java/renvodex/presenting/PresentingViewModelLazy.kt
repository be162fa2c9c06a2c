package renvodex.presenting

import androidx.lifecycle.ViewModelStoreOwner
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import qe.c_2

class PresentingViewModelLazy(
    val viewModelStoreOwner: ViewModelStoreOwner,
    val qualifier: Qualifier?,
    val parameters: ParametersDefinition?
) : () -> PresentingViewModel {

    override fun invoke(): PresentingViewModel {
        return c_2.c(viewModelStoreOwner, PresentingViewModel::class, qualifier, parameters)
    }
}
