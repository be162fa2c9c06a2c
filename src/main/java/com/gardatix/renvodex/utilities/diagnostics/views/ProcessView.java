/*
 * Shows one process metric as a single histogram, labelled with a settable label and the rounded
 * average, with the rounded latest value on the axis. add and clear change a bounded sample list
 * and one smoothing average under lock_. onDraw copies the newest samples, divided by 100, into a
 * preallocated array before calling the inherited drawHistogram. allocateSamplesCache sizes the
 * histogram, the capacity and the average from the view size; until it runs, the capacity is 0,
 * add and clear only request a redraw, and averages_ is null.
 */
package com.gardatix.renvodex.utilities.diagnostics.views;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.gardatix.renvodex.utilities.R;
import com.gardatix.renvodex.utilities.ViewBase;
import com.gardatix.renvodex.utilities.diagnostics.metrics.ProcessMetrics;
import com.gardatix.renvodex.utilities.statistics.Average;
import com.gardatix.renvodex.utilities.statistics.SmoothingAverage;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class ProcessView extends HistogramView {
    /**
     * Field initializers run after the super constructor and before load, so margin_ starts at 4
     * and load then converts it from dp.
     */
    private final Object lock_ = new Object();
    private final List<ProcessMetrics.Sample> samplesList_ = new LinkedList<>();
    private int margin_ = 4;

    private int maxSamples_ = 0;
    private float[] samples_ = new float[0];
    /**
     * Only allocateSamplesCache creates this; add and clear check maxSamples_ first, so they never
     * touch it while it is null.
     */
    private Average averages_;
    private ViewBase.Size viewSize_ = ViewBase.Size.Zero;
    private ViewBase.Size histogramSize_ = ViewBase.Size.Zero;
    /**
     * Shown before the average in the onDraw label; setLabel replaces it.
     */
    private String label_ = "00000000";

    /**
     * While this is Zero, onMeasure defers to the superclass.
     */
    private ViewBase.Size histogramRequestedSize_ = ViewBase.Size.Zero;

    public ProcessView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProcessView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        load(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(21)
    public ProcessView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        load(context, attrs, defStyleAttr, defStyleRes);
    }

    private void load(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        margin_ = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProcessView, defStyleAttr, defStyleRes);

        int width = a.getDimensionPixelSize(R.styleable.ProcessView_histogram_width, 0);
        int height = a.getDimensionPixelSize(R.styleable.ProcessView_histogram_height, 0);

        // When only one dimension is set, the missing one falls back to 128 or 36 pixels;
        // requestLayout lets onMeasure use the new size.
        if ((width > 0) || (height > 0)) {
            width  = (width  == 0) ? 128 : width;
            height = (height == 0) ?  36 : height;

            histogramRequestedSize_ = new ViewBase.Size(width, height);
            requestLayout();
        }

        a.recycle();
    }

    public void reset() { }

    /**
     * Takes no lock and does not invalidate, so the new label appears on the next draw.
     */
    public void setLabel(final String label) {
        label_ = label;
    }

    /**
     * Drops the oldest samples until there is room, keeping the list at most maxSamples_ long,
     * then appends the sample and feeds snapshot.total to the average.
     */
    public void add(final ProcessMetrics.Sample sample) {
        synchronized (lock_) {
            if (maxSamples_ > 0) {
                while (samplesList_.size() >= maxSamples_) {
                    samplesList_.remove(0);
                }

                samplesList_.add(sample);

                averages_.add(sample.snapshot.total);
            }
        }

        postInvalidate();
    }

    /**
     * Resets only when the average exists, that is after allocateSamplesCache has set a positive
     * capacity.
     */
    public void clear() {
        synchronized (lock_) {
            if (maxSamples_ > 0) {
                averages_.reset();
                samplesList_.clear();
            }
        }

        postInvalidate();
    }

    @Override
    public void allocateSamplesCache() {
        synchronized (lock_) {
            viewSize_ = new ViewBase.Size(getWidth(), getHeight());

            final ViewBase.Size histogramSize = new ViewBase.Size(viewSize_.Width - (margin_ * 2), 
                                                viewSize_.Height - (margin_ * 2));

            maxSamples_ = histogramSize.Width;
            if (maxSamples_ < 0) {
                maxSamples_ = 0;
            }

            histogramSize_ = histogramSize;

            averages_ = new SmoothingAverage(maxSamples_ / 10);
            samples_  = new float[maxSamples_];
        }
    }

    @Override
    @SuppressLint("DefaultLocale")
    public void onDraw(final Canvas canvas) {
        float[] samples;
        ViewBase.Size histogramSize;
        int     sampleCount;

        synchronized (lock_) {
            final ViewBase.Size viewSize = viewSize_;
            histogramSize = histogramSize_;

            // Returns early until allocateSamplesCache has stored sizes that pass IsValid.
            if (!viewSize.IsValid) {
                return;
            }

            if (!histogramSize.IsValid) {
                return;
            }

            final int maxSamplesView = maxSamples_;
            sampleCount = Math.min(samplesList_.size(), maxSamplesView);

            samples = samples_;

            int index = 0;
            final ListIterator<ProcessMetrics.Sample> iterator = samplesList_.listIterator(samplesList_.size());
            // The newest sample goes to index 0; a total of 100 becomes 1.0 and a total of 50
            // becomes 0.5.
            while (iterator.hasPrevious() && (index < sampleCount)) {
                final ProcessMetrics.Sample sample = iterator.previous();

                samples[index] = sample.snapshot.total / 100.0f;
                ++index;
            }
        }

        final int left   = margin_;
        final int top    = margin_;
        final int right  = left + histogramSize.Width;
        final int bottom = top  + histogramSize.Height;

        final String last;
        final String average;
        // The average is read under lock_ because add updates it under the same lock; Math.round
        // turns 42.6 into "43".
        synchronized (lock_) {
            last    = Long.toString(Math.round(averages_.last()));
            average = Long.toString(Math.round(averages_.average()));
        }

        final String label = String.format("%s \u00B7 %s", label_, average);

        drawHistogram(canvas, left, top, right, bottom, label, last, sampleCount, samples);
    }

    @Override
    public void onMeasure(final int width, final int height) {
        final ViewBase.Size requested = histogramRequestedSize_;

        if ((requested.Width != 0) || (requested.Height != 0)) {
            int measuredWidth  = requested.Width  + (2 * margin_);
            int measuredHeight = requested.Height + (2 * margin_);

            final int widthMode     = MeasureSpec.getMode(width);
            final int widthSize     = MeasureSpec.getSize(width);
            final int heightMode    = MeasureSpec.getMode(height);
            final int heightSize    = MeasureSpec.getSize(height);

            if (widthMode == MeasureSpec.EXACTLY) {
                measuredWidth = widthSize;
            } else if (widthMode == MeasureSpec.AT_MOST) {
                measuredWidth = Math.min(measuredWidth, widthSize);
            }

            if (heightMode == MeasureSpec.EXACTLY) {
                measuredHeight = heightSize;
            } else if (heightMode == MeasureSpec.AT_MOST) {
                measuredHeight = Math.min(measuredHeight, heightSize);
            }

            setMeasuredDimension(measuredWidth, measuredHeight);
        } else {
            super.onMeasure(width, height);
        }
    }
}
