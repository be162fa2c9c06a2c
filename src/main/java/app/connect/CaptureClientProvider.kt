/*
 * Supplies a ConnectionState as a zero-argument function, so a caller can hold the lookup and
 * defer resolution until it first invokes it. Nothing is cached here, and each call repeats the
 * lookup.
 */
package app.connect

import android.content.ComponentCallbacks
import connection.ConnectionState
import kotlin.jvm.internal.Lambda
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

// Resolves a ConnectionState from the root scope of the container behind the callbacks.
class CaptureClientProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : Lambda<ConnectionState>(0), () -> ConnectionState {
    override operator fun invoke(): ConnectionState {
        val scope = callbacks.getKoin()
        val clazz = ConnectionState::class.java
        // The Java class is converted back to a KClass because Koin's get takes a KClass.
        return scope.get(clazz.kotlin, qualifier, parameters)
    }
}
