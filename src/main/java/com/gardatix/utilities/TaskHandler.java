/*
 * Runs tasks on one background thread that has its own Looper. start spawns the thread, waits
 * until it publishes a Handler, and post queues Runnables on that Handler. stop asks the looper to
 * quit and waits for the thread to signal that its loop has ended. It then clears the Handler so
 * later posts are refused and start can run again.
 */
package com.gardatix.utilities;

import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.gardatix.renvodex.utilities.TimeSpan;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class TaskHandler {
    private static final String Tag = "TaskHandler.";
    private static final TimeSpan SERVICE_TIMEOUT = TimeSpan.fromSeconds(5.0);

    private final String mName;
    private final Lock mLock = new ReentrantLock();

    private Handler mHandler = null;
    private ConditionVariable mClosed;

    public TaskHandler(String name) {
        mName = name;
    }

    public Handler handler() {
        return mHandler;
    }

    /**
     * Reads the field once so the null check and the post use the same Handler even if stop clears
     * it meanwhile; returns false before start, after stop, or once the looper has quit.
     */
    public boolean post(Runnable task) {
        final Handler handler = mHandler;
        return handler != null && handler.post(task);
    }

    public void start() {
        start(SERVICE_TIMEOUT);
    }

    public void start(TimeSpan timeout) {
        TimeSpan timespan;
        synchronized (mLock) {
            // A second start while the thread is running does nothing.
            if (mHandler != null) return;
            Log.e(Tag + mName, "start");

            final ConditionVariable started = new ConditionVariable();

            Thread thread = new Thread(new Runnable() {
                private ConditionVariable mStarted;

                @Override
                public void run() {
                    //  Opened once the looper has exited so stop() can stop waiting.
                    final ConditionVariable closed = new ConditionVariable();
                    try {
                        mClosed = closed;

                        Looper.prepare();

                        mHandler = new Handler();

                        Log.e(Tag + mName, "run  STARTED");
                        mStarted.open();

                        Looper.loop();
                        Log.e(Tag + mName, "run  EXITING");

                    } catch (Exception e) {
                        Log.e(Tag + mName, "run  EXCEPTION  " + e);

                    } finally {
                        closed.open();

                        Log.e(Tag + mName, "run  COMPLETE");
                    }
                }

                // Hands the ConditionVariable to the Runnable before the thread starts, so run can
                // open it after assigning mHandler.
                public Runnable create(ConditionVariable started) {
                    mStarted = started;
                    return this;
                }

            }.create(started),"thread.task.handler." + mName);

            timespan = TimeSpan.now();

            thread.start();
            try {
                // If the timeout passes first, start returns anyway and mHandler may still be
                // null, so post returns false until the thread assigns it.
                started.block(TimeSpan.toLong(timeout.totalMilliseconds()));
            } catch (Exception e) {
                Log.e(Tag + mName, "start  EXCEPTION  " + e);
            }
        }

        Log.e(Tag + mName, "start  COMPLETE  timespan= " + TimeSpan.now().subtract(timespan).toString());
    }

    public void stop() {
        stop(SERVICE_TIMEOUT);
    }

    public void stop(TimeSpan timeout) {
        synchronized (mLock) {
            try {
                if (mHandler == null) return;
                TimeSpan timespan = TimeSpan.now();

                Log.e(Tag + mName, "stop");

                // quitSafely lets messages already due run, then Looper.loop returns and the
                // thread's finally opens mClosed.
                mHandler.getLooper().quitSafely();

                try {
                    mClosed.block(TimeSpan.toLong(timeout.totalMilliseconds()));
                    mClosed = null;
                } catch (Exception e) {
                    Log.e(Tag + mName, "start  EXCEPTION  " + e);
                }
                Log.e(Tag + mName, "stop  COMPLETE  timespan= " + TimeSpan.now().subtract(timespan).toString());

            } finally {
                // Cleared even if waiting fails, so a later start creates a fresh thread.
                mHandler = null;
            }
        }
    }
}
