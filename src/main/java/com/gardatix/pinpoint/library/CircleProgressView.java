/*
 * Builds a circular progress indicator from an inflated layout holding a background image, a
 * ProgressBar and a text label, and exposes setters that recolor, resize, mirror and fill them.
 * The intended order is setTimeLimit first, since it sets the bar's maximum and setElapsedTime
 * compares against it. With the default limit of 0, every positive time counts as over the limit
 * and shows "--". setElapsedTime then writes a whole-number label and moves the bar, animating
 * only from an empty bar.
 */
package com.gardatix.pinpoint.library;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.gardatix.pinpoint.R;
import com.gardatix.pinpoint.library.utils.UIUtils;

/**
 * Compound view whose children come from R.layout.circle_progress_view rather than from code.
 */
public class CircleProgressView extends RelativeLayout {

    TextView progressLabel;
    ProgressBar progressBar;
    ImageView backgroundView;

    String status;
    int percent;
    long elapsedTime;
    long timeLimit;

    public CircleProgressView(Context context) {
        super(context);
        init(context);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Called by every constructor; inflating with attachToRoot true makes this layout the parent,
     * so the findViewById lookups below resolve against the inflated children.
     */
    void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.circle_progress_view, this, true);
        backgroundView = (ImageView) findViewById(R.id.circle_background);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressLabel = (TextView) findViewById(R.id.progress_label);
    }

    /**
     * SRC_IN keeps the drawable's shape and replaces its colour, so the shared background drawable
     * is tinted in place.
     */
    public void setFillColor(int color) {
        backgroundView.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public void setProgressColor(int color) {
        progressBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public void setLabelTextColor(int color) {
        progressLabel.setTextColor(color);
    }

    public void setProgressBarHidden(boolean isHidden) {
        if (isHidden)
            progressBar.setVisibility(INVISIBLE);
        else
            progressBar.setVisibility(VISIBLE);
    }

    /**
     * Swaps both bar drawables and sizes the background image to a square, 25dp for small and 36dp
     * otherwise.
     */
    public void setProgressBarSmall(boolean isSmall) {
        if (isSmall) {
            progressBar.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.circle_shape_small));
            progressBar.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.circular_small));
            backgroundView.getLayoutParams().height = UIUtils.dpToPx(25, getContext());
            backgroundView.getLayoutParams().width = UIUtils.dpToPx(25, getContext());
        }
        else {
            progressBar.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.circle_shape));
            progressBar.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.circular));
            backgroundView.getLayoutParams().height = UIUtils.dpToPx(36, getContext());
            backgroundView.getLayoutParams().width = UIUtils.dpToPx(36, getContext());
        }
    }

    /**
     * The limit becomes the bar's maximum, so progress values are measured in the same units as
     * elapsed time.
     */
    public void setTimeLimit(int limit) {
        timeLimit = limit;
        progressBar.setMax((int) timeLimit);
    }

    public void setElapsedTime(long time) {
        // A zero time or one past the limit shows "--"; for example with a limit of 120, a time of
        // 150 shows "--".
        if (time > timeLimit || time == 0) {
            elapsedTime = timeLimit;
            progressLabel.setText("--");
        } else {
            // Long integer division happens before the float conversion, so 150 gives 2 and 59
            // gives 0.
            float hours = time / 60;
            progressLabel.setText("" + (int) hours);
        }

        elapsedTime = time;

        // Only an empty bar is animated from 0 to the new value over 2.5 seconds with
        // deceleration; once it holds progress, later updates jump straight to the value.
        if(progressBar.getProgress() == 0) {
            ObjectAnimator anim = ObjectAnimator.ofInt(progressBar, "progress", 0, (int) elapsedTime);
            anim.setDuration(2500);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.start();
        } else {
            progressBar.setProgress((int) elapsedTime);
        }
    }

    public void setProgressLabelText(String text) {
        progressLabel.setText(text);
    }

    /**
     * Mirroring the bar around its vertical axis makes the fill run the opposite way.
     */
    public void setAnimationDirection(boolean clockwise) {
        if (clockwise)
            progressBar.setRotationY(0);
        else
            progressBar.setRotationY(180);
    }
}
