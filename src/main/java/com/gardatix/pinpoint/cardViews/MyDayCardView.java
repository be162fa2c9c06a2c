/*
 * Shows the day's calendar events in a card's list, with a start/end column, a countdown ring, a
 * colour state and, optionally, filler rows for the free time between events. The constructor
 * finds the views and then lays them out. Layout pushes the card model's settings into the
 * checkboxes and radio buttons and calls refreshCalendarListView. That method copies the card's
 * events, may insert gap rows through addSpaceEvents, and binds them to CalendarArrayAdapter. The
 * adapter's getView draws each row and wires its tap, which opens a new-event screen for gap rows,
 * a location chooser, or the event details.
 */
package com.gardatix.pinpoint.cardViews;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Process;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.gardatix.pinpoint.Application;
import com.gardatix.pinpoint.CalendarEventsDetailsActivity;
import com.gardatix.pinpoint.NewEventActivity;
import com.gardatix.pinpoint.R;
import com.gardatix.pinpoint.adapters.MyRecyclerViewAdapter;
import com.gardatix.pinpoint.cards.CardsManager;
import com.gardatix.pinpoint.cards.MyDayCard;
import com.gardatix.pinpoint.library.CircleProgressView;
import com.gardatix.pinpoint.library.calendar.Event;
import com.gardatix.pinpoint.library.calendar.EventManager;
import com.gardatix.pinpoint.library.gcd.ICBlock;
import com.gardatix.pinpoint.library.utils.DateUtils;
import com.gardatix.pinpoint.library.utils.FileLog;
import com.gardatix.pinpoint.library.utils.StringUtils;
import com.gardatix.pinpoint.library.utils.UIUtils;
import com.gardatix.pinpoint.tutorial.SharedPreference;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Card view whose list rows are built from theCard.upcomingMeetingsArray, and whose option
 * controls write straight back into the same MyDayCard object.
 */
public class MyDayCardView extends GardatixCardView {

    private static final String TAG = "MyDayCardView";

    public TextView cardTitleLabel;
    public TextView descriptionLabel;
    public TextView actionLabel;
    public TextView availabilityLabel;
    public TextView cardOptionsLabel;
    public TextView defaultActionWhenTapped;
    public TextView displayStatisticsLabel;
    public TextView displayOnlyFutureItemsLabel;
    public TextView whenNoMoreLabel;
    public TextView spaceDetailsLabel;
    public TextView noneLabel;
    public TextView showTodayLabel;
    public TextView showTomorrowLabel;
    public TextView showNextDayLabel;
    public TextView displayAvailabilityLabel;

    private Context mContext;
    public ImageView actionIcon;

    public RadioButton showTodayRadioButton;
    public RadioButton showTomorrowRadioButton;
    public RadioButton showNextDayRadioButton;
    public CheckBox displayAvailabilityCheckBox;
    public RadioButton noneRadioButton;
    public CheckBox displayStatisticsCheckBox;
    public CheckBox displayOnlyFutureItemsCheckBox;
    public ListView tableViewInsideCalendarCell;
    /**
     * Working copy of the card's events, plus any inserted gap rows; it is what the adapter and
     * updateTableHeight read, never theCard's own list.
     */
    public List<Event> upcomingMeetingsArray;
    /**
     * Reference day used by addSpaceEvents; when null, addSpaceEvents derives the day from the
     * first event, tomorrow's midnight, or now.
     */
    public Date upcomingMeetingsDate;

    public MyDayCard theCard;
    public CalendarArrayAdapter mAdapter;
    /**
     * Shared holder that the tap handler resets to NO_CARD_SHOWING when it hides the help card.
     */
    public MyRecyclerViewAdapter.EnumReference mHelpCardIsVisible;
    boolean firstTimeReload;
    /**
     * Card height captured on the first refresh; 0 means not yet recorded, and the value is
     * restored whenever the list ends up empty.
     */
    int originalHeight;
    private SharedPreference mSharedPreference;
    private RelativeLayout mUpComingHelpCard;
    /**
     * Tutorial flag read from SharedPreference on each row tap; true means the first tap only
     * dismisses the help card.
     */
    private boolean cardState;

    /**
     * Request code passed to startActivityForResult when a gap row opens NewEventActivity, so the
     * host Activity can recognise the result.
     */
    public static final int CREATE_NEW_EVENT = 400;

    /**
     * Order matters: initSubviews must bind the views before layoutSubviews styles them and
     * triggers the first list refresh.
     */
    public MyDayCardView(Context context, View mainView, MyDayCard card){

        super(context);

        mContext = context;
        theCard = card;
        upcomingMeetingsArray = new ArrayList<>();
        initSubviews(mainView);
        layoutSubviews();
    }


    @Override
    void initSubviews(View mainView){

        // The superclass binds the shared card views first, including the frontCardView whose
        // height refreshCalendarListView reads.
        super.initSubviews(mainView);

        mSharedPreference = new SharedPreference();

        actionLabel = (TextView) mainView.findViewById(R.id.card_action_text);
        availabilityLabel = (TextView) mainView.findViewById(R.id.card_availability_text);
        descriptionLabel = (TextView) mainView.findViewById(R.id.card_description_text);
        actionIcon = (ImageView) mainView.findViewById(R.id.card_action_icon);

        cardOptionsLabel = (TextView) mainView.findViewById(R.id.card_options_label);
        cardTitleLabel = (TextView) mainView.findViewById(R.id.card_title_text);
        displayStatisticsLabel = (TextView) mainView.findViewById(R.id.card_display_statistics_label);
        displayOnlyFutureItemsLabel = (TextView) mainView.findViewById(R.id.card_display_future_label);
        displayAvailabilityLabel = (TextView) mainView.findViewById(R.id.card_display_availability_label);
        whenNoMoreLabel = (TextView) mainView.findViewById(R.id.card_no_more_events_label);
        showTodayLabel = (TextView) mainView.findViewById(R.id.card_show_today_label);
        showTomorrowLabel = (TextView) mainView.findViewById(R.id.card_show_tomorrow_label);
        showNextDayLabel = (TextView) mainView.findViewById(R.id.card_show_next_day_label);

        displayStatisticsCheckBox = (CheckBox) mainView.findViewById(R.id.card_display_statistics_checkbox);
        displayOnlyFutureItemsCheckBox = (CheckBox) mainView.findViewById(R.id.card_display_future_checkbox);
        displayAvailabilityCheckBox = (CheckBox) mainView.findViewById(R.id.card_display_availability_checkbox);
        showTodayRadioButton = (RadioButton) mainView.findViewById(R.id.card_show_today_radiobutton);
        showTomorrowRadioButton = (RadioButton) mainView.findViewById(R.id.card_show_tomorrow_radiobutton);
        showNextDayRadioButton = (RadioButton) mainView.findViewById(R.id.card_show_next_day_radiobutton);

        tableViewInsideCalendarCell = (ListView) mainView.findViewById(R.id.card_event_list);
    }


    void layoutSubviews(){

        FileLog.i(TAG, "layoutSubviews - ThreadID: " + Process.getThreadPriority(Process.myTid()));

        Point size = UIUtils.getScreenSize(getContext());

        // The summary label is fixed text; the hint label below it uses the monospace typeface
        // like the option labels.
        actionLabel.setText(delegate.getResources().getString(R.string.UPCOMING_MEETINGS));

        availabilityLabel.setText("tap card to check calendar");
        availabilityLabel.setTypeface(Typeface.MONOSPACE);

        cardOptionsLabel.setTextColor(ContextCompat.getColor(delegate, R.color.LightGrayPinPoint));
        cardOptionsLabel.setTypeface(Typeface.MONOSPACE);
        cardOptionsLabel.setText(delegate.getResources().getString(R.string.CARD_OPTIONS));

        displayStatisticsLabel.setTextColor(ContextCompat.getColor(delegate, R.color.LightGrayPinPoint));
        displayStatisticsLabel.setTypeface(Typeface.MONOSPACE);
        displayStatisticsLabel.setText(delegate.getResources().getString(R.string.DISPLAY_STATISTICS));

        displayOnlyFutureItemsLabel.setTextColor(ContextCompat.getColor(delegate, R.color.LightGrayPinPoint));
        displayOnlyFutureItemsLabel.setTypeface(Typeface.MONOSPACE);
        displayOnlyFutureItemsLabel.setText(delegate.getResources().getString(R.string.DISPLAY_FUTURE));

        displayAvailabilityLabel.setTextColor(ContextCompat.getColor(delegate, R.color.LightGrayPinPoint));
        displayAvailabilityLabel.setTypeface(Typeface.MONOSPACE);
        displayAvailabilityLabel.setText(delegate.getResources().getString(R.string.DISPLAY_AVAILABILITY));

        whenNoMoreLabel.setTextColor(ContextCompat.getColor(delegate, R.color.LightGrayPinPoint));
        whenNoMoreLabel.setTypeface(Typeface.MONOSPACE);
        whenNoMoreLabel.setText(delegate.getResources().getString(R.string.WHEN_NO_MORE));

        showTodayLabel.setTextColor(ContextCompat.getColor(delegate, R.color.LightGrayPinPoint));
        showTodayLabel.setTypeface(Typeface.MONOSPACE);
        // The first day option shows a second line marking it as the default choice.
        showTodayLabel.setText(delegate.getResources().getString(R.string.SHOW_TODAY) + "\n" + delegate.getResources().getString(R.string.DEFAULT));

        showTomorrowLabel.setTextColor(ContextCompat.getColor(delegate, R.color.LightGrayPinPoint));
        showTomorrowLabel.setTypeface(Typeface.MONOSPACE);
        showTomorrowLabel.setText(delegate.getResources().getString(R.string.SHOW_TOMORROW));

        showNextDayLabel.setTextColor(ContextCompat.getColor(delegate, R.color.LightGrayPinPoint));
        showNextDayLabel.setTypeface(Typeface.MONOSPACE);
        showNextDayLabel.setText(delegate.getResources().getString(R.string.SHOW_NEXT_DAY));


        // Settings are copied into the controls before any listener is attached, so these
        // setChecked calls never write back into the card model.
        if (theCard != null) {

            displayStatisticsCheckBox.setChecked(theCard.displayStatisticsSetting);
            displayOnlyFutureItemsCheckBox.setChecked(theCard.displayOnlyFutureSetting);
            displayAvailabilityCheckBox.setChecked(theCard.displayAvailabilitySetting);
            showTodayRadioButton.setChecked(theCard.showTodaySetting);
            showTomorrowRadioButton.setChecked(theCard.showTomorrowSetting);
            showNextDayRadioButton.setChecked(theCard.showNextDaySetting);
        }

        // Fills the list from the settings loaded above; it runs before the listeners exist, so it
        // always reflects the stored state.
        refreshCalendarListView();


        // Set event listeners for checkboxes and radio buttons
        displayStatisticsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Redrawing the rows makes getView re-read displayStatisticsSetting, which shows
                // or hides each row's progress ring at once.
                theCard.displayStatisticsSetting = isChecked;
                tableViewInsideCalendarCell.invalidateViews();
            }
        });

        displayOnlyFutureItemsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Only stored here; the list is not rebuilt, so the change shows up on the next
                // refresh.
                theCard.displayOnlyFutureSetting = isChecked;
            }
        });

        displayAvailabilityCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Only stored; addSpaceEvents runs on the next refreshCalendarListView when this
                // is true.
                theCard.displayAvailabilitySetting = isChecked;
            }
        });

        showTodayRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The three day buttons are kept mutually exclusive by hand: a checked button
                // clears the other two, both in the model and on screen. Unchecking events are
                // ignored, so the setChecked(false) calls made here do not start a chain of
                // updates.
                if (isChecked){

                    theCard.showTodaySetting = true;
                    theCard.showTomorrowSetting = false;
                    theCard.showNextDaySetting = false;

                    showTomorrowRadioButton.setChecked(false);
                    showNextDayRadioButton.setChecked(false);
                }
            }
        });

        showTomorrowRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked){

                    theCard.showTomorrowSetting = true;
                    theCard.showTodaySetting = false;
                    theCard.showNextDaySetting = false;

                    showTodayRadioButton.setChecked(false);
                    showNextDayRadioButton.setChecked(false);
                }
            }
        });

        showNextDayRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked){

                    theCard.showNextDaySetting = true;
                    theCard.showTodaySetting = false;
                    theCard.showTomorrowSetting = false;

                    showTodayRadioButton.setChecked(false);
                    showTomorrowRadioButton.setChecked(false);
                }
            }
        });
    }


    /**
     * Rebuilds the adapter from the card's events each time it is called and sizes or hides the
     * list to match.
     */
    public void refreshCalendarListView(){

        FileLog.i(TAG, "refreshCalendarListView - ThreadID: " + Process.getThreadPriority(Process.myTid()));

        // Records the card height only once, so later refreshes can go back to it after the list
        // has grown it.
        if (originalHeight == 0) {

            originalHeight = frontCardView.getLayoutParams().height;
        }

        // A null event list on the card is replaced with an empty one, so the copy below always
        // has a source.
        if (theCard.upcomingMeetingsArray == null) {

            theCard.upcomingMeetingsArray = new ArrayList<Event>();
        }

        upcomingMeetingsArray.clear();
        // Copying keeps the gap rows that addSpaceEvents inserts out of theCard's own list.
        upcomingMeetingsArray = new ArrayList<Event>(theCard.upcomingMeetingsArray);

        if (theCard.displayAvailabilitySetting) {

            upcomingMeetingsArray = addSpaceEvents(upcomingMeetingsArray);
        }

        mAdapter = new CalendarArrayAdapter(delegate, upcomingMeetingsArray);
        tableViewInsideCalendarCell.setAdapter(mAdapter);

        // With no rows, the card returns to its original height and the list is removed from
        // layout. Otherwise the list is given room for every row.
        if ((upcomingMeetingsArray == null) || (upcomingMeetingsArray.size() == 0)) {

            frontCardView.getLayoutParams().height = originalHeight;
            tableViewInsideCalendarCell.setVisibility(View.GONE);

        } else {

            updateTableHeight();

            tableViewInsideCalendarCell.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Sets the list height to row height times row count. For example, 150 px rows and 4 events
     * give 600 px. The -1 value is the adapter field's initial value and means "no height known";
     * in that case nothing changes.
     */
    public void updateTableHeight() {

        if (mAdapter.rowHeight != -1.0F) {

            int rowHeight = (int) mAdapter.rowHeight;

            tableViewInsideCalendarCell.getLayoutParams().height = rowHeight * upcomingMeetingsArray.size();
        }
    }


    /**
     * Draws each event row and owns the row tap behaviour. mPossibleLocations holds the split
     * location list only while the location dialog is open.
     */
    private class CalendarArrayAdapter extends ArrayAdapter<Event> {

        private final Context context;
        private final List<Event> values;
        public float rowHeight = -1.0F;
        private List<String> mPossibleLocations;

        public CalendarArrayAdapter(Context context, List<Event> values) {
            // Passes -1 as the layout resource because getView inflates calendar_row itself
            // instead of relying on ArrayAdapter's default views.
            super(context, -1, values);

            this.context = context;
            this.values = values;
            // First height estimate is 50 sp in pixels; getView later replaces it with the
            // inflated row's layout height.
            rowHeight = UIUtils.SpToPx(50, context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View rowView;
            rowView = convertView;

            // A recycled row is reused as is, so every attribute below must be set on each bind to
            // clear the previous event's look.
            if (convertView == null) {
                rowView = inflater.inflate(R.layout.calendar_row, parent, false);
            }

            TextView startTime = (TextView) rowView.findViewById(R.id.calendar_event_start_time);
            TextView endTime = (TextView) rowView.findViewById(R.id.calendar_event_end_time);
            TextView eventTitle = (TextView) rowView.findViewById(R.id.calendar_event_title);
            View separatorColor = rowView.findViewById(R.id.calendar_event_separator_color);
            CircleProgressView progressBar = (CircleProgressView) rowView.findViewById(R.id.progressBar);
            View borderColor = rowView.findViewById(R.id.calendar_event_border_color);

            progressBar.setProgressBarSmall(true);

            Boolean eventSpansDays = false;
            Event currentEvent = values.get(position);

            FileLog.i(TAG, "Event identifier for upcoming cards : " + currentEvent.id);

            // Dates are parsed from the event's strings. If parsing yields null, the matching
            // calendar keeps the current time, so the label shows now.
            Date startDate = DateUtils.stringDateToDate(values.get(position).startDate);
            Date endDate = DateUtils.stringDateToDate(values.get(position).endDate);
            Date nowDate = new Date();

            Calendar startCalendar = new GregorianCalendar();
            if (startDate != null) {

                startCalendar.setTime(startDate);
            }

            Calendar endCalendar = new GregorianCalendar();
            if (endDate != null) {

                endCalendar.setTime(endDate);
            }

            // Both labels use 12-hour time with AM/PM. This same formatter later turns the day's
            // midnight into a start label.
            SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
            String currentTime = sdf.format(startCalendar.getTime()); // Get Event StartTime
            String eventDurationTime = sdf.format(endCalendar.getTime()); // Get Event endTime

            startTime.setTextColor(ContextCompat.getColor(delegate, R.color.DarkGrayPinPoint));
            startTime.setTextSize(16);

            endTime.setTextColor(ContextCompat.getColor(delegate, R.color.DarkGrayPinPoint));
            endTime.setTextSize(16);

            startTime.setText(currentTime);
            endTime.setText(eventDurationTime);

            // Midnight of the card's reference day. It decides whether an event is all-day for
            // this day and whether it started on an earlier day.
            GregorianCalendar dateAtBeginningOfDay = DateUtils.dateAtBeginningOfDayForDate(theCard.upcomingMeetingsDate.getTime());

            boolean showAbbreviated = false;
            // Minutes until the event starts, rounded up by Math.ceil: 150 s gives 3 and -150 s
            // gives -2.
            long diff = startDate.getTime() - nowDate.getTime();
            long seconds = TimeUnit.MILLISECONDS.toSeconds(diff);

            float progressMins = (float) (Math.ceil(seconds / 60.0));
            int headerTitleMinsRemaining = (int) progressMins;

            // Once the start has passed, the count switches to minutes until the end.
            // showAbbreviated marks an event still in progress. Example: now 10:00, start 9:30,
            // end 10:45 gives showAbbreviated true and 45 minutes.
            if (headerTitleMinsRemaining <= 0) {

                showAbbreviated = endDate.after(nowDate);

                diff = endDate.getTime() - nowDate.getTime();
                seconds = TimeUnit.MILLISECONDS.toSeconds(diff);
                progressMins = (float) (Math.ceil(seconds / 60.0));
                headerTitleMinsRemaining = (int) progressMins;

                /* if meeting has progressed, give it zero minutes remaining rather than negative.
                 This will prevent negative valued time labels.
                 */
                if (headerTitleMinsRemaining < 0) {

                    headerTitleMinsRemaining = 0;
                }
            }

            // All-day rows are either flagged by a non-zero allDay or judged by DateUtils to cover
            // the whole reference day. Their start label becomes the all-day text and the end
            // label shows only a day offset.
            if ((currentEvent.allDay != null && currentEvent.allDay != 0) || DateUtils.isEventHappeningAllDay(DateUtils.stringDateToDate(currentEvent.startDate), DateUtils.stringDateToDate(currentEvent.endDate), dateAtBeginningOfDay.getTime())) {

                startTime.setText(delegate.getResources().getString(R.string.ALL_DAY));

                // For an event in progress, the offset counts midnights from today to the end day.
                // For any other event, it counts from the start day to the end day, as in the
                // branch below.
                if (showAbbreviated) {

                    GregorianCalendar endDateAtBeginningOfDay = DateUtils.dateAtBeginningOfDayForDate(endDate.getTime());
                    GregorianCalendar nowDateAtBeginningOfDay = DateUtils.dateAtBeginningOfDayForDate(new Date().getTime());

                    Date endDateAtBeginningOfDayDate = endDateAtBeginningOfDay.getTime();
                    Date nowDateAtBeginningOfDayDate = nowDateAtBeginningOfDay.getTime();

                    long secs = endDateAtBeginningOfDayDate.getTime() - nowDateAtBeginningOfDayDate.getTime();

                    long differenceInSeconds = TimeUnit.MILLISECONDS.toSeconds(secs);

                    float progressMinutesToCheck = (float) (Math.ceil(differenceInSeconds / 60));
                    // Minutes are turned into whole days rounded up. For example, 2880 minutes
                    // gives 2, so the label reads "(+2)"; a same-day end gives 0 and an empty
                    // label.
                    float differenceInDays = (float) (Math.ceil((double) progressMinutesToCheck / 1440.0));

                    int relPosition = (int) (differenceInDays);

                    if (relPosition > 0) {

                        endTime.setText("(+" + relPosition + ")");
                        // Remembered so the end label can be set in a smaller font further down
                        // and fit the "(+N)" prefix.
                        eventSpansDays = true;

                    } else {

                        endTime.setText("");
                    }

                } else {

                    GregorianCalendar endDateAtBeginningOfDay = DateUtils.dateAtBeginningOfDayForDate(endDate.getTime());
                    GregorianCalendar dateStartAtBeginningOfDay = DateUtils.dateAtBeginningOfDayForDate(startDate.getTime());

                    long secs = endDateAtBeginningOfDay.getTime().getTime() - dateStartAtBeginningOfDay.getTime().getTime();

                    long differenceInSeconds = TimeUnit.MILLISECONDS.toSeconds(secs);

                    float progressMinutesToCheck = (float) (Math.ceil(differenceInSeconds / 60));
                    float differenceInDays = (float) (Math.ceil((double) progressMinutesToCheck / 1440.0));

                    int relPosition = (int) (differenceInDays);

                    if (relPosition > 0) {

                        endTime.setText("(+" + relPosition + ")");
                        eventSpansDays = true;

                    } else {

                        endTime.setText("");
                    }
                }

            } else {
                // When StringUtils.compareStrings holds for the end and start strings, the row
                // shows only the start time.
                if (StringUtils.compareStrings(currentEvent.endDate, currentEvent.startDate)) {

                    startTime.setText(currentTime);
                    endTime.setText("");

                } else {

                    //Verify if we need to take the start date of the event or the of the dateAtBeginningOfDay
                    if (dateAtBeginningOfDay.getTime().compareTo(DateUtils.dateAtBeginningOfDayForDate(DateUtils.stringDateToDate(currentEvent.startDate).getTime()).getTime()) == 0) {

                        startTime.setText(currentTime);

                    } else {

                        currentTime = sdf.format(dateAtBeginningOfDay.getTime());
                        startTime.setText(currentTime);
                    }

                    // Same day-offset rules as the all-day branch, but the offset is placed in
                    // front of the end time. For example, an event ending two days later at 3:00
                    // PM reads "(+2)3:00 PM".
                    if (showAbbreviated) {

                        GregorianCalendar endDateAtBeginningOfDay = DateUtils.dateAtBeginningOfDayForDate(endDate.getTime());
                        GregorianCalendar nowDateAtBeginningOfDay = DateUtils.dateAtBeginningOfDayForDate(new Date().getTime());

                        Date endDateAtBeginningOfDayDate = endDateAtBeginningOfDay.getTime();
                        Date nowDateAtBeginningOfDayDate = nowDateAtBeginningOfDay.getTime();

                        long secs = endDateAtBeginningOfDayDate.getTime() - nowDateAtBeginningOfDayDate.getTime();

                        long differenceInSeconds = TimeUnit.MILLISECONDS.toSeconds(secs);

                        float progressMinutesToCheck = (float) (Math.ceil(differenceInSeconds / 60));
                        float differenceInDays = (float) (Math.ceil((double) progressMinutesToCheck / 1440.0));

                        int relPosition = (int) (differenceInDays);

                        if (relPosition > 0) {

                            endTime.setText("(+" + relPosition + ")" + eventDurationTime);
                            eventSpansDays = true;

                        } else {

                            endTime.setText(eventDurationTime);
                        }

                    } else {

                        GregorianCalendar endDateAtBeginningOfDay = DateUtils.dateAtBeginningOfDayForDate(endDate.getTime());
                        GregorianCalendar dateStartAtBeginningOfDay = DateUtils.dateAtBeginningOfDayForDate(startDate.getTime());

                        long secs = endDateAtBeginningOfDay.getTime().getTime() - dateStartAtBeginningOfDay.getTime().getTime();

                        long differenceInSeconds = TimeUnit.MILLISECONDS.toSeconds(secs);

                        float progressMinutesToCheck = (float) (Math.ceil(differenceInSeconds / 60));
                        float differenceInDays = (float) (Math.ceil((double) progressMinutesToCheck / 1440.0));

                        int relPosition = (int) (differenceInDays);

                        if (relPosition > 0) {

                            endTime.setText("(+" + relPosition + ")" + eventDurationTime);
                            eventSpansDays = true;

                        } else {

                            endTime.setText(eventDurationTime);
                        }
                    }
                }
            }

            // Dim the title of events that have already ended
            long diffNowEndTitle = nowDate.getTime() - endDate.getTime();
            // Truncated minute count, so the title dims only once at least a full minute has
            // passed since the end. For example, 30 seconds after the end still gives 0 and a dark
            // title.
            long minutesSinceEnd = TimeUnit.MILLISECONDS.toSeconds(diffNowEndTitle) / 60;

            if (minutesSinceEnd > 0) {

                eventTitle.setTextColor(ContextCompat.getColor(delegate, R.color.LightGrayPinPoint));

            } else {

                eventTitle.setTextColor(ContextCompat.getColor(delegate, R.color.DarkGrayPinPoint));
            }

            eventTitle.setTextSize(16);
            eventTitle.setMaxLines(2);

            // The location goes on a second line at 75% size. The span starts at the title's
            // length, so it covers the newline and the location but not the title. With no title,
            // the whole text, newline included, is reduced.
            if (currentEvent.location != null && currentEvent.location.length() != 0) {

                if (TextUtils.isEmpty(currentEvent.title)) {
                    String location = "\n" + currentEvent.location;
                    SpannableString spannableString = new SpannableString(location);
                    spannableString.setSpan(new RelativeSizeSpan(0.75f), 0, location.length(), 0);
                    eventTitle.setText(spannableString);
                } else {
                    String titleAndLocation = currentEvent.title + "\n" + currentEvent.location;
                    SpannableString spannableString = new SpannableString(titleAndLocation);
                    spannableString.setSpan(new RelativeSizeSpan(0.75f), currentEvent.title.length(), titleAndLocation.length(), 0);
                    eventTitle.setText(spannableString);
                }
            } else if (!TextUtils.isEmpty(currentEvent.title)) {
                eventTitle.setText(currentEvent.title);
            } else {
                eventTitle.setText("");
            }

            // Cancelled and declined events get their title struck through. The flag is OR-ed into
            // the paint flags that are already there.
            if (EventManager.isEventCancelled(currentEvent) || EventManager.isEventDeclined(currentEvent)) {
                eventTitle.setPaintFlags(eventTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                eventTitle.setPaintFlags(eventTitle.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }

            // Use this to determine if we want to show the bars around the circular progress control.
            SharedPreferences sharedPreferences = delegate.getSharedPreferences("PinPoint_Preferences", Context.MODE_PRIVATE);
            Boolean myDayCardDisplayStatistics = sharedPreferences.getBoolean("My_Day_Card_Display_Statistics", true);

            if (!myDayCardDisplayStatistics) {

                progressBar.setVisibility(View.INVISIBLE);
            } else {

                // Gap rows, which carry id -1, never show a ring.
                if (currentEvent.id != null && currentEvent.id == -1) {

                    progressBar.setVisibility(View.INVISIBLE);
                }

                else {

                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            // The ring's full scale is 3600 seconds, so elapsed time is given in seconds: minutes
            // remaining times 60.
            progressBar.setTimeLimit(60 * 60);

            FileLog.i("", "<<<<<Upcoming meetings card minutes remaining: " + headerTitleMinsRemaining);

            progressBar.setProgressColor(Color.WHITE);
            progressBar.setLabelTextColor(Color.BLACK);

            // Ring colour: red while the event is in progress; orange when it starts within 15
            // minutes or has ended, since its count is then clamped at 0 or below; gray otherwise.
            if (showAbbreviated) {

                progressBar.setProgressColor(Color.RED);

            } else {

                if (headerTitleMinsRemaining <= 15) {

                    progressBar.setProgressColor(ContextCompat.getColor(delegate, R.color.OrangePinPoint));

                } else {

                    progressBar.setProgressColor(Color.GRAY);
                }
            }

            long diffNowEnd = nowDate.getTime() - endDate.getTime();
            long secondsNowEnd = TimeUnit.MILLISECONDS.toSeconds(diffNowEnd);

            // With statistics on, in-progress and finished events animate in one direction and
            // upcoming ones in the other. Finished events also get a light-gray label. With
            // statistics off, the ring is given a fixed 600 seconds and hidden.
            if (theCard.displayStatisticsSetting) {

                if (nowDate.after(startDate) && nowDate.before(endDate)) {

                    progressBar.setAnimationDirection(true);
                    progressBar.setElapsedTime(headerTitleMinsRemaining * 60);
                    progressBar.setLabelTextColor(Color.BLACK);

                } else if (secondsNowEnd > 0) {

                    progressBar.setAnimationDirection(true);
                    progressBar.setElapsedTime(headerTitleMinsRemaining * 60);
                    progressBar.setLabelTextColor(ContextCompat.getColor(delegate, R.color.LightGrayPinPoint));

                } else {

                    progressBar.setAnimationDirection(false);
                    progressBar.setElapsedTime(headerTitleMinsRemaining * 60);
                    progressBar.setLabelTextColor(Color.BLACK);
                }

            } else {

                progressBar.setElapsedTime(10 * 60);
                progressBar.setLabelTextColor(Color.BLACK);
                progressBar.setVisibility(View.INVISIBLE);
            }

            // Event row background color
            if (EventManager.isEventTentative(currentEvent) || EventManager.isEventCancelled(currentEvent)) {

                Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.pattern);
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), image);
                bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
                rowView.setBackground(bitmapDrawable);

                if (DateUtils.isDateBetweenTheDates(DateUtils.stringDateToDate(currentEvent.startDate), DateUtils.stringDateToDate(currentEvent.endDate), new Date())) {

                    separatorColor.setBackgroundColor(currentEvent.color);

                } else {

                    long secondsBetweenDates = DateUtils.secondsBetweenDates(values.get(position).endDate, null);

                    if (secondsBetweenDates > 0) {

                        separatorColor.setBackgroundColor(ContextCompat.getColor(delegate, R.color.LightGrayPinPoint));

                    } else {

                        separatorColor.setBackgroundColor(Color.BLACK);
                    }
                }

            } else {

                // Gap rows get a white background and a light-gray separator. Real rows get a
                // tinted background while current, and a near-white one otherwise.
                if (currentEvent.id == -1) {

                    rowView.setBackgroundColor(Color.argb(255, 255, 255, 255));
                    separatorColor.setBackgroundColor(ContextCompat.getColor(delegate, R.color.LightGrayPinPoint));

                } else {

                    boolean isCurrent = DateUtils.isDateBetweenTheDates(DateUtils.stringDateToDate(currentEvent.startDate), DateUtils.stringDateToDate(currentEvent.endDate), new Date());

                    if (isCurrent) {

                        rowView.setBackgroundColor(Color.argb(255, 235, 235, 241));
                        separatorColor.setBackgroundColor(currentEvent.color);

                    } else {

                        rowView.setBackgroundColor(Color.argb(255, 250, 250, 250));

                        long secondsBetweenDates = DateUtils.secondsBetweenDates(values.get(position).endDate, null);

                        if (secondsBetweenDates > 0) {

                            separatorColor.setBackgroundColor(ContextCompat.getColor(delegate, R.color.LightGrayPinPoint));

                        } else {

                            separatorColor.setBackgroundColor(Color.BLACK);
                        }
                    }
                }
            }

            // Current events and those with a positive secondsBetweenDates result use 14 sp start
            // labels; others use 15 sp. A multi-day end label shrinks to 11 sp so its "(+N)"
            // prefix fits.
            if (DateUtils.isDateBetweenTheDates(DateUtils.stringDateToDate(currentEvent.startDate), DateUtils.stringDateToDate(currentEvent.endDate), new Date())) {

                startTime.setTextSize(14);
                endTime.setTextSize((eventSpansDays ? 11 : 14));
                endTime.setTypeface(Typeface.DEFAULT);

            } else {

                long secondsBetweenDates = DateUtils.secondsBetweenDates(values.get(position).endDate, null);

                if (secondsBetweenDates > 0) {

                    startTime.setTextSize(14);
                    endTime.setTextSize((eventSpansDays ? 11 : 14));

                } else {

                    startTime.setTextSize(15);
                    startTime.setTypeface(Typeface.DEFAULT);
                    endTime.setTextSize((eventSpansDays ? 11 : 14));
                }
            }

            // Runs after the colour choices above, so any event not happening today always ends up
            // with dark-gray times and separator.
            if (!DateUtils.isEventHappeningToday(DateUtils.stringDateToDate(values.get(position).startDate), DateUtils.stringDateToDate(values.get(position).endDate))) {

                startTime.setTextColor(Color.DKGRAY);
                endTime.setTextColor(Color.DKGRAY);
                separatorColor.setBackgroundColor(Color.DKGRAY);
            }

            // The side border is 8 px for an event in progress and 4 px otherwise, and it always
            // takes the event's own colour.
            float width = (DateUtils.isDateBetweenTheDates(DateUtils.stringDateToDate(currentEvent.startDate), DateUtils.stringDateToDate(currentEvent.endDate), new Date())) ? 8.0f : 4.0f;                 // in pixels

            borderColor.getLayoutParams().width = (int) width;
            borderColor.setBackgroundColor(currentEvent.color);

            ViewGroup.LayoutParams layoutParams = rowView.getLayoutParams();
            // Each bind takes the inflated row's layout height and resizes the whole list. A
            // height change in calendar_row therefore changes the card's size.
            rowHeight = layoutParams.height;

            updateTableHeight();

            rowView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View theView) {

                    // While the tutorial flag is set and a help card was attached through
                    // dismissHelpCard, a tap only hides that card. It resets the shared visibility
                    // holder and saves false under "my_day_card", so the next tap acts on the row.
                    cardState = mSharedPreference.getValue(mContext, SharedPreference.Tutorial.MY_DAY_CARD.getName());

                    if (cardState && mUpComingHelpCard != null) {

                        mUpComingHelpCard.setVisibility(View.GONE);
                        mHelpCardIsVisible.setRef(MyRecyclerViewAdapter.HelpCardShowing.NO_CARD_SHOWING);
                        mSharedPreference.save(mContext, "my_day_card", false);

                    } else {

                        // A gap row opens NewEventActivity prefilled with that free slot, with an
                        // empty title, no id and a white colour.
                        if (currentEvent.id != null && currentEvent.id == -1) {

                            Event eventToAdd = new Event();
                            eventToAdd.color = Color.WHITE;
                            eventToAdd.hasAttendeeData = 0;
                            eventToAdd.id = null;
                            eventToAdd.startDate = currentEvent.startDate;
                            eventToAdd.endDate = currentEvent.endDate;

                            eventToAdd.title = "";

                            Date theStartDate = DateUtils.stringDateToDate(currentEvent.startDate);
                            Date theEndDate = DateUtils.stringDateToDate(currentEvent.endDate);

                            Calendar updatedEventStartDateCalendarAdj = new GregorianCalendar();
                            updatedEventStartDateCalendarAdj.setTime(theStartDate);

                            // Rounds the start up to the next half hour. For example, 10:10
                            // becomes 10:30 and 10:45 becomes 11:00; starts already on :00 or :30
                            // stay as they are.
                            if ((updatedEventStartDateCalendarAdj.get(Calendar.MINUTE) != 0) && (updatedEventStartDateCalendarAdj.get(Calendar.MINUTE) != 30)) {

                                if (updatedEventStartDateCalendarAdj.get(Calendar.MINUTE) < 30) {

                                    updatedEventStartDateCalendarAdj.set(Calendar.MINUTE, 30);

                                } else {

                                    updatedEventStartDateCalendarAdj.set(Calendar.MINUTE, 0);
                                    updatedEventStartDateCalendarAdj.add(Calendar.HOUR_OF_DAY, 1);
                                }
                            }

                            long diffAdjStart = theEndDate.getTime() - updatedEventStartDateCalendarAdj.getTime().getTime();
                            long secondsAdjStart = diffAdjStart / 1000;
                            long minutesAdjStart = secondsAdjStart / 60;

                            // The rounded start is used only when more than 30 minutes remain
                            // before the slot ends. Otherwise a slot that has already begun starts
                            // now, and a future one keeps its original start.
                            if (minutesAdjStart > 30) {

                                eventToAdd.startDate = DateUtils.getLocalTimezoneDateTimeAsString(updatedEventStartDateCalendarAdj.getTime());

                            } else if (theStartDate.before(new Date())){

                                eventToAdd.startDate= DateUtils.getLocalTimezoneDateTimeAsString(new Date());
                            }

                            Date startDateStr = DateUtils.stringDateToDate(eventToAdd.startDate);
                            long diff = DateUtils.stringDateToDate(eventToAdd.endDate).getTime() - startDateStr.getTime();
                            long seconds = diff / 1000;
                            long minutes = seconds / 60;

                            // Caps the proposed event at one hour. For example, a 9:30 to 12:00
                            // slot becomes 9:30 to 10:30.
                            if (minutes > 60) {

                                Calendar updatedEventEndDateCalendar = new GregorianCalendar();
                                updatedEventEndDateCalendar.setTime(startDateStr);
                                updatedEventEndDateCalendar.add(Calendar.HOUR_OF_DAY, 1);

                                eventToAdd.endDate = DateUtils.getLocalTimezoneDateTimeAsString(updatedEventEndDateCalendar.getTime());
                            }

                            // Launch the new event activity
                            Intent intent = new Intent(mContext.getApplicationContext(), NewEventActivity.class);
                            // The prefilled event travels as JSON in the "event" extra. The cast
                            // means mContext must be an Activity so it can receive the
                            // CREATE_NEW_EVENT result.
                            intent.putExtra("event", new Gson().toJson(eventToAdd, new TypeToken<Event>() {
                            }.getType()));
                            ((Activity) mContext).startActivityForResult(intent, CREATE_NEW_EVENT);

                        } else if (!TextUtils.isEmpty(currentEvent.location) && currentEvent.location.contains(";") && !CardsManager.getInstance().locationContainsPhoneNumbers(currentEvent.location)) {

                            String[] locations = currentEvent.location.split(";", -1);
                            mPossibleLocations = Arrays.asList(locations);

                            showLocationOptionsDialog(currentEvent);

                        } else {

                            // Every other row opens the details screen with the whole event as
                            // JSON under "event".
                            Intent intent = new Intent(mContext.getApplicationContext(), CalendarEventsDetailsActivity.class);
                            Bundle extras = new Bundle();
                            extras.putString("event", new Gson().toJson(currentEvent));
                            intent.putExtras(extras);
                            mContext.startActivity(intent);
                        }
                    }
                }
            });

            return rowView;
        }

        /**
         * Shows the split locations as a single-choice list with the first item preselected. Every
         * exit clears mPossibleLocations: cancel, OK, or dismissing the dialog. The button actions
         * run their work through Application.executeOn(3, ...).
         */
        private void showLocationOptionsDialog(final Event event) {
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mContext, android.R.layout.select_dialog_singlechoice);
            arrayAdapter.addAll(mPossibleLocations);
            new AlertDialog.Builder(mContext, R.style.CustomSingleChoiceDialogTheme)
                    .setTitle(Html.fromHtml("<font color='#009ADA'>" + getResources().getString(R.string.SELECT_LOCATION) + "</font>"))
                    .setSingleChoiceItems(arrayAdapter, 0, null)
                    .setNegativeButton(getResources().getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Application.executeOn(3, new ICBlock() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    mPossibleLocations = null;
                                }
                            });
                        }
                    })
                    .setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Application.executeOn(3, new ICBlock() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    // Reads the checked position from the dialog's own list and
                                    // maps it back to mPossibleLocations. The chosen text is
                                    // trimmed and passed as "eventLocation" next to the event
                                    // JSON.
                                    int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                                    String selectedLocation = mPossibleLocations.get(selectedPosition);

                                    // Open the event details with the selected location
                                    Intent intent = new Intent(mContext.getApplicationContext(), CalendarEventsDetailsActivity.class);
                                    Bundle extras = new Bundle();
                                    extras.putString("event", new Gson().toJson(event));
                                    extras.putString("eventLocation", selectedLocation.trim());

                                    intent.putExtras(extras);

                                    mPossibleLocations = null;
                                    mContext.startActivity(intent);
                                }
                            });
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {

                            mPossibleLocations = null;
                        }
                    })
                    .show();
        }
    }

    /**
     * Scales only the alpha channel and keeps red, green and blue. For example, alpha 200 with
     * factor 0.5 gives 100.
     */
    public int adjustAlpha(int color, float factor) {

        int alpha = Math.round(Color.alpha (color) * factor);
        int red = Color.red (color);
        int green = Color.green (color);
        int blue = Color.blue (color);
        return Color.argb (alpha, red, green, blue);
    }

    /**
     * Has no effect for this card.
     */
    @Override public void hideOnlineSettings() {
    }

    /**
     * Stores the shared help-card state that the row tap handler resets.
     */
    public void setHelpCard(MyRecyclerViewAdapter.EnumReference helpCardIsVisible) {
        mHelpCardIsVisible = helpCardIsVisible;
    }

    /**
     * Stores the help card layout that the first row tap hides while the tutorial flag is set.
     */
    public void dismissHelpCard(RelativeLayout mUpComingHelpCard) {

        this.mUpComingHelpCard = mUpComingHelpCard;
    }

    /**
     * Inserts gap rows, with id -1, white colour and the no-events title, into the given list and
     * returns that same list. Gaps are a leading one from the day start to the first event, one
     * between each pair of neighbours in list order, and a trailing one to the end of the day. The
     * leading and trailing gaps are added only when longer than 15 minutes.
     */
    public List<Event> addSpaceEvents(List<Event> events) {

        //Add new Events so we can show in the card the free spaces
        //when there are no events scheduled
        Date nextEventDate = upcomingMeetingsDate;
        // Without a reference date, the day comes from the first event's start. With no events, it
        // is tomorrow's midnight when the tomorrow option is set, and today otherwise.
        if (nextEventDate == null) {

            nextEventDate = new Date();

            if (events.size() > 0) {

                nextEventDate = DateUtils.stringDateToDate(events.get(0).startDate);

            } else {

                if (theCard.showTomorrowSetting) {

                    Calendar c = new GregorianCalendar();
                    //Setting the time to 12am of the next day
                    c.add(Calendar.DAY_OF_YEAR, 1);
                    c.set(Calendar.HOUR_OF_DAY, 0);
                    c.set(Calendar.MINUTE, 0);
                    c.set(Calendar.SECOND, 0);
                    nextEventDate = c.getTime();
                }
            }
        }

        GregorianCalendar dateTodayAtBeginningOfDay = DateUtils.dateAtBeginningOfDayForDate(nextEventDate.getTime());

        //Calculate the end of the day
        GregorianCalendar dateTodayAtEndOfDay = DateUtils.dateAtEndOfDayforDate(nextEventDate.getTime());
        Date dateTodayBeginOfDay = dateTodayAtBeginningOfDay.getTime();
        Date dateTodayEndDay = dateTodayAtEndOfDay.getTime();
        Date nowDate = new Date();

        // A day that has already begun is clipped to one minute (60000 ms) after now, so no gap
        // row starts in the past.
        if ((dateTodayBeginOfDay.before(nowDate))) {

            dateTodayBeginOfDay = new Date();
            dateTodayBeginOfDay.setTime(dateTodayBeginOfDay.getTime() + 60000);
        }

        if (events.size() > 0) {
            //Add eventAdded as the first event
            //this is if the first item from the current day doesn't match the starting Date and is greater than 15 min as nowDate
            Date firstEventDate = DateUtils.stringDateToDate(events.get(0).startDate);
            // Example: clipped start 9:01 and first event at 10:00 gives 59 minutes, so a 9:01 to
            // 10:00 gap is put at index 0. A first event at 9:10 gives 9 minutes and adds nothing.
            if (dateTodayBeginOfDay.before(firstEventDate)) {
                long diff = firstEventDate.getTime() - dateTodayBeginOfDay.getTime();
                long seconds = diff / 1000;
                long minutes = seconds / 60;

                if (minutes > 15) {

                    Event eventAdded = new Event();
                    eventAdded.startDate = DateUtils.getLocalTimezoneDateTimeAsString(dateTodayBeginOfDay); //use the localtimezone because we use the same timezone when 'Space Between' is tapped
                    eventAdded.endDate = DateUtils.getLocalTimezoneDateTimeAsString(firstEventDate); //use the localtimezone because we use the same timezone when 'Space Between' is tapped
                    eventAdded.title = mContext.getResources().getString(R.string.NO_EVENTS_SCHEDULED);
                    eventAdded.color = Color.WHITE;
                    eventAdded.eventTimezone = events.get(0).eventTimezone;
                    eventAdded.hasAttendeeData = 0;
                    eventAdded.id = -1; // Hack: we're using this id as a marker for the space events that we've added in.
                    events.add(0, eventAdded);
                }
            }
              /*End adding eventAdded as the first event*/

            for (int i = 0; i < events.size(); i++) {

                if (i + 1 < events.size()) {
                    //Verify there is no event right now
                    Date eventEndDate = DateUtils.stringDateToDate(events.get(i).endDate);
                    Date secondEventDate = DateUtils.stringDateToDate(events.get(i + 1).startDate);

                    //Verify if the eventEndDate is before the next event with a difference more than 0
                    if (eventEndDate.before(secondEventDate)) {
                        if (eventEndDate.getTime() - secondEventDate.getTime() != 0) {
                            Event eventAdded = new Event();
                            // In-between gaps reuse the neighbouring events' date strings as they
                            // are, while the leading and trailing gaps format their times in the
                            // local time zone.
                            eventAdded.startDate = events.get(i).endDate;
                            eventAdded.endDate = events.get(i + 1).startDate;
                            eventAdded.title = mContext.getResources().getString(R.string.NO_EVENTS_SCHEDULED);
                            eventAdded.color = Color.WHITE;
                            eventAdded.eventTimezone = events.get(i).eventTimezone;
                            eventAdded.hasAttendeeData = 0;
                            eventAdded.id = -1; // Hack: we're using this id as a marker for the space events that we've added in.
                            events.add(i + 1, eventAdded);
                        }
                    }
                }
            }

            // The trailing gap starts at the end of the last entry and runs to the end of the
            // reference day, when more than 15 minutes are left.
            Event lastEvent = events.get(events.size() - 1);
            //Adding the last event to cover the rest of the day
            Date lastEventDate = DateUtils.stringDateToDate(lastEvent.endDate);
            if (dateTodayEndDay.after(lastEventDate)) {
                long diff = dateTodayEndDay.getTime() - lastEventDate.getTime();
                long seconds = diff / 1000;
                long minutes = seconds / 60;
                if (minutes > 15) {

                    Event eventAdded = new Event();
                    eventAdded.startDate = DateUtils.getLocalTimezoneDateTimeAsString(lastEventDate); //use the localtimezone because we use the same timezone when 'Space Between' is tapped
                    eventAdded.endDate = DateUtils.getLocalTimezoneDateTimeAsString(dateTodayEndDay);//use the localtimezone because we use the same timezone when 'Space Between' is tapped
                    eventAdded.title = mContext.getResources().getString(R.string.NO_EVENTS_SCHEDULED);
                    eventAdded.color = Color.WHITE;
                    eventAdded.eventTimezone = events.get(events.size() - 1).eventTimezone;
                    eventAdded.hasAttendeeData = 0;
                    eventAdded.id = -1; // Hack: we're using this id as a marker for the space events that we've added in.
                    events.add(eventAdded);
                }
            }

        } else {

            // With no events, the whole rest of the day becomes one gap, when more than 15 minutes
            // are left. It has no time zone, since there is no event to copy one from.
            if (dateTodayEndDay.after(dateTodayBeginOfDay)) {
                long diff = dateTodayEndDay.getTime() - dateTodayBeginOfDay.getTime();
                long seconds = diff / 1000;
                long minutes = seconds / 60;
                if (minutes > 15) {

                    Event eventAdded = new Event();
                    eventAdded.startDate = DateUtils.getLocalTimezoneDateTimeAsString(dateTodayBeginOfDay); //use the localtimezone because we use the same timezone when 'Space Between' is tapped
                    eventAdded.endDate = DateUtils.getLocalTimezoneDateTimeAsString(dateTodayEndDay);//use the localtimezone because we use the same timezone when 'Space Between' is tapped
                    eventAdded.title = mContext.getResources().getString(R.string.NO_EVENTS_SCHEDULED);
                    eventAdded.color = Color.WHITE;
                    eventAdded.hasAttendeeData = 0;
                    eventAdded.id = -1; // Hack: we're using this id as a marker for the space events that we've added in.
                    events.add(eventAdded);
                }
            }
        }

        return events;
    }
}
