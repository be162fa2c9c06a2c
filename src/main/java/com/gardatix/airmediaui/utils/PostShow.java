/*
 * Runs on the hud's main handler and passes a DelayedShow's stored arguments to showNow.
 */
package com.gardatix.airmediaui.utils;

public class PostShow implements Runnable {

    public final DelayedShow delayedShow;

    public PostShow(DelayedShow delayedShow) {
        this.delayedShow = delayedShow;
    }

    @Override
    public void run() {
        delayedShow.hud.showNow(delayedShow.label, delayedShow.status, delayedShow.context, delayedShow.requestId, delayedShow.cancellable);
    }
}
