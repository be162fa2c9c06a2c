package viewmodel

import android.os.Bundle
import androidx.lifecycle.ViewModelStore
import androidx.savedstate.SavedStateRegistryOwner
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import kotlin.reflect.KClass

class ViewModelParams<T : Any>(
    /**
     * viewmodel class type
     */
    val clazz: KClass<T>,
    /**
     * qualifier of viewmodel
     */
    val qualifier: Qualifier? = null,
    /**
     * function to give params for viewmodel instantiation
     */
    val parameters: (() -> ParametersHolder)? = null,
    /**
     * optional Bundle for the viewmodel
     */
    val bundle: Bundle? = null,
    /**
     * Specific ViewModelStore - owner of ViewModel
     */
    val viewModelStore: ViewModelStore,
    /**
     * optional SavedStateRegistryOwner
     */
    val stateRegistryOwner: SavedStateRegistryOwner? = null,
)
