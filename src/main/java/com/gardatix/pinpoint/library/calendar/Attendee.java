package com.gardatix.pinpoint.library.calendar;

/**
 * One row of CalendarContract.Attendees; the integers hold the Attendees TYPE_, RELATIONSHIP_ and
 * ATTENDEE_STATUS_ constants.
 */
public class Attendee {
    public String name;
    public String email;
    public Integer type;
    public Integer relationship;
    public Integer status;
}
