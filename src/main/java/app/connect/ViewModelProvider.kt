package app.connect

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import kotlin.jvm.internal.Lambda

/**
 * Obtains the [DeviceShareViewModel] for the given owner through Koin.
 */
class ViewModelProvider(
    val owner: ViewModelStoreOwner,
    val qualifier: Qualifier?,
    val parameters: (() -> ParametersHolder)?
) : Lambda<ViewModel>(0), () -> ViewModel {

    override fun invoke(): ViewModel {
        return owner.getViewModel(
            clazz = DeviceShareViewModel::class,
            qualifier = qualifier,
            parameters = parameters
        )
    }
}
