package com.gardatix.calendarview;

import java.util.Date;

/**
 * Told when the user picks a day, or moves to another month (with that month's first day).
 */
public interface CalendarListener {
    void onDateSelected(Date date);

    void onMonthChanged(Date date);
}
