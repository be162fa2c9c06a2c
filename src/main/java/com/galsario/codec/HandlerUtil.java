package com.galsario.codec;

import android.os.Handler;

public class HandlerUtil {
    public static void postAndWait(Handler h) {
        BlockingRunnable r = new BlockingRunnable();
        h.post(r);
        r.await();
    }

    public static class BlockingRunnable implements Runnable
    {
        private boolean done;

        public BlockingRunnable() {
            done = false;
        }

        public synchronized void await()
        {
            while (!done) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }

        @Override
        public synchronized void run()
        {
            done = true;
            notifyAll();
        }
    }
}
