/*
 * Function object that fetches DeviceStateMachine from Koin through the given ComponentCallbacks.
 * It forwards the optional qualifier and parameters, and each invoke asks Koin again.
 */
package renvodex.presenting

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import app.device.DeviceStateMachine

// Resolves the DeviceStateMachine from Koin's root scope.
class DeviceStateMachineLazy(
    val componentCallbacks: ComponentCallbacks,
    val qualifier: Qualifier?,
    val parameters: ParametersDefinition?
) : () -> DeviceStateMachine {

    override fun invoke(): DeviceStateMachine {
        // Koin's get throws if no definition matches the type and qualifier.
        return componentCallbacks.getKoin().get<DeviceStateMachine>(qualifier, parameters)
    }
}
