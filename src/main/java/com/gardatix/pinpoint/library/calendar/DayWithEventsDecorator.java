package com.gardatix.pinpoint.library.calendar;

import android.graphics.Typeface;
import android.widget.TextView;

import com.gardatix.calendarview.DayDecorator;
import com.gardatix.pinpoint.library.utils.DateUtils;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

/**
 * Marks the days that have events (the keys of EventManager's day maps) with bold, underlined text.
 */
public class DayWithEventsDecorator implements DayDecorator {
    private final Map<GregorianCalendar, List<Event>> mEvents;

    public DayWithEventsDecorator(Map<GregorianCalendar, List<Event>> events) {
        mEvents = events;
    }

    @Override
    public void decorate(TextView dayView, Date date) {
        List<Event> events = mEvents == null ? null : mEvents.get(DateUtils.dateAtBeginningOfDayForDate(date.getTime()));
        boolean hasEvents = events != null && !events.isEmpty();
        dayView.setTypeface(null, hasEvents ? Typeface.BOLD : Typeface.NORMAL);
        dayView.getPaint().setUnderlineText(hasEvents);
    }
}
