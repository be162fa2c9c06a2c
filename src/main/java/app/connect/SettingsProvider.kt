/*
 * Supplies an ErrorCodeHelper as a zero-argument function, so resolution waits until a caller
 * invokes it. Nothing is remembered between calls, and each invoke goes back to the container.
 */
package app.connect

import android.content.ComponentCallbacks
import app.mapper.ErrorCodeHelper
import kotlin.jvm.internal.Lambda
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

// Resolves an ErrorCodeHelper from the root scope of the container behind the callbacks.
class SettingsProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : Lambda<ErrorCodeHelper>(0), () -> ErrorCodeHelper {
    override operator fun invoke(): ErrorCodeHelper {
        val scope = callbacks.getKoin()
        val clazz = ErrorCodeHelper::class.java
        // The Java class becomes a KClass for Koin's get; qualifier and parameters are forwarded
        // as given.
        return scope.get(clazz.kotlin, qualifier, parameters)
    }
}
