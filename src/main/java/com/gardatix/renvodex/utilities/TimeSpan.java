package com.gardatix.renvodex.utilities;

import java.util.Locale;

/**
 * A span of time, held in nanoseconds. {@link #now()} is a point on the monotonic clock, so the
 * span between two of them is the time that passed.
 */
public final class TimeSpan
{
    public static final TimeSpan Zero = new TimeSpan(0L);

    /** The span in whole units of each size, as fractions. */
    public final class Total
    {
        public double days()         { return nanoseconds() / 86400e9; }
        public double hours()        { return nanoseconds() / 3600e9; }
        public double minutes()      { return nanoseconds() / 60e9; }
        public double seconds()      { return nanoseconds() / 1e9; }
        public double milliseconds() { return nanoseconds() / 1e6; }
        public double microseconds() { return nanoseconds() / 1e3; }
        public double nanoseconds()  { return (double) nanoseconds_; }
    }

    private TimeSpan(long nanoseconds)
    {
        nanoseconds_ = nanoseconds;
    }

    public static TimeSpan now()
    {
        return new TimeSpan(System.nanoTime());
    }

    public static TimeSpan fromSeconds(double seconds)
    {
        return new TimeSpan(Math.round(seconds * 1e9));
    }

    public static TimeSpan fromMilliseconds(double milliseconds)
    {
        return new TimeSpan(Math.round(milliseconds * 1e6));
    }

    public static TimeSpan fromMicroseconds(double microseconds)
    {
        return new TimeSpan(Math.round(microseconds * 1e3));
    }

    /** The time passed since {@code start} (a {@link #now()}). */
    public static TimeSpan getDelta(TimeSpan start)
    {
        return now().subtract(start);
    }

    public static long toLong(double value)
    {
        return Math.round(value);
    }

    public static int toInt(double value)
    {
        return (int) Math.round(value);
    }

    public Total total()
    {
        return new Total();
    }

    public double totalMilliseconds()
    {
        return total().milliseconds();
    }

    public TimeSpan add(TimeSpan other)
    {
        return new TimeSpan(nanoseconds_ + other.nanoseconds_);
    }

    public TimeSpan subtract(TimeSpan other)
    {
        return new TimeSpan(nanoseconds_ - other.nanoseconds_);
    }

    public TimeSpan multiply(double factor)
    {
        return new TimeSpan(Math.round(nanoseconds_ * factor));
    }

    public boolean isZero()
    {
        return nanoseconds_ == 0L;
    }

    public boolean lessThan(TimeSpan other)
    {
        return nanoseconds_ < other.nanoseconds_;
    }

    public boolean greaterThan(TimeSpan other)
    {
        return nanoseconds_ > other.nanoseconds_;
    }

    public boolean greaterThanOrEqual(TimeSpan other)
    {
        return nanoseconds_ >= other.nanoseconds_;
    }

    @Override
    public String toString()
    {
        return String.format(Locale.US, "%.3f ms", total().milliseconds());
    }

    private final long nanoseconds_;
}
