/*
 * Reads events from the device calendar provider and shapes them for display: flat lists for today
 * or tomorrow, maps from a day-start GregorianCalendar to that day's events, and a summary map of
 * the next meeting with its overlaps, back-to-back flag and dial strings. Every query method first
 * requires both calendar permissions from API level M on. It then builds a selection whose
 * calendar clause comes from getCalendarsQueryString, passes it with the window bounds to
 * Event.getEventsForQuery, and re-sorts the result with Event.compareTo. User choices live in the
 * app's shared preferences and are re-read on every call: selected calendars, card modes, conflict
 * and back-to-back filters, dial regexes and the current account. getUpcomingEventsToRender chains
 * the others: it filters and sorts, reorders with pushAllDayEventToBackOfQueue, then feeds one
 * list to calculateConflictsAmount, calculateIfBackToBackMeetings and dialInformationFoundInEvent.
 */
package com.gardatix.pinpoint.library.calendar;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.gardatix.pinpoint.library.utils.DataStructuresUtils;
import com.gardatix.pinpoint.library.utils.DateUtils;
import com.gardatix.pinpoint.library.utils.FileLog;
import com.gardatix.pinpoint.library.utils.StringUtils;
import com.gardatix.pinpoint.model.APIAppointment;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds no instance state. Only getAllEvents and getEventsForMonth are synchronized, both on the
 * class object, so those two never run at the same time; every other method may run concurrently
 * with them.
 */
public class EventManager {
    /**
     * Log tag passed to FileLog for regex match positions and JSON parse errors.
     */
    private static final String TAG = EventManager.class.getSimpleName();

    /**
     * Returns null, not an empty list, when permissions are missing on API M or later; otherwise
     * returns whatever Calendar.getWritableCalendars yields for the app's content resolver.
     * getCalendarsQueryString and every query method call this, so one query reads the calendar
     * list more than once.
     */
    public static List<Calendar> getDeviceWritableCalendars(final Context context) {
        // Context.checkSelfPermission exists only from API M, and below it permissions are granted
        // at install time, so the check is skipped on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (CheckIfPermissionNotGranted(context)) {
                return null;
            }
        }

        List<Calendar> result = Calendar.getWritableCalendars(context.getContentResolver());

        return result;
    }

    /**
     * Linear search of the writable calendars for one whose id equals identifier. Integer.equals
     * compares values, so distinct boxed Integers with the same value match. Returns null when
     * permissions are missing, when no id matches, and when identifier is null, because
     * equals(null) is false.
     */
    public static Calendar getCalendarByIdentifier(final Context context, Integer identifier) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (CheckIfPermissionNotGranted(context)) {
                return null;
            }
        }

        List<Calendar> allCalendars = Calendar.getWritableCalendars(context.getContentResolver());

        for (Calendar calendar: allCalendars) {
            if (calendar.id.equals(identifier)) {
                return calendar;
            }
        }

        return null;
    }

    /**
     * Returns the events from a window of about fifteen days on either side of now that
     * DateUtils.isEventHappeningToday accepts, sorted by Event.compareTo. Returns null without
     * permissions.
     */
    public static List<Event> getEventsForToday(final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (CheckIfPermissionNotGranted(context)) {
                return null;
            }
        }

        String calendarsStringForSQL = getCalendarsQueryString(context);

        // Window start: if today is day D, this becomes D−15 at 23:59:00.000 local time, so with
        // dtstart >= start only events starting in the last minute of D−15 or later qualify.
        GregorianCalendar targetFirstDate = new GregorianCalendar();
        targetFirstDate.add(GregorianCalendar.DAY_OF_MONTH, -15);
        targetFirstDate.set(GregorianCalendar.HOUR_OF_DAY, 23);
        targetFirstDate.set(GregorianCalendar.MINUTE, 59);
        targetFirstDate.set(GregorianCalendar.SECOND, 00);
        targetFirstDate.set(GregorianCalendar.MILLISECOND, 00);

        // Window end: D+15 at 00:00:00.000, so with dtend <= end an event must finish by the very
        // start of D+15.
        GregorianCalendar targetLastDate = new GregorianCalendar();
        targetLastDate.add(GregorianCalendar.DAY_OF_MONTH, 15);
        targetLastDate.set(GregorianCalendar.HOUR_OF_DAY, 00);
        targetLastDate.set(GregorianCalendar.MINUTE, 00);
        targetLastDate.set(GregorianCalendar.SECOND, 00);
        targetLastDate.set(GregorianCalendar.MILLISECOND, 00);

        Long target_start = targetFirstDate.getTimeInMillis();
        Long target_end = targetLastDate.getTimeInMillis();

        // Selects events lying wholly inside the window, or any row with an rrule regardless of
        // its dates, then ANDs the calendar clause. The parentheses balance whether the clause is
        // empty or not, because the clause carries its own leading AND and brackets. Example with
        // ids 3 and 7: ((((dtstart>= ?) AND (dtend<= ?)) OR (rrule is not null)) AND (calendar_id
        // = 3 OR calendar_id = 7)).
        String query = "((((dtstart>= ?) AND (dtend<= ?)) OR (rrule is not null)) " + calendarsStringForSQL + ")";

        // Build argument list
        String[] whereArgs = new String[] {
                target_start.toString(), target_end.toString()
        };

        // The two placeholders bind whereArgs in order, start millis then end millis. The ORDER BY
        // text sorts by dtstart ascending then dtend. The window bounds and the writable calendar
        // list are passed as well.
        List<Event> events = Event.getEventsForQuery(query,
                whereArgs,
                "dtstart ASC, dtend",
                context.getContentResolver(),
                target_start,
                target_end,
                getDeviceWritableCalendars(context));

        List<Event> filteredEvents = new ArrayList<>();

        // startDate and endDate hold epoch milliseconds as strings and are parsed through
        // DateUtils.stringDateToDate before the day test. Anything the test rejects is dropped
        // here, including rows that matched only through rrule.
        for (Event event: events) {
            if (DateUtils.isEventHappeningToday(DateUtils.stringDateToDate(event.startDate), DateUtils.stringDateToDate(event.endDate))) {
                filteredEvents.add(event);
            }
        }

        // The final order is the one Event.compareTo defines, applied after filtering.
        Collections.sort(filteredEvents, new Comparator<Event>() {
            @Override
            public int compare(Event ev1, Event ev2) {
                return ev1.compareTo(ev2);
            }
        });

        return filteredEvents;
    }

    /**
     * Same query and window as getEventsForToday. Only the day test differs: it keeps the events
     * that DateUtils.isEventHappeningTomorrow accepts.
     */
    public static List<Event> getEventsForTomorrow(final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (CheckIfPermissionNotGranted(context)) {
                return null;
            }
        }

        String calendarsStringForSQL = getCalendarsQueryString(context);

        // The window is centred on today, not tomorrow: D−15 at 23:59 to D+15 at 00:00, which
        // still covers all of tomorrow.
        GregorianCalendar targetFirstDate = new GregorianCalendar();
        targetFirstDate.add(GregorianCalendar.DAY_OF_MONTH, -15);
        targetFirstDate.set(GregorianCalendar.HOUR_OF_DAY, 23);
        targetFirstDate.set(GregorianCalendar.MINUTE, 59);
        targetFirstDate.set(GregorianCalendar.SECOND, 00);
        targetFirstDate.set(GregorianCalendar.MILLISECOND, 00);

        GregorianCalendar targetLastDate = new GregorianCalendar();
        targetLastDate.add(GregorianCalendar.DAY_OF_MONTH, 15);
        targetLastDate.set(GregorianCalendar.HOUR_OF_DAY, 00);
        targetLastDate.set(GregorianCalendar.MINUTE, 00);
        targetLastDate.set(GregorianCalendar.SECOND, 00);
        targetLastDate.set(GregorianCalendar.MILLISECOND, 00);

        Long target_start = targetFirstDate.getTimeInMillis();
        Long target_end = targetLastDate.getTimeInMillis();

        String query = "((((dtstart>= ?) AND (dtend<= ?)) OR (rrule is not null)) " + calendarsStringForSQL + ")";

        // Build argument list
        String[] whereArgs = new String[] {
                target_start.toString(), target_end.toString()
        };

        List<Event> events = Event.getEventsForQuery(query,
                whereArgs,
                "dtstart ASC, dtend",
                context.getContentResolver(),
                target_start,
                target_end,
                getDeviceWritableCalendars(context));

        List<Event> filteredEvents = new ArrayList<>();

        for (Event event: events) {
            if (DateUtils.isEventHappeningTomorrow(DateUtils.stringDateToDate(event.startDate), DateUtils.stringDateToDate(event.endDate))) {
                filteredEvents.add(event);
            }
        }

        Collections.sort(filteredEvents, new Comparator<Event>() {
            @Override
            public int compare(Event ev1, Event ev2) {
                return ev1.compareTo(ev2);
            }
        });

        return filteredEvents;
    }

    /**
     * Groups every event of a two-year window, from a year back to a year ahead, by local day.
     * Each key is a day-start GregorianCalendar and each value lists that day's events. Events
     * spanning several days are repeated under every day they touch.
     */
    public synchronized static LinkedHashMap<GregorianCalendar, List<Event>> getAllEvents(final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (CheckIfPermissionNotGranted(context)) {
                return null;
            }
        }

        String calendarsStringForSQL = getCalendarsQueryString(context);

        // Start is one year before today at 23:59:00.000 and end is one year after today at
        // 00:00:00.000. Only events entirely inside that range, or rows with an rrule, come back.
        GregorianCalendar targetFirstDate = new GregorianCalendar();
        targetFirstDate.add(GregorianCalendar.YEAR, -1);
        targetFirstDate.set(GregorianCalendar.HOUR_OF_DAY, 23);
        targetFirstDate.set(GregorianCalendar.MINUTE, 59);
        targetFirstDate.set(GregorianCalendar.SECOND, 00);
        targetFirstDate.set(GregorianCalendar.MILLISECOND, 00);

        GregorianCalendar targetLastDate = new GregorianCalendar();
        targetLastDate.add(GregorianCalendar.YEAR, 1);
        targetLastDate.set(GregorianCalendar.HOUR_OF_DAY, 00);
        targetLastDate.set(GregorianCalendar.MINUTE, 00);
        targetLastDate.set(GregorianCalendar.SECOND, 00);
        targetLastDate.set(GregorianCalendar.MILLISECOND, 00);

        Long target_start = targetFirstDate.getTimeInMillis();
        Long target_end = targetLastDate.getTimeInMillis();

        String query = "((((dtstart>= ?) AND (dtend<= ?)) OR (rrule is not null)) " + calendarsStringForSQL + ")";

        // Build argument list
        String[] whereArgs = new String[] {
                target_start.toString(), target_end.toString()
        };

        List<Event> events = Event.getEventsForQuery(query,
                whereArgs,
                "dtstart ASC, dtend",
                context.getContentResolver(),
                target_start,
                target_end,
                getDeviceWritableCalendars(context));

        Collections.sort(events, new Comparator<Event>() {
            @Override
            public int compare(Event ev1, Event ev2) {
                return ev1.compareTo(ev2);
            }
        });

        // Lookups use GregorianCalendar.equals, which requires the same instant and the same
        // calendar settings, so a key only matches another key built the same way.
        LinkedHashMap<GregorianCalendar, List<Event>> dictionary = new LinkedHashMap<>();

        for (Event newEvent: events) {
            GregorianCalendar dateAtBeginningOfDay = DateUtils.dateAtBeginningOfDayForDate(Long.valueOf(newEvent.startDate));

            List<Event> arrayForDate = dictionary.get(dateAtBeginningOfDay);

            // A missing start-day list is created and stored here, before any later days of a
            // multi-day span are inserted.
            // LinkedHashMap keeps first-insertion order, so such a start day precedes its own later
            // days when the map is iterated.
            if (arrayForDate == null) {
                arrayForDate = new ArrayList<>();
                dictionary.put(dateAtBeginningOfDay, arrayForDate);
            }

            arrayForDate.add(newEvent);

            // For an event whose start and end fall on different days, this walks forward one day
            // at a time from the start day and files the event under each following day up to the
            // end day. Example: start on day D at 10:00 and end on D+2 at 09:00, with the helper
            // stepping one day, files it under D+1 and D+2 here and under D above.
            if (!DateUtils.isSameDay(DateUtils.stringDateToDate(newEvent.startDate), DateUtils.stringDateToDate(newEvent.endDate))) {
                GregorianCalendar updatableDate = new GregorianCalendar();
                updatableDate.setTime(dateAtBeginningOfDay.getTime());

                // do-while runs the body before testing, so at least one following day is always
                // added. The loop stops once DateUtils.isSameDay reports the stepped day as the
                // end's day.
                do {
                    GregorianCalendar newDate = new GregorianCalendar();
                    newDate.setTime(DateUtils.beginningOfdateByAddingDaysToDate(1,updatableDate.getTime()));
                    updatableDate.setTime(newDate.getTime());

                    // Like the start-day list, a new following-day list is put immediately, so
                    // later events on that day find it.
                    List<Event> existingArray = dictionary.get(newDate);

                    if (existingArray == null) {
                        existingArray = new ArrayList<>();
                        dictionary.put(newDate, existingArray);
                    }

                    existingArray.add(newEvent);
                }
                while (!DateUtils.isSameDay(updatableDate.getTime(), DateUtils.stringDateToDate(newEvent.endDate)));
            }

            // Re-putting an existing key stores the same list again and leaves its position in the
            // map unchanged.
            dictionary.put(dateAtBeginningOfDay, arrayForDate);
        }

        return dictionary;
    }

    /**
     * Groups the events of the calendar month containing target in the same way as getAllEvents.
     * Unlike getAllEvents, it also picks up events that only overlap the month.
     */
    public synchronized static LinkedHashMap<GregorianCalendar, List<Event>> getEventsForMonth(final Context context, Date target) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (CheckIfPermissionNotGranted(context)) {
                return null;
            }
        }

        String calendarsStringForSQL = getCalendarsQueryString(context);

        // First instant of target's month: day 1 at 00:00:00.000 in the default time zone.
        GregorianCalendar targetFirstDate = new GregorianCalendar();
        targetFirstDate.setTime(target);
        targetFirstDate.set(GregorianCalendar.DATE, 1);
        targetFirstDate.set(GregorianCalendar.HOUR_OF_DAY, 00);
        targetFirstDate.set(GregorianCalendar.MINUTE, 00);
        targetFirstDate.set(GregorianCalendar.SECOND, 00);
        targetFirstDate.set(GregorianCalendar.MILLISECOND, 00);

        GregorianCalendar targetLastDate = new GregorianCalendar();
        targetLastDate.setTime(target);
        targetLastDate.set(GregorianCalendar.DATE, 1);
        targetLastDate.set(GregorianCalendar.HOUR_OF_DAY, 00);
        targetLastDate.set(GregorianCalendar.MINUTE, 00);
        targetLastDate.set(GregorianCalendar.SECOND, 00);
        targetLastDate.set(GregorianCalendar.MILLISECOND, 00);

        // Adding a month and then subtracting a second gives the month's last second. For a target
        // in a 30-day month this is day 30 at 23:59:59.000, and add() carries into the next year
        // for December.
        targetLastDate.add(GregorianCalendar.MONTH, 1);
        targetLastDate.add(GregorianCalendar.SECOND, -1);

        Long target_start = targetFirstDate.getTimeInMillis();
        Long target_end = targetLastDate.getTimeInMillis();

        // Matches events that start in the month, end in it, span all of it, or recur. The six
        // placeholders alternate start and end, so whereArgs must keep exactly this order.
        String query = "(((( dtstart >= ? AND dtstart <= ?) OR ( dtend >= ? AND dtend <= ?)) OR (dtstart <= ? AND dtend >= ?) OR (rrule is not null)) " + calendarsStringForSQL + ")";

        // Build argument list
        String[] whereArgs = new String[] {
                target_start.toString(), target_end.toString(),
                target_start.toString(), target_end.toString(),
                target_start.toString(), target_end.toString()
        };

        List<Event> events = Event.getEventsForQuery(query,
                whereArgs,
                "dtstart ASC, dtend",
                context.getContentResolver(),
                target_start,
                target_end,
                getDeviceWritableCalendars(context));

        Collections.sort(events, new Comparator<Event>() {
            @Override
            public int compare(Event ev1, Event ev2) {
                return ev1.compareTo(ev2);
            }
        });

        LinkedHashMap<GregorianCalendar, List<Event>> dictionary = new LinkedHashMap<>();

        for (Event newEvent: events) {
            GregorianCalendar dateAtBeginningOfDay = DateUtils.dateAtBeginningOfDayForDate(Long.valueOf(newEvent.startDate));

            List<Event> arrayForDate = dictionary.get(dateAtBeginningOfDay);

            if (arrayForDate == null) {
                arrayForDate = new ArrayList<>();
                dictionary.put(dateAtBeginningOfDay, arrayForDate);
            }

            arrayForDate.add(newEvent);

            if (!DateUtils.isSameDay(DateUtils.stringDateToDate(newEvent.startDate), DateUtils.stringDateToDate(newEvent.endDate))) {
                GregorianCalendar updatableDate = new GregorianCalendar();
                updatableDate.setTime(dateAtBeginningOfDay.getTime());

                do {
                    // An event running past the month still gets keys beyond the month's last day,
                    // because the walk follows the event's end, not the window.
                    GregorianCalendar newDate = new GregorianCalendar();
                    newDate.setTime(DateUtils.beginningOfdateByAddingDaysToDate(1,updatableDate.getTime()));
                    updatableDate.setTime(newDate.getTime());

                    List<Event> existingArray = dictionary.get(newDate);

                    if (existingArray == null) {
                        existingArray = new ArrayList<>();
                        dictionary.put(newDate, existingArray);
                    }

                    existingArray.add(newEvent);
                }
                while (!DateUtils.isSameDay(updatableDate.getTime(), DateUtils.stringDateToDate(newEvent.endDate)));
            }

            dictionary.put(dateAtBeginningOfDay, arrayForDate);
        }

        return dictionary;
    }

    /**
     * Maps each day-start to the events beginning on that day, from now to one year from now.
     * Unlike the other grouping methods, a multi-day event appears only under its start day.
     */
    public static LinkedHashMap<GregorianCalendar, List<Event>> getAllEventsStartingToday(final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (CheckIfPermissionNotGranted(context)) {
                return null;
            }
        }

        String calendarsStringForSQL = getCalendarsQueryString(context);

        // Bounds are the current instant and the same instant one year later, with no rounding to
        // day boundaries. An event that started earlier today is therefore excluded unless it has
        // an rrule.
        GregorianCalendar targetFirstDate = new GregorianCalendar();
        GregorianCalendar targetLastDate = new GregorianCalendar();
        targetLastDate.add(GregorianCalendar.YEAR,1);

        Long target_start = targetFirstDate.getTimeInMillis();
        Long target_end = targetLastDate.getTimeInMillis();

        String query = "((((dtstart>= ?) AND (dtend<= ?)) OR (rrule is not null)) " + calendarsStringForSQL + ")";

        // Build argument list
        String[] whereArgs = new String[] {
                target_start.toString(), target_end.toString()
        };

        List<Event> events = Event.getEventsForQuery(query,
                whereArgs,
                "dtstart ASC, dtend",
                context.getContentResolver(),
                target_start,
                target_end,
                getDeviceWritableCalendars(context));

        Collections.sort(events, new Comparator<Event>() {
            @Override
            public int compare(Event ev1, Event ev2) {
                return ev1.compareTo(ev2);
            }
        });

        LinkedHashMap<GregorianCalendar, List<Event>> dictionary = new LinkedHashMap<>();

        for (Event newEvent: events) {
            GregorianCalendar dateAtBeginningOfDay = DateUtils.dateAtBeginningOfDayForDate(Long.valueOf(newEvent.startDate));

            List<Event> arrayForDate = dictionary.get(dateAtBeginningOfDay);

            // The new list is put straight away, so keys keep the order in which the sorted events
            // first reach them.
            if (arrayForDate == null) {
                arrayForDate = new ArrayList<>();

                dictionary.put(dateAtBeginningOfDay, arrayForDate);
            }

            arrayForDate.add(newEvent);
        }

        return dictionary;
    }

    /**
     * Builds the card summary. It finds the next unfinished meeting, picks the day to show from
     * the mode preferences, gathers the events overlapping the meeting, counts conflicts and
     * back-to-back meetings, and extracts dial strings. Returns null without permissions, when no
     * event survives filtering, or when the active mode has nothing to show.
     */
    public static LinkedHashMap<String, Object> getUpcomingEventsToRender(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (CheckIfPermissionNotGranted(context)) {
                return null;
            }
        }

        String calendarsStringForSQL = getCalendarsQueryString(context);

        // Start is D−15 at 23:59:00.000. End is exactly one month after the current instant, not
        // rounded to a day boundary.
        GregorianCalendar targetFirstDate = new GregorianCalendar();
        targetFirstDate.add(GregorianCalendar.DAY_OF_MONTH, -15);
        targetFirstDate.set(GregorianCalendar.HOUR_OF_DAY, 23);
        targetFirstDate.set(GregorianCalendar.MINUTE, 59);
        targetFirstDate.set(GregorianCalendar.SECOND, 00);
        targetFirstDate.set(GregorianCalendar.MILLISECOND, 00);

        Long target_start = targetFirstDate.getTimeInMillis();

        // Holds the current instant, not midnight. It is the cutoff that drops events that have
        // already ended.
        GregorianCalendar todayAtBeginningOfDay = new GregorianCalendar(); // Today

        GregorianCalendar targetLastDate = new GregorianCalendar();
        targetLastDate.add(GregorianCalendar.MONTH, 1);

        Long target_end = targetLastDate.getTimeInMillis();

        String query = "((((dtstart>= ?) AND (dtend<= ?)) OR (rrule is not null)) " + calendarsStringForSQL + ")";

        // Build argument list
        String[] whereArgs = new String[] {
                target_start.toString(), target_end.toString()
        };

        List<Event> events = Event.getEventsForQuery(query,
                whereArgs,
                "dtstart ASC, dtend",
                context.getContentResolver(),
                target_start,
                target_end,
                getDeviceWritableCalendars(context));

        // Removal goes through the iterator so the list can change while it is being looped over.
        // Cancelled, declined and already-ended events are removed. Example: at 10:30 a meeting
        // ending at 10:00 is removed, and one ending at 10:45 stays.
        for (Iterator<Event> iterator = events.iterator(); iterator.hasNext(); ) {
            Event event = iterator.next();

            if (isEventCancelled(event) || isEventDeclined(event) || DateUtils.stringDateToDate(event.endDate).compareTo(todayAtBeginningOfDay.getTime()) < 0) {
                iterator.remove();
            }
        }

        Collections.sort(events, new Comparator<Event>() {
            @Override
            public int compare(Event ev1, Event ev2) {
                return ev1.compareTo(ev2);
            }
        });

        List<Event> filteredEventsArray = new ArrayList<>();

        if (events != null && events.size() > 0) {
            // The earliest remaining event by compareTo is only provisionally the next meeting. It
            // can be replaced after the all-day reordering below.
            Event nextMeeting = events.get(0);

            SharedPreferences sharedPreferences = context.getSharedPreferences("PinPoint_Preferences", Context.MODE_PRIVATE);

            // Both bounds default to the current instant. They keep that value only if all three
            // mode preferences are false; then only events starting by now are kept, and overlap
            // is tested against now.
            GregorianCalendar targetBeginningDate = (GregorianCalendar) GregorianCalendar.getInstance();
            GregorianCalendar targetLastBeginningDate = (GregorianCalendar) GregorianCalendar.getInstance();

            // Show-tomorrow mode: the window is today if the next meeting is today, tomorrow if it
            // is tomorrow, and otherwise the method returns null. dateAtEndOfDayforDate supplies
            // the upper bound that cuts off later events.
            if (sharedPreferences.getBoolean("My_Day_Card_Show_Tomorrow", false)) {
                if (DateUtils.isEventHappeningToday(DateUtils.stringDateToDate(nextMeeting.startDate),DateUtils.stringDateToDate(nextMeeting.endDate))) {
                    GregorianCalendar currentDate = new GregorianCalendar();
                    targetBeginningDate = DateUtils.dateAtBeginningOfDayForDate(currentDate.getTimeInMillis());
                    targetLastBeginningDate = DateUtils.dateAtEndOfDayforDate(currentDate.getTimeInMillis());
                } else if (DateUtils.isEventHappeningTomorrow(DateUtils.stringDateToDate(nextMeeting.startDate),DateUtils.stringDateToDate(nextMeeting.endDate))){
                    GregorianCalendar currentDate = new GregorianCalendar();
                    GregorianCalendar dateAtBeginningOfToday = DateUtils.dateAtBeginningOfDayForDate(currentDate.getTimeInMillis());
                    GregorianCalendar dateAtBeginningOfTomorrow = new GregorianCalendar();
                    dateAtBeginningOfTomorrow.setTime(dateAtBeginningOfToday.getTime() );
                    // Tomorrow's start is today's start plus one day via add, which carries over
                    // month and year ends.
                    dateAtBeginningOfTomorrow.add(GregorianCalendar.DAY_OF_MONTH, 1);

                    targetBeginningDate = dateAtBeginningOfTomorrow;
                    targetLastBeginningDate = DateUtils.dateAtEndOfDayforDate(dateAtBeginningOfTomorrow.getTimeInMillis());
                } else {
                    return null;
                }
            } else if (sharedPreferences.getBoolean("My_Day_Card_Show_Next_Day", false)) {
                if (DateUtils.isEventHappeningToday(DateUtils.stringDateToDate(nextMeeting.startDate),DateUtils.stringDateToDate(nextMeeting.endDate))) {
                    GregorianCalendar currentDate = new GregorianCalendar();
                    targetBeginningDate = DateUtils.dateAtBeginningOfDayForDate(currentDate.getTimeInMillis());
                    targetLastBeginningDate = DateUtils.dateAtEndOfDayforDate(currentDate.getTimeInMillis());
                } else if (DateUtils.isEventHappeningTomorrow(DateUtils.stringDateToDate(nextMeeting.startDate),DateUtils.stringDateToDate(nextMeeting.endDate))){
                    GregorianCalendar currentDate = new GregorianCalendar();
                    GregorianCalendar dateAtBeginningOfToday = DateUtils.dateAtBeginningOfDayForDate(currentDate.getTimeInMillis());
                    GregorianCalendar dateAtBeginningOfTomorrow = new GregorianCalendar();
                    dateAtBeginningOfTomorrow.setTime(dateAtBeginningOfToday.getTime());
                    dateAtBeginningOfTomorrow.add(GregorianCalendar.DAY_OF_MONTH, 1);

                    targetBeginningDate = dateAtBeginningOfTomorrow;
                    targetLastBeginningDate = DateUtils.dateAtEndOfDayforDate(dateAtBeginningOfTomorrow.getTimeInMillis());
                } else {
                    GregorianCalendar currentDate = new GregorianCalendar();
                    currentDate.setTimeInMillis(Long.parseLong(nextMeeting.startDate));
                    targetBeginningDate = DateUtils.dateAtBeginningOfDayForDate(currentDate.getTimeInMillis());
                    targetLastBeginningDate = DateUtils.dateAtEndOfDayforDate(currentDate.getTimeInMillis());
                }
            } else if (sharedPreferences.getBoolean("My_Day_Card_Show_Today", true)) {
                if (DateUtils.isEventHappeningToday(DateUtils.stringDateToDate(nextMeeting.startDate),DateUtils.stringDateToDate(nextMeeting.endDate))) {
                    GregorianCalendar currentDate = new GregorianCalendar();
                    targetBeginningDate = DateUtils.dateAtBeginningOfDayForDate(currentDate.getTimeInMillis());
                    targetLastBeginningDate = DateUtils.dateAtEndOfDayforDate(currentDate.getTimeInMillis());
                } else {
                    return null;
                }
            }

            // The list always starts with the next meeting. Other events join only if they start
            // no later than the window's end and have a different externalIdentifier, so every
            // event sharing the next meeting's identifier is left out.
            filteredEventsArray.add(nextMeeting);

            for(Event event : events) {
                if (!StringUtils.compareStrings(event.externalIdentifier, nextMeeting.externalIdentifier) && DateUtils.stringDateToDate(event.startDate).compareTo(targetLastBeginningDate.getTime()) <= 0) {
                    filteredEventsArray.add(event);
                }
            }

            // Push all day events to the back
            List<Event> sortedEventsArray = pushAllDayEventToBackOfQueue((ArrayList<Event>) filteredEventsArray);

            // pushAllDayEventToBackOfQueue sorts filteredEventsArray in place and returns it, so
            // the cast holds. Index 0 is now the first event not placed after an overlapping
            // all-day or day-long one, and the next meeting is re-read from there.
            nextMeeting = sortedEventsArray.get(0);

            // The end is captured from the re-read next meeting; it is used only by the 15-minute
            // rule below.
            Date nextMeetingEndDate = new Date (Long.parseLong(nextMeeting.endDate));

            // Preparing events for rest of the cards
            List<Event> conflictsAndBacktoBackArray = new ArrayList<>();
            // The next meeting is always element 0. calculateConflictsAmount subtracts one for it,
            // and calculateIfBackToBackMeetings takes the first entry left after its own filtering
            // as the current meeting.
            conflictsAndBacktoBackArray.add(nextMeeting);

            Integer conflictsAmount = 0;
            Integer backToBackAmount = 0;

            for(int i = 0; i < sortedEventsArray.size(); i++) {
                Event event = sortedEventsArray.get(i);

                if(!StringUtils.compareStrings(event.externalIdentifier,nextMeeting.externalIdentifier)) {
                    // An event joins if its span contains the window start, per
                    // DateUtils.isDateBetweenTheDates, or if it starts inside the next meeting's
                    // span without starting exactly at its end. Example: with a next meeting of
                    // 10:00–11:00, an event at 10:30–11:30 joins and one at 11:00–12:00 does not.
                    if (DateUtils.isDateBetweenTheDates(DateUtils.stringDateToDate(event.startDate),DateUtils.stringDateToDate(event.endDate), targetBeginningDate.getTime())
                            || (DateUtils.isDateBetweenTheDates(DateUtils.stringDateToDate(nextMeeting.startDate),DateUtils.stringDateToDate(nextMeeting.endDate),  DateUtils.stringDateToDate(event.startDate))
                            && DateUtils.stringDateToDate(event.startDate).compareTo(DateUtils.stringDateToDate(nextMeeting.endDate))!=0)) {
                        conflictsAndBacktoBackArray.add(event);
                    }
                }
            }

            // Calculating conflicts and back to back
            conflictsAmount = calculateConflictsAmount(conflictsAndBacktoBackArray, context);
            // Both counts see the same list. The back-to-back check also scans the whole sorted
            // list for a meeting that follows the reference one.
            backToBackAmount = calculateIfBackToBackMeetings(conflictsAndBacktoBackArray, sortedEventsArray, context);

            Date currentDate = new Date();

            // Special rule. If next meeting ends in 15 min or less and no conflicts were found, the first other event is included in the Dial Information Array when it starts today
            if (conflictsAmount==0 && (Math.round((nextMeetingEndDate.getTime() - currentDate.getTime()) / 60000))<=15) {
                // Integer division truncates toward zero before rounding, so an end 15 min 59 s
                // away counts as 15 and qualifies. Only the first event other than the next
                // meeting is examined; the break runs whether or not that event starts today.
                for (Event event : sortedEventsArray) {
                    if (!StringUtils.compareStrings(event.externalIdentifier, nextMeeting.externalIdentifier)) {
                        GregorianCalendar eventGC = (GregorianCalendar) GregorianCalendar.getInstance();
                        Date eventStartDate = new Date(Long.parseLong(event.startDate));
                        eventGC.setTime(eventStartDate);

                        if ((DateUtils.isToday(eventGC))) {
                            conflictsAndBacktoBackArray.add(event);
                        }

                        break;
                    }
                }
            }

            // Only events whose dial search returns a non-empty string get an entry, holding the
            // string and the event. Entries follow the order of conflictsAndBacktoBackArray.
            List<Map<String, Object>> dialInformationArray = new ArrayList<>();

            for (Event event : conflictsAndBacktoBackArray) {
                String dialString = EventManager.dialInformationFoundInEvent(event, context);

                if (dialString!=null && dialString.length()>0) {
                    Map<String, Object> dialInformationDictionary = new HashMap<>();
                    dialInformationDictionary.put("Dial_Information_String", dialString);
                    dialInformationDictionary.put("Dial_Information_Local_Event", event);

                    dialInformationArray.add(dialInformationDictionary);
                }
            }

            // The returned map holds the next meeting, the list of it with its overlaps, the
            // conflict count, the back-to-back value (0 or 1) and the dial entries.
            LinkedHashMap<String, Object> dictionary = new LinkedHashMap<>();

            dictionary.put("Next_Meeting_For_Cards", nextMeeting);
            dictionary.put("Upcoming_Meetings_For_Cards", conflictsAndBacktoBackArray);
            dictionary.put("Conflicts_For_Cards",conflictsAmount);
            dictionary.put("Back_To_Back_MeetingsForCards",backToBackAmount);
            dictionary.put("Dial_Information_For_Cards",dialInformationArray);

            return dictionary;
        } else {
            return null;
        }
    }

    /**
     * Returns false when neither the event's own status nor the matching attendee row reports 3 or
     * 4, including when those status fields are null.
     */
    public static boolean isEventTentative(Event event) {
        // Own attendee status 3 or 4 counts as tentative
        if (event.selfAttendeeStatus!= null && (event.selfAttendeeStatus.equals(3) || event.selfAttendeeStatus.equals(4))) {
            return true;
        }

        // When isOrganizer is exactly 0, the status is also looked up in the attendee list by
        // ownerAccount, ignoring case. The first matching attendee decides, and a non-matching
        // status stops the search. A null isOrganizer skips this step.
        if ( event.isOrganizer != null && event.isOrganizer == 0) {
            String ownerAccount = event.ownerAccount;

            if (!TextUtils.isEmpty(ownerAccount) && event.attendees != null && event.attendees.size() > 0) {
                for (Attendee attendee : event.attendees) {
                    if (ownerAccount.equalsIgnoreCase(attendee.email)) {
                        if (attendee.status != null && (attendee.status.equals(3) || attendee.status.equals(4))) {
                            return true;
                        }
                        break;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Cancelled when eventStatus is 2 or the title begins with exactly Canceled or canceled. The
     * prefix check is case-sensitive, so other spellings and capitalisations do not count. &&
     * binds tighter than ||, so the null check guards only the equals call.
     */
    public static boolean isEventCancelled(Event event) {
        return (event.eventStatus != null && event.eventStatus.equals(2) || (!TextUtils.isEmpty(event.title) && event.title.startsWith("Canceled")) || (!TextUtils.isEmpty(event.title) && event.title.startsWith("canceled")));
    }

    /**
     * Declined means selfAttendeeStatus equals 2, and null counts as not declined.
     * getUpcomingEventsToRender drops such events before anything else.
     */
    public static boolean isEventDeclined(Event event) {
        return (event.selfAttendeeStatus != null && event.selfAttendeeStatus.equals(2));
    }

    /**
     * Counts conflicts in a list whose first entry is the meeting itself. After dropping tentative
     * events (when Conflict_Card_Tentative, default true) and cancelled events, the result is the
     * remaining size minus one. Example: four events with one cancelled gives 3 − 1 = 2; an empty
     * remainder gives 0.
     */
    public static Integer calculateConflictsAmount(List<Event> events,final Context context) {
        // Removal works on a copy, so the caller's list, which is later stored in the result map,
        // keeps every event.
        List<Event> eventsArrayCopy = new ArrayList<>();
        eventsArrayCopy.addAll(events);

        SharedPreferences sharedPreferences = context.getSharedPreferences("PinPoint_Preferences", Context.MODE_PRIVATE);

        // Remove tentative
        if (sharedPreferences.getBoolean("Conflict_Card_Tentative", true)) {
            for (Event event : events) {
                if (EventManager.isEventTentative(event)) {
                    // remove(Object) uses Event.equals and drops one occurrence for each matching
                    // event of the source list.
                    if (eventsArrayCopy.contains(event)) {
                        eventsArrayCopy.remove(event);
                    }
                }
            }
        }

        // Remove cancelled
        for (Event event : events) {
            if (EventManager.isEventCancelled(event)) {
                if (eventsArrayCopy.contains(event)) {
                    eventsArrayCopy.remove(event);
                }
            }
        }

        // With Conflict_Card_Calendars set, only events sharing a calendar with another one count:
        // the result is the remaining size minus the number of distinct calendar ids. Example:
        // calendars 1, 1, 2, 3 give 4 − 3 = 1, and all-different calendars give 0. Ids are
        // compared as text through String.valueOf, which turns a null id into the text null.
        if (sharedPreferences.getBoolean("Conflict_Card_Calendars", false)) {
            List<String> filteredArray = new ArrayList<>();

            for (Event event : eventsArrayCopy) {
                filteredArray.add(String.valueOf(event.calendarId));
            }

            List<String> finalArray = DataStructuresUtils.removeDuplicatesFromList(filteredArray);

            return (eventsArrayCopy.size()-finalArray.size());
        } else if (eventsArrayCopy.size()!=0) {
            int conflictsAmount = (eventsArrayCopy.size()-1);

            return conflictsAmount;
        }

        return 0;
    }

    /**
     * Returns 1 when the current time falls inside the first remaining meeting and some other
     * event in allTodayEvents starts 0 to 5 whole minutes after that meeting ends and passes the
     * tentative, cancelled and calendar filters. Otherwise returns 0.
     */
    public static Integer calculateIfBackToBackMeetings(List<Event> currentEventsArray, List<Event> allTodayEvents, final Context context) {

        Integer backToBackAmount = 0;

        // The same tentative and cancelled filtering as in calculateConflictsAmount runs on a
        // copy. It decides which event counts as the reference meeting.
        List<Event> eventsArrayCopy = new ArrayList<>();
        eventsArrayCopy.addAll(currentEventsArray);

        SharedPreferences sharedPreferences = context.getSharedPreferences("PinPoint_Preferences", Context.MODE_PRIVATE);

        // Remove tentative
        if (sharedPreferences.getBoolean("Conflict_Card_Tentative", true)) {
            for (Event event : currentEventsArray) {
                if (EventManager.isEventTentative(event)) {
                    if (eventsArrayCopy.contains(event)) {
                        eventsArrayCopy.remove(event);
                    }
                }
            }
        }

        // Remove cancelled
        for (Event event : currentEventsArray) {
            if (EventManager.isEventCancelled(event)) {
                if (eventsArrayCopy.contains(event)) {
                    eventsArrayCopy.remove(event);
                }
            }
        }

        if (eventsArrayCopy.size()==0) {
            return backToBackAmount;
        }

        // After filtering, index 0 is the reference meeting. If the original next meeting was
        // tentative or cancelled, the next surviving entry takes its place.
        Event currentEvent = eventsArrayCopy.get(0);

        Date currentDate = new Date();
        GregorianCalendar dateGC = (GregorianCalendar) GregorianCalendar.getInstance();
        dateGC.setTime(currentDate);

        GregorianCalendar currentEventStartGC = (GregorianCalendar) GregorianCalendar.getInstance();
        Date itemStartDate = new Date(Long.parseLong(currentEvent.startDate));
        currentEventStartGC.setTime(itemStartDate);


        GregorianCalendar currentEventEndGC = (GregorianCalendar) GregorianCalendar.getInstance();
        Date itemEndDate = new Date(Long.parseLong(currentEvent.endDate));
        currentEventEndGC.setTime(itemEndDate);

        // allTodayEvents is the whole sorted list, so a following meeting need not be in
        // currentEventsArray. Events sharing the reference's externalIdentifier are skipped.
        for (Event item : allTodayEvents) {
            if (!StringUtils.compareStrings(item.externalIdentifier, currentEvent.externalIdentifier)) {
                // This test depends only on the reference meeting and the current time. When the
                // reference meeting is not in progress, no candidate is ever considered.
                if (DateUtils.isDateBetweenTheDates(itemStartDate, itemEndDate, currentDate)) {
                    Date nextStart = new Date(Long.parseLong(item.startDate));

                    // At most 5 minutes between the meetings
                    long differenceInSeconds = Math.round((nextStart.getTime() - itemEndDate.getTime()) / 60000);
                    // The value is whole minutes, truncated toward zero, so a next start 30
                    // seconds before the end gives 0 and passes. Example: with an end at 11:00, a
                    // next start at 11:04 gives 4 and passes, and 11:06 gives 6 and fails.
                    if ( !(differenceInSeconds < 0 || differenceInSeconds > 5) ) {
                        boolean isValid = true;

                        // Back_To_Back_Card_Tentative, default true, excludes tentative
                        // candidates. Cancelled candidates are always excluded.
                        if (sharedPreferences.getBoolean("Back_To_Back_Card_Tentative", true) ) {
                            if (EventManager.isEventTentative(item)) {
                                isValid = false;
                            }
                        }

                        if (EventManager.isEventCancelled(item)) {
                            isValid = false;
                        }

                        // With Back_To_Back_Card_Calendars set, the candidate must share the
                        // reference's calendarId; Integer.equals compares values.
                        if (sharedPreferences.getBoolean("Back_To_Back_Card_Calendars", false) && isValid) {
                            if (!item.calendarId.equals(currentEvent.calendarId)) {
                                isValid = false;
                            }
                        }

                        // The first valid candidate ends the scan, so the result is a flag and
                        // never exceeds 1.
                        if (isValid) {
                            backToBackAmount = 1;
                            break;
                        }
                    }
                }
            }
        }

        return backToBackAmount;
    }

    /**
     * Searches the location for a phone number, optionally followed by a PIN. If the location is
     * empty or has no number, it searches the description for both, using regexes stored as a JSON
     * list under Regex_Strings. Returns number;PIN, a bare number from the location only, or null.
     */
    public static String dialInformationFoundInEvent(Event event, Context context) {
        // Phone Number
        String location = event.location;

        if (!TextUtils.isEmpty(location)) {
            // Matches an optional plus and opening parenthesis, then at least seven spaces,
            // parentheses, digits or hyphens, ending on a digit at a word boundary. The greedy
            // class gives back a trailing space so the match can end on a digit. Example: in
            // 123-4567 PIN:9876 it matches 123-4567.
            String phoneRegex = "([\\+]?[\\(]?\\b[ \\(\\)\\d\\-]{7,}\\d\\b)";
            Pattern pattern = Pattern.compile(phoneRegex, Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(location);

            if (matcher.find()) {
                FileLog.i(TAG, "match: " + matcher.start() + "-" + matcher.end());
                String numberMatch = location.substring(matcher.start(), matcher.end());

                // Phone Number + PIN
                String numberAndPinSubstring = location.replace(numberMatch, "");

                // Every occurrence of the number is cut from the location first, so the PIN search
                // cannot match the number again. The PIN pattern needs at least four characters
                // ending in a digit. In the example the remainder PIN:9876 yields 9876, giving
                // 123-4567;9876. Spaces inside a location match are kept, and a match preceded by
                // a letter begins with a space.
                String pinRegex = "(\\b[ \\(\\)\\d\\-]{3,}\\d\\b)";
                Pattern pinPattern = Pattern.compile(pinRegex, Pattern.CASE_INSENSITIVE);
                Matcher pinMatcher = pinPattern.matcher(numberAndPinSubstring);

                if (pinMatcher.find()) {
                    FileLog.i(TAG, "match: " + pinMatcher.start() + "-" + pinMatcher.end());
                    String pinMatch = numberAndPinSubstring.substring(pinMatcher.start(), pinMatcher.end());

                    if (pinMatch.length() > 0 && numberMatch.length() > 0) {
                        return (numberMatch + ";" + pinMatch);
                    }


                } else {
                    return numberMatch;
                }
            }
        }

        // Description

        String description = event.description;

        // The description path is reached only when the location gave no phone match. It needs a
        // stored regex list, so with no Regex_Strings value it returns null.
        if (description == null || description.length() == 0) {
            return null;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences("PinPoint_Preferences", Context.MODE_PRIVATE);

        String regexStringsInJSON = sharedPreferences.getString("Regex_Strings",null);

        if (regexStringsInJSON == null || regexStringsInJSON.length() == 0) {
            return null;
        }

        // Get array of strings from JSON
        Gson gson = new Gson();
        java.lang.reflect.Type listType = new TypeToken<List<String>>(){}.getType();

        List<String> regexStringsArray = null;

        // Malformed JSON is logged and then treated like an empty list, which returns null.
        try {
            regexStringsArray = gson.fromJson(regexStringsInJSON , listType);
        } catch (JsonSyntaxException e) {
            FileLog.i(TAG, "fromJson: " + e.getLocalizedMessage());
        }

        if (regexStringsArray == null || regexStringsArray.size() == 0) {
            FileLog.i(TAG, "No regex strings found in the server");
            return null;
        }

        // Group 1 = Phone Number, later groups = PIN

        String foundPhoneNumber = "";
        String foundPhonePIN = "";

        // Each regex scans the whole description from scratch, and both values are cleared before
        // every scan. The result therefore always comes from a single regex: the first whose scan
        // yields both a number and a PIN, detected at the top of the next pass or after the loop.
        for (String regexString : regexStringsArray) {
            if (regexString == null || regexString.length() == 0) {
                continue;
            }

            if (foundPhoneNumber.length() != 0) {
                if (foundPhonePIN.length() != 0) {
                    break;
                }
            }

            Pattern pattern = Pattern.compile(regexString, Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(description);

            foundPhoneNumber = "";
            foundPhonePIN = "";

            // Each find contributes at most one value: the first participating group that is still
            // empty, with group 1 filling the number and higher groups the PIN. A match that fills
            // both groups yields only the number. Example: tel:(\d+)|pin:(\d+) on tel:5550100
            // pin:4321 takes the number from group 1 on the first find and the PIN from group 2 on
            // the second, returning 5550100;4321.
            while (matcher.find()) {
                FileLog.i(TAG, "match: " + matcher.start() + "-" + matcher.end());

                Integer numberOfGroups = matcher.groupCount();

                for (int i = 1; i <= numberOfGroups; i++) {
                    if (matcher.start(i)>=0 && matcher.end(i)>=0) {
                        FileLog.i(TAG, "group " + i + ":" + matcher.start(i) + "-" + matcher.end(i));

                        // Spaces are stripped from both values here, unlike on the location path.
                        if (i<2) {
                            if (foundPhoneNumber.length() == 0) {
                                foundPhoneNumber = description.substring(matcher.start(i), matcher.end(i)).replaceAll(" ","");
                                break;
                            }
                        } else {
                            if (foundPhonePIN.length() == 0) {
                                foundPhonePIN = description.substring(matcher.start(i), matcher.end(i)).replaceAll(" ","");
                                break;
                            }
                        }
                    }
                }
            }
        }

        // The description must yield both parts; a number found alone is discarded.
        if (foundPhonePIN.length()>0 && foundPhoneNumber.length()>0) {
            return (foundPhoneNumber + ";" + foundPhonePIN);
        }

        return null;
    }

    /**
     * Returns event.organizer unchanged, null included.
     */
    public static String getOrganizerEmailFromEvent(Event event) {
        String organizer = event.organizer;

        if (organizer == null) {
            return null;
        }

        return organizer;
    }

    /**
     * Builds display names of the other participants. Type-3 attendees, attendees without an
     * email, and the organizer (by exact email match) are skipped, and an empty name falls back to
     * the email. The organizer's email is appended, the list is de-duplicated, and the
     * Exchange_Account value is removed. Returns null when the event has no attendee data.
     */
    public static List<String> extractAttendeesFromEvent(Event event, Context context) {
        if (event.hasAttendeeData==null || event.hasAttendeeData == 0) { return null; }

        String organizer = event.organizer;

        // An empty organizer never equals an email that passed the non-empty check, so no attendee
        // is skipped, and nothing is appended below.
        if (organizer == null) {
            organizer = "";
        }

        List<String> attendees = new ArrayList<>();

        for (Attendee attendee : event.attendees) {
            if (!attendee.type.equals(3) && attendee.email != null && attendee.email.length() > 0) {
                String attendeeName = attendee.name;

                if (!attendee.email.equals(organizer)) {
                    if (TextUtils.isEmpty(attendeeName)) {
                        attendeeName = attendee.email;
                    }

                    attendees.add(attendeeName);
                }
            }
        }

        // The organizer is added by email rather than by name, so the list can mix names and
        // addresses.
        if (organizer != null && organizer.length() > 0) {
            attendees.add(organizer);
        }

        List<String> attendeesUnique = DataStructuresUtils.removeDuplicatesFromList(attendees);

        SharedPreferences sharedPreferences = context.getSharedPreferences("PinPoint_Preferences", Context.MODE_PRIVATE);
        String exchangeEmail = sharedPreferences.getString("Exchange_Account", null);

        // Remove current user from array
        if (exchangeEmail != null && exchangeEmail.length() > 0) {
            // remove(Object) drops one exact, case-sensitive match, so a name entry for the same
            // person is kept.
            if(attendeesUnique.contains(exchangeEmail)){
                attendeesUnique.remove(exchangeEmail);
            }
        }

        return attendeesUnique;
    }

    /**
     * Works like extractAttendeesFromEvent but collects emails. The organizer is kept even when
     * also listed as an attendee, and de-duplication folds the two copies into one. Returns null
     * when the event has no attendee data.
     */
    public static List<String> extractAttendeesEmailAddressesFromEvent(Event event, Context context) {
        if (event.hasAttendeeData==null || event.hasAttendeeData == 0) { return null; }

        String organizer = event.organizer;

        List<String> attendees = new ArrayList<>();

        for (Attendee attendee : event.attendees) {
            if (!attendee.type.equals(3) && attendee.email != null && attendee.email.length() > 0) {
                attendees.add(attendee.email);
            }
        }

        if (organizer != null && organizer.length() > 0) {
            attendees.add(organizer);
        }

        List<String> attendeesUnique = DataStructuresUtils.removeDuplicatesFromList(attendees);

        SharedPreferences sharedPreferences = context.getSharedPreferences("PinPoint_Preferences", Context.MODE_PRIVATE);
        String exchangeEmail = sharedPreferences.getString("Exchange_Account", null);

        // Remove current user from array
        if (exchangeEmail != null && exchangeEmail.length() > 0) {
            if(attendeesUnique.contains(exchangeEmail)){
                attendeesUnique.remove(exchangeEmail);
            }
        }

        return attendeesUnique;
    }


    /**
     * Returns the email of the first attendee with a non-empty email whose name equals
     * fusionRoomName, ignoring case. Returns null if none match, if the name is empty, or if the
     * event has no attendee data.
     */
    public static String getFusionRoomEmailFromEvent(Event event, String fusionRoomName) {
        if (event.hasAttendeeData==null || event.hasAttendeeData == 0) {
            return null;
        }

        for (Attendee attendee : event.attendees) {
            if (attendee.email!=null && attendee.email.length()>0) {
                if (fusionRoomName!=null && fusionRoomName.length()>0 && attendee.name!=null && attendee.name.length()>0) {
                    if (fusionRoomName.equalsIgnoreCase(attendee.name)) {
                        return attendee.email;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns the email of the first type-3 attendee that has one. The attendee-list and counting
     * helpers leave out this same type.
     */
    public static String getFusionRoomEmailFromEvent(Event event) {
        if (event.hasAttendeeData==null || event.hasAttendeeData == 0) {
            return null;
        }

        for (Attendee attendee : event.attendees) {
            if (attendee.type.equals(3) && attendee.email!=null && attendee.email.length()>0) {
                return attendee.email;
            }
        }

        return null;
    }

    /**
     * Counts attendees that are not type 3, have an email, and differ from the organizer by exact
     * match; returns 0 without attendee data. A null organizer never matches, so every such
     * attendee counts.
     */
    public static Integer getNumberOfAttendeesFromEvent(Event event) {
        if (event.hasAttendeeData==null || event.hasAttendeeData == 0) { return 0; }

        String organizer = event.organizer;

        Integer numberOfAttendees = 0;

        for (Attendee attendee : event.attendees) {
            if (!attendee.type.equals(3) && attendee.email != null && attendee.email.length() > 0) {
                if (!attendee.email.equals(organizer)) {
                    numberOfAttendees += 1;
                }
            }
        }

        return numberOfAttendees;
    }

    /**
     * Copies an event into an APIAppointment: attendee emails joined by |, start and end truncated
     * to the minute and formatted by DateUtils.getUTCDatetimeAsString, and empty strings in place
     * of null or empty text fields.
     */
    public static APIAppointment createFusionAppointmentFromEvent(Event event, String fusionRoomID) {
        APIAppointment newAppointment = new APIAppointment();

        // Add attendees

        if (event.hasAttendeeData!=null && event.hasAttendeeData==1) {
            // Attendees are set only when hasAttendeeData is exactly 1, and every attendee is
            // included, type 3 too. Example: emails x and y become x|y.
            String attendeesArray = new String();

            // isSecond puts the separator before every email except the first, so there is no
            // leading or trailing bar.
            boolean isSecond = false;

            for (Attendee attendee : event.attendees) {
                if (isSecond) {
                    attendeesArray = attendeesArray + "|";
                }

                attendeesArray = attendeesArray + attendee.email;

                isSecond = true;
            }

            newAppointment.setAttendees(attendeesArray);
        }

        GregorianCalendar startDate = (GregorianCalendar) GregorianCalendar.getInstance();
        startDate.setTime(DateUtils.stringDateToDate(event.startDate));
        // Seconds and milliseconds are cleared before formatting, so an event starting at 10:00:45
        // local time is sent with a start of 10:00:00.
        startDate.set(GregorianCalendar.SECOND, 0);
        startDate.set(GregorianCalendar.MILLISECOND, 0);

        newAppointment.setStart(DateUtils.getUTCDatetimeAsString(startDate.getTime()));

        GregorianCalendar endDate = (GregorianCalendar) GregorianCalendar.getInstance();
        endDate.setTime(DateUtils.stringDateToDate(event.endDate));
        endDate.set(GregorianCalendar.SECOND, 0);
        endDate.set(GregorianCalendar.MILLISECOND, 0);
        
        newAppointment.setEnd(DateUtils.getUTCDatetimeAsString(endDate.getTime()));

        // Subject
        newAppointment.setMeetingSubject((event.title != null && event.title.length() > 0) ? event.title : "");

        // Location
        newAppointment.setLocation((event.location != null && event.location.length() > 0) ? event.location : "");

        // Description
        newAppointment.setMeetingComment((event.description != null && event.description.length() > 0) ? event.description : "");

        // Fusion Room ID
        newAppointment.setRoomID((fusionRoomID != null && fusionRoomID.length() > 0) ? fusionRoomID : "");

        return  newAppointment;
    }


    /**
     * Returns true when either READ_CALENDAR or WRITE_CALENDAR is missing, so every caller needs
     * both permissions, even just to read.
     */
    private static boolean CheckIfPermissionNotGranted(Context context) {
        boolean notGrantedReadCalendar = (context.checkSelfPermission(Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED);
        boolean notGrantedWriteCalendar = (context.checkSelfPermission(Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED);

        if (notGrantedReadCalendar || notGrantedWriteCalendar) {
            return true;
        }

        return false;
    }

    /**
     * Builds the calendar clause appended to every query from SelectedCalendars, a JSON list of
     * integer ids, keeping only ids that are also writable calendars on the device. Example: a
     * selection of [3, 7, 9] with writable ids 3 and 7 gives AND (calendar_id = 3 OR calendar_id =
     * 7). Returns an empty string, meaning no calendar restriction, when nothing is stored, the
     * JSON is bad or empty, or no selected id is available.
     */
    private static String getCalendarsQueryString(final Context context) {
        List<Calendar> customCalendars = getDeviceWritableCalendars(context);

        SharedPreferences sharedPreferences = context.getSharedPreferences("PinPoint_Preferences", Context.MODE_PRIVATE);

        String selectedCalendars = sharedPreferences.getString("SelectedCalendars",null);
        List<Integer> selectedCalendarsArray;

        if (selectedCalendars == null || selectedCalendars.length() == 0) {
            selectedCalendarsArray = new ArrayList<>();
        } else {
            Gson gson = new Gson();
            java.lang.reflect.Type listType = new TypeToken<List<Integer>>(){}.getType();

            try {
                selectedCalendarsArray = gson.fromJson(selectedCalendars , listType);
            } catch (JsonSyntaxException e) {
                FileLog.i(TAG, "fromJson: " + e.getLocalizedMessage());
                selectedCalendarsArray = null;
            }

            if (selectedCalendarsArray == null || selectedCalendarsArray.size() == 0) {
                selectedCalendarsArray = new ArrayList<>();
            }
        }

        List<Integer> selectedAvailableCalendarsArray = new ArrayList<>();

        if (customCalendars!=null) {
            for (Calendar calendar : customCalendars) {
                // Ids appear in the order of the writable calendar list, not the stored selection.
                // Only these Integer values are concatenated into the SQL.
                if (selectedCalendarsArray.contains(calendar.id)) {
                    selectedAvailableCalendarsArray.add(calendar.id);
                }
            }
        }

        String calendarsStringForSQL = "";

        if (selectedAvailableCalendarsArray.size() > 0) {
            calendarsStringForSQL += " AND (";

            // Each id is followed by OR except the last, which closes the parenthesis opened
            // above.
            for (int i = 0; i<selectedAvailableCalendarsArray.size(); i++) {
                calendarsStringForSQL += "calendar_id = " + selectedAvailableCalendarsArray.get(i);

                if (i!=(selectedAvailableCalendarsArray.size()-1)) {
                    calendarsStringForSQL += " OR ";
                } else {
                    calendarsStringForSQL += ")";
                }
            }
        }

        return calendarsStringForSQL;
    }

    /**
     * Sorts the list in place and returns the same object. Collections.sort is stable, so pairs
     * the comparator calls equal keep their previous order, here the compareTo order.
     */
    public static ArrayList<Event> pushAllDayEventToBackOfQueue(ArrayList<Event> events) {
        Collections.sort(events, new Comparator<Event>() {
            @Override
            public int compare(Event eventA, Event eventB) {
                // If B starts within A's span and A is all-day or lasts at least 1440 minutes, A
                // goes after B; the mirror case below puts B after A. Example: an all-day A and a
                // 09:00–10:00 B on that day put B first, so B becomes the next meeting.
                if (DateUtils.isDateBetweenTheDates(DateUtils.stringDateToDate(eventA.startDate), DateUtils.stringDateToDate(eventA.endDate), DateUtils.stringDateToDate(eventB.startDate))) {
                    boolean isAllDayA = (eventA.allDay != null && eventA.allDay > 0);

                    if(isAllDayA || DateUtils.secondsBetweenDates(eventA.startDate, eventA.endDate)/60 >=1440) {
                        return 1;
                    }
                }

                if (DateUtils.isDateBetweenTheDates(DateUtils.stringDateToDate(eventB.startDate), DateUtils.stringDateToDate(eventB.endDate), DateUtils.stringDateToDate(eventA.startDate))) {
                    boolean isAllDayB = (eventB.allDay != null && eventB.allDay > 0);

                    if(isAllDayB || DateUtils.secondsBetweenDates(eventB.startDate, eventB.endDate)/60 >=1440) {
                        return -1;
                    }
                }

                return 0;
            }

        });

        return events;
    }

}
