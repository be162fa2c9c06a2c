/*
 * Wraps any Executor as an ExecutorContainer, creating the dispatcher, scheduler and scope lazily
 * on first access. The companion offers factories for an unbounded cached pool or a serialized one
 * built on SerialExecutor. close logs, then closes the executor if it is Closeable and shuts it
 * down if it is an ExecutorService. A SerialExecutor takes the first path and shuts down its own
 * pool.
 */
package com.gardatix.renvodex.utilities.schedulers

import com.gardatix.renvodex.utilities.Common
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import java.io.Closeable
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher

class UtilExecutorContainer(
        private val executor: Executor,
        name: String
) : ExecutorContainer, Closeable {

    private val MODULE = "$TAG[$name]"

    override val dispatcher: CoroutineDispatcher by lazy {
        executor.asCoroutineDispatcher()
    }

    override val scheduler: Scheduler by lazy {
        Schedulers.from(executor)
    }

    /**
     * Reading the scope first also forces the lazy dispatcher, so both share one dispatcher
     * instance.
     */
    override val scope: CoroutineScope by lazy {
        CoroutineScope(dispatcher)
    }

    init {
        Common.Logging.i(TAG, "$MODULE.init")
    }

    override fun close() {
        Common.Logging.i(TAG, "$MODULE.close")
        (executor as? Closeable)?.close()
        (executor as? ExecutorService)?.shutdown()
    }

    companion object {
        private const val TAG = "util.executor"

        fun createScalable(name: String): UtilExecutorContainer {
            val executor = Executors.newCachedThreadPool()
            return UtilExecutorContainer(executor, name)
        }

        fun createSerialized(name: String): UtilExecutorContainer {
            val pool = Executors.newCachedThreadPool()
            val executor = SerialExecutor(pool)
            return UtilExecutorContainer(executor, name)
        }
    }
}
