package com.gardatix.renvodex.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.ConditionVariable;

import com.gardatix.renvodex.utilities.delegates.Observer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Tasks and property updates run one at a time, in the order given, on the scheduler's own thread. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TaskSchedulerTest {

    @Test
    public void tasksAndUpdatesRunInOrderOnTheWorkThread() {
        TaskScheduler scheduler = new TaskScheduler("test");
        List<String> order = new CopyOnWriteArrayList<>();
        ConditionVariable done = new ConditionVariable();
        scheduler.queue(() -> {
            order.add("task 1");
            // on the work thread an update runs at once, before the tasks queued after this one
            scheduler.update((TaskScheduler.PropertyUpdater<String>) value -> order.add(value), "update inside");
        });
        scheduler.update((TaskScheduler.PropertyUpdater<String>) value -> order.add(value), "update outside");
        scheduler.queue(new Observer<String>() {
            @Override
            public void onComplete(String source) {
                order.add("completed " + source);
                done.open();
            }
        }, observer -> {
            order.add("task 2 on " + Thread.currentThread().getName());
            scheduler.raise(observer, "task 2");
        });
        assertTrue(done.block(5000));
        assertEquals(List.of("task 1", "update inside", "update outside",
                "task 2 on thread.task.handler.scheduler.test", "completed task 2"), order);
        scheduler.close();
    }

    @Test
    public void errorsReachOnErrorAndAClosedSchedulerTakesNoTask() {
        TaskScheduler scheduler = new TaskScheduler("closing");
        List<String> errors = new CopyOnWriteArrayList<>();
        scheduler.raiseError(new Observer<String>() {
            @Override
            public void onError(String source, String module, int code, String message) {
                errors.add(source + " " + module + " " + code + " " + message);
            }
        }, "sender", "Proxy", -401, "failed");
        assertEquals(List.of("sender Proxy -401 failed"), errors);
        scheduler.close();
        assertFalse(scheduler.queue(() -> errors.add("ran")));
    }
}
