/*
 * Supplies the DataSourceHandlers as a zero-argument function, letting a caller keep the lookup
 * and resolve it only when invoked. No result is kept, so every invoke performs a fresh container
 * lookup.
 */
package app.connect

import android.content.ComponentCallbacks
import app.sender.events.DataSourceHandlers
import kotlin.jvm.internal.Lambda
import org.koin.android.ext.android.getKoin
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

// Resolves the DataSourceHandlers from the root scope of the container behind the callbacks.
class PreferencesProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : Lambda<DataSourceHandlers>(0), () -> DataSourceHandlers {
    override operator fun invoke(): DataSourceHandlers {
        val scope = callbacks.getKoin()
        val clazz = DataSourceHandlers::class.java
        // Koin's get takes a KClass, hence the conversion from the Java class; qualifier and
        // parameters pass through unchanged.
        return scope.get(clazz.kotlin, qualifier, parameters)
    }
}
