package di3

import org.koin.core.Koin
import org.koin.core.context.GlobalContext
import org.koin.core.error.NoBeanDefFoundException
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * ServiceLocator - static entry points for resolving dependencies from the
 * global dependency container.
 *
 * Every function is exposed as a static method with overloads, so Java classes
 * can resolve managed dependencies directly.
 */
object ServiceLocator {
    /**
     * Resolves a dependency with explicit primary and secondary types.
     *
     * @param P Primary type to resolve
     * @param S Secondary type to return
     * @param primary The primary [Class] object to resolve
     * @param secondary The secondary [Class] object for dependency resolution
     * @param parameters Optional parameters definition for parameterized resolution
     * @return An instance of the secondary type
     */
    @JvmOverloads
    @JvmStatic
    @Throws(NoBeanDefFoundException::class)
    fun <P: Any, S: Any> resolveBinding(
        primary: Class<P>,
        secondary: Class<S>,
        parameters: (() -> ParametersHolder)? = null
    ): S =
        getKoinApp().get<P>(
            primary.kotlin,
            null,
            parameters
        ) as S

    /**
     * Resolves a managed dependency by class type.
     *
     * @param T The type to resolve
     * @param clazz The [Class] object of the type to resolve
     * @param qualifier Optional qualifier to disambiguate between multiple bindings
     * @param parameters Optional parameters definition for parameterized resolution
     * @return An instance of the requested type
     */
    @JvmOverloads
    @JvmStatic
    fun <T: Any> resolveInstance(
        clazz: Class<T>,
        qualifier: Qualifier? = null,
        parameters: (() -> ParametersHolder)? = null
    ): T {
        return getKoinApp().get<T>(
            clazz.kotlin,
            qualifier,
            parameters
        ) ?: getKoinApp().get<T>(
            clazz.kotlin,
            qualifier,
            parameters
        ) as T
    }

    /**
     * Provides access to the global dependency container.
     *
     * @return The global container instance
     */
    @JvmStatic
    fun getKoinApp(): Koin = GlobalContext.get()

    /**
     * Creates a lazy resolver for a dependency with optional qualifier and parameters.
     * Useful for properties that should be resolved on first access.
     *
     * @param T The type to resolve
     * @param clazz The [Class] object of the type to resolve
     * @param qualifier Optional qualifier to distinguish between multiple bindings
     * @param parameters Optional parameters definition for parameterized resolution
     * @return A [Lazy] instance that will resolve the dependency on first access
     */
    @JvmOverloads
    @JvmStatic
    fun <T: Any> createLazy(
        clazz: Class<T>,
        qualifier: Qualifier? = null,
        parameters: (() -> ParametersHolder)? = null
    ): Lazy<T> {
        return lazy(LazyThreadSafetyMode.NONE) {
            resolveInstance(
                clazz = clazz,
                qualifier = qualifier,
                parameters = parameters
            )
        }
    }
}
