/*
 * Loads calendar events for the day the card shows, works out how many booked minutes and meetings
 * remain, turns them into the card's text and asks the card manager to render the card.
 * reloadUpcomingMeetings picks the day (today, tomorrow or the next day with events) from stored
 * preferences and posts the loading work through Application.executeOn. It fills
 * upcomingMeetingsArray and upcomingMeetingsDate before calling
 * calculateRemainingMinutesAndBuildText, which relies on both. Settings live in the
 * "PinPoint_Preferences" store. Change listeners persist the card order and the manual dismissal
 * there, and keep the expanded state in the application's mFlippedCards map.
 */
package com.gardatix.pinpoint.cards;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.gardatix.pinpoint.Application;
import com.gardatix.pinpoint.R;
import com.gardatix.pinpoint.library.calendar.Event;
import com.gardatix.pinpoint.library.calendar.EventManager;
import com.gardatix.pinpoint.library.gcd.ICBlock;
import com.gardatix.pinpoint.library.utils.DateUtils;
import com.gardatix.pinpoint.library.utils.FileLog;
import com.gardatix.pinpoint.library.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the listener for its own "expanded", "assignedOrder" and "userSwipedCard"
 * changes, so onVariableChanged only reacts when the changed object is this card.
 */
public class MyDayCard extends Card implements Card.VariableChangeListener {

    public static final String TAG = MyDayCard.class.getSimpleName();

    /**
     * Start of the day whose events are shown. The calculation adds one day to it to get the
     * cut-off at which a meeting's minutes stop counting.
     */
    public Date upcomingMeetingsDate;
    /**
     * Events of the shown day. It is reset to an empty list rather than null whenever no meetings
     * are found, so callers can iterate it safely after a reload.
     */
    public List<Event> upcomingMeetingsArray;
    /**
     * Holds the display sentence, not a number. It is either the booked-time text, a "searching"
     * placeholder or a "no meetings" message.
     */
    public String minutesRemaining;

    public boolean displayStatisticsSetting;
    public boolean displayOnlyFutureSetting;
    public boolean displayAvailabilitySetting;

    public boolean showTodaySetting;
    public boolean showTomorrowSetting;
    public boolean showNextDaySetting;

    public boolean defaultActionNoneSetting;
    public boolean defaultActionSpaceSetting;
    public boolean defaultActionEditSetting;

    /**
     * Starts as an empty Event. Each calculation resets it to the first event that contributes
     * minutes, or to null when none does.
     */
    public Event eventToTriggerActionsOn; // this will contain the event that happens next (so scans during the meeting or scans before the meeting should be assigned to this event)

    public MyDayCard(CardsManager cm) {
        super(cm);
        // set this true if we want the swipe actions to be available (user dismissable)
        dismissable = true;

        // assigned priority of the card
        priority = 2;

        // card identifier
        id = 2;

        upcomingMeetingsDate = new Date();
        upcomingMeetingsArray = new ArrayList<>();
        minutesRemaining = "";

        displayStatisticsSetting = true;
        displayOnlyFutureSetting = true;
        displayAvailabilitySetting = false;

        showTodaySetting = true;
        showTomorrowSetting = false;
        showNextDaySetting = false;

        // default action settings

        defaultActionNoneSetting = true;
        defaultActionSpaceSetting = false;
        defaultActionEditSetting = false;

        eventToTriggerActionsOn = new Event();

        // The card starts expanded only if its flip key is present in the shared map; the stored
        // value is never read, only whether the key exists.
        if(Application.getInstance().mFlippedCards.containsKey(getCardFlipKey())) {
            this.expanded = true;
        } else {
            this.expanded = false;
        }

        // These three names must match those removed in release, or listeners would outlive the
        // card.
        this.addChangeListener("expanded", this);
        this.addChangeListener("assignedOrder", this);
        this.addChangeListener("userSwipedCard", this);

        // Runs last so the stored order and flags overwrite the defaults assigned above.
        this.loadCardSettings();
    }

    /**
     * If calendar permission is missing on API 23+, nothing happens: the fields keep their old
     * values and no render is posted. The refresh reads the preferences directly, so the settings
     * fields only take effect once they have been saved.
     */
    public void reloadUpcomingMeetings() {

        boolean permissionsState = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            permissionsState = !CheckIfPermissionNotGranted(mCardManager.mContext);
        }

        if (permissionsState) {

            // With nothing loaded yet, the card shows a searching placeholder and is rendered at
            // once, so something is visible before the slower load below finishes.
            if (this.upcomingMeetingsArray == null || this.upcomingMeetingsArray.size() == 0) {
                this.minutesRemaining = mCardManager.mContext.getResources().getString(R.string.SEARCHING_FOR_EVENTS); // searching for possible new events
                this.upcomingMeetingsArray = new ArrayList<Event>();

                final Card thisCard = this;

                Application.executeOn(3, new ICBlock() {
                    @Override
                    public void run() {
                        if (!userSwipedCard) {
                            FileLog.i(TAG, "My Day card has not been swiped, so it will render");
                            mCardManager.renderCard(thisCard);
                        }
                    }
                });
            }

            final SharedPreferences defaults = mCardManager.mContext.getSharedPreferences("PinPoint_Preferences", 0);

            final Card thisCard = this;

            // The event query and text building run inside this block; the render request is
            // posted again from inside it once the fields are updated.
            Application.executeOn(1, new ICBlock() {
                @Override
                public void run() {
                    upcomingMeetingsArray = EventManager.getEventsForToday(mCardManager.mContext);
                    // filter the meetings array if the style setting includes filtering based on a certain time start
                    upcomingMeetingsArray = getEventsFilteredByCardSetting(upcomingMeetingsArray);

                    upcomingMeetingsDate = DateUtils.dateAtBeginningOfDayForDate(new Date().getTime()).getTime();

                    // Only this count decides whether today is shown or the card falls back to
                    // tomorrow or the next day; the minutes are computed later.
                    int totalNumberOfMeetings = 0;

                    // if previous events are included in the list, only the events that have not ended yet count towards the total number of meetings.
                    if (!defaults.getBoolean("My_Day_Card_Display_Only_Future", true)) {
                        // count the events that have not ended yet
                        Date currentDate = new Date();
                        // When past events are kept in the list, only those ending now or later
                        // count. For example, at 14:00 a list with meetings ending at 11:00 and
                        // 15:00 counts 1. Events whose end date cannot be parsed are skipped.
                        for(Event event : upcomingMeetingsArray) {
                            Date eventEndDate = DateUtils.stringDateToDate(event.endDate);
                            if(eventEndDate != null) {
                                if(eventEndDate.getTime() - currentDate.getTime() >= 0) {
                                    totalNumberOfMeetings += 1;
                                }
                            }
                        }
                    } else {
                        if (upcomingMeetingsArray != null) {
                            // With the future-only setting on, the list was already filtered to
                            // events not yet ended, so its size is the count.
                            totalNumberOfMeetings = upcomingMeetingsArray.size();
                        }
                    }

                    // meetings remaining today
                    if (totalNumberOfMeetings > 0) {
                        minutesRemaining = calculateRemainingMinutesAndBuildText();
                    }
                    // no more meetings today, show tomorrow
                    else if (defaults.getBoolean("My_Day_Card_Show_Tomorrow", false)) {
                        upcomingMeetingsArray = EventManager.getEventsForTomorrow(mCardManager.mContext);
                        upcomingMeetingsDate = DateUtils.beginningOfdateByAddingDaysToDate(1, new Date());

                        if (upcomingMeetingsArray != null && upcomingMeetingsArray.size() > 0) {
                            minutesRemaining = calculateRemainingMinutesAndBuildText();
                        } else {
                            // no meetings tomorrow
                            upcomingMeetingsArray = new ArrayList<>();
                            minutesRemaining = mCardManager.mContext.getResources().getString(R.string.NO_MEETINGS_SCHEDULED);
                            eventToTriggerActionsOn = null;
                        }
                    }
                    // no more meetings today, show the next day that has meetings
                    else if (defaults.getBoolean("My_Day_Card_Show_Next_Day", false)){
                        // Takes the first key of the insertion-ordered map as the next day with
                        // events, and uses it both as the day boundary and to look up that day's
                        // list.
                        LinkedHashMap< GregorianCalendar, List<Event> > futureEvents = EventManager.getAllEventsStartingToday(mCardManager.mContext);
                        GregorianCalendar nextEventsDay = new GregorianCalendar();

                        if(futureEvents != null && futureEvents.size() > 0) {
                            // the next day with meetings
                            Map.Entry<GregorianCalendar, List<Event>> entry = futureEvents.entrySet().iterator().next();
                            upcomingMeetingsDate = entry.getKey().getTime();
                            nextEventsDay = entry.getKey();
                        } else {
                            // no future events, show no meetings scheduled
                            upcomingMeetingsDate = DateUtils.dateAtBeginningOfDayForDate(new GregorianCalendar().getTimeInMillis()).getTime();
                        }

                        if (futureEvents != null && futureEvents.size() > 0 && upcomingMeetingsDate != null && nextEventsDay != null) {
                            upcomingMeetingsArray = futureEvents.get(nextEventsDay); // get the list of events for this day
                            minutesRemaining = calculateRemainingMinutesAndBuildText();
                        } else {
                            upcomingMeetingsArray = new ArrayList<>();
                            minutesRemaining = mCardManager.mContext.getResources().getString(R.string.NO_MEETINGS_SCHEDULED);
                            eventToTriggerActionsOn = null;
                        }
                    }
                    else {
                        // This branch can still see a non-empty list when the future-only setting
                        // is off and every event has ended. The calculation then finds no
                        // remaining minutes and returns the "no meetings remaining" text.
                        if (upcomingMeetingsArray != null && upcomingMeetingsArray.size() > 0) {
                            minutesRemaining = calculateRemainingMinutesAndBuildText();
                        } else {
                            // no more meetings today, and tomorrow is not marked as available or visible on card
                            upcomingMeetingsArray = new ArrayList<>();
                            minutesRemaining = mCardManager.mContext.getResources().getString(R.string.NO_MEETINGS_SCHEDULED);
                            eventToTriggerActionsOn = null;
                        }
                    }

                    // The render is skipped once the user has swiped the card away, even though
                    // the fields above were already updated.
                    Application.executeOn(3, new ICBlock() {
                        @Override
                        public void run() {
                            if (!userSwipedCard) {
                                FileLog.i(TAG, "My Day card has not been swiped, so it will render");
                                mCardManager.renderCard(thisCard);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Walks the events in list order, keeping a moving "counted up to" time so that overlapping
     * meetings are not counted twice. Example at 10:00 with A 9:30–10:30 and B 11:00–12:15: A is
     * in progress and adds 30 minutes, moving the cursor to 10:30. B ends after that and adds its
     * full 75 minutes. The total of 105 minutes and 2 meetings goes to timeRemainingFromMinutes.
     */
    public String calculateRemainingMinutesAndBuildText() {

        int minutesRemainingCount = 0;
        int numberOfMeetings = 0;
        eventToTriggerActionsOn = null;

        Date currentDate = new Date();
        // A meeting running past midnight of the shown day is cut at this boundary, so it only
        // adds minutes up to the end of that day.
        Date upcomingMeetingsDateEndOfDay = DateUtils.beginningOfdateByAddingDaysToDate(1, upcomingMeetingsDate);

        if(this.upcomingMeetingsArray != null) {
            for(Event event : this.upcomingMeetingsArray) {

                // Branch for a meeting that covers the cursor time: only the part from the cursor
                // to its (clamped) end counts.
                if(DateUtils.isDateBetweenTheDates(DateUtils.stringDateToDate(event.startDate), DateUtils.stringDateToDate(event.endDate), currentDate)) { // if the current device date is within this meeting booking
                    // count the remaining minutes between now and until meeting end
                    Date endDate;

                    // clamp the end to the end of the day
                    if(DateUtils.stringDateToDate(event.endDate).compareTo(upcomingMeetingsDateEndOfDay) > 0) { // meeting ends after today
                        endDate = upcomingMeetingsDateEndOfDay;
                    } else {
                        endDate = DateUtils.stringDateToDate(event.endDate);
                    }

                    // Math.ceil rounds partial minutes up, so 90 seconds left counts as 2 minutes.
                    minutesRemainingCount += Math.ceil(DateUtils.secondsBetweenDates(DateUtils.getUTCDatetimeAsString(currentDate), DateUtils.getUTCDatetimeAsString(endDate)) / 60.00);

                    // The first event that adds minutes becomes the target for actions; later
                    // events never replace it.
                    if (eventToTriggerActionsOn == null) {
                        eventToTriggerActionsOn = event;
                    }

                    // Moving the cursor to this end makes a later meeting that overlaps this one
                    // count only from here.
                    currentDate = endDate;

                } // if the current date is in between this meeting's start and end date

                else if(DateUtils.secondsBetweenDates(DateUtils.getUTCDatetimeAsString(currentDate), event.endDate) > 0) { // count the meeting in it's entirety (between the starting and ending dates and times)
                    // count the remaining minutes between future meeting start and meeting end

                    Date endDate;

                    // clamp the end to the end of the day
                    if(DateUtils.stringDateToDate(event.endDate).compareTo(upcomingMeetingsDateEndOfDay) > 0) { // meeting ends after today
                        endDate = upcomingMeetingsDateEndOfDay;
                    } else {
                        endDate = DateUtils.stringDateToDate(event.endDate);
                    }

                    minutesRemainingCount += Math.ceil(DateUtils.secondsBetweenDates(event.startDate, DateUtils.getUTCDatetimeAsString(endDate)) / 60.00);

                    if (eventToTriggerActionsOn == null) {
                        eventToTriggerActionsOn = event;
                    }

                    currentDate = endDate;
                } // end date is in the future

                // count the number of meetings (if the the end date is in the future)
                if(DateUtils.secondsBetweenDates(null, event.endDate) > 0) {
                    numberOfMeetings += 1;
                }

            } // for an event
        }

        return this.timeRemainingFromMinutes(minutesRemainingCount, numberOfMeetings);

    }

    /**
     * Removes the same three listener names the constructor added.
     */
    @Override
    public void release() {
        this.removeChangeListener("expanded");
        this.removeChangeListener("assignedOrder");
        this.removeChangeListener("userSwipedCard");
    }

    @Override
    public void loadCardSettings() {
        if(this.mCardManager != null) {
            SharedPreferences settings = this.mCardManager.mContext.getSharedPreferences("PinPoint_Preferences", 0);

            // A card with no stored order gets 10000, which places it after any card given a
            // smaller stored order.
            this.assignedOrder = settings.getInt("My_Day_Card_Assigned_Order", 10000);
            FileLog.d(TAG, "My Day Card assigned order : " + this.assignedOrder);

            displayStatisticsSetting = settings.getBoolean("My_Day_Card_Display_Statistics", true);
            displayOnlyFutureSetting = settings.getBoolean("My_Day_Card_Display_Only_Future", true);
            displayAvailabilitySetting = settings.getBoolean("My_Day_Card_Display_Availability", false);

            showTodaySetting = settings.getBoolean("My_Day_Card_Show_Today", true);
            showTomorrowSetting = settings.getBoolean("My_Day_Card_Show_Tomorrow", false);
            showNextDaySetting = settings.getBoolean("My_Day_Card_Show_Next_Day", false);

            defaultActionNoneSetting = settings.getBoolean("My_Day_Card_Default_None", true);
            defaultActionSpaceSetting = settings.getBoolean("My_Day_Card_Default_Space", false);
            defaultActionEditSetting = settings.getBoolean("My_Day_Card_Default_Edit", false);
        }
    }

    /**
     * Writes the nine display and action flags with a synchronous commit. The card order is not
     * written here; the assignedOrder listener stores it.
     */
    @Override
    public void saveCardSettingsAndExecuteChanges() {
        if(this.mCardManager != null) {

            SharedPreferences settings = this.mCardManager.mContext.getSharedPreferences("PinPoint_Preferences", 0);

            SharedPreferences.Editor editor = settings.edit();

            editor.putBoolean("My_Day_Card_Display_Statistics", displayStatisticsSetting);
            editor.putBoolean("My_Day_Card_Display_Only_Future", displayOnlyFutureSetting);
            editor.putBoolean("My_Day_Card_Display_Availability", displayAvailabilitySetting);

            editor.putBoolean("My_Day_Card_Show_Today", showTodaySetting);
            editor.putBoolean("My_Day_Card_Show_Tomorrow", showTomorrowSetting);
            editor.putBoolean("My_Day_Card_Show_Next_Day", showNextDaySetting);

            editor.putBoolean("My_Day_Card_Default_None", defaultActionNoneSetting);
            editor.putBoolean("My_Day_Card_Default_Space", defaultActionSpaceSetting);
            editor.putBoolean("My_Day_Card_Default_Edit", defaultActionEditSetting);

            editor.commit();
        }
    }

    /**
     * Builds "<count> <booked for> [h hour(s)] [and] [m minute(s)]". Example: 125 minutes and 3
     * meetings gives "3", the plural booked-for text, "2" with the plural hours text, the "and"
     * text, then "5" with the plural minutes text. Exactly 60 gives only the hour part with no
     * "and". Zero or negative minutes give the no-meetings-remaining text, whatever the meeting
     * count.
     */
    public String timeRemainingFromMinutes(int minutes, int numberOfMeetings) {

        String timeRemainingString = "";
        Resources resource = mCardManager.mContext.getResources();

        if(minutes > 0) {

            timeRemainingString = timeRemainingString + numberOfMeetings + " ";

            // Singular wording is chosen only for exactly one meeting; zero meetings with positive
            // minutes still use the plural text.
            if(numberOfMeetings == 1) {
                timeRemainingString = timeRemainingString + resource.getString(R.string.EVENT_BOOKED_FOR) + " ";
            } else {
                timeRemainingString = timeRemainingString + resource.getString(R.string.EVENTS_BOOKED_FOR) + " ";
            }

            int hrs = minutes / 60;
            int mins = minutes % 60;

            if (hrs != 0) {
                if (hrs == 1) {
                    timeRemainingString = timeRemainingString + hrs + " " + resource.getString(R.string.HOUR);
                } else {
                    timeRemainingString = timeRemainingString + hrs + " " + resource.getString(R.string.HOURS);
                }
            }

            if (hrs != 0 && mins != 0) {
                timeRemainingString = timeRemainingString + " " + resource.getString(R.string.AND) + " ";
            }

            if (mins != 0) {
                if (mins == 1) {
                    timeRemainingString = timeRemainingString + mins + " " + resource.getString(R.string.MINUTE);
                } else {
                    timeRemainingString = timeRemainingString + mins + " " + resource.getString(R.string.MINUTES);
                }
            }
        } else {
            timeRemainingString = timeRemainingString + resource.getString(R.string.NO_MEETINGS_REMAINING);
        }

        return timeRemainingString;
    }

    /**
     * Returns true when either READ_CALENDAR or WRITE_CALENDAR is not granted, so the refresh
     * needs both.
     */
    private boolean CheckIfPermissionNotGranted(Context context)
    {
        boolean permissionsState = false;

        int readCalendarPermission = ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_CALENDAR);

        int writeCalendarPermission = ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_CALENDAR);

        permissionsState = (readCalendarPermission != PackageManager.PERMISSION_GRANTED);
        permissionsState = permissionsState || (writeCalendarPermission != PackageManager.PERMISSION_GRANTED);

        return permissionsState;
    }

    /**
     * With the future-only setting on, it returns a new list of events whose end is now or later;
     * an event ending exactly now is kept. A null input then yields an empty list. With the
     * setting off, the input is returned as is, which can be null.
     */
    private List<Event> getEventsFilteredByCardSetting(List<Event> unfilteredEvents) {

        SharedPreferences settings = this.mCardManager.mContext.getSharedPreferences("PinPoint_Preferences", 0);

        boolean showOnlyFutureEvents = settings.getBoolean("My_Day_Card_Display_Only_Future", true);

        if(showOnlyFutureEvents) { // filter the events based on end date being greater than or equal to right now
            List<Event> filteredEvents = new ArrayList<>();
            Date currentDate = new Date();
            if(unfilteredEvents != null) {
                for (Event event : unfilteredEvents) {
                    Date eventEndDate = DateUtils.stringDateToDate(event.endDate);
                    if(!eventEndDate.before(currentDate)) {
                        filteredEvents.add(event);
                    }
                }
            }

            return filteredEvents;
        } else {
            return unfilteredEvents;
        }
    }

    /**
     * Only the presence of the key matters to the constructor, so un-flipping removes the entry
     * instead of storing false.
     */
    public void setCardFlipped(boolean cardFlipped) {
        if(cardFlipped) {
            Application.getInstance().mFlippedCards.put(this.getCardFlipKey(), true);
        } else {
            Application.getInstance().mFlippedCards.remove(this.getCardFlipKey());
        }
    }

    @Override
    public void onVariableChanged(String variableName, Object object, Object value) {
        // Each new order is written straight to preferences, so loadCardSettings restores it on
        // the next construction.
        if(object == this && StringUtils.compareStrings(variableName, "assignedOrder")) {
            if(this.mCardManager != null) {
                SharedPreferences settings = this.mCardManager.mContext.getSharedPreferences("PinPoint_Preferences", 0);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("My_Day_Card_Assigned_Order", this.assignedOrder);
                editor.commit();
            }
        }
        // The value for "userSwipedCard" and "expanded" is cast to Boolean, so these changes must
        // carry a non-null Boolean.
        if(object == this && StringUtils.compareStrings(variableName, "userSwipedCard")) {
            // update the card flipped key
            if((Boolean)value) {
                // A swipe clears the expanded state and records the manual dismissal in
                // preferences; a change to false does nothing here.
                this.setCardFlipped(false);
                // set the override dismissal flag so that it doesn't continue to show when it technically should
                if(this.mCardManager != null) {
                    SharedPreferences settings = this.mCardManager.mContext.getSharedPreferences("PinPoint_Preferences", 0);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("My_Day_Card_Manually_Dismissed", true);
                    editor.commit();
                }
            }
        }
        if(object == this && StringUtils.compareStrings(variableName, "expanded")) {
            // update the card flipped key
            this.setCardFlipped((Boolean)value);
        }
    }

    /**
     * This same string also names the manual-dismissal preference above. The two live in different
     * stores: this one keys the in-memory map, the other the preferences.
     */
    public String getCardFlipKey() {
        return "My_Day_Card_Manually_Dismissed";
    }

}
