/*
 * Helpers for creating a thread with optional settings, and for filling a ThreadLocal lazily.
 */
package app.concurrent

fun newThread(
    start: Boolean = true,
    isDaemon: Boolean = false,
    contextClassLoader: ClassLoader? = null,
    name: String? = null,
    priority: Int = -1,
    block: () -> Unit
): Thread {
    val thread = object : Thread() {
        override fun run() {
            block()
        }
    }
    if (isDaemon)
        thread.isDaemon = true
    // Only positive values are applied, so the default -1 keeps the priority inherited from the
    // creating thread.
    if (priority > 0)
        thread.priority = priority
    if (name != null)
        thread.name = name
    if (contextClassLoader != null)
        thread.contextClassLoader = contextClassLoader
    if (start)
        thread.start()
    return thread
}


/**
 * A stored null counts as absent, so default runs again on every call until a non-null value is
 * set.
 */
@Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
inline fun <T> ThreadLocal<T>.getOrPut(default: () -> T): T = get() ?: default().also { set(it) }
