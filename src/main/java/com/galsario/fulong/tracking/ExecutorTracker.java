/*
 * Runs HTTP requests on an injected ExecutorService when one is set, falling back to the
 * superclass behaviour when it is null. Each request becomes a RequestTask submitted to the pool,
 * and only the future of the latest submission is kept, so cancel reaches just that one.
 */
package com.galsario.fulong.tracking;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.galsario.fulong.executor.HttpExecutor;
import com.galsario.fulong.executor.HttpExecutor2;
import com.galsario.fulong.executor.HttpRequest;

public class ExecutorTracker extends HttpExecutor {
    private static final Logger logger = LoggerFactory.getLogger("ST-Fulong");
    private ExecutorService executorService;
    /**
     * Overwritten on each submit; an earlier task still queued or running cannot be cancelled
     * through it.
     */
    private Future<?> pendingTask2;

    public ExecutorTracker(ExecutorService executorService) {
        this.executorService = executorService;
    }

    @Override
    public void executeRequest(int sequence, final HttpRequest request, HttpExecutor2.ResultCallback callback) {
        if (executorService == null) {
            super.executeRequest(sequence, request, callback);
        } else {
            final Runnable task = new RequestTask(sequence, request, callback);
            pendingTask2 = executorService.submit(new Runnable() {
                @Override
                public void run() {
                    // Exceptions thrown inside a submitted Runnable are otherwise kept in its
                    // Future and never seen; catching here logs them.
                    try {
                        task.run();
                    } catch (Exception e) {
                        logger.error("Exception\n", e);
                    }
                }
            });
        }
    }

    public void setExecutorService(ExecutorService executorService) {
        this.executorService = executorService;
    }

    @Override
    public void cancel() {
        // The null check mirrors executeRequest: without an executor the superclass owns the
        // request, so it also owns cancellation.
        if (executorService == null) {
            super.cancel();
        } else {
            if (pendingTask2 != null) {
                // cancel(true) may interrupt a running task; clearing the field makes a second
                // cancel a no-op.
                pendingTask2.cancel(true);
                pendingTask2 = null;
            }
        }
    }
}
