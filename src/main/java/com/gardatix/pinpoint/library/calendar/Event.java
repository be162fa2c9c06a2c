package com.gardatix.pinpoint.library.calendar;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Instances;
import android.text.TextUtils;

import com.gardatix.pinpoint.library.utils.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/**
 * One occurrence of a device calendar event (CalendarContract.Instances). startDate and endDate
 * hold epoch milliseconds as text when read from the device; a form may fill them with any text
 * that DateUtils.stringDateToDate reads. The integer fields hold CalendarContract values.
 */
public class Event implements Comparable<Event> {
    private static final String[] PROJECTION = new String[] {
            Instances.EVENT_ID,
            Instances.BEGIN,
            Instances.END,
            Instances.TITLE,
            Instances.DESCRIPTION,
            Instances.EVENT_LOCATION,
            Instances.ALL_DAY,
            Instances.EVENT_TIMEZONE,
            Instances.CALENDAR_ID,
            Instances.DISPLAY_COLOR,
            Instances.ORGANIZER,
            Instances.HAS_ATTENDEE_DATA,
            Instances.SELF_ATTENDEE_STATUS,
            Instances.IS_ORGANIZER,
            Instances.STATUS,
            Instances.RRULE,
            Instances.ORIGINAL_ID,
            Instances.UID_2445
    };
    private static final String[] ATTENDEE_PROJECTION = new String[] {
            Attendees.ATTENDEE_NAME,
            Attendees.ATTENDEE_EMAIL,
            Attendees.ATTENDEE_TYPE,
            Attendees.ATTENDEE_RELATIONSHIP,
            Attendees.ATTENDEE_STATUS
    };

    public Integer id;
    public String originalId;
    /** The iCalendar UID when the event has one, else the event id. */
    public String externalIdentifier;
    public Integer calendarId;
    public String ownerAccount;
    public String title;
    public String description;
    public String location;
    public String startDate;
    public String endDate;
    public Integer allDay;
    public String eventTimezone;
    public String recurrenceRule;
    public int color;
    public String organizer;
    public Integer isOrganizer;
    public Integer eventStatus;
    public Integer selfAttendeeStatus;
    public Integer hasAttendeeData;
    public List<Attendee> attendees;

    /**
     * The occurrences between start and end (milliseconds) that match the selection, with their
     * attendees; the calendars give each its owner account. An empty list when the provider gives
     * nothing.
     */
    public static List<Event> getEventsForQuery(String query, String[] whereArgs, String sortOrder,
                                                ContentResolver contentResolver, Long start, Long end,
                                                List<Calendar> calendars) {
        List<Event> events = new ArrayList<>();
        Uri.Builder builder = Instances.CONTENT_URI.buildUpon();
        ContentUris.appendId(builder, start);
        ContentUris.appendId(builder, end);
        Cursor cursor = contentResolver.query(builder.build(), PROJECTION, query, whereArgs, sortOrder);
        if (cursor == null) {
            return events;
        }
        try {
            while (cursor.moveToNext()) {
                Event event = new Event();
                event.id = cursor.getInt(0);
                event.startDate = String.valueOf(cursor.getLong(1));
                event.endDate = String.valueOf(cursor.getLong(2));
                event.title = cursor.getString(3);
                event.description = cursor.getString(4);
                event.location = cursor.getString(5);
                event.allDay = cursor.getInt(6);
                event.eventTimezone = cursor.getString(7);
                event.calendarId = cursor.getInt(8);
                event.color = cursor.getInt(9);
                event.organizer = cursor.getString(10);
                event.hasAttendeeData = cursor.getInt(11);
                event.selfAttendeeStatus = cursor.isNull(12) ? null : cursor.getInt(12);
                event.isOrganizer = cursor.isNull(13) ? null : cursor.getInt(13);
                event.eventStatus = cursor.isNull(14) ? null : cursor.getInt(14);
                event.recurrenceRule = cursor.getString(15);
                event.originalId = cursor.getString(16);
                String uid = cursor.getString(17);
                event.externalIdentifier = TextUtils.isEmpty(uid) ? String.valueOf(event.id) : uid;
                if (calendars != null) {
                    for (Calendar calendar : calendars) {
                        if (calendar.id.equals(event.calendarId)) {
                            event.ownerAccount = calendar.ownerAccount;
                        }
                    }
                }
                event.attendees = getAttendees(contentResolver, event.id);
                events.add(event);
            }
        } finally {
            cursor.close();
        }
        return events;
    }

    private static List<Attendee> getAttendees(ContentResolver contentResolver, long eventId) {
        List<Attendee> attendees = new ArrayList<>();
        Cursor cursor = Attendees.query(contentResolver, eventId, ATTENDEE_PROJECTION);
        if (cursor == null) {
            return attendees;
        }
        try {
            while (cursor.moveToNext()) {
                Attendee attendee = new Attendee();
                attendee.name = cursor.isNull(0) ? "" : cursor.getString(0);
                attendee.email = cursor.getString(1);
                attendee.type = cursor.getInt(2);
                attendee.relationship = cursor.getInt(3);
                attendee.status = cursor.getInt(4);
                attendees.add(attendee);
            }
        } finally {
            cursor.close();
        }
        return attendees;
    }

    /**
     * Writes this event and its attendees into the calendar (the first writable one when
     * calendarId is null) and keeps the new id. An all-day event is stored from UTC midnight to UTC
     * midnight, as the provider wants.
     */
    public void create(ContentResolver contentResolver, Integer calendarId) {
        if (calendarId == null) {
            List<Calendar> calendars = Calendar.getWritableCalendars(contentResolver);
            if (calendars.isEmpty()) {
                return;
            }
            calendarId = calendars.get(0).id;
        }
        long start = DateUtils.stringDateToDate(startDate).getTime();
        long end = DateUtils.stringDateToDate(endDate).getTime();
        boolean isAllDay = allDay != null && allDay == 1;
        if (isAllDay) {
            start = utcMidnightOfLocalDay(start, 0);
            end = utcMidnightOfLocalDay(end, 1);
            eventTimezone = "UTC";
        }
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DESCRIPTION, description);
        values.put(CalendarContract.Events.EVENT_LOCATION, location);
        values.put(CalendarContract.Events.DTSTART, start);
        values.put(CalendarContract.Events.DTEND, end);
        values.put(CalendarContract.Events.ALL_DAY, isAllDay ? 1 : 0);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, eventTimezone != null ? eventTimezone : TimeZone.getDefault().getID());
        boolean withAttendees = attendees != null && !attendees.isEmpty();
        values.put(CalendarContract.Events.HAS_ATTENDEE_DATA, withAttendees ? 1 : 0);
        Uri uri = contentResolver.insert(CalendarContract.Events.CONTENT_URI, values);
        if (uri == null) {
            return;
        }
        long eventId = ContentUris.parseId(uri);
        id = (int) eventId;
        this.calendarId = calendarId;
        if (withAttendees) {
            for (Attendee attendee : attendees) {
                ContentValues attendeeValues = new ContentValues();
                attendeeValues.put(Attendees.EVENT_ID, eventId);
                attendeeValues.put(Attendees.ATTENDEE_NAME, attendee.name);
                attendeeValues.put(Attendees.ATTENDEE_EMAIL, attendee.email);
                attendeeValues.put(Attendees.ATTENDEE_TYPE, attendee.type);
                attendeeValues.put(Attendees.ATTENDEE_RELATIONSHIP, attendee.relationship);
                attendeeValues.put(Attendees.ATTENDEE_STATUS, attendee.status);
                contentResolver.insert(Attendees.CONTENT_URI, attendeeValues);
            }
        }
    }

    private static long utcMidnightOfLocalDay(long millis, int daysToAdd) {
        GregorianCalendar local = DateUtils.dateAtBeginningOfDayForDate(millis);
        GregorianCalendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(local.get(GregorianCalendar.YEAR), local.get(GregorianCalendar.MONTH), local.get(GregorianCalendar.DAY_OF_MONTH));
        utc.add(GregorianCalendar.DAY_OF_MONTH, daysToAdd);
        return utc.getTimeInMillis();
    }

    /**
     * Earlier start first, then earlier end, then title.
     */
    @Override
    public int compareTo(Event other) {
        int result = compareDates(startDate, other.startDate);
        if (result == 0) {
            result = compareDates(endDate, other.endDate);
        }
        if (result == 0) {
            result = (title == null ? "" : title).compareTo(other.title == null ? "" : other.title);
        }
        return result;
    }

    private static int compareDates(String first, String second) {
        Date firstDate = DateUtils.stringDateToDate(first);
        Date secondDate = DateUtils.stringDateToDate(second);
        if (firstDate == null || secondDate == null) {
            return firstDate == null ? (secondDate == null ? 0 : -1) : 1;
        }
        return firstDate.compareTo(secondDate);
    }
}
