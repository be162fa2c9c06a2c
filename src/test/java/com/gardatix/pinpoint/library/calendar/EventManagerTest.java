package com.gardatix.pinpoint.library.calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.provider.CalendarContract;

import com.android.providers.calendar.TestCalendarProvider;
import com.gardatix.pinpoint.library.utils.DateUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EventManagerTest {
    private static final long MINUTE = 60_000L;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
    }

    private static Event event(String id, long start, long end) {
        Event event = new Event();
        event.externalIdentifier = id;
        event.title = id;
        event.startDate = String.valueOf(start);
        event.endDate = String.valueOf(end);
        event.calendarId = 1;
        return event;
    }

    @Test
    public void savedEventIsReadBackUnderItsDayWithItsAttendees() {
        Robolectric.setupContentProvider(TestCalendarProvider.class, CalendarContract.AUTHORITY);
        ContentValues calendar = new ContentValues();
        calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Work");
        calendar.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        calendar.put(CalendarContract.Calendars.VISIBLE, 1);
        calendar.put(CalendarContract.Calendars.OWNER_ACCOUNT, "alice@pinpoint.test");
        app.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, calendar);

        GregorianCalendar day = DateUtils.dateAtBeginningOfDayForDate(System.currentTimeMillis());
        day.add(GregorianCalendar.DAY_OF_MONTH, 3);
        Event saved = event("x", day.getTimeInMillis() + 10 * 60 * MINUTE, day.getTimeInMillis() + 11 * 60 * MINUTE);
        saved.startDate = DateUtils.getUTCDatetimeAsString(DateUtils.stringDateToDate(saved.startDate));
        saved.endDate = DateUtils.getUTCDatetimeAsString(DateUtils.stringDateToDate(saved.endDate));
        Attendee bob = new Attendee();
        bob.name = "Bob Baker";
        bob.email = "bob@pinpoint.test";
        bob.type = CalendarContract.Attendees.TYPE_REQUIRED;
        saved.attendees = new ArrayList<>(Arrays.asList(bob));
        saved.create(app.getContentResolver(), null);

        LinkedHashMap<GregorianCalendar, List<Event>> month = EventManager.getEventsForMonth(app, day.getTime());
        List<Event> events = month.get(day);
        assertEquals(1, events.size());
        Event read = events.get(0);
        assertEquals("x", read.title);
        assertEquals(String.valueOf(day.getTimeInMillis() + 10 * 60 * MINUTE), read.startDate);
        assertEquals("alice@pinpoint.test", read.ownerAccount);
        assertEquals(Arrays.asList("Bob Baker"), EventManager.extractAttendeesFromEvent(read, app));
    }

    @Test
    public void conflictsLeaveOutCancelledAndTentativeEvents() {
        long now = System.currentTimeMillis();
        Event next = event("next", now, now + 60 * MINUTE);
        Event overlapping = event("overlap", now + 30 * MINUTE, now + 90 * MINUTE);
        Event cancelled = event("gone", now, now + 60 * MINUTE);
        cancelled.eventStatus = CalendarContract.Events.STATUS_CANCELED;
        Event tentative = event("maybe", now, now + 60 * MINUTE);
        tentative.selfAttendeeStatus = CalendarContract.Attendees.ATTENDEE_STATUS_TENTATIVE;

        assertEquals(Integer.valueOf(1), EventManager.calculateConflictsAmount(Arrays.asList(next, overlapping, cancelled, tentative), app));
    }

    @Test
    public void backToBackNeedsTheNextMeetingWithinFiveMinutesOfTheCurrentOne() {
        long now = System.currentTimeMillis();
        Event current = event("current", now - 30 * MINUTE, now + 10 * MINUTE);
        Event soon = event("soon", now + 13 * MINUTE, now + 40 * MINUTE);
        Event later = event("later", now + 16 * MINUTE, now + 40 * MINUTE);

        assertEquals(Integer.valueOf(1), EventManager.calculateIfBackToBackMeetings(Arrays.asList(current), Arrays.asList(current, soon), app));
        assertEquals(Integer.valueOf(0), EventManager.calculateIfBackToBackMeetings(Arrays.asList(current), Arrays.asList(current, later), app));
    }

    @Test
    public void dayLongEventGoesBehindTheMeetingItContains() {
        long now = System.currentTimeMillis();
        Event dayLong = event("conference", now - 60 * MINUTE, now + 25 * 60 * MINUTE);
        Event meeting = event("meeting", now, now + 30 * MINUTE);

        List<Event> sorted = EventManager.pushAllDayEventToBackOfQueue(new ArrayList<>(Arrays.asList(dayLong, meeting)));
        assertEquals("meeting", sorted.get(0).title);
    }
}
