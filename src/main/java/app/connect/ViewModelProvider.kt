/*
 * Supplies a DeviceShareViewModel on demand: invoke asks Koin for a view model held by the owner
 * fragment, passing the optional qualifier and parameter factory, so a lazy delegate obtains it on
 * first read.
 */
package app.connect

import androidx.fragment.app.Fragment
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import kotlin.jvm.internal.Lambda

/**
 * Obtains the [DeviceShareViewModel] for the given owner through Koin.
 */
class ViewModelProvider(
    val owner: Fragment,
    val qualifier: Qualifier?,
    val parameters: (() -> ParametersHolder)?
) : Lambda<DeviceShareViewModel>(0), () -> DeviceShareViewModel {

    override fun invoke(): DeviceShareViewModel {
        return owner.getViewModel(
            qualifier = qualifier,
            parameters = parameters
        )
    }
}
