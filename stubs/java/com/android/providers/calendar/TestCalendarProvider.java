/*
 * Stand-in for the host's calendar provider (README, "Stand-ins"): the system part behind
 * CalendarContract (authority com.android.calendar), which Robolectric lacks. The calendar, home and
 * booking jobs read and write the device calendar through it; tests register it with
 * Robolectric.setupContentProvider(TestCalendarProvider.class, CalendarContract.AUTHORITY).
 */
package com.android.providers.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Calendars, events and attendees in an in-memory database; instances/when/BEGIN/END lists the
 * events in that window.
 */
public class TestCalendarProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, calendar_displayName TEXT, calendar_color INTEGER,"
                + " ownerAccount TEXT, calendar_access_level INTEGER, visible INTEGER)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, description TEXT,"
                + " eventLocation TEXT, dtstart INTEGER, dtend INTEGER, allDay INTEGER, eventTimezone TEXT, hasAttendeeData INTEGER,"
                + " displayColor INTEGER, organizer TEXT, selfAttendeeStatus INTEGER, isOrganizer INTEGER, eventStatus INTEGER,"
                + " rrule TEXT, original_id TEXT, uid2445 TEXT)");
        db.execSQL("CREATE TABLE attendees (_id INTEGER PRIMARY KEY, event_id INTEGER, attendeeName TEXT, attendeeEmail TEXT,"
                + " attendeeType INTEGER, attendeeRelationship INTEGER, attendeeStatus INTEGER)");
        db.execSQL("CREATE VIEW instances AS SELECT _id AS event_id, dtstart AS begin, dtend AS end, * FROM events");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        if (path.get(0).equals("instances")) {
            String window = "begin <= ? AND end >= ?";
            selection = selection == null ? window : "(" + selection + ") AND " + window;
            List<String> args = new ArrayList<>(selectionArgs == null ? List.of() : Arrays.asList(selectionArgs));
            args.add(Long.toString(Long.parseLong(path.get(3))));
            args.add(Long.toString(Long.parseLong(path.get(2))));
            selectionArgs = args.toArray(new String[0]);
        }
        return db.query(path.get(0), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
