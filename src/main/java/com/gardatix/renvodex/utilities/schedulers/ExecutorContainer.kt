/*
 * Bundles one executor exposed three ways: a coroutine dispatcher, an RxJava scheduler and a
 * coroutine scope.
 */
package com.gardatix.renvodex.utilities.schedulers

import io.reactivex.Scheduler
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope

interface ExecutorContainer {
    val dispatcher: CoroutineDispatcher
    val scheduler: Scheduler
    val scope: CoroutineScope
}
