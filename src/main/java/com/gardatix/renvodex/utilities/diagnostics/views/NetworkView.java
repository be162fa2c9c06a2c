/*
 * Shows network throughput as two stacked histograms, transmit above and receive below, each
 * labelled with its smoothed average and latest rate. add appends samples to a bounded list and
 * feeds two averages under lock_. onDraw copies the newest samples into preallocated arrays,
 * scaled by a rounded ceiling from normalize, and hands them to the inherited drawing helpers; the
 * receive one is drawn inverted. allocateSamplesCache is posted from load and sizes the
 * histograms, the sample capacity and the averages from the current view size; until it sets a
 * positive capacity, add keeps nothing. onMeasure sizes the view from an optional requested
 * histogram size.
 */
package com.gardatix.renvodex.utilities.diagnostics.views;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.gardatix.renvodex.utilities.Common;
import com.gardatix.renvodex.utilities.R;
import com.gardatix.renvodex.utilities.ViewBase;
import com.gardatix.renvodex.utilities.diagnostics.metrics.NetworkMetrics;
import com.gardatix.renvodex.utilities.statistics.Average;
import com.gardatix.renvodex.utilities.statistics.SmoothingAverage;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class NetworkView extends HistogramView {
    /**
     * Both histograms share the same sample arrays and average array, indexed by TxIndex and
     * RxIndex.
     */
    private final int Histograms   = 2;
    private final int TxIndex      = 0;
    private final int RxIndex      = 1;

    /**
     * normalize pads the peak by NormalizeMargin, rounds up to a multiple of NormalizeRounding and
     * never goes under NormalizeMin.
     */
    private final double NormalizeMin      =  250_000.0;  // 250kbps
    private final double NormalizeMargin   =  500_000.0;  // 500kbps
    private final double NormalizeRounding =  500_000.0;  // 500kbps

    /**
     * Stays Zero unless the layout gives histogram_width or histogram_height; while it is Zero,
     * onMeasure defers to the superclass.
     */
    private ViewBase.Size histogramRequestedSize_ = ViewBase.Size.Zero;

    /**
     * Guards samplesList_, the averages, the sample arrays and the sizes, which add,
     * allocateSamplesCache and onDraw all touch.
     */
    private final Object lock_;
    private final List<NetworkMetrics.Sample> samplesList_;
    private int margin_;

    /**
     * Equals the histogram width in pixels, so there is one sample per pixel column; it is zero
     * until allocateSamplesCache runs.
     */
    private int maxSamples_;
    private Average[] averages_;
    private float[][] samples_;
    private ViewBase.Size viewSize_;
    private ViewBase.Size histogramSize_;

    public NetworkView(final Context context) {
        this(context, null);
    }

    public NetworkView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetworkView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        lock_        = new Object();
        samplesList_ = new LinkedList<>();
        margin_      = 4;

        maxSamples_  = 0;
        averages_    = new Average[Histograms];
        // Starts as empty rows until allocateSamplesCache replaces them with rows of maxSamples_
        // floats.
        samples_     = new float[Histograms][0];
        viewSize_    = ViewBase.Size.Zero;
        histogramSize_ = ViewBase.Size.Zero;
        load(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(21)
    public NetworkView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        lock_        = new Object();
        samplesList_ = new LinkedList<>();
        margin_      = 4;

        maxSamples_  = 0;
        averages_    = new Average[Histograms];
        samples_     = new float[Histograms][0];

        viewSize_    = ViewBase.Size.Zero;
        histogramSize_ = ViewBase.Size.Zero;
        load(context, attrs, defStyleAttr, defStyleRes);
    }

    @SuppressLint("DefaultLocale")
    private void drawHistogram(final Canvas canvas, final int left, final int top,
                               final int right, final int bottom,
                               final String title,
                               final int sampleCount, final float[] values,
                               final Average average, final boolean invert)
    {
        // Averages are read under lock_ because add updates them under the same lock.
        final String rightAxisLabel;
        final String leftAxisLabel;
        synchronized (lock_) {
            rightAxisLabel = Common.Units.toBitsPerSecond(average.average(), 1.0e3);
            leftAxisLabel  = Common.Units.toBitsPerSecond(average.last(),    1.0e3);
        }

        // The title plus the average rate becomes the histogram label, and the latest rate goes to
        // the axis label.
        final String label = String.format("%s \u00B7 %s", title,
                                           rightAxisLabel);

        // The receive histogram passes invert as true and is drawn by drawHistogramInverted
        // instead.
        if (invert) {
            drawHistogramInverted(canvas, left, top, right, bottom,
                                  label, leftAxisLabel,
                                  sampleCount, values);
        } else {
            drawHistogram(canvas, left, top, right, bottom,
                          label, leftAxisLabel,
                          sampleCount, values);
        }
    }

    private void load(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        // Replaces the initial 4 with 4dp converted to pixels for the current display density.
        margin_ = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NetworkView, defStyleAttr, defStyleRes);

        int width = a.getDimensionPixelSize(R.styleable.NetworkView_histogram_width, 0);
        int height = a.getDimensionPixelSize(R.styleable.NetworkView_histogram_height, 0);

        // If only one dimension is given, the other falls back to 128 or 36 pixels; requestLayout
        // makes onMeasure use the new size.
        if ((width > 0) || (height > 0)) {
            width  = (width  == 0) ? 128 : width;
            height = (height == 0) ?  36 : height;

            histogramRequestedSize_ = new ViewBase.Size(width, height);
            requestLayout();
        }

        // Deferred with post so it runs from the view's message queue after construction; until
        // then maxSamples_ is 0.
        post(this::allocateSamplesCache);

        // The TypedArray is recycled once both dimensions have been read.
        a.recycle();
    }

    /**
     * Returns the full-scale value for the bars: the largest tx or rx rate plus NormalizeMargin,
     * rounded up to a multiple of NormalizeRounding. A peak of 1,200,000 bps becomes 1,700,000,
     * which rounds to 2,000,000, and usage 0.6 keeps that value. An empty list gives max 0 and
     * returns 500,000.
     */
    private double normalize(final List<NetworkMetrics.Sample> samplesList) {
        double max = 0.0;

        for (final NetworkMetrics.Sample sample : samplesList) {
            max = Math.max(max, Math.max(sample.snapshot.txBps, sample.snapshot.rxBps));
        }

        double normalize = (max + NormalizeMargin);
        normalize = NormalizeRounding * Math.ceil(normalize / NormalizeRounding);

        if (normalize < NormalizeMin) {
            normalize = NormalizeMin;
        }

        final double usage = max / normalize;

        // When the peak fills more than 85% of the scale, one more rounding step is added. A peak
        // of 4,000,000 gives 4,500,000 with usage about 0.89, so the result becomes 5,000,000.
        if (usage > 0.85) {
            normalize = (normalize + NormalizeRounding);
            normalize = NormalizeRounding * Math.ceil(normalize / NormalizeRounding);
        }

        return normalize;
    }

    public void reset() { }

    /**
     * Appends one sample after dropping the oldest until there is room, so the list never exceeds
     * maxSamples_, and adds both rates to their averages. With no capacity yet, the list is
     * cleared and any existing averages are reset instead; entries are null-checked because only
     * allocateSamplesCache creates them.
     */
    public void add(final NetworkMetrics.Sample sample) {
        synchronized (lock_) {
            if (maxSamples_ > 0) {
                while (samplesList_.size() >= maxSamples_) {
                    samplesList_.remove(0);
                }

                samplesList_.add(sample);

                averages_[TxIndex].add(sample.snapshot.txBps);
                averages_[RxIndex].add(sample.snapshot.rxBps);
            } else {
                samplesList_.clear();
                for (final Average average : averages_) {
                    if (average != null) {
                        average.reset();
                    }
                }
            }
        }

        // postInvalidate schedules a redraw and may be called from outside the UI thread.
        postInvalidate();
    }

    @Override
    public void allocateSamplesCache() {
        synchronized (lock_) {
            viewSize_ = new ViewBase.Size(getWidth(), getHeight());

            final ViewBase.Size histogramSize = new ViewBase.Size(viewSize_.Width - (margin_ * 2), 
                                                (viewSize_.Height - (margin_ * 3)) / 2);

            maxSamples_ = histogramSize.Width;
            if (maxSamples_ < 0) {
                maxSamples_ = 0;
            }

            histogramSize_ = histogramSize;

            averages_ = new Average[Histograms];
            samples_  = new float[Histograms][maxSamples_];

            for (int index = 0; index < averages_.length; ++index) {
                averages_[index] = new SmoothingAverage(maxSamples_ / 10);
            }
        }
    }

    @Override
    public void onDraw(final Canvas canvas) {
        float[][] samples;
        ViewBase.Size histogramSize;
        int       sampleCount = 0;

        synchronized (lock_) {
            final ViewBase.Size viewSize = viewSize_;
            histogramSize = histogramSize_;

            // Nothing is drawn until allocateSamplesCache has stored sizes that pass IsValid.
            if (!viewSize.IsValid) {
                return;
            }

            if (!histogramSize.IsValid) {
                return;
            }

            final int maxSamplesView = maxSamples_;
            // The capacity can shrink below the list size after a resize, so the count is capped.
            sampleCount = Math.min(samplesList_.size(), maxSamplesView);

            samples = samples_;

            // The scale is recomputed each frame from all stored samples, so the bars rescale as
            // the peak changes.
            final double normalize = normalize(samplesList_);

            int index = 0;
            // Walks from the end, so index 0 holds the newest sample. Each rate is divided by the
            // scale, which is always above the peak, so the peak maps below 1.0.
            final ListIterator<NetworkMetrics.Sample> iterator = samplesList_.listIterator(samplesList_.size());
            while (iterator.hasPrevious() && (index < sampleCount)) {
                final NetworkMetrics.Sample sample = iterator.previous();

                samples[TxIndex][index] = (float) (sample.snapshot.txBps / normalize);
                samples[RxIndex][index] = (float) (sample.snapshot.rxBps / normalize);
                ++index;
            }
        }

        final int left   = margin_;
        // top is the bottom edge of the transmit histogram; the receive histogram starts one
        // margin below it and ends at bottom.
        final int top    = margin_ + histogramSize.Height;
        final int right  = left + histogramSize.Width;
        final int bottom = top  + margin_ + histogramSize.Height;

        drawHistogram(canvas, left, margin_, right, top, "Tx", sampleCount, samples[TxIndex], averages_[TxIndex], false);
        drawHistogram(canvas, left, top + margin_, right, bottom, "Rx", sampleCount, samples[RxIndex], averages_[RxIndex], true);
    }

    @Override
    public void onMeasure(final int width, final int height) {
        final ViewBase.Size requested = histogramRequestedSize_;

        if ((requested.Width != 0) || (requested.Height != 0)) {
            int measuredWidth  = requested.Width  + (2 * margin_);
            int measuredHeight = (requested.Height * 2) + (3 * margin_);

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
