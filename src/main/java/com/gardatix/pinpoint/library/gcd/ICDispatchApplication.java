package com.gardatix.pinpoint.library.gcd;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Application base that dispatches blocks onto queues: queue 3 is the main thread, every other
 * queue (0, 1, 2, 4) runs its blocks on background threads.
 */
public class ICDispatchApplication extends android.app.Application {

    public static final int MAIN = 3;

    private static final ExecutorService sBackground = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "ICDispatch");
        thread.setDaemon(true);
        return thread;
    });

    public static void executeOn(int queue, final ICBlock block) {
        if (queue == MAIN) {
            new Handler(Looper.getMainLooper()).post(block::run);
        } else {
            sBackground.execute(block::run);
        }
    }
}
