package com.gardatix.pinpoint.library.calendar;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.List;

/**
 * A device calendar (CalendarContract.Calendars) that the user can add events to.
 */
public class Calendar {
    private static final String[] PROJECTION = new String[] {
            CalendarContract.Calendars._ID,
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
            CalendarContract.Calendars.CALENDAR_COLOR,
            CalendarContract.Calendars.OWNER_ACCOUNT
    };

    public Integer id;
    public String displayName;
    public int color;
    public String ownerAccount;
    private boolean isSelected;

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * The visible calendars with at least contributor access; an empty list when the provider
     * gives nothing.
     */
    public static List<Calendar> getWritableCalendars(ContentResolver contentResolver) {
        List<Calendar> calendars = new ArrayList<>();
        Cursor cursor = contentResolver.query(CalendarContract.Calendars.CONTENT_URI, PROJECTION,
                CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " >= ? AND " + CalendarContract.Calendars.VISIBLE + " = ?",
                new String[] { String.valueOf(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR), "1" }, null);
        if (cursor == null) {
            return calendars;
        }
        try {
            while (cursor.moveToNext()) {
                Calendar calendar = new Calendar();
                calendar.id = cursor.getInt(0);
                calendar.displayName = cursor.isNull(1) ? "" : cursor.getString(1);
                calendar.color = cursor.getInt(2);
                calendar.ownerAccount = cursor.getString(3);
                calendars.add(calendar);
            }
        } finally {
            cursor.close();
        }
        return calendars;
    }
}
