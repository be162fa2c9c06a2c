/*
 * Keeps a running average of the last mMax values, adjusting a running total on each add instead
 * of summing the samples again.
 */
package com.gardatix.utilities;

import java.util.ArrayDeque;
import java.util.Deque;

public class WindowedAverage {
    private final int mMax;
    private final Deque<Double> mSamples;
    private double mTotal = 0;

    public WindowedAverage(int max) {
        mMax = max;
        mSamples = new ArrayDeque<>(max);
    }

    public void reset() {
        mTotal = 0;
        mSamples.clear();
    }

    public void add(double value) {
        // With max 3, adding 1, 2, 3 gives total 6; adding 4 evicts 1, so the total is 9 and the
        // average is 3.
        double oldest = (mSamples.size() >= mMax) ? mSamples.removeFirst() : 0;
        mTotal -= oldest;
        mTotal += value;
        mSamples.addLast(value);
    }

    public double average() {
        int count = mSamples.size();
        return (count > 0) ? mTotal / count : 0;
    }
}
