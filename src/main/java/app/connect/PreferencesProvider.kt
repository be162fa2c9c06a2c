package app.connect

import android.content.ComponentCallbacks
import app.sender.events.DataSourceHandlers
import kotlin.jvm.internal.Lambda

// Resolves the DataSourceHandlers from the root scope of the container behind the callbacks.
class PreferencesProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: bf.a_2?,
    private val parameters: (() -> Any)?,
) : Lambda<Any>(0), () -> Any {
    override operator fun invoke(): Any {
        val scope = fe.a_2.e(callbacks).N().n()
        val clazz = DataSourceHandlers::class.java
        return scope.y(clazz.kotlin, qualifier, parameters)
    }
}
