/*
 * Keeps the mean of the last 30 recorded durations. Each TimeSpan is stored in a WindowedAverage
 * as microseconds, and duration converts the mean back to a TimeSpan.
 */
package com.gardatix.renvodex.utilities.statistics;

import com.gardatix.renvodex.utilities.TimeSpan;

public class MetricsDuration {
    public MetricsDuration() {
        average_ = new WindowedAverage(30);
    }

    public void add(TimeSpan time) {
        average_.add((double)time.total().microseconds());
    }

    public TimeSpan duration() {
        return TimeSpan.fromMicroseconds(average_.average());
    }


    @Override
    public String toString() {
        return duration().toString();
    }


    private WindowedAverage average_;
}
