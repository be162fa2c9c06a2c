package com.gardatix.renvodex.utilities.diagnostics.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.gardatix.renvodex.utilities.R;

import androidx.annotation.ColorInt;

/**
 * Histogram view abstract base.
 */
public abstract class HistogramView extends View
{
    //region Constants.
    /** The default histogram width in pixels, unless specified with attribute histogram_width. */
    public static final int HistogramDefaultWidth = 128;
    /** The default histogram height in pixels, unless specified with attribute histogram_height. */
    public static final int HistogramDefaultHeight = 36;
    //endregion

    //region Fields
    /** Text label paint. */
    private Paint textLabelPaint_;
    /** Text value paint. */
    private Paint textValuePaint_;
    /** Background color filled under histogram. */
    private Paint backgroundPaint_;
    /** Maximum line. The highest value line that will be drawn. */
    private Paint maxlinePaint_;
    /** Baseline color. */
    private Paint baselinePaint_;
    /** Samples stroke paint. */
    private Paint sampleStrokePaint_;
    /** Samples fill paint. */
    private Paint sampleFillPaint_;
    /** Inverted samples stroke paint. */
    private Paint sampleInvertedStrokePaint_;
    /** Inverted samples fill paint. */
    private Paint sampleInvertedFillPaint_;
    /** Subsamples stroke paint. */
    private Paint subsampleStrokePaint_;
    /** Subsamples fill paint. */
    private Paint subsampleFillPaint_;
    /** Inverted subsamples stroke paint. */
    private Paint subsampleInvertedStrokePaint_;
    /** Inverted subsamples fill paint. */
    private Paint subsampleInvertedFillPaint_;
    /** Stat path. */
    private Path samplePath_;
    /** Reusable rectangle used in measurement calculations. */
    private final Rect text_bounds = new Rect();
    /** Reusable rectangle used in measurement calculations. */
    private final Rect label_bounds = new Rect();
    /** Text sizes. */
    private int textSize_ = 9;
    /** Margin size between view border the histogram. */
    private int margin_ = 4;
    /** Double margin size to be used for total margin spacing. */
    private int double_margin_ = margin_ * 2;
    /** Text label to histogram offset size (including slight buffer offset). */
    private int offset_ = margin_ * 3;
    private int offset_half_ = offset_ * 2 / 4;
    //endregion

    //region Life cycle methods.
    public HistogramView(Context context)
    {
        this(context, null);
    }

    public HistogramView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public HistogramView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        load(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HistogramView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        load(context, attrs, defStyleAttr, defStyleRes);
    }
    //endregion

    //region Protected methods.
    public abstract void allocateSamplesCache();

    private void drawBackground(Canvas canvas, int left, int top, int right, int bottom)
    {
        drawBackground(canvas, left, top, right, bottom, margin_ / 2);
    }

    /**
     * Load attributes and prepare.
     */
    private void load(Context context, AttributeSet attrs, int defStyle, int defStyleRes)
    {
        // Resolve margin value to configure histogram.
        margin_ = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, this.getResources().getDisplayMetrics()));
        double_margin_ = margin_ * 2;
        offset_ = margin_ * 2;

        // Load attributes and create text paints.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.HistogramView, defStyle, defStyleRes);
        textSize_ = attributes.getDimensionPixelSize(R.styleable.HistogramView_histogram_text_size, 8);

        textLabelPaint_ = createPaint(attributes.getColor(R.styleable.HistogramView_histogram_text_label_color, Color.WHITE), Typeface.create(Typeface.DEFAULT, Typeface.BOLD), textSize_);
        textValuePaint_ = createPaint(attributes.getColor(R.styleable.HistogramView_histogram_text_value_color, Color.WHITE), Typeface.create(Typeface.DEFAULT, Typeface.BOLD), textSize_);
        backgroundPaint_ = createPaint(attributes.getColor(R.styleable.HistogramView_histogram_background_color, Color.argb(96, 32, 32, 32)));
        maxlinePaint_ = createPaint(attributes.getColor(R.styleable.HistogramView_histogram_maxline_color, Color.GRAY));
        baselinePaint_ = createPaint(attributes.getColor(R.styleable.HistogramView_histogram_baseline_color, Color.GRAY));

        // Sample paints.
        final int sampleColor = attributes.getColor(R.styleable.HistogramView_histogram_sample_color, Color.WHITE);
        sampleStrokePaint_ = createStrokePaint(sampleColor);
        sampleFillPaint_ = createFillPaint(sampleColor);

        final int sampleInvertedColor = attributes.getColor(R.styleable.HistogramView_histogram_sample_inverted_color, sampleColor);
        sampleInvertedStrokePaint_ = createStrokePaint(sampleInvertedColor);
        sampleInvertedFillPaint_ = createFillPaint(sampleInvertedColor);

        // Subsample paints.
        final int subsampleColor = attributes.getColor(R.styleable.HistogramView_histogram_subsample_color, sampleColor);
        subsampleStrokePaint_ = createStrokePaint(subsampleColor);
        subsampleFillPaint_ = createSubFillPaint(subsampleColor);

        final int subsampleInvertedColor = attributes.getColor(R.styleable.HistogramView_histogram_subsample_inverted_color, sampleInvertedColor);
        subsampleInvertedStrokePaint_ = createStrokePaint(subsampleInvertedColor);
        subsampleInvertedFillPaint_ = createSubFillPaint(subsampleInvertedColor);

        samplePath_ = new Path();

        attributes.recycle();
    }

    /**
     * Draws the graph plot (samples) under the baselines (using {@link #drawGraphBaselines(Canvas, int, int, int, int)}).
     */
    public void drawGraph(Canvas canvas, int left, int top, int right, int bottom, int count, float[] samples)
    {
        drawGraphBaselines(canvas, left, top, right, bottom);
        drawGraphPlot(canvas, left, top, right, bottom, count, samples, sampleFillPaint(), sampleStrokePaint());
    }

    /**
     * Draws the graph plots (samples, then subsamples) under the baselines (using {@link #drawGraphPlot(Canvas, int, int, int, int, int, float[], Paint, Paint)}).
     */
    public void drawGraph(Canvas canvas, int left, int top, int right, int bottom, int count, float[] samples, float[] subsamples)
    {
        drawGraphBaselines(canvas, left, top, right, bottom);
        drawGraphPlot(canvas, left, top, right, bottom, count, samples, sampleFillPaint(), sampleStrokePaint());
        drawGraphPlot(canvas, left, top, right, bottom, count, subsamples, subsampleFillPaint(), subsampleStrokePaint());
    }

    public void drawGraphBaselines(Canvas canvas, int left, int top, int right, int bottom)
    {
        // Draw maxline.
        canvas.drawLine(left, top, right, top, maxlinePaint());

        // Draw baseline.
        canvas.drawLine(left, bottom, right, bottom, baselinePaint());
    }

    public void drawGraphBaselinesInverted(Canvas canvas, int left, int top, int right, int bottom)
    {
        // Draw baseline.
        canvas.drawLine(left, top, right, top, baselinePaint());

        // Draw maxline.
        canvas.drawLine(left, bottom, right, bottom, maxlinePaint());
    }

    /**
     * Draws the graph plot (samples) over the baselines (using {@link #drawGraphBaselinesInverted(Canvas, int, int, int, int)}).
     */
    public void drawGraphInverted(Canvas canvas, int left, int top, int right, int bottom, int count, float[] samples)
    {
        drawGraphBaselinesInverted(canvas, left, top, right, bottom);
        drawGraphPlotInverted(canvas, left, top, right, bottom, count, samples, sampleInvertedFillPaint(), sampleInvertedStrokePaint());
    }

    /**
     * Draws the graph plot (samples). Drawing from right-to-left (newest on right page side, oldest on left).
     */
    public void drawGraphPlot(Canvas canvas, int left, int top, int right, int bottom, int count, float[] samples, Paint fillPaint, Paint strokePaint)
    {
        int max = bottom - top;
        count = Math.min(count, samples.length);

        samplePath_.reset();

        // Draw fill.
        samplePath_.moveTo(right - count, bottom);
        for (int i = count - 1; i >= 0; i--)
        {
            int dim = Math.round(samples[i] * max);
            int y = bottom - dim;
            int x = right - i;
            samplePath_.lineTo(x, y);
        }

        // Close path (overload base to make complete).
        samplePath_.lineTo(right, bottom);
        samplePath_.lineTo((right - count), bottom);

        // Draw fill over path.
        samplePath_.close();
        canvas.drawPath(samplePath_, fillPaint);

        // Draw stroke over path.
        canvas.drawPath(samplePath_, strokePaint);
    }

    /**
     * Draws the inverted graph plot (samples), growing down from the top edge. Drawing from right-to-left
     * (newest on right page side, oldest on left).
     */
    public void drawGraphPlotInverted(Canvas canvas, int left, int top, int right, int bottom, int count, float[] samples, Paint fillPaint, Paint strokePaint)
    {
        int max = bottom - top;
        count = Math.min(count, samples.length);

        samplePath_.reset();

        // Draw fill.
        samplePath_.moveTo(right - count, top);
        for (int i = count - 1; i >= 0; i--)
        {
            int dim = Math.round(samples[i] * max);
            int y = top + dim;
            int x = right - i;
            samplePath_.lineTo(x, y);
        }

        // Close path along the top edge.
        samplePath_.lineTo(right, top);
        samplePath_.lineTo((right - count), top);

        // Draw fill over path.
        samplePath_.close();
        canvas.drawPath(samplePath_, fillPaint);

        // Draw stroke over path.
        canvas.drawPath(samplePath_, strokePaint);
    }

    /**
     * Draws the histogram graph and associated texts.
     *
     * @param label The column text label to be displayed. Generally, no more than 3 characters for readability.
     * @param value The value text to be displayed. Generally, a formatted version of the current at head value.
     * @param max The number of samples to be drawn from {@code samples}.
     * @param samples The actual samples (normalized, with 1.0 representing the full graph height) to be displayed in the graphical/boxed draw area.
     */
    public void drawHistogram(Canvas canvas, int left, int top, int right, int bottom, String label, String value, int max, float[] samples)
    {
        textLabelPaint().getTextBounds(label, 0, label.length(), label_bounds);
        textValuePaint().getTextBounds(value, 0, value.length(), text_bounds);

        int textHeight = Math.max(text_bounds.height(), label_bounds.height());

        drawBackground(canvas, left, top, right, bottom);
        drawGraph(canvas, left, top + (textHeight + offset_half_), right, bottom, max, samples);

        drawText(canvas, left, top, right, bottom, label, value);
    }

    /**
     * Draws the histogram graph and associated texts.
     *
     * @param label The column text label to be displayed. Generally, no more than 3 characters for readability.
     * @param value The value text to be displayed. Generally, a formatted version of the current at head value.
     * @param max The number of samples to be drawn from {@code samples} and {@code subsamples}.
     * @param samples The actual samples (normalized, with 1.0 representing the full graph height) to be displayed in the graphical/boxed draw area.
     */
    public void drawHistogram(Canvas canvas, int left, int top, int right, int bottom, String label, String value, int max, float[] samples, float[] subsamples)
    {
        textLabelPaint().getTextBounds(label, 0, label.length(), label_bounds);
        textValuePaint().getTextBounds(value, 0, value.length(), text_bounds);

        int textHeight = Math.max(text_bounds.height(), label_bounds.height());

        drawBackground(canvas, left, top, right, bottom);
        drawGraph(canvas, left, top + (textHeight + offset_half_), right, bottom, max, samples, subsamples);

        drawText(canvas, left, top, right, bottom, label, value);
    }

    /**
     * Draws the histogram graph and associated texts (inverted sample shape over baselines).
     *
     * @param label The column text label to be displayed. Generally, no more than 3 characters for readability.
     * @param value The value text to be displayed. Generally, a formatted version of the current at head value.
     * @param max The number of samples to be drawn from {@code samples}.
     * @param samples The actual samples (normalized, with 1.0 representing the full graph height) to be displayed in the graphical/boxed draw area.
     */
    public void drawHistogramInverted(Canvas canvas, int left, int top, int right, int bottom, String label, String value, int max, float[] samples)
    {
        textLabelPaint().getTextBounds(label, 0, label.length(), label_bounds);
        textValuePaint().getTextBounds(value, 0, value.length(), text_bounds);

        int textHeight = Math.max(text_bounds.height(), label_bounds.height());

        drawBackground(canvas, left, top, right, bottom);
        drawGraphInverted(canvas, left, top, right, bottom - (offset_half_ + textHeight), max, samples);

        drawTextInverted(canvas, left, top, right, bottom, label, value, textHeight);
    }

    /**
     * Draws the static histogram text items (label and change value).
     */
    public void drawText(Canvas canvas, int left, int top, int right, int bottom, String label, String value)
    {
        left += margin_;
        top += offset_;
        canvas.drawText(label, left, top, textLabelPaint());
        right -= text_bounds.width() + double_margin_;
        canvas.drawText(value, right, top, textValuePaint());
    }

    /**
     * Draws the static histogram text items (label and change value) at the bottom of the view.
     */
    public void drawTextInverted(Canvas canvas, int left, int top, int right, int bottom, String label, String value, int textHeight)
    {
        left += margin_;
        bottom += offset_half_;
        canvas.drawText(label, left, bottom - label_bounds.height(), textLabelPaint());
        right -= text_bounds.width() + double_margin_;
        canvas.drawText(value, right, bottom - textHeight, textValuePaint());
    }

    /**
     * When the view's dimensions change, reallocate corresponding sample cache.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        post(this::allocateSamplesCache);
        super.onSizeChanged(w, h, oldw, oldh);
    }
    //endregion

    //region Private methods.
    private void drawBackground(Canvas canvas, int left, int top, int right, int bottom, int margin)
    {
        canvas.drawRect(left - margin, top - margin, right + margin, bottom + margin, backgroundPaint());
    }
    //endregion

    //region Private static methods.
    private static Paint createPaint(@ColorInt int color, Typeface font, float textSize)
    {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setTypeface(font);
        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    private static Paint createPaint(@ColorInt int color)
    {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStrokeWidth(1.0f);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        return paint;
    }

    private static Paint createPathPaint(@ColorInt int color, Paint.Style style)
    {
        Paint paint = createPaint(color);
        paint.setStyle(style);
        return paint;
    }

    private static Paint createFillPaint(@ColorInt int color)
    {
        return createPathPaint(getSampleBodyColor(color), Paint.Style.FILL);
    }

    private static Paint createStrokePaint(@ColorInt int stroke)
    {
        return createPathPaint(stroke, Paint.Style.STROKE);
    }

    private static Paint createSubFillPaint(@ColorInt int subColor)
    {
        return createPathPaint(getSubsampleBodyColor(subColor), Paint.Style.FILL);
    }

    @ColorInt
    /** Obtains the 'sample body' color (specific alpha-channel) used to represent samples. */
    private static int getSampleBodyColor(@ColorInt int color)
    {
        return setAlphaColor(SampleBodyAlpha, color);
    }

    @ColorInt
    /** Obtains the 'subsample body' color (specific alpha-channel) used to represent sub-samples. */
    private static int getSubsampleBodyColor(@ColorInt int color)
    {
        return setAlphaColor(SubsampleBodyAlpha, color);
    }

    /**
     * Acquires {@code color} with its alpha channel scaled by {@code alphaScale}.
     */
    private static @ColorInt int setAlphaColor(float alphaScale, @ColorInt int color)
    {
        return Color.argb(Math.round(alphaScale * Color.alpha(color)), Color.red(color), Color.green(color), Color.blue(color));
    }
    //endregion

    //region Properties.
    /** Background color filled under histogram. */
    public Paint backgroundPaint()
    {
        return backgroundPaint_;
    }

    /** Text label paint. */
    public Paint textLabelPaint()
    {
        return textLabelPaint_;
    }

    /** Text value paint. */
    public Paint textValuePaint()
    {
        return textValuePaint_;
    }

    /** Maximum line. The highest value line that will be drawn. */
    public Paint maxlinePaint()
    {
        return maxlinePaint_;
    }

    /** Baseline color. */
    public Paint baselinePaint()
    {
        return baselinePaint_;
    }

    private Paint sampleFillPaint()
    {
        return sampleFillPaint_;
    }

    private Paint sampleStrokePaint()
    {
        return sampleStrokePaint_;
    }

    private Paint subsampleFillPaint()
    {
        return subsampleFillPaint_;
    }

    private Paint subsampleStrokePaint()
    {
        return subsampleStrokePaint_;
    }

    private Paint sampleInvertedFillPaint()
    {
        return sampleInvertedFillPaint_;
    }

    private Paint sampleInvertedStrokePaint()
    {
        return sampleInvertedStrokePaint_;
    }

    private Paint subsampleInvertedFillPaint()
    {
        return subsampleInvertedFillPaint_;
    }

    private Paint subsampleInvertedStrokePaint()
    {
        return subsampleInvertedStrokePaint_;
    }
    //endregion

    //region Constants.
    private static final float SampleBodyAlpha = 0.65f;
    private static final float SubsampleBodyAlpha = 0.35f;
    //endregion
}
