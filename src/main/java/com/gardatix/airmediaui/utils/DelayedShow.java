/*
 * Holds one show request's arguments until a delayed handler runs it. At that point it posts a
 * PostShow to the hud's main handler.
 */
package com.gardatix.airmediaui.utils;

import android.content.Context;

import java.util.UUID;

public class DelayedShow implements Runnable {

    public final GardatixProgressHUD hud;
    public final String label;
    public final int status;
    public final Context context;
    public final UUID requestId;
    public final Boolean cancellable;

    public DelayedShow(GardatixProgressHUD hud, String label, int status, Context context, UUID requestId, Boolean cancellable) {
        this.hud = hud;
        this.label = label;
        this.status = status;
        this.context = context;
        this.requestId = requestId;
        this.cancellable = cancellable;

    }

    @Override
    public void run() {
        // Rechecks the state when the delay ends. Nothing is shown if a hud appeared in the
        // meantime, a show is pending, or the owner has paused.
        if (!hud.isHudShowing() && !hud.pending && hud.resumed) {
            hud.mainHandler.post(new PostShow(this));
        }
    }
}
