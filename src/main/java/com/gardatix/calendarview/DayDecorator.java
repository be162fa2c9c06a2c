package com.gardatix.calendarview;

import android.widget.TextView;

import java.util.Date;

/**
 * Changes the look of one day cell of a {@link CustomCalendarView}.
 */
public interface DayDecorator {
    void decorate(TextView dayView, Date date);
}
