/*
 * Abstract base for statistics over a stream of doubles: subclasses take samples through add and
 * clear them with reset, and toString prints count, last, mean, max and min to three decimals.
 */
package com.gardatix.renvodex.utilities.statistics;

import java.util.Locale;

public abstract class Average {
    public abstract double add(double value);
    public abstract void reset();

    public abstract double average();
    public abstract long count();
    public abstract double last();
    public abstract double max();
    public abstract double min();

    @Override
    public String toString() {
        // Locale.US keeps the decimal separator a dot whatever the device locale.
        return
            String.format(Locale.US,
                "[count=%d|last=%.3f|avg=%.3f|max=%.3f|min=%.3f]",
                count(),
                last()
                , average()
                , max()
                , min()
            );
    }
}
