/*
 * Builds an ExecutorContainer on the Android main thread: the context's main executor is fetched
 * once, at construction, and the dispatcher, scheduler and scope all post their work to it.
 */
package com.gardatix.renvodex.utilities.schedulers

import android.content.Context
import androidx.core.content.ContextCompat
import com.gardatix.renvodex.utilities.Common
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher

class MainExecutorContainer(context: Context) : ExecutorContainer {

    override val dispatcher: CoroutineDispatcher
    override val scheduler: Scheduler
    override val scope: CoroutineScope

    init {
        Common.Logging.i(TAG, "$MODULE.init")
        val executor = ContextCompat.getMainExecutor(context)
        dispatcher = executor.asCoroutineDispatcher()
        scheduler = Schedulers.from(executor)
        // CoroutineScope adds a fresh Job because the dispatcher carries none, but nothing in this
        // class ever cancels that Job.
        scope = CoroutineScope(dispatcher)
    }

    companion object {
        private const val MODULE = "main.executor"
        private const val TAG = MODULE
    }
}
