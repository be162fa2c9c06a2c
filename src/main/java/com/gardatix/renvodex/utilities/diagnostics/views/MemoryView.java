package com.gardatix.renvodex.utilities.diagnostics.views;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.gardatix.renvodex.utilities.Common;
import com.gardatix.renvodex.utilities.R;
import com.gardatix.renvodex.utilities.ViewBase;
import com.gardatix.renvodex.utilities.diagnostics.metrics.MemoryMetrics;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

/**
 * Draws a representation of memory usage.
 *
 * <p>In the cases of drawn plotables, the value is normalized (divided by 100 for percentages, or by the
 * total memory for bytes) to represent a value in the range 0.0-1.0 for each sample.
 */
public class MemoryView extends HistogramView
{
    //region Fields.
    private ShowUnits showUnits_ = ShowUnits.Bytes;
    /** The samples list maintained to collect and draw dynamic values. */
    private final List<MemoryMetrics.Sample> samplesList_;
    /** Margin size between view border the histogram. */
    private int margin_;
    /** Samples cache list used to draw samples (normalized). */
    private float[] samples_;
    /** Subsamples cache list used to draw subsamples (normalized). */
    private float[] subsamples_;
    /** The maximum number samples that can be collected before beginning to recycle. */
    private int maxSamples_;
    /** Predetermined View size - cached now and allowed to change. */
    private ViewBase.Size viewSize_;
    /** Predetermined Histogram size - cached for use with measuring. Smaller than view size. */
    private ViewBase.Size histogramSize_;
    /** Initial, do not change dimensions (used to help {@link #onMeasure(int, int)}. */
    private ViewBase.Size histogramRequestedSize_ = ViewBase.Size.Zero;
    /** Object to use for record keeping and other locks. */
    private final Object lock_;
    //endregion

    //region Constructors.
    public MemoryView(Context context)
    {
        this(context, null);
    }

    public MemoryView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public MemoryView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        lock_ = new Object();
        samplesList_ = new LinkedList<>();
        margin_ = 4;
        maxSamples_ = 0;
        viewSize_ = histogramSize_ = ViewBase.Size.Zero;
        load(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MemoryView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        lock_ = new Object();
        samplesList_ = new LinkedList<>();
        margin_ = 4;
        maxSamples_ = 0;
        viewSize_ = histogramSize_ = ViewBase.Size.Zero;
        load(context, attrs, defStyleAttr, defStyleRes);
    }
    //endregion

    //region Methods.
    /**
     * Adds another sample and triggers a redraw of the view.
     */
    public void add(MemoryMetrics.Sample sample)
    {
        synchronized(lock_)
        {
            if(maxSamples_ > 0)
            {
                while (samplesList_.size() >= maxSamples_)
                    samplesList_.remove(0);

                samplesList_.add(sample);
            }
            else samplesList_.clear();
        }

        postInvalidate();
    }

    /**
     * Rebuilds the internal caches, which are used when drawing content. This is called anytime the view dimensions
     * or its samples-collector change.
     */
    @Override
    public void allocateSamplesCache()
    {
        synchronized(lock_)
        {
            viewSize_ = new ViewBase.Size(getWidth(), getHeight());
            histogramSize_ = new ViewBase.Size(
                viewSize_.Width - margin_ * 2,
                viewSize_.Height - margin_ * 2);
            maxSamples_ = histogramSize_.Width;
            if (maxSamples_ < 0) maxSamples_ = 0;
            samples_ = new float[maxSamples_];
            subsamples_ = new float[maxSamples_];
        }
    }

    /**
     * Packs particular memory statistics into a suitable resource and performs
     * a regular histogram draw operation.
     */
    @Override
    public void onDraw(Canvas canvas)
    {
        int sampleCount;
        float[] samples, subsamples;
        double denominator;
        double head, headSubvalue, headOther, headOtherSubvalue;
        ViewBase.Size histogramSize;

        synchronized(lock_)
        {
            if (!viewSize_.IsValid || !histogramSize_.IsValid) return;

            histogramSize = histogramSize_;
            sampleCount = Math.min(samplesList_.size(), maxSamples_);
            samples = samples_;
            subsamples = subsamples_;
            denominator = normalize(samplesList_);
            head = headSubvalue = headOther = headOtherSubvalue = 0;

            // Newest sample first.
            ListIterator<MemoryMetrics.Sample> reverse = samplesList_.listIterator(samplesList_.size());
            for (int index = 0; reverse.hasPrevious() && index < sampleCount; index++)
            {
                MemoryMetrics.Sample sample = reverse.previous();

                double value = value(sample);
                double subvalue = subvalue(sample);
                double limit = (value / denominator);

                samples[index] = (float) limit;

                limit = (subvalue / denominator);
                subsamples[index] = (float) limit;

                if(index == 0)
                {
                    head = value; headSubvalue = subvalue;
                    headOther = valueOther(sample);
                    headOtherSubvalue = subvalueOther(sample);
                }
            }
        }

        drawHistogram(canvas,
                margin_, margin_,
                margin_ + histogramSize.Width,
                margin_ + histogramSize.Height,
                "Mem", sampleCount, samples, subsamples, head, headSubvalue, headOther, headOtherSubvalue);
    }

    /**
     * Determines the control's layout size.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (histogramRequestedSize_.Width == 0 && histogramRequestedSize_.Height == 0)
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int measuredWidth = histogramRequestedSize_.Width + margin_ * 2,
            measuredHeight = histogramRequestedSize_.Height + margin_ * 2;

        // For adaptivity, get sizes from measure specs to be checked later.
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // TODO: Support other size modes.
        switch (widthMode)
        {
            case MeasureSpec.EXACTLY:
                measuredWidth = widthSize;
                break;

            case MeasureSpec.AT_MOST:
                measuredWidth = Math.min(measuredWidth, widthSize);
                break;
        }

        switch (heightMode)
        {
            case MeasureSpec.EXACTLY:
                measuredHeight = heightSize;
                break;

            case MeasureSpec.AT_MOST:
                measuredHeight = Math.min(measuredHeight, heightSize);
                break;
        }

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public void reset() {
    }
    //endregion

    //region Private methods.
    /**
     * Obtain value dependent on member field {@link #showUnits_}.
     */
    private double value(MemoryMetrics.Sample sample)
    {
        return value(showUnits_, sample);
    }

    /**
     * Obtain min value dependent on member field {@link #showUnits_}.
     */
    private double subvalue(MemoryMetrics.Sample sample)
    {
        return subvalue(showUnits_, sample);
    }

    /**
     * Formats text-based value dependent on kind provided.
     */
    @SuppressLint("DefaultLocale")
    private void drawHistogram(Canvas canvas, int left, int top, int right, int bottom,
                               String label,
                               int max,
                               float[] samples,
                               float[] subsamples,
                               double head,
                               double min,
                               double headOther,
                               double minOther
    ) {
        String text;

        switch (showUnits_)
        {
            case Bytes:
                text = format(ShowUnits.Bytes, head) + " · " +
                    format(ShowUnits.Percent, headOther) + " | " + format(ShowUnits.Percent, minOther);
                break;

            case Percent:
                text = format(ShowUnits.Percent, head) + " | " + format(ShowUnits.Percent, min);
                break;

            default:
                text = "";
                break;
        }

        // Subsamples are drawn as the main plot, samples as the overlay.
        drawHistogram(canvas, left, top, right, bottom, label, text, max, subsamples, samples);
    }

    /**
     * Formats memory-based state specific value based on kind of units provided.
     */
    private String format(ShowUnits units, double value)
    {
        switch (units)
        {
            case Percent:
                return String.format(Locale.US, "%d", Math.round(value));

            default:
                return Common.Units.toBytes(value);
        }
    }

    /**
     * Load attributes and prepare histogram.
     */
    private void load(Context context, AttributeSet attrs, int defStyle, int defStyleRes)
    {
        // Resolve margin value to configure histogram.
        margin_ = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, this.getResources().getDisplayMetrics()));

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.MemoryView, defStyle, defStyleRes);
        showUnits_ = ShowUnits.from(attributes.getInteger(R.styleable.MemoryView_memory_histogram_show_units, ShowUnits.Bytes.value));

        int width = attributes.getDimensionPixelSize(R.styleable.MemoryView_histogram_width, 0),
            height = attributes.getDimensionPixelSize(R.styleable.MemoryView_histogram_height, 0);

        if (width > 0 || height > 0)
        {
            if (width == 0) width = HistogramDefaultWidth;
            if (height == 0) height = HistogramDefaultHeight;

            histogramRequestedSize_ = new ViewBase.Size(width, height);
            requestLayout();
        }

        // Reallocate caches.
        post(this::allocateSamplesCache);
        attributes.recycle();
    }

    private double normalize(List<MemoryMetrics.Sample> samples)
    {
        switch (showUnits_)
        {
            case Percent: return 1d * 100;

            default:
            case Bytes: return MemoryMetrics.total();
        }
    }

    private double subvalue(ShowUnits showUnits, MemoryMetrics.Sample sample)
    {
        switch (showUnits)
        {
            case Percent:
                return (100 - sample.snapshot.measurement.percentFree);

            default:
            case Bytes:
                return (sample.snapshot.measurement.total - sample.snapshot.measurement.free);
        }
    }

    private double value(ShowUnits showUnits, MemoryMetrics.Sample sample)
    {
        switch (showUnits)
        {
            case Percent:
                return sample.snapshot.measurement.percentUsed;

            default:
            case Bytes:
                return sample.snapshot.measurement.used;
        }
    }

    private double valueOther(MemoryMetrics.Sample sample)
    {
        ShowUnits showUnits = ShowUnits.Bytes;
        switch (showUnits_)
        {
            case Bytes:
                showUnits = ShowUnits.Percent;
                break;
        }
        return value(showUnits, sample);
    }

    private double subvalueOther(MemoryMetrics.Sample sample)
    {
        ShowUnits showUnits = ShowUnits.Bytes;
        switch (showUnits_)
        {
            case Bytes:
                showUnits = ShowUnits.Percent;
                break;
        }
        return subvalue(showUnits, sample);
    }
    //endregion

    //region Types.
    /**
     * Modes for determining units to show in information-based UI legends, etc.
     */
    public enum ShowUnits
    {
        Bytes(0x00),
        Percent(0x01);

        public final int value;
        ShowUnits(int v) { value = v; }

        public static ShowUnits from(int value)
        {
            switch(value)
            {
                case 1: return Percent;
                case 0: default: return Bytes;
            }
        }
    }
    //endregion
}
