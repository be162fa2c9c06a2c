/*
 * Measures a rate, such as items per second. add accumulates amounts. Once at least interval has
 * passed since the last sample, it divides the accumulated count by the elapsed time in timeUnit.
 * It feeds that figure into a 30-sample WindowedAverage and restarts counting from zero. rate and
 * toString report the windowed mean, not the latest sample.
 */
package com.gardatix.renvodex.utilities.statistics;

import com.gardatix.renvodex.utilities.TimeSpan;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class MetricsRate {
    public MetricsRate(String units, TimeSpan interval, TimeUnit timeUnit) {
        units_ = units;
        interval_ = interval;
        timeUnit_ = timeUnit;
        lastTimestamp_ = TimeSpan.now();
        count_ = 0;
        average_ = new WindowedAverage(30);
    }

    /**
     * Expresses the elapsed span as a count of timeUnit_ units, which becomes the divisor of the
     * rate.
     */
    private double getTime(TimeSpan time) {
        switch (timeUnit_) {
            case DAYS:         return time.total().days();
            case HOURS:        return time.total().hours();
            case MINUTES:      return time.total().minutes();
            case SECONDS:      return time.total().seconds();
            case MILLISECONDS: return time.total().milliseconds();
            case MICROSECONDS: return time.total().microseconds();
            case NANOSECONDS:  return time.total().nanoseconds();
        }
        return time.total().seconds();
    }

    public void add(long amount) {
        count_ += amount;

        TimeSpan now = TimeSpan.now();
        TimeSpan duration = now.subtract(lastTimestamp_);

        // Calls made before the interval has elapsed only add to count_. This means at most one
        // rate sample is taken per interval.
        if ( ! duration.greaterThanOrEqual(interval_))
            return;

        // For example, 50 items accumulated over 2 seconds with SECONDS gives a sample of 25. The
        // timestamp and count then restart, so the next sample covers only what arrives after now.
        average_.add((double)count_ / getTime(duration));

        lastTimestamp_ = now;
        count_ = 0;
    }

    public double rate() { return average_.average(); }


    @Override
    public String toString() {
        return String.format(Locale.US, "%.3f %s", average_.average(), units_);
    }


    private final String units_;
    private final TimeSpan interval_;
    private final TimeUnit timeUnit_;
    private TimeSpan lastTimestamp_;
    private long count_;
    private WindowedAverage average_;
}
