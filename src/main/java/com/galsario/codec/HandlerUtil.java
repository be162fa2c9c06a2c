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
            if (!done) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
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
