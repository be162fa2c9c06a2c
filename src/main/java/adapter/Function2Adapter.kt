package adapter

import functions.Function2
import callbacks.Invoke2

/**
 * Adapts a [Function2] to the [Invoke2] interface.
 */
class Function2Adapter(@JvmField val function: Function2<Any, Any, Any>) : Invoke2 {
    override operator fun invoke(first: Any, second: Any): Any = function.invoke(first, second)
}
