package com.gardatix.renvodex.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The time arithmetic behind the library's timeouts and log lines. */
public class TimeSpanTest {

    @Test
    public void unitsConvertAndCombine() {
        TimeSpan span = TimeSpan.fromSeconds(1.5).add(TimeSpan.fromMilliseconds(250)).subtract(TimeSpan.fromMicroseconds(500));
        assertEquals(1749.5, span.total().milliseconds(), 1e-9);
        assertEquals(1.7495, span.total().seconds(), 1e-12);
        assertEquals(1749500.0, span.total().microseconds(), 1e-6);
        assertEquals(1.7495e9, span.total().nanoseconds(), 1e-3);
        assertEquals(span.total().milliseconds(), span.totalMilliseconds(), 0.0);
        assertEquals(1.5, TimeSpan.fromSeconds(5400).total().hours(), 1e-12);
        assertEquals(90.0, TimeSpan.fromSeconds(5400).total().minutes(), 1e-12);
        assertEquals(0.0625, TimeSpan.fromSeconds(5400).total().days(), 1e-12);
        assertEquals(500.0, TimeSpan.fromSeconds(20).multiply(0.025).total().milliseconds(), 1e-9);
    }

    @Test
    public void roundsToWholeUnitsAndCompares() {
        assertEquals(33L, TimeSpan.toLong(TimeSpan.fromMilliseconds(33.33).total().milliseconds()));
        assertEquals(34, TimeSpan.toInt(33.5));
        assertTrue(TimeSpan.Zero.isZero());
        assertFalse(TimeSpan.fromMicroseconds(1).isZero());
        TimeSpan one = TimeSpan.fromSeconds(1), two = TimeSpan.fromSeconds(2);
        assertTrue(two.greaterThan(one) && two.greaterThanOrEqual(two) && one.lessThan(two));
        assertFalse(one.greaterThan(one) || one.lessThan(one));
    }

    @Test
    public void deltaIsTheTimeSinceNow() throws Exception {
        TimeSpan start = TimeSpan.now();
        Thread.sleep(20);
        TimeSpan delta = TimeSpan.getDelta(start);
        assertTrue(delta.total().milliseconds() >= 20);
        assertTrue(delta.total().seconds() < 10);
    }
}
