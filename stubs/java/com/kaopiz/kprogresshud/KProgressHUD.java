/*
 * Stand-in for the KProgressHUD progress dialog (no registry serves it): a working dialog with a
 * rounded panel holding a custom view (or a spinner) above a label. It keeps the private fields
 * mProgressDialog and, in that dialog, mLabelText, which the app's wrappers read by reflection.
 */
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class KProgressHUD {

    public enum Style { SPIN_INDETERMINATE }

    private final ProgressDialog mProgressDialog;
    private float mDimAmount;
    private int mWindowColor;
    private View mCustomView;

    private KProgressHUD(Context context) {
        mProgressDialog = new ProgressDialog(context);
        mDimAmount = 0;
        mWindowColor = Color.parseColor("#b1000000");
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    /** The one style the callers use: a spinner when no custom view is set. */
    public KProgressHUD setStyle(Style style) {
        return this;
    }

    public KProgressHUD setDimAmount(float dimAmount) {
        mDimAmount = dimAmount;
        return this;
    }

    public KProgressHUD setWindowColor(int color) {
        mWindowColor = color;
        return this;
    }

    /** Kept for the callers: the spinner turns at the platform's own speed. */
    public KProgressHUD setAnimationSpeed(int scale) {
        return this;
    }

    public KProgressHUD setLabel(String label) {
        mProgressDialog.mLabelText.setText(label);
        mProgressDialog.mLabelText.setVisibility(label == null ? View.GONE : View.VISIBLE);
        return this;
    }

    public KProgressHUD setCustomView(View view) {
        mCustomView = view;
        return this;
    }

    public KProgressHUD setCancellable(boolean isCancellable) {
        mProgressDialog.setCancelable(isCancellable);
        mProgressDialog.setCanceledOnTouchOutside(false);
        return this;
    }

    public KProgressHUD show() {
        if (!isShowing()) {
            View content = mCustomView != null ? mCustomView : new ProgressBar(mProgressDialog.getContext());
            mProgressDialog.mContainer.removeAllViews();
            if (content.getParent() == null) {
                mProgressDialog.mContainer.addView(content);
            }
            GradientDrawable panel = new GradientDrawable();
            panel.setColor(mWindowColor);
            panel.setCornerRadius(20);
            mProgressDialog.mPanel.setBackground(panel);
            Window window = mProgressDialog.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(mDimAmount);
            mProgressDialog.show();
        }
        return this;
    }

    public boolean isShowing() {
        return mProgressDialog.isShowing();
    }

    public void dismiss() {
        mProgressDialog.dismiss();
    }

    private static class ProgressDialog extends Dialog {

        private final LinearLayout mPanel;
        private final FrameLayout mContainer;
        private final TextView mLabelText;

        ProgressDialog(Context context) {
            super(context);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mPanel = new LinearLayout(context);
            mPanel.setOrientation(LinearLayout.VERTICAL);
            mPanel.setGravity(Gravity.CENTER);
            mPanel.setPadding(40, 40, 40, 40);
            mContainer = new FrameLayout(context);
            mLabelText = new TextView(context);
            mLabelText.setGravity(Gravity.CENTER);
            mLabelText.setVisibility(View.GONE);
            mPanel.addView(mContainer);
            mPanel.addView(mLabelText);
            setContentView(mPanel);
        }
    }
}
