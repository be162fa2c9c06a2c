/*
 * Exponential moving average over a stream of doubles. The first windowSize/2 values are averaged
 * plainly through a RunningAverage seed, so smoothing starts from a real mean rather than from
 * zero. After that, each new value weighs 1/windowSize and the previous average weighs the rest.
 * Count, last, max and min cover every value since the last reset.
 */
package com.gardatix.renvodex.utilities.statistics;

import com.gardatix.renvodex.utilities.Common;

public class SmoothingAverage extends Average {
    public SmoothingAverage(long windowSize) {
        seed_ = new RunningAverage();
        count_ = 0;
        average_ = 0.0;
        min_ = 0.0;
        max_ = 0.0;
        last_ = 0.0;

        // Sizes below 4 are raised to 4, so the seed phase gets at least two samples and a new
        // value weighs at most 0.25.
        if (windowSize < 4)
            windowSize = 4;

        windowHalfsize_ = windowSize / 2;
        valueSmoothFactor_ = 1.0 / windowSize;
        averageSmoothFactor_ = 1.0 - valueSmoothFactor_;
    }

    @Override
    public double add(double value) {
        if (Double.isNaN(value)) {
            Common.Logging.d("avg.smoothing", "add  " + this + "  NaN ERROR  " + Common.Logging.stack());
            value = 0.0;
        }

        double res;
        // Example with windowSize 10: the first 5 values yield their plain mean. A sixth value of
        // 20 arriving on an average of 10 then gives 20*0.1 + 10*0.9 = 11.
        if (seed_.count() < windowHalfsize_)
            res = seed_.add(value);
        else
            res = value * valueSmoothFactor_ + average_ * averageSmoothFactor_;

        average_ = res;
        last_ = value;
        // The first sample seeds max and min. Later samples widen them.
        if (count_ > 0) {
            if (value > max_) max_ = value;
            if (value < min_) min_ = value;
        } else {
            max_ = value;
            min_ = value;
        }
        count_ += 1;

        return res;
    }

    @Override
    public void reset() {
        count_ = 0;
        average_ = 0.0;
        min_ = 0.0;
        max_ = 0.0;
        last_ = 0.0;

        // Clearing the seed restarts the plain-mean phase, so the next values rebuild the starting
        // average.
        seed_.reset();
    }

    public double average() { return average_; }
    public long   count()    { return count_; }
    public double last()   { return last_; }
    public double max()      { return max_; }
    public double min()      { return min_; }

    @Override
    public String toString() {
        return "avg.smoothing"
            + "  window= "   + windowHalfsize_
            + "  count= "    + count()
            + "  avg= "      + average()
            + "  min= "      + min()
            + "  max= "      + max()
            + "  last= "   + last();
    }


    private final RunningAverage seed_;
    private final long windowHalfsize_;
    private final double valueSmoothFactor_;
    private final double averageSmoothFactor_;

    private long   count_;
    private double average_;
    private double min_;
    private double max_;
    private double last_;
}
