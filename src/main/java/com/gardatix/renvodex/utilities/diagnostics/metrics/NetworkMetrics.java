/*
 * Measures device-wide network traffic from the TrafficStats totals for bytes and packets sent and
 * received. The shared instance keeps the last Measurement as a baseline; sample() takes a new one
 * and builds a Snapshot holding the counter differences, stamped with the newer time, plus
 * bit-per-second rates over the elapsed time. The baseline is replaced only by a strictly newer
 * measurement, under a lock.
 */
package com.gardatix.renvodex.utilities.diagnostics.metrics;

import android.net.TrafficStats;

import com.gardatix.renvodex.utilities.Common;
import com.gardatix.renvodex.utilities.TimeSpan;

public class NetworkMetrics {
    private static final String TAG = "samples.net";

    private final Object lock_ = new Object();
    /**
     * Baseline for the next instance sample() call; it changes only through save.
     */
    private Measurement lastMeasurement_;

    private NetworkMetrics() {
        lastMeasurement_ = Measurement.measure();
    }

    /**
     * A strictly later timestamp is required, so an older measurement from a concurrent caller is
     * dropped.
     */
    private void save(final Measurement m) {
        synchronized (lock_) {
            if (m.timestamp.greaterThan(lastMeasurement_.timestamp))
                lastMeasurement_ = m;
        }
    }

    /**
     * Compares a fresh measurement with the stored baseline, then offers the fresh one as the next
     * baseline.
     */
    public Sample sample() {
        final Sample sample = sample(lastMeasurement_);

        save(sample.measurement);

        return sample;
    }

    public static Sample sample(final Measurement m) {
        return new Sample(m);
    }

    /**
     * Takes a new sample relative to the current measurement held by an earlier sample.
     */
    public static Sample sample(final Sample s) {
        return sample(s.measurement);
    }

    public static NetworkMetrics instance() {
        return Factory.network;
    }

    public static class Sample {

        public final TimeSpan timestamp;

        public final Measurement measurement;
        public final Snapshot snapshot;

        private Sample(final Measurement m) {

            this.measurement = Measurement.measure();
            this.timestamp = measurement.timestamp;
            snapshot = new Snapshot(measurement, m);
        }
    }

    public static class Measurement {

        public final TimeSpan timestamp;
        public final long txBytes;
        public final long txPackets;
        public final long rxBytes;
        public final long rxPackets;

        /**
         * Reads the four device-wide TrafficStats counters right after taking the timestamp.
         */
        private Measurement() {
            this(TimeSpan.now(),
                    TrafficStats.getTotalTxBytes(), TrafficStats.getTotalTxPackets(),
                    TrafficStats.getTotalRxBytes(), TrafficStats.getTotalRxPackets());
        }

        private Measurement(
                final TimeSpan timestamp,
                final long txBytes, final long txPackets,
                final long rxBytes, final long rxPackets) {

            this.timestamp = timestamp;

            this.txBytes = txBytes;
            this.txPackets = txPackets;

            this.rxBytes = rxBytes;
            this.rxPackets = rxPackets;
        }

        public static Measurement measure() {
            return new Measurement();
        }

        @Override
        public String toString() {

            return "net[" + timestamp
                    + " \u00b7 "
                    + "tx:" + Common.Units.toBytes(txBytes)
                    + " \u00b7 "
                    + "rx:" + Common.Units.toBytes(rxBytes) + "]";
        }
    }

    public static class Snapshot {

        public final TimeSpan timespan;

        public final Measurement measurement;

        public final double txBps;
        public final double rxBps;

        private Snapshot(final Measurement current, final Measurement previous) {

            this.timespan = current.timestamp.subtract(previous.timestamp);

            // Reuses Measurement to carry the differences between the counters, stamped with the
            // current time.
            this.measurement = new Measurement(current.timestamp,
                    current.txBytes - previous.txBytes,
                    current.txPackets - previous.txPackets,
                    current.rxBytes - previous.rxBytes,
                    current.rxPackets - previous.rxPackets);

            // Bytes become bits over the elapsed seconds, e.g. 1,250,000 bytes over 10 s gives
            // 1,000,000 bits per second.
            txBps = measurement.txBytes * 8.0 / timespan.total().seconds();
            rxBps = measurement.rxBytes * 8.0 / timespan.total().seconds();
        }

        @Override
        public String toString() {

            return "net[" + timespan
                    + " \u00b7 "
                    + "tx:" + Common.Units.toBitsPerSecond(txBps)
                    + " \u00b7 "
                    + "rx:" + Common.Units.toBitsPerSecond(rxBps) + "]";

        }

    }

    public static class Factory {
        /**
         * Created when Factory is first initialized, which for this code happens on the first
         * instance() call.
         */
        private static NetworkMetrics network = new NetworkMetrics();

        private Factory() {}
    }
}
