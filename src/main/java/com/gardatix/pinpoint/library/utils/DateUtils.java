package com.gardatix.pinpoint.library.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date helpers. Dates travel as strings in three forms: epoch milliseconds (the device calendar),
 * UTC ISO text ending in Z (the workplace server, see getUTCDatetimeAsString) and local ISO text
 * with its offset (getLocalTimezoneDateTimeAsString); ISO text without a zone is UTC.
 * stringDateToDate reads all of them. Day bounds are in the device's time zone.
 */
public class DateUtils {
    private static final String ISO_ZONED = "yyyy-MM-dd'T'HH:mm:ssZ";

    public static String getUTCDatetimeAsString() {
        return getUTCDatetimeAsString(new Date());
    }

    public static String getUTCDatetimeAsString(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    public static String getLocalTimezoneDateTimeAsString(Date date) {
        return new SimpleDateFormat(ISO_ZONED, Locale.US).format(date);
    }

    /**
     * Reads epoch milliseconds or ISO text (fractions of a second dropped); null when it is neither.
     */
    public static Date stringDateToDate(String dateString) {
        if (dateString == null) {
            return null;
        }
        String text = dateString.trim();
        if (text.matches("-?\\d+")) {
            return new Date(Long.parseLong(text));
        }
        text = text.replaceFirst("(T\\d\\d:\\d\\d:\\d\\d)\\.\\d+", "$1");
        if (text.endsWith("Z")) {
            text = text.substring(0, text.length() - 1) + "+0000";
        } else if (text.matches(".*[+-]\\d\\d:\\d\\d")) {
            text = text.substring(0, text.length() - 3) + text.substring(text.length() - 2);
        } else if (!text.matches(".*[+-]\\d{4}")) {
            text = text + "+0000";
        }
        return parseDateWithFormat(text, ISO_ZONED);
    }

    /**
     * Parses text in the given pattern (UTC unless the pattern carries a zone); null on failure.
     */
    public static Date parseDateWithFormat(String dateString, String format) {
        if (dateString == null) {
            return null;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        dateFormat.setLenient(false);
        try {
            return dateFormat.parse(dateString);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Seconds from the first date to the second (negative when the second is earlier); null is now.
     */
    public static long secondsBetweenDates(String firstDate, String secondDate) {
        return secondsBetweenDates(firstDate == null ? null : stringDateToDate(firstDate),
                secondDate == null ? null : stringDateToDate(secondDate));
    }

    public static long secondsBetweenDates(Date firstDate, Date secondDate) {
        long now = System.currentTimeMillis();
        long first = firstDate == null ? now : firstDate.getTime();
        long second = secondDate == null ? now : secondDate.getTime();
        return (second - first) / 1000;
    }

    public static GregorianCalendar dateAtBeginningOfDayForDate(long timeInMillis) {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(timeInMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /** The last millisecond of the day: 23:59:59.999. */
    public static GregorianCalendar dateAtEndOfDayforDate(long timeInMillis) {
        GregorianCalendar calendar = dateAtBeginningOfDayForDate(timeInMillis);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MILLISECOND, -1);
        return calendar;
    }

    public static Date beginningOfdateByAddingDaysToDate(int days, Date date) {
        GregorianCalendar calendar = dateAtBeginningOfDayForDate(date.getTime());
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /** Whether date lies within [startDate, endDate], both ends included. */
    public static boolean isDateBetweenTheDates(Date startDate, Date endDate, Date date) {
        return startDate != null && endDate != null && date != null
                && !date.before(startDate) && !date.after(endDate);
    }

    public static boolean isSameDay(Date firstDate, Date secondDate) {
        return dateAtBeginningOfDayForDate(firstDate.getTime()).getTimeInMillis()
                == dateAtBeginningOfDayForDate(secondDate.getTime()).getTimeInMillis();
    }

    public static boolean isToday(Date date) {
        return date != null && isSameDay(date, new Date());
    }

    public static boolean isToday(Calendar calendar) {
        return calendar != null && isToday(calendar.getTime());
    }

    public static boolean isTimeAM(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.HOUR_OF_DAY) < 12;
    }

    public static boolean isEventHappeningToday(Date startDate, Date endDate) {
        return isEventHappeningOnDay(startDate, endDate, new Date());
    }

    public static boolean isEventHappeningTomorrow(Date startDate, Date endDate) {
        return isEventHappeningOnDay(startDate, endDate, beginningOfdateByAddingDaysToDate(1, new Date()));
    }

    /**
     * Whether the event covers the whole of the day of date: it starts by the day's first
     * millisecond and ends at or after its last one.
     */
    public static boolean isEventHappeningAllDay(Date startDate, Date endDate, Date date) {
        if (startDate == null || endDate == null || date == null) {
            return false;
        }
        return !startDate.after(dateAtBeginningOfDayForDate(date.getTime()).getTime())
                && !endDate.before(dateAtEndOfDayforDate(date.getTime()).getTime());
    }

    /**
     * Whether the event touches the day of date. An event ending exactly at the day's first
     * millisecond belongs to the day before, unless it also starts then.
     */
    private static boolean isEventHappeningOnDay(Date startDate, Date endDate, Date date) {
        if (startDate == null || endDate == null) {
            return false;
        }
        Date dayStart = dateAtBeginningOfDayForDate(date.getTime()).getTime();
        Date dayEnd = dateAtEndOfDayforDate(date.getTime()).getTime();
        return !startDate.after(dayEnd) && (endDate.after(dayStart) || !startDate.before(dayStart));
    }
}
