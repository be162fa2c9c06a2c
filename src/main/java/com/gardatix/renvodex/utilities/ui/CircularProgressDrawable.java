/*
 * Indeterminate circular spinner drawn as one stroked arc. Two endlessly repeating ObjectAnimators
 * drive it through Property adapters. One rotates the global angle to 360 linearly every 1750 ms.
 * The other grows the sweep to 300 degrees with deceleration every 525 ms, and each of its repeats
 * flips the drawable between growing and shrinking modes. draw combines angle, offset, sweep and
 * mode into the arc. While started, a Handler timer ticks every 25 ms and invalidates the drawable
 * once about 50 ms have passed since the last draw.
 */
package com.gardatix.renvodex.utilities.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Property;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.gardatix.renvodex.utilities.TimeSpan;

public class CircularProgressDrawable extends Drawable implements Animatable {
    public CircularProgressDrawable(
        int color,
        float borderWidth)
    {
        // A zero timestamp makes the first timer tick redraw at once.
        UpdateTimestamp = TimeSpan.Zero;

        // Property adapters let ObjectAnimator read and write the angle fields through these
        // getters and setters without looking up methods by name.
        mAngleProperty = new Property<CircularProgressDrawable, Float>(Float.class, "angle") {
            @Override
            public Float get(CircularProgressDrawable object) {
                return object.getCurrentGlobalAngle();
            }

            @Override
            public void set(CircularProgressDrawable object, Float value) {
                object.setCurrentGlobalAngle(value);
            }
        };

        mSweepProperty = new Property<CircularProgressDrawable, Float>(Float.class, "arc") {
            @Override
            public Float get(CircularProgressDrawable object) {
                return object.getCurrentSweepAngle();
            }

            @Override
            public void set(CircularProgressDrawable object, Float value) {
                object.setCurrentSweepAngle(value);
            }
        };

        // A Handler created with no arguments binds to the constructing thread's Looper, so the
        // drawable must be built on a Looper thread. The update ticks then run on that thread.
        UiHandler = new Handler();

        borderWidth_ = borderWidth;
        paint_ = new Paint();
        paint_.setAntiAlias(true);
        paint_.setStyle(Paint.Style.STROKE);
        paint_.setStrokeWidth(borderWidth);
        paint_.setColor(color);
        setupAnimations();
    }


    private void setupAnimations() {
        // Given only a target value, the animator reads its start value from the property, 0 at
        // construction. RESTART then returns to that start on every cycle.
        objectAnimatorAngle_ = ObjectAnimator.ofFloat(this, mAngleProperty, 360);
        objectAnimatorAngle_.setInterpolator(ANGLE_INTERPOLATOR);
        objectAnimatorAngle_.setDuration(ANGLE_ANIMATOR_DURATION);
        objectAnimatorAngle_.setRepeatMode(ValueAnimator.RESTART);
        objectAnimatorAngle_.setRepeatCount(ValueAnimator.INFINITE);

        // The sweep grows to 300 degrees. With the 30-degree minimum added in draw, this yields at
        // most a 330-degree arc.
        objectAnimatorSweep_ = ObjectAnimator.ofFloat(this, mSweepProperty, 360 - 60);
        objectAnimatorSweep_.setInterpolator(SWEEP_INTERPOLATOR);
        objectAnimatorSweep_.setDuration(SWEEP_ANIMATOR_DURATION);
        objectAnimatorSweep_.setRepeatMode(ValueAnimator.RESTART);
        objectAnimatorSweep_.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimatorSweep_.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}
            @Override
            public void onAnimationEnd(Animator animation) {}
            @Override
            public void onAnimationCancel(Animator animation) {}

            // Each completed sweep cycle flips the mode, so the arc alternately grows and shrinks.
            @Override
            public void onAnimationRepeat(Animator animation) {
              toggleAppearingMode();
            }
        });
    }

    private void startUpdateTimer() {
        // Removing any pending tick first keeps a single callback chain alive. Running the task
        // directly does the first check and schedules the next tick.
        stopUpdateTimer();
        UpdateTask.run();
    }

    private void stopUpdateTimer() {
        UiHandler.removeCallbacks(UpdateTask);
    }

    private final Runnable UpdateTask = () -> update();
    private void update() {
        try {
            // The 1.25 ms epsilon lets a tick that lands just short of the interval still redraw.
            // For example, 49 ms elapsed counts as 50.25 and passes the 50 ms check.
            TimeSpan duration = TimeSpan.now().subtract(UpdateTimestamp).add(UpdateIntervalEpsilon);
            if (duration.lessThan(UpdateInterval))
                return;

            UpdateTimestamp = TimeSpan.now();
            this.invalidateSelf();
        } finally {
            // reschedule on every tick, whether or not a redraw was requested
            UiHandler.postDelayed(UpdateTask, TimeSpan.toInt(ClockInterval.total().milliseconds()));
        }
    }

    private final TimeSpan ClockInterval = TimeSpan.fromMilliseconds(1000.0/ 40); // forty fps
    /**
     * Minimum spacing between timer-driven redraws: 50 ms, so at most about 20 per second.
     */
    private final TimeSpan UpdateInterval = TimeSpan.fromMilliseconds(1000.0 / 20);
    private final TimeSpan UpdateIntervalEpsilon = TimeSpan.fromMilliseconds(1.25);
    /**
     * Time of the latest redraw request or draw. draw also sets it, so redraws caused elsewhere
     * postpone the timer's next invalidation.
     */
    private TimeSpan UpdateTimestamp;

    private Paint paint_;
    private ObjectAnimator objectAnimatorAngle_;
    private ObjectAnimator objectAnimatorSweep_;
    private boolean running_;
    private float borderWidth_;
    /**
     * True while the arc grows from its start edge, false while it shrinks toward its end edge.
     */
    private boolean modeAppearing_;
    private float currentGlobalAngle_;
    /**
     * Rotates the whole arc back by 60 degrees each time growing resumes, so every new growth
     * begins where the previous shrink ended.
     */
    private float currentGlobalAngleOffset_;
    private float currentSweepAngle_;
    private final RectF Bounds = new RectF();

    @Override
    public void draw(Canvas canvas) {
        // Growing mode spans sweep+30 degrees from the rotated start. Shrinking mode moves the
        // start forward by the sweep and spans 330-sweep. For example, a sweep of 300 while
        // shrinking leaves a 30-degree tail, and the 60-degree offset step then makes the next
        // growth start exactly there.
        float startAngle = currentGlobalAngle_ - currentGlobalAngleOffset_;
        float sweepAngle = currentSweepAngle_;

        if (!modeAppearing_) {
            startAngle += sweepAngle;
            sweepAngle = 360 - sweepAngle - MIN_SWEEP_ANGLE;
        } else {
            sweepAngle += MIN_SWEEP_ANGLE;
        }
        canvas.drawArc(Bounds, startAngle, sweepAngle, false, paint_);
        // Recording the draw time here lets update skip its own invalidation while something else
        // keeps the drawable redrawing.
        UpdateTimestamp = TimeSpan.now();
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        RectF b = Bounds;
        // The stroke is centred on the path, so each side is inset by half the stroke width plus
        // half a pixel. For example, a 6 px stroke in bounds 0..100 gives an arc rectangle of
        // 3.5..96.5.
        b.left   = bounds.left   + borderWidth_ / 2f + .5f;
        b.right  = bounds.right  - borderWidth_ / 2f - .5f;
        b.top    = bounds.top    + borderWidth_ / 2f + .5f;
        b.bottom = bounds.bottom - borderWidth_ / 2f - .5f;
    }

    @Override
    public void setAlpha(int alpha) {
        paint_.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint_.setColorFilter(colorFilter);
    }


    @Override
    public int getOpacity() {
        // The arc covers only part of the bounds with anti-aliased edges, so the rest shows
        // through.
        return PixelFormat.TRANSLUCENT;
    }


    private final Property<CircularProgressDrawable, Float> mAngleProperty;
    private final Property<CircularProgressDrawable, Float> mSweepProperty;
    private final Handler UiHandler;


    @Override
    public void start() {
        // The running_ guard stops repeated start calls from restarting the animators or starting
        // a second timer chain.
        if (isRunning())
            return;

        running_ = true;
        objectAnimatorAngle_.start();
        objectAnimatorSweep_.start();
        invalidateSelf();
        startUpdateTimer();
    }


    @Override
    public void stop() {
        if(!isRunning())
            return;

        running_ = false;
        // Cancelling leaves the angles where the animators stopped, and the invalidate requests
        // one more frame with those values.
        objectAnimatorAngle_.cancel();
        objectAnimatorSweep_.cancel();
        invalidateSelf();
        stopUpdateTimer();
    }

    private void toggleAppearingMode() {
        modeAppearing_ = ! modeAppearing_;
        if(modeAppearing_) {
            // The modulo keeps the offset within 0..359 as it advances 60 degrees per
            // grow-and-shrink cycle.
            currentGlobalAngleOffset_ = (currentGlobalAngleOffset_ + 60) % 360;
        }
    }

    /**
     * The angle and sweep accessors are what the Property adapters call on every animation frame.
     */
    public float getCurrentGlobalAngle() {
        return currentGlobalAngle_;
    }

    public void setCurrentGlobalAngle(float currentGlobalAngle) {
        this.currentGlobalAngle_ = currentGlobalAngle;
    }

    public float getCurrentSweepAngle() {
        return currentSweepAngle_;
    }

    public void setCurrentSweepAngle(float currentSweepAngle) {
        this.currentSweepAngle_ = currentSweepAngle;
    }


    private static final Interpolator ANGLE_INTERPOLATOR = new LinearInterpolator();
    private static final Interpolator SWEEP_INTERPOLATOR = new DecelerateInterpolator();

    @Override
    public boolean isRunning() {
        return running_;
    }


    private static final int ANGLE_ANIMATOR_DURATION = 1750;
    private static final int SWEEP_ANIMATOR_DURATION = 525;
    private static final int MIN_SWEEP_ANGLE = 30;
}
