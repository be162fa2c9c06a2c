package com.gardatix.renvodex.utilities.extensions

import kotlin.coroutines.Continuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

/**
 * Utility to easily retrieve data from a callback as a coroutine with a timeout.
 */
suspend inline fun <T> suspendCoroutineWithTimeout(timeoutMilliseconds: Long, crossinline block: (Continuation<T>) -> Unit): T {
    return withTimeout(timeoutMilliseconds) {
        suspendCancellableCoroutine(block)
    }
}
