package app.connect

import android.content.ComponentCallbacks
import app.mapper.ErrorCodeHelper
import kotlin.jvm.internal.Lambda

// Resolves an ErrorCodeHelper from the root scope of the container behind the callbacks.
class SettingsProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: bf.a_2?,
    private val parameters: (() -> Any)?,
) : Lambda<Any>(0), () -> Any {
    override operator fun invoke(): Any {
        val scope = fe.a_2.e(callbacks).N().n()
        val clazz = ErrorCodeHelper::class.java
        return scope.y(clazz.kotlin, qualifier, parameters)
    }
}
