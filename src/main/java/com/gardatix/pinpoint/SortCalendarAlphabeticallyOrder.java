/*
 * Orders calendars by display name, ignoring case, by lower-casing both names before comparing
 * them.
 */
package com.gardatix.pinpoint;

import com.gardatix.pinpoint.library.calendar.Calendar;

import java.util.Comparator;

public class SortCalendarAlphabeticallyOrder implements Comparator<Calendar> {

    @Override
    public int compare(Calendar opt1, Calendar opt2) {
        return opt1.displayName.toLowerCase().compareTo(opt2.displayName.toLowerCase());
    }
}
