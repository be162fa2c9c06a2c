/*
 * Runs submitted tasks one at a time on a pooled ExecutorService. Each task is wrapped so that
 * when it ends, even by throwing, the next queued task is handed to the pool. The queue and the
 * active task are guarded by the instance lock. execute only starts the chain when nothing is
 * active.
 */
package com.gardatix.renvodex.utilities.schedulers

import com.gardatix.renvodex.utilities.Common
import java.io.Closeable
import java.util.LinkedList
import java.util.Queue
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.RejectedExecutionException

/**
 * A wrapper class to ensure serial execution.
 */
class SerialExecutor(private val pool: ExecutorService) : Executor, Closeable {

    private val tasks: Queue<Runnable> = LinkedList<Runnable>()

    private var active: Runnable? = null

    init {
        Common.Logging.d(TAG, "$MODULE.init")
    }

    /**
     * Pops the next task from the queue to execute.
     */
    @Synchronized
    private fun scheduleNext() {
        active = tasks.poll()
        active?.let {
            try {
                pool.execute(it)
            } catch (ignore: RejectedExecutionException) { }
        }
    }

    /**
     * Shutdown the pool of threads.
     */
    override fun close() {
        Common.Logging.d(TAG, "$MODULE.close")
        pool.shutdown()
    }

    /**
     * Executes the [r], reschedules task when executed.
     */
    @Synchronized
    override fun execute(r: Runnable) {
        // After close, new tasks are dropped silently rather than queued.
        if (pool.isShutdown) {
            return
        }
        tasks.offer(object : Runnable {
            override fun run() {
                try {
                    r.run()
                } finally {
                    scheduleNext()
                }
            }
        })
        // A non-null active means a wrapped task is waiting in the pool or running, and its
        // finally block will pull the next one.
        if (active == null) {
            scheduleNext()
        }
    }

    companion object {
        private const val MODULE = "executor.serial"
        private const val TAG = MODULE
    }
}
