/*
 * Reads CPU time counters from /proc/stat and turns two readings into usage percentages.
 * Measurements.measure parses the aggregate "cpu" line and the per-core "cpuN" lines into
 * Measurement objects that share one timestamp. A Snapshot compares two readings of the same core,
 * and Snapshots pairs two whole readings. The singleton keeps the last reading, so sample()
 * measures now, compares against that reading and stores the newer one; the static sample
 * overloads let callers keep their own previous reading instead.
 */
package com.gardatix.renvodex.utilities.diagnostics.metrics;

import android.util.Log;

import com.gardatix.renvodex.utilities.Common;
import com.gardatix.renvodex.utilities.TimeSpan;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("WeakerAccess")
public class CpuMetrics
{
    public static class Measurement
    {
        public enum Fields
        {
            Name(0),
            UserTime(1),
            NiceTime(2),
            SystemTime(3),
            IdleTime(4),
            IoWaitTime(5),
            IrqTime(6),
            SoftIrqTime(7),
            StealTime(8),
            GuestTime(9),
            GuestNiceTime(10);

            public final int value;

            Fields(int value)
            {
                this.value = value;
            }
        }

        /**
         * Splits on whitespace and strips "cpu" from the first field, so "cpu" gives core -1 (the
         * aggregate) and "cpu3" gives core 3. A line with fewer than eleven fields throws
         * ArrayIndexOutOfBoundsException, which measure catches.
         */
        private static Measurement parse(TimeSpan timestamp, String input)
        {
            final String[] split = input.split("\\s+");
            final String name = split[Fields.Name.value].replace("cpu", "");
            final int core = Common.isEmpty(name) ? -1 : Integer.parseInt(name);

            return new Measurement(timestamp, core, Long.parseLong(split[Fields.UserTime.value]),
                    Long.parseLong(split[Fields.NiceTime.value]),
                    Long.parseLong(split[Fields.SystemTime.value]),
                    Long.parseLong(split[Fields.IdleTime.value]),
                    Long.parseLong(split[Fields.IoWaitTime.value]),
                    Long.parseLong(split[Fields.IrqTime.value]),
                    Long.parseLong(split[Fields.SoftIrqTime.value]),
                    Long.parseLong(split[Fields.StealTime.value]),
                    Long.parseLong(split[Fields.GuestTime.value]),
                    Long.parseLong(split[Fields.GuestNiceTime.value]));
        }

        /**
         * Used by measure when no aggregate line was parsed: all counters are zero and core is -1,
         * so isCumulative is true.
         */
        private Measurement(TimeSpan timestamp)
        {
            this(timestamp, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        }

        private Measurement(TimeSpan timestamp, int core, long user, long nice, long system,
                            long idle, long iowait, long irq, long softirq, long steal, long guest,
                            long guestNice)
        {
            this.timestamp = timestamp;
            this.core = core;
            this.user = user;
            this.nice = nice;
            this.system = system;
            this.idle = idle;
            this.ioWait = iowait;
            this.irq = irq;
            this.softIrq = softirq;
            this.steal = steal;
            this.guest = guest;
            this.guestNice = guestNice;
            // user and nice already contain guest and guestNice time, so those two are left out of
            // total; steal is included.
            this.total = user + nice + system + idle + iowait + irq + softirq + steal;
        }

        public long idleTime()
        {
            return idle + ioWait;
        }

        public boolean isCumulative()
        {
            return core < 0;
        }

        public long niceTime()
        {
            return nice - guestNice;
        }

        public long systemTime()
        {
            return system + irq + softIrq;
        }

        @Override
        public String toString()
        {
            return "cpu." + (core < 0 ? "all" : Long.toString(core)) + "["
                    + timestamp + " \u00b7 "
                    + total + " \u00b7 "
                    + "u:" + user + " \u00b7 "
                    + "s:" + system
                    + "]";
        }

        /**
         * Reduces to user + nice + system + irq + softIrq + idle + ioWait because the guest terms
         * cancel, so unlike total it leaves out steal.
         */
        public long totalTime()
        {
            return userTime() + niceTime() + systemTime() + idleTime() + virtualTime();
        }

        public long userTime()
        {
            return user - guest;
        }

        public long virtualTime()
        {
            return guest + guestNice;
        }

        public final TimeSpan timestamp;
        public final int core;
        public final long user,
                nice,
                system,
                idle,
                ioWait,
                irq,
                softIrq,
                steal,
                guest,
                guestNice,
                total;
    }

    public static class Measurements
    {
        public static Measurements measure()
        {
            return measure(MaxCores);
        }

        /**
         * Cores numbered maxCores or higher are dropped, and slots for cores missing from the file
         * stay null. Any exception, including a parse failure, empties cores but keeps an
         * aggregate reading that was already parsed.
         */
        public static Measurements measure(int maxCores)
        {
            RandomAccessFile reader = null;
            final TimeSpan timestamp = TimeSpan.now();
            Measurement[] cores = new Measurement[maxCores];
            Measurement all = null;

            try
            {
                reader = new RandomAccessFile("/proc/stat", "r");

                String line = reader.readLine();
                if (Common.isNotEmpty(line))
                {
                    // The loop ends at the first line that doesn't start with "cpu", or at end of
                    // file. Each line is lowercased before the check.
                    for (line = line.toLowerCase(); line.startsWith("cpu"); line = line.toLowerCase())
                    {
                        final Measurement measurement = Measurement.parse(timestamp, line);

                        if (measurement.isCumulative())
                            all = measurement;
                        else if (measurement.core < cores.length)
                            cores[measurement.core] = measurement;

                        line = reader.readLine();
                        if (Common.isEmpty(line))
                            break;
                    }
                }
            } catch (Exception ex)
            {
                Log.e(TAG, "  EXCEPTION  " + ex);
                cores = new Measurement[0];
            } finally
            {
                if (reader != null)
                    try
                    {
                        reader.close();
                    } catch (Exception ex)
                    {
                    }
            }

            // This guarantees all is never null, so Snapshot can always read its core and
            // counters.
            if (all == null)
                all = new Measurement(timestamp);

            return new Measurements(timestamp, all, cores);
        }

        private Measurements(TimeSpan timestamp, Measurement all, Measurement[] cores)
        {
            this.timestamp = timestamp;
            this.all = all;
            this.cores = cores;
        }

        public final TimeSpan timestamp;
        public final Measurement all;
        public final Measurement[] cores;
    }

    public static class Snapshot
    {
        /**
         * Throws when the two readings belong to different cores. Each percentage is a counter's
         * change over the change in total: for example, user time rising by 30 while total rises
         * by 200 gives 15. If total didn't change, the double division gives NaN or infinity
         * rather than throwing.
         */
        private Snapshot(Measurement current, Measurement previous)
        {
            if (current.core != previous.core)
                throw new IllegalArgumentException("current");

            this.timespan = current.timestamp.subtract(previous.timestamp);
            this.core = current.core;

            final double total = current.total - previous.total;

            this.user = usage(current.userTime(), previous.userTime(), total);
            this.system = usage(current.systemTime(), previous.systemTime(), total);
            this.idle = usage(current.idleTime(), previous.idleTime(), total);
            // total counts user and system only. niceTime, steal and guest time fall in none of
            // user, system or idle, so the three need not add to 100.
            this.total = this.user + this.system;
        }

        @Override
        public String toString()
        {
            return "cpu." + (core < 0 ? "all" : Integer.toString(core)) + "["
                    + timespan + " \u00b7 "
                    + String.format(Locale.US, "%.2f", total) + " \u00b7 "
                    + "u:" + String.format(Locale.US, "%.2f", user) + " \u00b7 "
                    + "s:" + String.format(Locale.US, "%.2f", system)
                    + "]";
        }

        public final TimeSpan timespan;
        public final int core;
        public final float user, system, idle, total;
    }

    public static class Snapshots
    {
        private Snapshots(Measurements current, Measurements previous)
        {
            this.timespan = current.timestamp.subtract(previous.timestamp);
            this.all = new Snapshot(current.all, previous.all);
            // Cores are paired by array index up to the shorter reading, and slots that are null
            // in either reading are skipped. An index into cores therefore need not equal the core
            // number, so read Snapshot.core instead.
            int length = Math.min(current.cores.length, previous.cores.length);
            List<Snapshot> cores = new ArrayList<>();

            for (int i = 0; i < length; i++)
                if (current.cores[i] != null && previous.cores[i] != null)
                    cores.add(new Snapshot(current.cores[i], previous.cores[i]));
            this.cores = cores.toArray(new Snapshot[0]);
        }

        public final TimeSpan timespan;
        public final Snapshot all;
        public final Snapshot[] cores;
    }

    public static class Sample
    {
        private Sample(Measurements previous)
        {
            // Field initializers run before this body, so the new measurement is taken first and
            // then compared with previous.
            this.snapshot = new Snapshots(measurement, previous);
        }

        public final Measurements measurement = Measurements.measure();
        public final TimeSpan timestamp = measurement.timestamp;
        public final Snapshots snapshot;
    }

    /**
     * Factory is a holder class, so the singleton and its first /proc/stat reading are created on
     * the first call here.
     */
    public static CpuMetrics instance()
    {
        return Factory.cpu;
    }

    public static class Factory
    {
        private Factory()
        {
        }

        private static CpuMetrics cpu = new CpuMetrics();
    }

    private static float usage(double value, double last, double diff)
    {
        return (float) ((value - last) / diff) * 100f;
    }

    private CpuMetrics()
    {
        lastMeasurement_ = Measurements.measure();
    }

    /**
     * Keeps only the newer reading, so when samples taken on different threads finish out of
     * order, an older one can't replace a newer one.
     */
    private void save(Measurements measurement)
    {
        synchronized (lock_)
        {
            if (measurement.timestamp.greaterThan(lastMeasurement_.timestamp))
                lastMeasurement_ = measurement;
        }
    }

    /**
     * Reads the stored reading, measures now, then stores the new one. Each call therefore covers
     * the interval since the previous call, or since construction for the first call.
     */
    public Sample sample()
    {
        final Sample result = sample(lastMeasurement_);
        save(result.measurement);
        return result;
    }

    /**
     * Leaves the singleton's stored reading untouched; callers chain samples themselves by passing
     * the previous result back in.
     */
    public static Sample sample(Measurements previous)
    {
        return new Sample(previous);
    }

    public static Sample sample(Sample previous)
    {
        return sample(previous.measurement);
    }

    private Measurements lastMeasurement_;
    private final Object lock_ = new Object();
    private static final String TAG = "samples.cpu";
    // number of cores found in /proc/stat, at least one
    public static final int MaxCores;

    /**
     * Measures once with availableProcessors slots and counts the filled slots, so cores beyond
     * that count are never tracked. A failed read leaves the count at 0, which becomes 1.
     */
    static
    {
        int maxCores = 0;
        Measurement measurements[] = Measurements.measure(Runtime.getRuntime().availableProcessors()).cores;

        for (Measurement item : measurements)
            if (item != null)
                ++maxCores;

        MaxCores = maxCores == 0 ? 1 : maxCores;
    }
}
