/*
 * Drives a KProgressHUD so that a spinner, error or success panel shows and hides in step with a
 * lifecycle owner's resume and pause events. Callers go through show. It posts showNow to
 * mainHandler at once or, when delayMillis is nonzero, hands a DelayedShow to a new handler that
 * rechecks state before posting. Each showing builds a fresh hud through createHud and then
 * recolors its label by reflection in tintLabel. DelayedShow and the dialog listeners share the
 * resumed, pending and requestId fields, and onPause dismisses whatever is visible.
 */
package com.gardatix.airmediaui.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.gardatix.airmediaui.AppResources;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import logging.Logger2;
import app.storage.ThemeColors;

/**
 * Wrapper class for KProgressHUD that ties it to the lifecycle and extends its functionalities.
 */

public class GardatixProgressHUD implements LifecycleObserver {

    public final String tag = GardatixProgressHUD.class.getSimpleName();
    /**
     * A new instance replaces this on every createHud call, so it always refers to the most
     * recently built hud. It is null until the first one is built.
     */
    public KProgressHUD progressHud;
    /**
     * Set by showNow and cleared when the user cancels the dialog, so callers can tell whether the
     * hud still belongs to their request.
     */
    public UUID requestId;
    public CancelCallback cancelCallback;
    public boolean pending;
    /**
     * Tracks ON_RESUME and ON_PAUSE. While it is false, an immediate show is dropped and a delayed
     * one is skipped.
     */
    public boolean resumed = false;
    /**
     * Zero, the default, shows on the next main-handler turn. Any other value waits that many
     * milliseconds first.
     */
    public int delayMillis;
    public Handler delayHandler;
    /**
     * The no-argument Handler binds to the looper of the thread that builds this object.
     */
    public Handler mainHandler = new Handler();


    public interface CancelCallback {
        void onCancel();
    }

    public void dismissHud() {
        Logger2.info(tag, "dismiss");
        try {
            // Dismiss runs only while showing, which also covers a null hud. Any failure is logged
            // rather than thrown.
            if (isHudShowing()) {
                progressHud.dismiss();
            }
        } catch (Exception e) {
            Logger2.error(tag, "dismiss ->" + e.getMessage());
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        // Cleared before dismissing, so a DelayedShow that fires after the pause finds resumed
        // false and does nothing.
        resumed = false;
        dismissHud();
    }

    public UUID getRequestId() {
        return requestId;
    }

    public boolean isHudShowing() {
        if (progressHud != null) {
            return progressHud.isShowing();
        }
        return false;
    }

    public GardatixProgressHUD() {

    }

    public void setCancelCallback(CancelCallback cancelCallback) {
        this.cancelCallback = cancelCallback;
    }

    /**
     * Create KProgressHUD and, if cancellable, listen for its dialog being cancelled or dismissed
     *
     * @param status window color of the hud
     */
    public void createHud(int status, Context context, Boolean cancellable) {
        progressHud = KProgressHUD.create(context);
        progressHud.setCancellable(cancellable);
        progressHud.setAnimationSpeed(2);
        // Unboxes cancellable, so a null Boolean throws here. A cancellable hud dims the
        // background less, 0.3 against 0.7.
        progressHud.setDimAmount(cancellable ? 0.3f : 0.7f);
        progressHud.setWindowColor(status);
        progressHud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        if (cancellable) {
            try {
                // The dialog is private to KProgressHUD and is reached by reflection. If the field
                // is absent, both exceptions are swallowed and no cancel callback is attached.
                Field field = progressHud.getClass().getDeclaredField("mProgressDialog");
                field.setAccessible(true);
                Dialog d = (Dialog) field.get(progressHud);
                d.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Logger2.info(tag, "Progress view has been cancelled by user pressing back button.");
                        // Clearing requestId marks the request as abandoned. The callback is
                        // nulled after one call, so it fires at most once.
                        requestId = null;
                        if (cancelCallback != null) {
                            cancelCallback.onCancel();
                            cancelCallback = null;
                        }
                    }
                });
                d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Logger2.info(tag, "Progress view has been dismissed by the app.");
                        // Dropping the callback on dismissal means a hud shown later does not
                        // invoke it unless setCancelCallback is called again.
                        if (cancelCallback != null) {
                            cancelCallback = null;
                        }
                    }
                });
            } catch (NoSuchFieldException e) {
            } catch (IllegalAccessException e) {
            }
        }


    }

    public void tintLabel(Context context){
        try {
            // Reaches the dialog's private label view to apply the theme tint. If either field is
            // missing, the label keeps its default color.
            Field field = progressHud.getClass().getDeclaredField("mProgressDialog");
            field.setAccessible(true);
            Dialog d = (Dialog) field.get(progressHud);
            Field labelField = d.getClass().getDeclaredField("mLabelText");
            labelField.setAccessible(true);
            TextView mLabelText = (TextView) labelField.get(d);
            mLabelText.setTextColor(ThemeColors.resolveColor(context, AppResources.ColorIds.TINT));
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
    }

    public void showError(final String label, final int status, Context context) {
        Logger2.debug(tag, "showErrorWithStatus: " + label);
        if (progressHud != null) {
            // Dismisses the previous hud unconditionally before a new one is built in its place.
            progressHud.dismiss();
        }
        // The cast throws ClassCastException if context is not an Activity. A finishing or
        // destroyed activity gets no hud.
        Activity activity = (Activity) context;
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // A status of -1 selects the theme's default hud color. This panel is never cancellable.
        createHud(status == -1 ? ThemeColors.resolveColor(context, AppResources.ColorIds.DEFAULT_HUD_COLOR) : status, activity, false);
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(AppResources.Dimens.ICON_ERROR);
        imageView.setColorFilter(ThemeColors.resolveColor(context, AppResources.ColorIds.TINT), PorterDuff.Mode.SRC_IN);
        progressHud.setCustomView(imageView);
        progressHud.setLabel(label);
        progressHud.show();
        tintLabel(context);
        // hide hud after 3 seconds
        final KProgressHUD hud = progressHud;
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                hud.dismiss();
                timer.cancel();
            }
        }, 3 * 1000);
    }

    public void showSuccess(final String label, final int status, Context context) {
        Logger2.debug(tag, "showSuccessWithStatus: " + label);
        if (progressHud != null) {
            progressHud.dismiss();
        }
        Activity activity = (Activity) context;
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // Follows the same flow as showError but with the success icon: -1 picks the default
        // color, and the panel closes itself after 3 seconds.
        createHud(status == -1 ? ThemeColors.resolveColor(context, AppResources.ColorIds.DEFAULT_HUD_COLOR) : status, activity, false);
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(AppResources.Dimens.ICON_SUCCESS);
        imageView.setColorFilter(ThemeColors.resolveColor(context, AppResources.ColorIds.TINT), PorterDuff.Mode.SRC_IN);
        progressHud.setCustomView(imageView);
        progressHud.setLabel(label);
        progressHud.show();
        tintLabel(context);
        // hide hud after 3 seconds
        final KProgressHUD hud = progressHud;
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                hud.dismiss();
                timer.cancel();
            }
        }, 3 * 1000);
    }

    /**
     * Show the progress hud on the main handler if not already showing, optionally after a delay
     *
     * @param status window color of the hud, -1 for the default color
     */
    public KProgressHUD show(final String label, final int status, final Context context, UUID requestId, Boolean cancellable) {
        // A call while a hud is visible does nothing. Otherwise pending is reset before
        // scheduling.
        if (!isHudShowing()) {
            pending = false;
            if (delayMillis == 0) {
                // With no delay, a paused owner means nothing is queued, so the request is dropped
                // rather than deferred.
                if (resumed) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showNow(label, status, context, requestId, cancellable);
                        }
                    });
                }
            } else {
                // Each delayed call gets a new Handler on the calling thread, and resumed is
                // checked only when the DelayedShow fires. For example, with delayMillis 500 the
                // hud appears about 500 ms later, and only if none is showing and the owner is
                // resumed.
                delayHandler = new Handler();
                delayHandler.postDelayed(new DelayedShow(this, label, status, context, requestId, cancellable), delayMillis);
            }
        }
        // Showing always happens in a posted task, so this returns the previously built hud or
        // null, not the one about to appear.
        return progressHud;
    }

    //display the hud with an indeterminate ProgressBar
    public final void showNow(String label, final int status, Context context, UUID requestId, Boolean cancellable) {

        // The hud is rebuilt on every call, so progressHud stops referring to the previous
        // instance.
        this.requestId = requestId;
        createHud(status == -1 ? ThemeColors.resolveColor(context, AppResources.ColorIds.DEFAULT_HUD_COLOR) : status, context, cancellable); // hud is a member field of this class
        ProgressBar spinner = new ProgressBar(context,null,android.R.attr.progressBarStyle);//progressBar style spinner
        spinner.getIndeterminateDrawable().setColorFilter(ThemeColors.resolveColor(context, AppResources.ColorIds.TINT), PorterDuff.Mode.SRC_IN);
        progressHud.setCustomView(spinner);
        progressHud.setLabel(label);
        progressHud.show();
        // Runs after show so the label is tinted while the dialog is displayed.
        tintLabel(context);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        resumed = true;
    }
}
