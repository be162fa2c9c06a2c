/*
 * Shows a single KProgressHUD over an Activity as a loading spinner, a success icon or an error
 * icon, all with a blue label. Each show call dismisses the HUD held in progressView and builds a
 * fresh one. Only the loading variant can be cancellable; a back-press cancel clears the stored ID
 * and fires a one-shot OnCancelListener. Success and error HUDs dismiss themselves on a Timer
 * after 2 and 3 seconds. Reflection reaches the library's internal dialog and label; if those
 * field names are absent, listeners and label colouring are skipped without error.
 */
package com.gardatix.pinpoint.library;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.gardatix.pinpoint.R;
import com.gardatix.pinpoint.library.utils.FileLog;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class GardatixProgressHUD {
    private final String TAG = GardatixProgressHUD.class.getSimpleName();
    KProgressHUD progressView;
    private OnCancelListener mCancelListener;
    private UUID mProgressViewID;

    /**
     * Builds a new HUD on every call; cancellable HUDs dim the screen at 0.3 and others at 0.7.
     */
    void initializeView(int windowColor, Context context, Boolean isCancellable) {
        progressView = KProgressHUD.create(context);
        progressView.setCancellable(isCancellable);
        progressView.setAnimationSpeed(2);
        float dimAmount = isCancellable ? 0.3f : 0.7f;
        progressView.setDimAmount(dimAmount);
        progressView.setWindowColor(ContextCompat.getColor(context, R.color.White));
        progressView.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);

        if(isCancellable){
            // Listeners are attached only when the private mProgressDialog field is found;
            // otherwise the HUD stays cancellable but cancelling reports nothing.
            try {
                Field f = progressView.getClass().getDeclaredField("mProgressDialog");
                f.setAccessible(true);
                Dialog pd = (Dialog) f.get(progressView);
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        FileLog.i(TAG, "Progress view has been cancelled by user pressing back button.");

                        // After a user cancel, getmProgressViewID returns null, and the listener
                        // fires once and is then dropped.
                        mProgressViewID = null;

                        if(mCancelListener != null){
                            mCancelListener.onCancelled();
                            mCancelListener = null;
                        }
                    }
                });

                // Captures this HUD so its dismiss listener clears the cancel listener only while
                // it is still the current HUD; dismissing a replaced HUD leaves a newer HUD's
                // listener in place.
                final KProgressHUD hud = progressView;
                pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        FileLog.i(TAG, "Progress view has been dismissed by the app.");

                        if(mCancelListener != null && hud == progressView)
                            mCancelListener = null;
                    }
                });
            } catch (NoSuchFieldException | IllegalAccessException e) {
            }
        }
    }

    /**
     * Set on each loading call, even when nothing is shown; cleared only by a user cancel, not by
     * dismiss or by the success and error variants.
     */
    public UUID getmProgressViewID() {
        return mProgressViewID;
    }

    /**
     * One-shot: cleared after it fires, and also when the current cancellable HUD is dismissed.
     */
    public void setOnCancelListener(OnCancelListener mCancelListener) {
        this.mCancelListener = mCancelListener;
    }

    public void showLoadingWithStatus(String status, int windowColorId, Context context, UUID progressViewID, Boolean isCancellable) {
        FileLog.d(TAG, "showLoadingWithStatus: " + status);

        if (progressView != null)
            progressView.dismiss();

        // Stored before the Activity check, so the ID is recorded even if the Activity is
        // finishing and no HUD appears.
        mProgressViewID = progressViewID;

        // The context must be an Activity, or the cast throws; a finishing or destroyed Activity
        // skips showing.
        Activity activity = (Activity)context;
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            // -1 means no colour was given and is replaced by White.
            if(windowColorId == -1)
                windowColorId = ContextCompat.getColor(context, R.color.White);

            initializeView(windowColorId, activity, isCancellable);

            // Replaces the library spinner with a platform ProgressBar tinted blue.
            ProgressBar progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyle);
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.BluePinPoint), PorterDuff.Mode.SRC_IN);
            progressView.setCustomView(progressBar);

            progressView.setLabel(status);
            progressView.show();
            setProgressLabelBlueColor(context);
        }
    }

    public void showSuccessWithStatus(String status, int windowColorId, Context context) {
        FileLog.d(TAG, "showSuccessWithStatus: " + status);
        if (progressView != null)
            progressView.dismiss();

        Activity activity = (Activity)context;
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            if(windowColorId == -1)
                windowColorId = ContextCompat.getColor(context, R.color.White);

            // Success HUDs are never cancellable, so no cancel or dismiss listeners are attached.
            initializeView(windowColorId, activity, false);

            ImageView imageView = new ImageView(context);
            imageView.setImageResource(R.drawable.success);
            imageView.setColorFilter(ContextCompat.getColor(context, R.color.BluePinPoint), PorterDuff.Mode.SRC_IN);
            progressView.setCustomView(imageView);

            progressView.setLabel(status);
            progressView.show();
            setProgressLabelBlueColor(context);

            // Captures this HUD so the timer dismisses it, not a later HUD stored in progressView;
            // cancelling the Timer ends its thread after the single run.
            final KProgressHUD shownView = progressView;
            final Timer t = new Timer();
            t.schedule(new TimerTask() {
                @Override
                public void run() {
                    shownView.dismiss();
                    t.cancel();
                }
            }, 2000);
        }
    }

    public void showErrorWithStatus(String status, int windowColorId, Context context) {
        FileLog.d(TAG, "showErrorWithStatus: " + status);
        if (progressView != null)
            progressView.dismiss();

        Activity activity = (Activity)context;
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            if(windowColorId == -1)
                windowColorId = ContextCompat.getColor(context, R.color.White);

            // Same flow as success, with the info icon and a 3-second display.
            initializeView(windowColorId, activity, false);

            ImageView imageView = new ImageView(context);
            imageView.setImageResource(R.drawable.info);
            imageView.setColorFilter(ContextCompat.getColor(context, R.color.BluePinPoint), PorterDuff.Mode.SRC_IN);
            progressView.setCustomView(imageView);

            progressView.setLabel(status);
            progressView.show();
            setProgressLabelBlueColor(context);

            final KProgressHUD shownView = progressView;
            final Timer t = new Timer();
            t.schedule(new TimerTask() {
                @Override
                public void run() {
                    shownView.dismiss();
                    t.cancel();
                }
            }, 3000);
        }
    }

    /**
     * Walks from the HUD to its private mProgressDialog, then to that dialog's mLabelText, and
     * recolours the label; a missing field leaves the default colour.
     */
    public void setProgressLabelBlueColor(Context context) {
        try {
            Field f = progressView.getClass().getDeclaredField("mProgressDialog");
            f.setAccessible(true);
            Dialog pd = (Dialog) f.get(progressView);

            Field fl = pd.getClass().getDeclaredField("mLabelText");
            fl.setAccessible(true);
            TextView tv = (TextView) fl.get(pd);

            tv.setTextColor(ContextCompat.getColor(context, R.color.BluePinPoint));

        } catch (NoSuchFieldException | IllegalAccessException e) {
        }
    }

    public void dismiss() {
        FileLog.i(TAG, "dismiss");
        if(progressView != null)
            progressView.dismiss();
    }

    /**
     * False when no HUD has been created yet.
     */
    public boolean isShowing() {
        return progressView != null && progressView.isShowing();
    }

    public interface OnCancelListener {
        void onCancelled();
    }
}
