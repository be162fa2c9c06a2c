/*
 * Keeps statistics over every value added since construction or the last reset. A running sum and
 * count give the mean, which is recomputed on each add, alongside the last, largest and smallest
 * values.
 */
package com.gardatix.renvodex.utilities.statistics;

import com.gardatix.renvodex.utilities.Common;

public class RunningAverage extends Average {
    @Override
    public double add(double value) {
        // A NaN would poison the sum permanently, so it is logged with a stack trace and counted
        // as zero.
        if (Double.isNaN(value)) {
            Common.Logging.e("avg.running", "add  " + this + "  ERROR  " + Common.Logging.stack());
            value = 0.0;
        }
        total_ += value;
                  last_ = value;
        // The first sample after construction or reset seeds both max and min. Later samples only
        // widen them.
        if (count_ > 0) {
            if (value > max_) max_ = value;
            if (value < min_) min_ = value;
        } else {
            max_ = value;
            min_ = value;
        }
        count_ += 1;
        average_ = total_ / (double) count_;
        return average_;
    }

    @Override
    public void reset() {
        count_ = 0;
        total_ = 0.0;
        average_ = 0.0;
        min_ = 0.0;
        max_ = 0.0;
        last_ = 0.0;
    }

    public double average() { return average_; }
    public long   count()    { return count_; }
    public double last()   { return last_; }
    /**
     * With no samples, max and min report 0.0 instead of whatever the fields hold.
     */
    public double max() { return (count_ > 0) ? max_ : 0.0; }
    public double min() { return (count_ > 0) ? min_ : 0.0; }

    @Override
    public String toString() {
        return "avg.running"
            + "  count= "    + count()
            + "  total= "    + total_
            + "  avg= "      + average()
            + "  min= "      + min()
            + "  max= "      + max()
            + "  last= "   + last();
    }


    private long   count_;
    private double total_;
    private double average_;
    private double min_;
    private double max_;
    private double last_;
}
