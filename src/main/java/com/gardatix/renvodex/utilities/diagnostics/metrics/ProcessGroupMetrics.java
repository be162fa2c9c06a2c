/*
 * Keeps a group of processes whose names contain a filter string, ignoring case, by comparing
 * successive Processes snapshots. Each refresh adds matching processes that have appeared, each
 * with a zero-valued ProcessMetrics.Measurement, and drops matching ones that have gone, all under
 * lock_. measure() refreshes the group and returns one aggregate Measurement labelled with the
 * filter and pid -1, with zeroed counters. sample() pairs it with the last stored measurement in a
 * ProcessMetrics.Sample and keeps the newer of the two as the baseline.
 */
package com.gardatix.renvodex.utilities.diagnostics.metrics;

import android.util.SparseArray;

import com.gardatix.renvodex.utilities.Common;
import com.gardatix.renvodex.utilities.TimeSpan;
import com.gardatix.renvodex.utilities.diagnostics.system.Processes;

public class ProcessGroupMetrics {
    private static final String TAG = "samples.group";

    private final Object lock_ = new Object();
    private ProcessMetrics.Measurement lastMeasurement_;

    /**
     * The case is kept as given for log lines; matching uses a lowercased copy.
     */
    private final String Filter;
    /**
     * Keyed by pid, so re-adding a pid replaces its entry.
     */
    private SparseArray<MonitoredProcess> group_ = new SparseArray<>();
    /**
     * The process snapshot the group was last compared against; it is null before the first
     * refresh.
     */
    private Processes.Snapshot snapshot_;

    /**
     * Builds the group first, then takes the first baseline measurement.
     */
    private ProcessGroupMetrics(final String filter) {
        Filter = filter;
        updateGroup();
        lastMeasurement_ = measure();
    }

    private void updateGroup() {

        Processes.Snapshot snapshot = Processes.snapshot();
        Processes.Snapshot previous = snapshot_;

        // A snapshot with the same timestamp value (==) as the last one leaves the group and
        // snapshot_ unchanged.
        if (previous != null && snapshot.timestamp == previous.timestamp) return;

        String filter = Filter.toLowerCase();

        synchronized (lock_) {

            SparseArray<Processes.Process> removed, added;

            // On the first refresh there is no previous list, so null is passed.
            added = Processes.Snapshot.added(
                    snapshot.processes, previous != null ? previous.processes : null);

            for (int i = 0; i < added.size(); i++) {
                Processes.Process p = added.valueAt(i);
                if (!Common.isEmpty(p.name) && p.name.toLowerCase().contains(filter)) {
                    Common.Logging.i(TAG, "process.group.measure.add "
                            + " filter= " + Filter
                            + "  pid= " + p.pid
                            + "  name= " + p.name);
                    // The new entry starts from zeroed counters, stamped with the snapshot's time,
                    // with the pid also used as its id string.
                    group_.put(p.pid, new MonitoredProcess(p.pid, new ProcessMetrics.Measurement(
                            snapshot.timestamp, String.valueOf(p.pid), p.name, p.pid, 0, 0, 0, 0, 0, 0, 0)));
                }
            }

            // Matching processes that have ended leave the group; this uses the same filter test
            // as additions.
            removed = Processes.Snapshot.removed(
                    snapshot.processes, previous != null ? previous.processes : null);

            for (int i = 0; i < removed.size(); i++) {
                Processes.Process p = removed.valueAt(i);
                if (!Common.isEmpty(p.name) && p.name.toLowerCase().contains(filter)) {
                    Common.Logging.i(TAG, "process.group.measure.remove "
                            + " filter= " + Filter
                            + "  pid= " + p.pid
                            + "  name= " + p.name);
                    group_.remove(p.pid);
                }
            }
        }

        // Stored only after the group has been updated, and then used as the previous side of the
        // next diff.
        snapshot_ = snapshot;
    }

    /**
     * The timestamp is taken before the group refresh, so the measurement is stamped with its
     * start time.
     */
    private ProcessMetrics.Measurement measure() {

        TimeSpan timestamp = TimeSpan.now();

        updateGroup();

        synchronized (lock_) {
            for (int i = group_.size() - 1; i >= 0; i--) {
                MonitoredProcess mp = group_.valueAt(i);

            }
        }

        // Represents the whole group: id "-1", the filter as its name, pid -1 and zeroed counters.
        return new ProcessMetrics.Measurement(
                timestamp, "-1", Filter, -1L, 0, 0, 0, 0, 0, 0, 0);
    }

    private void save(final ProcessMetrics.Measurement m) {
        synchronized (lock_) {
            // Keeps only a strictly newer measurement as the baseline.
            if (m.timestamp.greaterThan(lastMeasurement_.timestamp))
                lastMeasurement_ = m;
        }
    }

    /**
     * Measures first, then builds the sample against the stored baseline before replacing it.
     */
    public ProcessMetrics.Sample sample() {
        final ProcessMetrics.Measurement current = measure();
        final Sample sample = new Sample(current, lastMeasurement_);
        save(sample.measurement);
        return sample;
    }

    /**
     * Each call builds a separate group, which takes a process snapshot at once.
     */
    public static ProcessGroupMetrics create(final String filter) {
        return new ProcessGroupMetrics(filter);
    }

    /**
     * Lets this class reach the ProcessMetrics.Sample constructor with its own current and
     * previous measurements.
     */
    public static class Sample extends ProcessMetrics.Sample {

        private Sample(final ProcessMetrics.Measurement current, final ProcessMetrics.Measurement previous) {
            super(current, previous);
        }
    }
}
