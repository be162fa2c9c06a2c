/*
 * Tracks device memory by pairing ActivityManager's MemoryInfo with the kB figures parsed from
 * /proc/meminfo into one timestamped Measurement. The shared instance from instance() keeps the
 * last Measurement as a baseline; each sample() takes a fresh Measurement, builds a Snapshot of
 * the signed change against that baseline, and stores the new one as the next baseline. The
 * context and the cached total are static, so initialize must run with a context before
 * ActivityManager figures are filled in. Until then those figures come from an unfilled
 * MemoryInfo, and the percent helper turns a zero total into 0% rather than dividing.
 */
package com.gardatix.renvodex.utilities.diagnostics.metrics;

import android.app.ActivityManager;
import android.content.Context;

import com.gardatix.renvodex.utilities.Common;
import com.gardatix.renvodex.utilities.TimeSpan;

import java.io.RandomAccessFile;
import java.util.Locale;

public class MemoryMetrics {
    private static final String TAG = "samples.memory";
    private final static boolean USE_ACTIVITY_MANAGER = false;

    private final Object lock_ = new Object();
    /**
     * Baseline for the next instance sample() call; it is written only through save, under lock_.
     */
    private Measurement lastMeasurement_;

    /**
     * Static and shared by every Measurement; while it is null, measureFromActivityManager hands
     * back the MemoryInfo without filling it.
     */
    private static Context context_;
    /**
     * ActivityManager's total memory as of the last initialize call; it stays 0 until then.
     */
    private static long total_;

    /**
     * Runs once, when Factory is first initialized, which can be before initialize has supplied a
     * context, so this baseline may lack ActivityManager figures.
     */
    private MemoryMetrics() {
        lastMeasurement_ = Measurement.measure();
    }

    private static void total(final long value) {
        total_ = value;
    }

    /**
     * Stores the context, then re-measures so that both the baseline and the cached total include
     * ActivityManager figures.
     */
    public synchronized void initialize(final Context context) {
        context_ = context;
        lastMeasurement_ = Measurement.measure();
        total(lastMeasurement_.total);
    }

    public static long total() {
        return total_;
    }

    private void save(final Measurement m) {
        synchronized (lock_) {
            // Keeps only a strictly newer measurement, so a slower concurrent sample() cannot put
            // an older baseline back.
            if (m.timestamp.greaterThan(lastMeasurement_.timestamp))
                lastMeasurement_ = m;
        }
    }

    /**
     * Compares a fresh measurement against the stored baseline, then offers the fresh one as the
     * next baseline.
     */
    public Sample sample() {
        final Sample sample = sample(lastMeasurement_);

        save(sample.measurement);

        return sample;
    }

    /**
     * Measures now and compares against the given measurement without touching the stored
     * baseline.
     */
    public static Sample sample(final Measurement m) {
        return new Sample(m);
    }

    /**
     * Takes a new sample relative to the current measurement held by an earlier sample.
     */
    public static Sample sample(final Sample s) {
        return sample(s.measurement);
    }

    /**
     * Factory.memory is created when Factory is first initialized, which for this code happens on
     * the first instance() call.
     */
    public static MemoryMetrics instance() {
        return Factory.memory;
    }

    public static class Sample {

        public final TimeSpan timestamp;

        public final Measurement measurement;
        public final Snapshot snapshot;

        private Sample(final Measurement m) {

            // The measurement is always taken here; m only serves as the previous side of the
            // snapshot.
            this.measurement = Measurement.measure();
            this.timestamp = measurement.timestamp;
            snapshot = new Snapshot(measurement, m);
        }
    }

    public static class Measurement {

        public final TimeSpan timestamp;
        public final long available;
        public final long total;
        public final long used;
        public final boolean isLow;

        public final long free;
        public final long buffers;
        public final long cached;

        public final float percentAvailable;
        public final float percentFree;
        public final float percentUsed;
        public final float percentBuffers;
        public final float percentCached;

        /**
         * Reads the ActivityManager and /proc/meminfo sources under a single timestamp taken
         * before either is read.
         */
        public static Measurement measure() {
            return new Measurement(TimeSpan.now(),
                    Measurement.measureFromActivityManager(),
                    Measurement.measureFromMemInfo());
        }

        private Measurement(final TimeSpan timestamp,
                            final ActivityManager.MemoryInfo info, final MemInfoMeasurement memInfo) {

            this.timestamp = timestamp;

            this.available = info.availMem;
            this.total = info.totalMem;
            // Clamped so that a reading with available above total gives 0 used rather than a
            // negative value.
            this.used = (total >= available) ? total - available : 0L;
            this.isLow = info.lowMemory;

            this.free = memInfo.free;
            this.buffers = memInfo.buffers;
            this.cached = memInfo.cached;

            // All percentages are relative to ActivityManager's total; for example, 512 MB
            // available of 2048 MB gives 25.0.
            this.percentAvailable = percent(available, total);
            this.percentFree = percent(free, total);
            // Derived, not measured: with a zero total percentAvailable is 0, so this reports 100.
            this.percentUsed = 100 - percentAvailable;
            this.percentBuffers = percent(buffers, total);
            this.percentCached = percent(cached, total);
        }

        /**
         * Returns a new MemoryInfo and fills it only when a context is set and the ActivityManager
         * service is found.
         */
        private static ActivityManager.MemoryInfo measureFromActivityManager() {

            final ActivityManager.MemoryInfo m = new ActivityManager.MemoryInfo();

            if (context_ != null) {
                final ActivityManager a = (ActivityManager) context_.getSystemService(Context.ACTIVITY_SERVICE);
                if (a != null) a.getMemoryInfo(m);
            }

            return m;
        }

        private static MemInfoMeasurement measureFromMemInfo() {
            return MemInfoMeasurement.measure();
        }

        private static float percent(final long value, final long total) {

            // Returns 0 when value exceeds total or total is zero; otherwise gives value over
            // total times 100, e.g. 300 of 1200 gives 25.0.
            if (total < value) return 0f;
            if (total == 0) return 0f;

            return (float) value / (float) total * 100f;
        }

        @Override
        public String toString() {

            // Locale.US keeps the decimal separator a dot whatever the device locale.
            return String.format(Locale.US, "memory[%s "
                            + "\u00b7 used:%s (%.1f%%) "
                            + "\u00b7 available:%s (%.1f%%) "
                            + "\u00b7 free:%s (%.1f%%) "
                            + "\u00b7 buffers:%s (%.1f%%) "
                            + "\u00b7 cached:%s (%.1f%%) "
                            + "\u00b7 total:%s]",
                    timestamp, Common.Units.toBytes(used), percentUsed,
                    Common.Units.toBytes(available),
                    percentAvailable, Common.Units.toBytes(free), percentFree, Common.Units.toBytes(buffers), percentBuffers,
                    Common.Units.toBytes(cached), percentCached, Common.Units.toBytes(total));
        }
    }

    public static class Snapshot {

        public final TimeSpan timespan;

        public final Measurement measurement;

        public final long available;
        public final long free;
        public final long used;

        public final long buffers;
        public final long cached;

        /**
         * Each field is current minus previous, so a drop in memory shows as a negative number.
         */
        private Snapshot(final Measurement current, final Measurement previous) {

            this.timespan = current.timestamp.subtract(previous.timestamp);

            this.measurement = current;

            this.available = current.available - previous.available;
            this.free = current.free - previous.free;
            this.used = current.used - previous.used;

            this.buffers = current.buffers - previous.buffers;
            this.cached = current.cached - previous.cached;
        }

        @Override
        public String toString() {

            return String.format("memory[%s "
                            + "\u00b7 used:%s "
                            + "\u00b7 available:%s "
                            + "\u00b7 free:%s "
                            + "\u00b7 buffers:%s "
                            + "\u00b7 cached:%s]",
                    timespan, Common.Units.toBytes(used), Common.Units.toBytes(available),
                    Common.Units.toBytes(free), Common.Units.toBytes(buffers), Common.Units.toBytes(cached));
        }
    }

    /**
     * Parses /proc/meminfo into byte counts; the free, buffers, cached and available values here
     * feed Measurement.
     */
    public static class MemInfoMeasurement {

        public final long total;
        public final long free;
        public final long buffers;
        public final long cached;
        public final long available;
        public final long used;

        public static class MemInfoEntry {

            public enum Type {
                Unknown, Total, Free, Buffers, Cached, Available
            }

            public final Type type;
            public final long bytes;

            private MemInfoEntry(Type type, long bytes) {
                this.type = type;
                this.bytes = bytes;
            }
        }

        public static class LookupEntry {

            public final MemInfoEntry.Type type;
            public final String field;

            private LookupEntry(final MemInfoEntry.Type type, final String field) {

                this.type = type;
                this.field = field;
            }
        }

        /**
         * Lines are lowercased and then matched by prefix in this order, with the first match
         * winning; because matching is by prefix, a line such as "SwapCached:" does not match
         * "cached:".
         */
        private static final LookupEntry[] LookupTable = {
                new LookupEntry(MemInfoEntry.Type.Total, "memtotal:"),
                new LookupEntry(MemInfoEntry.Type.Free, "memfree:"),
                new LookupEntry(MemInfoEntry.Type.Buffers, "buffers:"),
                new LookupEntry(MemInfoEntry.Type.Cached, "cached:"),
                new LookupEntry(MemInfoEntry.Type.Available, "memavailable:"),
        };

        /**
         * Turns one /proc/meminfo line into a typed byte count, e.g. "MemTotal:  2048 kB" splits
         * into memtotal:, 2048 and kb, giving 2048 × 1024 = 2097152 bytes; it returns null for
         * empty, unknown, too-short or unparseable lines.
         */
        private static MemInfoEntry lookup(final String line) {

            try {

                if (Common.isEmpty(line)) return null;

                final String l = line.toLowerCase();

                for (LookupEntry e : LookupTable) {
                    if (l.startsWith(e.field)) {
                        final String[] p = l.split("\\s+");
                        if (p.length < 2) return null;
                        // A non-numeric value throws here; the exception is caught below and the
                        // line yields null.
                        final long bytes = Long.parseLong(p[1]);
                        // units default to kB when missing or unrecognized
                        final long units = (p.length > 2)
                                ? (p[2].contains("gb") ? 1024L * 1024L * 1024L
                                : p[2].contains("mb") ? 1024L * 1024L
                                : 1024L) : 1024L;
                        return new MemInfoEntry(e.type, bytes * units);
                    }
                }

            } catch (Exception ex) {}

            return null;
        }

        private MemInfoMeasurement(
                final long total, final long free, final long buffers, final long cached,
                final Long available) {
            this.total = total;
            this.free = free;
            this.buffers = buffers;
            this.cached = cached;
            // When no MemAvailable line was read, this estimates the value as free plus buffers
            // plus cached; e.g. 100 + 20 + 300 MB gives 420 MB.
            this.available = (available != null)
                    ? available : free + buffers + cached;
            // Clamped to 0 when the available figure exceeds total.
            this.used = (total >= this.available) ? total - this.available : 0L;
        }

        public static MemInfoMeasurement measure() {

            long total = 0;
            long free = 0;
            long buffers = 0;
            long cached = 0;
            // Boxed so that a missing MemAvailable line can be told apart from a value of 0.
            Long available = null;

            RandomAccessFile meminfo = null;

            try {
                meminfo = new RandomAccessFile("/proc/meminfo", "r");
                String line;
                // Any read error ends the loop but keeps the values already read.
                try {
                    // Reading stops at end of file, where readLine gives null, or at the first
                    // empty line.
                    for (line = meminfo.readLine(); Common.isNotEmpty(line); line = meminfo.readLine()) {

                        final MemInfoEntry e = lookup(line);
                        if (e != null) {
                            switch (e.type) {
                                case Total: total = e.bytes; break;
                                case Free: free = e.bytes; break;
                                case Buffers: buffers = e.bytes; break;
                                case Cached: cached = e.bytes; break;
                                case Available: available = e.bytes; break;
                            }
                        }
                    }
                } catch (Exception e) {}
            } catch (Exception e) {} finally {
                // Closes the file on every path, including when opening it failed.
                try {
                    if (meminfo != null) meminfo.close();
                } catch (Exception e) {}
            }

            // Any field whose line was not found stays 0.
            return new MemInfoMeasurement(total, free, buffers, cached, available);
        }
    }

    /**
     * Holds the single MemoryMetrics created by class initialization.
     */
    public static class Factory {
        private static MemoryMetrics memory = new MemoryMetrics();

        private Factory() {}
    }
}
