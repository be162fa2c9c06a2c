/*
 * Binds calendar Event items to calendar_row views for the day held in mSelectedDate. For each
 * row, getView parses the event's start and end strings and compares them with the current time
 * and the selected day. From that it fills a start label, an end label that may carry a day count
 * such as (+2), and a title with an optional smaller location line. A test of whether the event is
 * running, past or future then picks the background, separator colour, text sizes and the width of
 * the left colour border. Tentative or cancelled states add a striped background, and cancelled or
 * declined ones a struck-through title. Every visual property is set on each call because row
 * views are recycled.
 */
package com.gardatix.pinpoint.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.gardatix.pinpoint.R;
import com.gardatix.pinpoint.library.CircleProgressView;
import com.gardatix.pinpoint.library.calendar.Event;
import com.gardatix.pinpoint.library.calendar.EventManager;
import com.gardatix.pinpoint.library.utils.DateUtils;
import com.gardatix.pinpoint.library.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CalendarEventsArrayAdapter extends BaseAdapter {

    private final Context mContext;
    private List<Event> mEvents;
    /**
     * Day the list is showing. getView takes the start of this day and uses it both for the
     * all-day test and as the reference for day counts; it is public, so callers can change it
     * before redrawing.
     */
    public Date mSelectedDate = new Date();

    public CalendarEventsArrayAdapter(Context context, List<Event> inEvents) {
        this.mContext = context;
        mEvents = inEvents;
    }

    @Override
    public int getCount() {
        if (mEvents != null) {
            return mEvents.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Cached child views of one row, kept in the row's tag so a recycled view skips findViewById.
     */
    static class EventHolder {
        TextView startTimeView;
        TextView endTimeView;
        TextView titleView;
        View calendarColorBorder;
        View calendarColorSeparator;
        CircleProgressView progressView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;
        EventHolder eventHolder;

        if (convertView == null) {

            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            view = inflater.inflate(R.layout.calendar_row, parent, false);

            eventHolder = new EventHolder();
            eventHolder.startTimeView = (TextView) view.findViewById(R.id.calendar_event_start_time);
            eventHolder.endTimeView = (TextView) view.findViewById(R.id.calendar_event_end_time);
            eventHolder.titleView = (TextView) view.findViewById(R.id.calendar_event_title);
            eventHolder.calendarColorBorder = view.findViewById(R.id.calendar_event_border_color);
            eventHolder.calendarColorSeparator = view.findViewById(R.id.calendar_event_separator_color);
            eventHolder.progressView = (CircleProgressView) view.findViewById(R.id.progressBar);

            view.setTag(eventHolder);

        } else {
            view = convertView;
            eventHolder = (EventHolder) view.getTag();
        }

        Event event = mEvents.get(position);

        // stringDateToDate may give null; the calendars below then keep the current time, so the
        // formatted labels show the time now.
        Date startDate = DateUtils.stringDateToDate(mEvents.get(position).startDate);
        Date endDate = DateUtils.stringDateToDate(mEvents.get(position).endDate);
        Date currentDate = new Date();

        Calendar startCal = new java.util.GregorianCalendar();
        if (startDate != null) {
            startCal.setTime(startDate);
        }

        Calendar endCal = new java.util.GregorianCalendar();
        if (endDate != null) {
            endCal.setTime(endDate);
        }

        // 12-hour clock with an AM/PM marker, e.g. 2:05 PM, in the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");

        // get times formatted
        String startTime = sdf.format(startCal.getTime());
        String endTime = sdf.format(endCal.getTime());

        //initial values
        eventHolder.startTimeView.setTextColor(ContextCompat.getColor(mContext, R.color.DarkGrayPinPoint));
        eventHolder.startTimeView.setTextSize(16);
        eventHolder.endTimeView.setTextColor(ContextCompat.getColor(mContext, R.color.DarkGrayPinPoint));
        eventHolder.endTimeView.setTextSize(16);
        eventHolder.startTimeView.setText(startTime);
        eventHolder.endTimeView.setText(endTime);

        boolean multipleDays = false;

        // Clearing the colour filter removes any tint left on the background by an earlier row.
        view.setBackgroundColor(Color.WHITE);
        if (view.getBackground() != null) {
            view.getBackground().setColorFilter(null);
        }

        // Start of the selected day, not of the real current date.
        GregorianCalendar todayDate = DateUtils.dateAtBeginningOfDayForDate(mSelectedDate.getTime());
        long millisecsPast = startDate.getTime() - currentDate.getTime();
        // Whole minutes until the start, rounded up: 90 s ahead gives 1.5, ceil 2; 30 s past gives
        // -0.5, ceil 0, which already counts as started.
        long minsUntilStart = (int) Math.ceil(TimeUnit.MILLISECONDS.toSeconds(millisecsPast)/60.0);

        boolean fivePast = false;
        int minsPastEnd = 0;
        // Only for a started event with an end: fivePast is true while the end is still ahead,
        // meaning the event is running now, and minsPastEnd holds the minutes left until the end,
        // rounded up.
        if (minsUntilStart <= 0 && endDate != null) {
           fivePast = endDate.after(currentDate);
           long diff = endDate.getTime() - currentDate.getTime();
           minsPastEnd = (int) Math.ceil(TimeUnit.MILLISECONDS.toSeconds(diff)/60.0);
        }

        //all day event
        if (event.allDay != null && event.allDay != 0 || DateUtils.isEventHappeningAllDay(DateUtils.stringDateToDate(event.startDate), DateUtils.stringDateToDate(event.endDate), todayDate.getTime())) {

            // A row counts as all-day when its allDay flag is non-null and non-zero, or when
            // DateUtils.isEventHappeningAllDay reports it covering the selected day; its start
            // label then reads ALL_DAY.
            eventHolder.startTimeView.setText(mContext.getResources().getString(R.string.ALL_DAY));

            // A running event counts days from the selected day to the day it ends; one not
            // running counts from its own start day to its end day.
            if (fivePast) {

                GregorianCalendar startOfDay = DateUtils.dateAtBeginningOfDayForDate(endDate.getTime());
                GregorianCalendar today = DateUtils.dateAtBeginningOfDayForDate(todayDate.getTimeInMillis());
                Date startOfDayDate = startOfDay.getTime();
                Date todayDateTime = today.getTime();

                long diff = startOfDayDate.getTime() - todayDateTime.getTime();
                // Seconds divided by 60 is integer division, so minutes are truncated before ceil;
                // fullDays is then minutes / 1440 rounded up. Example: Monday 00:00 to Wednesday
                // 00:00 is 2880 min, giving 2 and the label (+2); a 23-hour day across a clock
                // change gives 1380 / 1440 rounded up to 1.
                int minsDiff = (int) Math.ceil(TimeUnit.MILLISECONDS.toSeconds(diff)/60);
                double fullDays = Math.ceil((float)minsDiff/1440f);
                if (fullDays > 0) {
                    multipleDays = true;
                    eventHolder.endTimeView.setText("(+"+(int)fullDays+")");
                }
                else{
                    // Ending on the counted day gives no day count and, for all-day rows, no end
                    // time.
                    eventHolder.endTimeView.setText("");
                }

            }
            else{
                GregorianCalendar startOfDay = DateUtils.dateAtBeginningOfDayForDate(endDate.getTime());
                GregorianCalendar today = DateUtils.dateAtBeginningOfDayForDate(startDate.getTime());
                Date startOfDayDate = startOfDay.getTime();
                Date todayDateTime = today.getTime();

                long diff = startOfDayDate.getTime() - todayDateTime.getTime();
                int minsDiff = (int) Math.ceil(TimeUnit.MILLISECONDS.toSeconds(diff)/60);
                double fullDays = Math.ceil((float)minsDiff/1440f);
                if (fullDays > 0) {
                    multipleDays = true;
                    eventHolder.endTimeView.setText("(+"+(int)fullDays+")");
                }
                else{
                    eventHolder.endTimeView.setText("");
                }
            }
        }
        else{

            // When StringUtils.compareStrings returns true for the end and start strings, the row
            // shows only the start time and an empty end label.
            if(StringUtils.compareStrings(event.endDate, event.startDate))
            {
                eventHolder.startTimeView.setText(startTime);
                eventHolder.endTimeView.setText("");
            }
            else {
                // multiple days event
                // first day
                //check first day
                double fullDays = 0;
                // On the event's first day the real start time shows; on later days of a multi-day
                // event the start label shows the formatted start of the selected day, e.g. 12:00
                // AM.
                if (todayDate.getTime().compareTo(DateUtils.dateAtBeginningOfDayForDate(DateUtils.stringDateToDate(event.startDate).getTime()).getTime()) == 0) {
                    eventHolder.startTimeView.setText(startTime);
                } else {
                    String timeNow = sdf.format(todayDate.getTime());
                    eventHolder.startTimeView.setText(timeNow);
                }
                // The day count works as in the all-day branch, but the end label also keeps the
                // end time, e.g. (+1)5:00 PM, or just 5:00 PM when no whole day lies between.
                if (fivePast) {

                    GregorianCalendar startOfDay = DateUtils.dateAtBeginningOfDayForDate(endDate.getTime());
                    GregorianCalendar today = DateUtils.dateAtBeginningOfDayForDate(todayDate.getTimeInMillis());

                    Date startOfDayDate = startOfDay.getTime();
                    Date todayDateTime = today.getTime();


                    long diff = startOfDayDate.getTime() - todayDateTime.getTime();
                    int minsDiff = (int) Math.ceil(TimeUnit.MILLISECONDS.toSeconds(diff) / 60);
                    fullDays = Math.ceil((float) minsDiff / 1440f);
                    if (fullDays > 0) {
                        multipleDays = true;
                        eventHolder.endTimeView.setText("(+" + (int) fullDays + ")" + endTime);
                    } else {
                        eventHolder.endTimeView.setText(endTime);
                    }
                } else {
                    GregorianCalendar startOfDay = DateUtils.dateAtBeginningOfDayForDate(endDate.getTime());
                    GregorianCalendar today = DateUtils.dateAtBeginningOfDayForDate(startDate.getTime());

                    Date startOfDayDate = startOfDay.getTime();
                    Date todayDateTime = today.getTime();


                    long diff = startOfDayDate.getTime() - todayDateTime.getTime();
                    int minsDiff = (int) Math.ceil(TimeUnit.MILLISECONDS.toSeconds(diff) / 60);
                    fullDays = Math.ceil((float) minsDiff / 1440f);
                    if (fullDays > 0) {
                        multipleDays = true;
                        eventHolder.endTimeView.setText("(+" + (int) fullDays + ")" + endTime);
                    } else {
                        eventHolder.endTimeView.setText(endTime);
                    }
                }
            }
        }
        // previous events
        millisecsPast = currentDate.getTime() - endDate.getTime();
        // millisecsPast is reused for the time since the end; any positive rounded-up minute
        // count, even one second after the end, greys the title as past.
        double minsPast = Math.ceil(TimeUnit.MILLISECONDS.toSeconds(millisecsPast)/60.0);
        if (minsPast > 0) {
            eventHolder.titleView.setTextColor(ContextCompat.getColor(mContext, R.color.LightGrayPinPoint));

        } else {
            eventHolder.titleView.setTextColor(ContextCompat.getColor(mContext, R.color.DarkGrayPinPoint));
        }
        // setting title
        eventHolder.titleView.setTextSize(16);
        eventHolder.titleView.setMaxLines(2);
        if (event.location != null && event.location.length() != 0) {
            // event with location
            if (TextUtils.isEmpty(event.title)) {
                //location only
                String gluedString2 = "\n"+event.location;
                SpannableString spannableString2 = new SpannableString(gluedString2);
                // With no title, the whole string, leading newline included, is drawn at 75 %
                // size, so the location sits alone on the second line.
                spannableString2.setSpan(new RelativeSizeSpan(0.75f), 0, gluedString2.length(), 0);
                eventHolder.titleView.setText(spannableString2);
            }else
            {
                // location and title
                String gluedString = event.title+"\n"+event.location;
                SpannableString spannableString = new SpannableString(gluedString);
                // The span starts at title.length, so the newline and the location are drawn at 75
                // % while the title keeps full size.
                spannableString.setSpan(new RelativeSizeSpan(0.75f), event.title.length(), gluedString.length(), 0);
                eventHolder.titleView.setText(spannableString);
            }
        }
        else{
            if (!TextUtils.isEmpty(event.title)) {
                //title only
                eventHolder.titleView.setText(event.title);
            }else {
                // empty title
                eventHolder.titleView.setText("");
            }
        }

        // strike cancelled or declined event
        if (EventManager.isEventCancelled(event) || EventManager.isEventDeclined(event)) {
            // Only the strike-through bit is set or cleared, keeping the other paint flags;
            // clearing matters because a recycled row may have been struck through.
            eventHolder.titleView.setPaintFlags(eventHolder.titleView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            eventHolder.titleView.setPaintFlags(eventHolder.titleView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
        }

        eventHolder.progressView.setVisibility(View.INVISIBLE);

        // tentative or cancelled event
        if (EventManager.isEventTentative(event) || EventManager.isEventCancelled(event)) {
            Bitmap bitmapOrg = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.pattern);

            BitmapDrawable background = new BitmapDrawable(mContext.getResources(), bitmapOrg);
            // The pattern repeats across the width and stretches its edge pixels down the height.
            background.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
            view.setBackground(background);

                // Separator colour: the event's colour while now lies between start and end, light
                // grey when DateUtils.secondsBetweenDates(event.endDate, null) is positive, the
                // branch marked as past, and black otherwise.
                if (DateUtils.isDateBetweenTheDates(DateUtils.stringDateToDate(event.startDate), DateUtils.stringDateToDate(event.endDate), new Date())) {
                    //first one
                    eventHolder.calendarColorSeparator.setBackgroundColor(event.color);
                } else {
                    if (DateUtils.secondsBetweenDates(event.endDate, null) > 0) {
                        //past event
                        eventHolder.calendarColorSeparator.setBackgroundColor(ContextCompat.getColor(mContext, R.color.LightGrayPinPoint));
                    } else {
                        // future one
                        eventHolder.calendarColorSeparator.setBackgroundColor(Color.BLACK);
                    }

                }


        } else {
            if (DateUtils.isDateBetweenTheDates(DateUtils.stringDateToDate(event.startDate), DateUtils.stringDateToDate(event.endDate), new Date())) {
                //first one
                view.setBackgroundColor(Color.argb(255, 235, 235, 241));
                eventHolder.calendarColorSeparator.setBackgroundColor(event.color);
            } else {
                //past/future one
                view.setBackgroundColor(Color.argb(255, 250, 250, 250));
                if (DateUtils.secondsBetweenDates(event.endDate, null) > 0) {
                    eventHolder.calendarColorSeparator.setBackgroundColor(ContextCompat.getColor(mContext, R.color.LightGrayPinPoint));
                } else {
                    eventHolder.calendarColorSeparator.setBackgroundColor(Color.BLACK);
                }
            }
        }

        float startTextSize;
        if (DateUtils.isDateBetweenTheDates(DateUtils.stringDateToDate(event.startDate), DateUtils.stringDateToDate(event.endDate), new Date())) {


            eventHolder.startTimeView.setTextSize(14);
            // Rows that showed a day count use 11 for the end label, others 14; setTextSize takes
            // these values as sp.
            startTextSize = multipleDays? 11 : 14;
            eventHolder.endTimeView.setTextSize(startTextSize);
            eventHolder.endTimeView.setTypeface(Typeface.DEFAULT);
        }
        else if (DateUtils.secondsBetweenDates(event.endDate, null) > 0) {
            //passed meeting
            startTextSize = 14;
            eventHolder.startTimeView.setTextSize(startTextSize);
            startTextSize = multipleDays? 11 : 14;
            eventHolder.endTimeView.setTextSize(startTextSize);
        }
        else {

            // Future events get a slightly larger start label at 15.
            startTextSize = 15;
            eventHolder.startTimeView.setTextSize(startTextSize);
            eventHolder.startTimeView.setTypeface(Typeface.DEFAULT);
            startTextSize = multipleDays? 11 : 14;
            eventHolder.endTimeView.setTextSize(startTextSize);

        }

        // Border width in pixels: 8 for a running event, 4 otherwise; the variable is reused only
        // to hold this number.
        startTextSize = DateUtils.isDateBetweenTheDates(DateUtils.stringDateToDate(event.startDate), DateUtils.stringDateToDate(event.endDate), new Date())? (float)8.0 : (float)4.0;
        float colorWidth = startTextSize;
        eventHolder.calendarColorBorder.getLayoutParams().width = (int)colorWidth;
        eventHolder.calendarColorBorder.setBackgroundColor(event.color);

        return view;
    }

    /**
     * Scales only the alpha channel and rounds it: alpha 255 with factor 0.5 gives round(127.5) =
     * 128, while red, green and blue are unchanged.
     */
    public int adjustAlpha(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

}
