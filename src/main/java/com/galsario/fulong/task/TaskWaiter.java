/*
 * Blocks a caller until a FulongTask reports itself idle. The constructor registers the waiter as
 * the task's listener. await starts the task if needed, waits on the waiter's monitor until
 * onTaskFinished or cancel notifies it, and returns the last reported state. An optional second
 * listener receives each report after the waiter has recorded it.
 */
package com.galsario.fulong.task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A simple task wrapper to turn async function into sync operation
 *
 */
public class TaskWaiter implements FulongTask.TaskListener
{
    private final Logger LOGGER = LoggerFactory.getLogger("ST-Fulong");
    private final FulongTask task;
    private boolean started = false;
    private boolean cancelled = false;
    private boolean finished = false;
    private FulongTask.TaskListener listener = null;
    private int result;

    public TaskWaiter(final FulongTask task)
    {
        this.task = task;
        // Replaces any listener already set on the task.
        task.setListener(this);
    }

    public int await()
    {
        synchronized (this) {
            // A waiter cancelled before await returns 0, the RESULT_UNKNOWN value, after
            // cancelling the task.
            if (cancelled)
            {
                task.cancel();
                return 0;
            }
            if (started == false)
            {
                started = true;
                task.start();
            }

            // wait releases the lock, so the callback thread can report. A non-idle report, such
            // as one followed by a further request, wakes the loop without ending it. An interrupt
            // is logged, and waiting continues.
            while (finished == false && cancelled == false)
            {
                try {
                    this.wait();
                } catch (InterruptedException e) {
                    LOGGER.error("Exception\n", e);
                }
            }

        }
        return result;
    }

    public void setListener(FulongTask.TaskListener listener) {
        this.listener = listener;
    }

    @Override
    public void onTaskFinished(FulongTask task, int status, boolean idle)
    {
        synchronized (this)
        {
            this.result = status;
            // finished follows the idle flag, not the status, so an error with requests still
            // pending keeps await waiting.
            this.finished = idle;
            this.notifyAll();
        }
        if (listener != null)
        {
            // Called after the lock is released, with the same arguments the waiter recorded.
            listener.onTaskFinished(task,status,idle);
        }
    }

    public FulongTask getTask() {
        return task;
    }

    /**
     * Starts the task without waiting. A later await sees started as true and only waits.
     */
    public synchronized void start() {
        started = true;
        task.start();
    }

    public synchronized void cancel() {
        // task.cancel reports RESULT_CANCEL with idle true back to this waiter on the same thread,
        // so await wakes with result 1.
        cancelled = true;
        task.cancel();
        this.notifyAll();
    }
}
