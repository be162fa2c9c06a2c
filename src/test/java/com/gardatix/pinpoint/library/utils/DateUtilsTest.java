package com.gardatix.pinpoint.library.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DateUtilsTest {
    private TimeZone mDefault;

    @Before
    public void setZone() {
        mDefault = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(mDefault);
    }

    @Test
    public void readsCalendarMillisServerUtcAndLocalText() {
        Date instant = new Date(1700000000000L); // 2023-11-14T22:13:20Z
        assertEquals(instant, DateUtils.stringDateToDate("1700000000000"));
        assertEquals(instant, DateUtils.stringDateToDate("2023-11-14T22:13:20Z"));
        assertEquals(instant, DateUtils.stringDateToDate("2023-11-14T22:13:20.000Z"));
        assertEquals(instant, DateUtils.stringDateToDate("2023-11-14T22:13:20"));
        assertEquals(instant, DateUtils.stringDateToDate("2023-11-14T17:13:20-05:00"));
        assertNull(DateUtils.stringDateToDate("tomorrow"));
        assertNull(DateUtils.parseDateWithFormat("1700000000000", "yyyy-MM-dd'T'HH:mm:ss"));
    }

    @Test
    public void dayBoundsAreLocalMidnightAndLastMillisecond() {
        long eveningUtc = 1700000000000L; // 17:13 in New York on the 14th
        GregorianCalendar start = DateUtils.dateAtBeginningOfDayForDate(eveningUtc);
        GregorianCalendar end = DateUtils.dateAtEndOfDayforDate(eveningUtc);
        assertEquals(DateUtils.stringDateToDate("2023-11-14T00:00:00-05:00"), start.getTime());
        assertEquals(DateUtils.stringDateToDate("2023-11-15T00:00:00-05:00").getTime() - 1, end.getTimeInMillis());
        assertEquals(DateUtils.stringDateToDate("2023-11-16T00:00:00-05:00"),
                DateUtils.beginningOfdateByAddingDaysToDate(2, new Date(eveningUtc)));
    }

    @Test
    public void eventDayTestsAndSignedSeconds() {
        Date midnight = DateUtils.dateAtBeginningOfDayForDate(System.currentTimeMillis()).getTime();
        Date yesterdayNoon = new Date(midnight.getTime() - 12 * 3600 * 1000L);
        Date noon = new Date(midnight.getTime() + 12 * 3600 * 1000L);
        // ending exactly at today's midnight belongs to yesterday
        assertFalse(DateUtils.isEventHappeningToday(yesterdayNoon, midnight));
        assertTrue(DateUtils.isEventHappeningToday(yesterdayNoon, new Date(midnight.getTime() + 1)));
        assertTrue(DateUtils.isEventHappeningTomorrow(new Date(midnight.getTime() + 36 * 3600 * 1000L), new Date(midnight.getTime() + 37 * 3600 * 1000L)));
        Date nextMidnight = DateUtils.beginningOfdateByAddingDaysToDate(1, midnight);
        assertTrue(DateUtils.isEventHappeningAllDay(midnight, nextMidnight, noon));
        assertFalse(DateUtils.isEventHappeningAllDay(new Date(midnight.getTime() + 1), nextMidnight, noon));
        assertTrue(DateUtils.isDateBetweenTheDates(midnight, noon, noon));
        assertEquals(3600, DateUtils.secondsBetweenDates(DateUtils.getUTCDatetimeAsString(midnight), DateUtils.getUTCDatetimeAsString(new Date(midnight.getTime() + 3600 * 1000L))));
        assertTrue(DateUtils.secondsBetweenDates(null, yesterdayNoon) < 0);
        assertTrue(DateUtils.secondsBetweenDates(String.valueOf(yesterdayNoon.getTime()), null) > 0);
    }
}
