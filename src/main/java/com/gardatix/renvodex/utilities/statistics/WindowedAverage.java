/*
 * Mean of the most recent maxSamples values. A deque holds the window, and a running total is
 * adjusted as values enter and leave, so each add costs constant time. Max and min are not limited
 * to the window: they track every value since the last reset.
 */
package com.gardatix.renvodex.utilities.statistics;

import java.util.ArrayDeque;
import java.util.Deque;

public class WindowedAverage extends Average {
    public WindowedAverage(int maxSamples) {
        maxSamples_ = maxSamples;
        samples_ = new ArrayDeque<Double>(maxSamples);
    }

    @Override
    public double add(double value) {
        last_ = value;

        int count = samples_.size();
        // An empty deque means the first sample since construction or reset, which seeds max and
        // min.
        if (count > 0) {
            if (value > max_) max_ = value;
            if (value < min_) min_ = value;
        } else {
            max_ = value;
            min_ = value;
        }

        // Once the window is full, the oldest sample is removed and subtracted before the new one
        // is added. For example, a window of 3 holding 1, 2, 3 plus a new 6 leaves 2, 3, 6 with a
        // total of 11 and a mean of 3.67.
        if (count >= maxSamples_) {
            double v = samples_.removeFirst();
            total_ -= v;
        }
        total_ += value;

        samples_.addLast(value);

        average_ = total_ / (double) samples_.size();
        return average_;
    }

    @Override
    public void reset() {
        total_ = 0.0;
        average_ = 0.0;
        max_ = 0.0;
        min_ = 0.0;
        last_ = 0.0;
        samples_.clear();
    }

    public double average() { return average_; }
    public long   count()    { return samples_.size(); }
    public double last()   { return last_; }
    public double max()      { return max_; }
    public double min()      { return min_; }


    private final Deque<Double> samples_;
    private final int maxSamples_;

    private double total_;
    private double average_;
    private double max_;
    private double min_;
    private double last_;
}
