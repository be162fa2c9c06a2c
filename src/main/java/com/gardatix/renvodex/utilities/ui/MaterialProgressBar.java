/*
 * View hosting a CircularProgressDrawable spinner. The constructors read the spinner colour from
 * the MaterialProgressBar styleable and fix the stroke at 6 dp. The drawable is kept sized to the
 * whole view and drawn over the view's own content. Its animation is started or stopped as the
 * view's visibility changes.
 */
package com.gardatix.renvodex.utilities.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.gardatix.renvodex.utilities.R;

import androidx.annotation.NonNull;

public class MaterialProgressBar extends View {
    public MaterialProgressBar(Context context) {
        this(context, null);
    }

    public MaterialProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        load(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MaterialProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        load(context, attrs, defStyleAttr, defStyleRes);
    }

    private void load(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        final DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MaterialProgressBar, defStyleAttr, defStyleRes);
        // Without the attribute, the colour falls back to -1, all bits set, which is opaque white.
        final int   color        = ta.getColor(R.styleable.MaterialProgressBar_progress_bar_color, -1);
        // Converts 6 dp to pixels for this display; at a density of 3 this gives 18 px.
        final float borderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, metrics);

        mDrawable = new CircularProgressDrawable(color, borderWidth);
        // With this view as callback, the drawable's invalidateSelf calls reach this view, which
        // verifyDrawable must then accept.
        mDrawable.setCallback(this);

        // Only a view that is already visible starts spinning here. Later changes arrive through
        // onVisibilityChanged.
        if (getVisibility() == VISIBLE)
            mDrawable.start();

        // The TypedArray is returned for reuse once the colour has been read, and it must not be
        // used after this.
        ta.recycle();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Drawn after the view's own content, so the arc lies on top.
        mDrawable.draw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bounds cover the whole view; the drawable insets the arc itself for its stroke.
        mDrawable.setBounds(0, 0, w, h);
    }

    @Override
    public boolean verifyDrawable(@NonNull Drawable who) {
        // Accepting this drawable lets its invalidations redraw the view instead of being ignored.
        return who == mDrawable || super.verifyDrawable(who);
    }

    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        // This is called for changes to this view or to an ancestor, and visibility is the new
        // value for changedView.
        super.onVisibilityChanged(changedView, visibility);

        // mDrawable stays null until load assigns it, so calls arriving before then are ignored.
        if (mDrawable != null) {
            if (visibility == VISIBLE) {
                mDrawable.start();
            } else {
                // INVISIBLE and GONE both stop the animators and the update timer.
                mDrawable.stop();
            }
        }
    }

    private CircularProgressDrawable mDrawable;
}
