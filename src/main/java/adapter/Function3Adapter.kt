package adapter

import functions.Function3
import callbacks.Invoke3

/**
 * Adapts a [Function3] to the [Invoke3] interface.
 */
class Function3Adapter(@JvmField val function: Function3<Any, Any, Any, Any>) : Invoke3 {
    override operator fun invoke(first: Any, second: Any, third: Any): Any =
        function.invoke(first, second, third)
}
