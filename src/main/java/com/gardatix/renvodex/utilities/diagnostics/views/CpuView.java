/*
 * Draws CPU usage as a vertical stack of histograms, one for the total and one per core, or only
 * one of those groups as the cpu_histogram_show_cpu attribute selects. add() stores samples in a
 * bounded list and per-row smoothing averages under lock_, then asks for a redraw with
 * postInvalidate. onDraw copies the newest samples into reusable arrays under the same lock and
 * draws each row. Capacity comes from allocateSamplesCache, which gives one sample per horizontal
 * pixel of a row, so nothing is stored until it has run.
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
import com.gardatix.renvodex.utilities.diagnostics.metrics.CpuMetrics;
import com.gardatix.renvodex.utilities.statistics.Average;
import com.gardatix.renvodex.utilities.statistics.SmoothingAverage;

import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class CpuView extends HistogramView {
    
    
    
    public CpuView(Context context) {
        this(context, null);
    }
    
    public CpuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    /**
     * Sets every field to an all-rows default before load() replaces the row counts and margin;
     * the four-argument constructor repeats the same steps.
     */
    public CpuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        
        Histograms = CpuMetrics.MaxCores + 1;
        MaxCores = CpuMetrics.MaxCores;
        
        histogramRequestedSize_ = ViewBase.Size.Zero;
        
        lock_ = new Object();
        samplesList_ = new LinkedList<>();
        margin_ = 4;
        maxSamples_ = 0;
        averages_ = new Average[Histograms];
        samples_ = new float[Histograms][0];
        subsamples_ = new float[Histograms][0];
        
        viewSize_ = ViewBase.Size.Zero;
        histogramSize_ = ViewBase.Size.Zero;
        
        load(context, attrs, defStyleAttr, 0);
    }
    
    @TargetApi(21)
    public CpuView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        
        Histograms = CpuMetrics.MaxCores + 1;
        MaxCores = CpuMetrics.MaxCores;
        
        histogramRequestedSize_ = ViewBase.Size.Zero;
        
        lock_ = new Object();
        samplesList_ = new LinkedList<>();
        margin_ = 4;
        maxSamples_ = 0;
        averages_ = new Average[Histograms];
        samples_ = new float[Histograms][0];
        subsamples_ = new float[Histograms][0];
        
        viewSize_ = ViewBase.Size.Zero;
        histogramSize_ = ViewBase.Size.Zero;
        
        load(context, attrs, defStyleAttr, defStyleRes);
    }
    
    private void load(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Converts the 4 dp margin to pixels in place, so running it twice would scale it twice.
        margin_ = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin_, getResources().getDisplayMetrics()));
        
        final TypedArray styles = context.obtainStyledAttributes(attrs, R.styleable.CpuView, defStyleAttr, defStyleRes);
        
        showCpu_ = ShowCpu.from(styles.getInteger(R.styleable.CpuView_cpu_histogram_show_cpu, ShowCpu.All.value));
        // Histograms is the row count, and MaxCores is both the number of core rows and the array
        // index of the total row. In All mode the cores use 0 to MaxCores - 1 and the total uses
        // MaxCores; OnlyTotal sets MaxCores to 0 so the total sits at index 0; OnlyCores has no
        // total slot.
        switch(showCpu_) {
            case All:
                Histograms = CpuMetrics.MaxCores + 1;
                MaxCores = CpuMetrics.MaxCores;
                break;
            case OnlyTotal:
                Histograms = 1;
                MaxCores = 0;
                break;
            case OnlyCores:
                Histograms = CpuMetrics.MaxCores;
                MaxCores = Histograms;
                break;
        }
        
        int histogramWidth = styles.getDimensionPixelSize(R.styleable.CpuView_histogram_width, 0);
        int histogramHeight = styles.getDimensionPixelSize(R.styleable.CpuView_histogram_height, 0);
        // Setting either dimension turns on the custom sizing in onMeasure; the other dimension
        // falls back to 128 or 36 px.
        if (histogramWidth > 0 || histogramHeight > 0) {
            histogramRequestedSize_ = new ViewBase.Size((histogramWidth == 0 ? 128 : histogramWidth), (histogramHeight == 0 ? 36 : histogramHeight));
            requestLayout();
        }
        
        // Deferred with post so getWidth and getHeight are read later on the UI thread rather than
        // during construction, when they are still zero.
        post(this::allocateSamplesCache);
        
        styles.recycle();
    }
    
    /**
     * Stores a sample only after allocateSamplesCache has set a positive capacity, dropping the
     * oldest entries so the list never exceeds maxSamples_. Until then averages_ holds nulls,
     * which is why the other branch checks for null while resetting.
     */
    public void add(CpuMetrics.Sample sample) {
        synchronized(lock_) {
            if (maxSamples_ > 0) {
                while (samplesList_.size() >= maxSamples_)
                    samplesList_.remove(0);
                
                samplesList_.add(sample);
                
                // Feeds the total into the MaxCores slot in All and OnlyTotal modes, and each
                // core's total into its own slot in All and OnlyCores.
                if (showCpu_ == ShowCpu.OnlyTotal)
                    averages_[MaxCores].add(sample.snapshot.all.total);
                else {
                    if (showCpu_ == ShowCpu.All)
                        averages_[MaxCores].add(sample.snapshot.all.total);
                    
                    for (CpuMetrics.Snapshot snapshot : sample.snapshot.cores)
                        averages_[snapshot.core].add(snapshot.total);
                }
            }
            
            else {
                samplesList_.clear();
                
                for (int index = 0; index < averages_.length; ++index) {
                    if (averages_[index] != null)
                        averages_[index].reset();
                }
            }
        }
        
        postInvalidate();
    }

    public void reset() {
    }

    /**
     * Splits the height into Histograms rows with a margin above, between and below them, and uses
     * the inner width as the sample capacity. Example: a 300x200 view with an 8 px margin and 5
     * rows gives 284x30 rows (152/5 rounded down), 284 samples and a smoothing window of 28. Fresh
     * averages replace the old ones, so earlier smoothing is lost.
     */
    @Override
    public void allocateSamplesCache() {
        synchronized (lock_) {
            viewSize_ = new ViewBase.Size(getWidth(), getHeight());
            
            histogramSize_ = new ViewBase.Size(viewSize_.Width - (margin_ * 2), (viewSize_.Height - (margin_ * (Histograms + 1))) / Histograms);
            maxSamples_ = histogramSize_.Width;
            if (maxSamples_ < 0)
                maxSamples_ = 0;
            
            averages_ = new Average[Histograms];
            samples_ = new float[Histograms][maxSamples_];
            subsamples_ = new float[Histograms][maxSamples_];

            for (int index = 0; index < averages_.length; ++index)
                averages_[index] = new SmoothingAverage(maxSamples_ / 10);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        ShowCpu showCpu = showCpu();
        
        int maxSamples;
        int samplesCount;
        float[][] samples;
        float[][] subsamples;
        ViewBase.Size histogramSize;
        
        synchronized (lock_) {
            histogramSize = histogramSize_;
            if (!viewSize_.IsValid || !histogramSize.IsValid)
                return;
            
            maxSamples = maxSamples_;
            samplesCount = Math.min(samplesList_.size(), maxSamples);
            
            samples = samples_;
            subsamples = subsamples_;
        
            // Walks from the newest sample, so index 0 of each array holds the latest value; total
            // and system values are divided by 100, e.g. 75 becomes 0.75.
            ListIterator<CpuMetrics.Sample> it = samplesList_.listIterator(samplesList_.size());
            
            if (showCpu == ShowCpu.OnlyTotal) {
                for (int index = 0; it.hasPrevious() && index < samplesCount; ++index) {
                    CpuMetrics.Sample sample = it.previous();
                    
                    samples[MaxCores][index] = ((float)sample.snapshot.all.total / 100f);
                    subsamples[MaxCores][index] = ((float)sample.snapshot.all.system / 100f);
                }
            }
            else if (showCpu == ShowCpu.All) {
                for (int index = 0; it.hasPrevious() && index < samplesCount; ++index) {
                    CpuMetrics.Sample sample = it.previous();
                    
                    for (CpuMetrics.Snapshot snapshot : sample.snapshot.cores) {
                        samples[snapshot.core][index] = ((float)snapshot.total / 100f);
                        subsamples[snapshot.core][index] = ((float)snapshot.system / 100f);
                    }

                    samples[MaxCores][index] = ((float)sample.snapshot.all.total / 100f);
                    subsamples[MaxCores][index] = ((float)sample.snapshot.all.system / 100f);
                }
            }
            else {
                for (int index = 0; it.hasPrevious() && index < samplesCount; ++index) {
                    CpuMetrics.Sample sample = it.previous();
                    
                    for (CpuMetrics.Snapshot snapshot : sample.snapshot.cores) {
                        samples[snapshot.core][index] = ((float)snapshot.total / 100f);
                        subsamples[snapshot.core][index] = ((float)snapshot.system / 100f);
                    }
                }
            }
        }
        
        // Rows are placed from the top: the total first when shown, then each core below it, each
        // step being one row height plus a margin.
        int left = margin_;
        int top = margin_;
        int right = left + histogramSize.Width;
        int bottom = top + histogramSize.Height;

        if (showCpu == ShowCpu.All || showCpu == ShowCpu.OnlyTotal) {
            drawHistogram(canvas, left, top, right, bottom, "CPU", samplesCount, samples[MaxCores], subsamples[MaxCores], averages_[MaxCores]);
            
            if (showCpu == ShowCpu.All) {
                top = bottom + margin_;
                bottom = top + histogramSize.Height;
            }
        }

        if (showCpu == ShowCpu.All || showCpu == ShowCpu.OnlyCores)
        {
            for (int core = 0; core < MaxCores; ++core) {
                drawHistogram(canvas, left, top, right, bottom, "CPU-" + core, samplesCount, samples[core], subsamples[core], averages_[core]);
                
                top = bottom + margin_;
                bottom = top + histogramSize.Height;
            }
        }
    }
    
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (histogramRequestedSize_.Width == 0 && histogramRequestedSize_.Height == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Uses the same layout as allocateSamplesCache: with 36 px rows, an 8 px margin and 5
        // rows, the height is 8 + 5 × (36 + 8) = 228.
        final int MinimumWidth = margin_ + histogramRequestedSize_.Width + margin_;
        final int MinimumHeight = margin_ + ((histogramRequestedSize_.Height * Histograms) + (margin_ * Histograms));

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        
        // EXACTLY takes the given size, AT_MOST takes the smaller of that size and the minimum,
        // and otherwise the minimum is used.
        final int widthResult = widthMode == MeasureSpec.EXACTLY
                ? widthSize
                : widthMode == MeasureSpec.AT_MOST
                    ? Math.min(MinimumWidth, widthSize)
                    : MinimumWidth;
            
        final int heightResult = heightMode == MeasureSpec.EXACTLY
                ? heightSize
                : heightMode == MeasureSpec.AT_MOST
                    ? Math.min(MinimumHeight, heightSize)
                    : MinimumHeight;
        
        setMeasuredDimension(widthResult, heightResult);
    }

    @SuppressLint("DefaultLocale")
    private void drawHistogram(Canvas canvas, int left, int top, int right, int bottom, String title, int size, float[] samples, float[] subsamples, Average average) {
        String averageText;
        String timeText;
        synchronized (lock_) {
            averageText = Long.toString(Math.round(average.average()));
            timeText = Long.toString(Math.round(average.last()));
        }
        drawHistogram(canvas, left, top, right, bottom, title + " \u00B7 " + averageText, timeText, size, samples, subsamples);
    }
    
    public ShowCpu showCpu() {
        return showCpu_;
    }
    
    

    private int margin_;

    private final List<CpuMetrics.Sample> samplesList_;
    private Average[] averages_;
    private int maxSamples_;
    private float[][] samples_;
    private float[][] subsamples_;
    /**
     * Not final because load() resets them from the display mode after the constructor's defaults.
     */
    private int Histograms;
    private int MaxCores;
    /**
     * Replaced by load() in every constructor.
     */
    private ShowCpu showCpu_ = ShowCpu.OnlyTotal;
    private final Object lock_;
    private ViewBase.Size viewSize_;
    private ViewBase.Size histogramSize_;
    private ViewBase.Size histogramRequestedSize_;
    
    
    
    public enum ShowCpu {
        All (0)
      , OnlyTotal (1)
      , OnlyCores (2);
        
        
        
        public final int value;
        
        
        
        /**
         * Maps 1 and 2 to their modes and any other value to All.
         */
        public static ShowCpu from(int value) {
            switch (value) {
                case 2:
                    return OnlyCores;
                case 1:
                    return OnlyTotal;
                case 0:
                default:
                    return All;
            }
        }
        
        ShowCpu(int value) {
            this.value = value;
        }
    }
}
