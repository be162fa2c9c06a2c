/*
 * Drives a four-group expandable list (start date, start time, end date, end time) whose single
 * child in each group is a date or time picker bound to two shared calendars, mStartDate and
 * mEndDate. getGroupView shows each group's label and formatted calendar value, and records that
 * value TextView in a field. getChildView builds the picker, seeds it from the calendar and
 * attaches a listener. The listeners write picked values into the calendars and refresh the
 * recorded row texts and other pickers, keeping the end at or after the start when a time changes.
 * setStartDate and setEndDate push values in, and getStartDate and getEndDate read them out.
 */
package com.gardatix.pinpoint.adapters;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.gardatix.pinpoint.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class MySearchDateExpListAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    /**
     * Labels shown in the four group rows, read from string resources in the constructor.
     */
    String mStartDateValue;
    String mEndDateValue;
    String mStartTimeValue;
    String mEndTimeValue;

    /**
     * Value TextViews of the most recently built start-time and end-time rows, stored by
     * getGroupView so the time listeners can rewrite the shown value without rebuilding the list;
     * null until that row has been built.
     */
    private TextView mStartTimeView;
    private TextView mEndTimeView;

    /**
     * These calendars hold the selection: the date parts come from the date pickers and the hour
     * and minute from the time pickers, and getStartDate and getEndDate read from here.
     */
    private Calendar mStartDate;
    private Calendar mEndDate;
    /**
     * dateFormat gives the full weekday, month name, two-digit day and year; timeFormat gives a
     * 12-hour clock with an AM/PM marker, so 14:05 shows as "02:05 PM".
     */
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat timeFormat;

    /**
     * mDateTextView holds the start-date row's value view and mEndTextView the end-date row's, set
     * by getGroupView the same way as the time views above.
     */
    private TextView mDateTextView;
    private TextView mEndTextView;

    /**
     * Pickers from the latest child views, kept so setStartDate, setEndDate and the time listeners
     * can move them when the calendars change; null until that child is first shown.
     */
    private DatePicker mStartDatePicker;
    private DatePicker mEndDatePicker;

    private TimePicker mStartTimePicker;
    private TimePicker mEndTimePicker;

    public MySearchDateExpListAdapter(Context c, LayoutInflater inflater) {

        mContext = c;

        mStartDateValue = c.getResources().getString(R.string.SELECT_START_DATE);
        mEndDateValue = c.getResources().getString(R.string.SELECT_END_DATE);
        mStartTimeValue = c.getResources().getString(R.string.SELECT_START_TIME);
        mEndTimeValue = c.getResources().getString(R.string.SELECT_END_TIME);

        // Both calendars start at the current moment, so before any pick or setter call the start
        // and end are equal.
        mStartDate = new GregorianCalendar();
        mEndDate = new GregorianCalendar();
        dateFormat = new SimpleDateFormat("EEEE, MMMM dd, yyyy");
        timeFormat = new SimpleDateFormat("hh:mm aa");
    }

    /**
     * Builds a fresh child view on each call, ignoring any recycled convertView, and picks the
     * layout by group: 0 start date, 1 start time, 2 end date, 3 end time; getGroupCount returns
     * 4, so only these positions are asked for.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        if(groupPosition == 0) {
            convertView = View.inflate(mContext, R.layout.search_date_layout, null);
            mStartDatePicker = (DatePicker) convertView.findViewById(R.id.datePicker1);
            Calendar dummy = Calendar.getInstance();
            // Seeds the picker with the start calendar's year, month and day and attaches
            // startDateSetListener so later picks flow back into mStartDate; Calendar.MONTH is
            // zero-based, which matches what DatePicker.init takes.
            mStartDatePicker.init(((mStartDate==null)?dummy:mStartDate).get(Calendar.YEAR), ((mStartDate==null)?dummy:mStartDate).get(Calendar.MONTH), ((mStartDate==null)?dummy:mStartDate).get(Calendar.DAY_OF_MONTH), startDateSetListener);
        }
        if(groupPosition == 1) {
            convertView = View.inflate(mContext, R.layout.search_start_time_layout, null);
            mStartTimePicker = (TimePicker) convertView.findViewById(R.id.start_time_picker);
            mStartTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

                    // Only hour and minute change here; the date part of mStartDate stays as
                    // picked in group 0.
                    mStartDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    mStartDate.set(Calendar.MINUTE, minute);
                    if (mStartTimeView != null) {

                        mStartTimeView.setText(timeFormat.format(mStartDate.getTime()));
                    }
                    // When the new start is at or after the end, the end is moved to the start's
                    // day and time plus one hour, and every end view and picker is refreshed.
                    // Example: changing the start to 09:30 while the end is 08:00 on the same day
                    // gives an end of 10:30.
                    if(mEndDate.compareTo(mStartDate) <= 0) {
                        mEndDate.set(Calendar.HOUR_OF_DAY, mStartDate.get(Calendar.HOUR_OF_DAY));
                        mEndDate.set(Calendar.MINUTE, mStartDate.get(Calendar.MINUTE));

                        // Only the day of year is copied from the start; the end's year field is
                        // left as it was.
                        if(mStartDate.get(Calendar.DAY_OF_YEAR) != mEndDate.get(Calendar.DAY_OF_YEAR))
                            mEndDate.set(Calendar.DAY_OF_YEAR, mStartDate.get(Calendar.DAY_OF_YEAR));
                        // Adding to HOUR_OF_DAY rolls the day over when needed, so a start of
                        // 23:30 gives an end of 00:30 on the next day.
                        mEndDate.add(Calendar.HOUR_OF_DAY, 1);
                        if(mEndTextView != null)
                            mEndTextView.setText(dateFormat.format(mEndDate.getTime()));
                        if(mEndDatePicker != null)
                            mEndDatePicker.updateDate(mEndDate.get(Calendar.YEAR), mEndDate.get(Calendar.MONTH), mEndDate.get(Calendar.DAY_OF_MONTH));
                        if(mEndTimeView != null)
                            mEndTimeView.setText(timeFormat.format(mEndDate.getTime()));
                        if(mEndTimePicker!=null) {
                            // setHour and setMinute exist from API 23 (M); older devices get the
                            // same values through the deprecated setCurrentHour and
                            // setCurrentMinute.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                mEndTimePicker.setHour(mEndDate.get(Calendar.HOUR_OF_DAY));
                                mEndTimePicker.setMinute(mEndDate.get(Calendar.MINUTE));
                            } else {
                                mEndTimePicker.setCurrentHour(mEndDate.get(Calendar.HOUR_OF_DAY));
                                mEndTimePicker.setCurrentMinute(mEndDate.get(Calendar.MINUTE));
                            }
                        }
                    }
                }
            });
            // The picker comes from a freshly inflated layout on every call, so without this it
            // would show its own default rather than the stored start hour and minute.
            if(mStartDate!=null){
                //If start time already set, load up the picker.
                final int hr = mStartDate.get(Calendar.HOUR_OF_DAY);
                final int min = mStartDate.get(Calendar.MINUTE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mStartTimePicker.setHour(hr);
                    mStartTimePicker.setMinute(min);
                } else {
                    mStartTimePicker.setCurrentHour(hr);
                    mStartTimePicker.setCurrentMinute(min);
                }
            }

        }
        if(groupPosition == 2) {
            convertView = View.inflate(mContext, R.layout.search_date_layout, null);
            mEndDatePicker = (DatePicker) convertView.findViewById(R.id.datePicker1);
            Calendar dummy = Calendar.getInstance();
            // Same seeding as group 0, but from mEndDate with endDateSetListener.
            mEndDatePicker.init(((mEndDate==null)?dummy:mEndDate).get(Calendar.YEAR), ((mEndDate==null)?dummy:mEndDate).get(Calendar.MONTH), ((mEndDate==null)?dummy:mEndDate).get(Calendar.DAY_OF_MONTH), endDateSetListener);
        }
        if(groupPosition == 3) {
            convertView = View.inflate(mContext, R.layout.search_end_time_layout, null);
            mEndTimePicker = (TimePicker) convertView.findViewById(R.id.end_time_picker);
            mEndTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                    mEndDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    mEndDate.set(Calendar.MINUTE, minute);
                    if (mEndTimeView != null)
                        mEndTimeView.setText(timeFormat.format(mEndDate.getTime()));
                    // If the picked end is at or before the start, the end is set to the start's
                    // exact day and time, without the extra hour the start-time listener adds.
                    // Example: with a start of 09:30, picking an end of 08:00 on the same day
                    // leaves the end at 09:30, and the row and picker show that.
                    if(mEndDate.compareTo(mStartDate) <= 0) {
                        mEndDate.set(Calendar.HOUR_OF_DAY, mStartDate.get(Calendar.HOUR_OF_DAY));
                        mEndDate.set(Calendar.MINUTE, mStartDate.get(Calendar.MINUTE));
                        if(mStartDate.get(Calendar.DAY_OF_YEAR) != mEndDate.get(Calendar.DAY_OF_YEAR))
                            mEndDate.set(Calendar.DAY_OF_YEAR, mStartDate.get(Calendar.DAY_OF_YEAR));
                        if(mEndTextView != null)
                            mEndTextView.setText(dateFormat.format(mEndDate.getTime()));
                        if(mEndDatePicker != null)
                            mEndDatePicker.updateDate(mEndDate.get(Calendar.YEAR), mEndDate.get(Calendar.MONTH), mEndDate.get(Calendar.DAY_OF_MONTH));
                        if(mEndTimeView != null)
                            mEndTimeView.setText(timeFormat.format(mEndDate.getTime()));
                        if(mEndTimePicker!=null) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                mEndTimePicker.setHour(mEndDate.get(Calendar.HOUR_OF_DAY));
                                mEndTimePicker.setMinute(mEndDate.get(Calendar.MINUTE));
                            } else {
                                mEndTimePicker.setCurrentHour(mEndDate.get(Calendar.HOUR_OF_DAY));
                                mEndTimePicker.setCurrentMinute(mEndDate.get(Calendar.MINUTE));
                            }
                        }
                    }
                }
            });
            // As in group 1, the new picker must be loaded with the stored end hour and minute or
            // it would show its own default.
            if(mEndDate!=null){
                //If end time already set, load up the picker.
                final int hr = mEndDate.get(Calendar.HOUR_OF_DAY);
                final int min = mEndDate.get(Calendar.MINUTE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mEndTimePicker.setHour(hr);
                    mEndTimePicker.setMinute(min);
                } else {
                    mEndTimePicker.setCurrentHour(hr);
                    mEndTimePicker.setCurrentMinute(min);
                }
            }
        }
        convertView.invalidate();

        return convertView;
    }

    /**
     * Also inflates a new row on every call; the row's value TextView replaces any earlier one in
     * the field for its group and is filled from the matching calendar with dateFormat or
     * timeFormat.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        convertView = View.inflate(mContext, R.layout.search_date_time_row_layout, null);
        TextView mTextView = (TextView) convertView.findViewById(R.id.explist_row_item_txt);
        TextView mvView = (TextView) convertView.findViewById(R.id.explist_row_item_value_txt);
        if (groupPosition == 0) {
            mTextView.setText(mStartDateValue);
            mDateTextView = mvView;
            if(mStartDate!= null) {
                mvView.setText(dateFormat.format(mStartDate.getTime()));
            }else{
                mvView.setText("");
            }
        }
        if (groupPosition == 1) {
            mTextView.setText(mStartTimeValue);
            mStartTimeView = mvView;
            if(mStartDate!= null) {
                mvView.setText(timeFormat.format(mStartDate.getTime()));
            }else{
                mvView.setText("");
            }
        }
        if (groupPosition == 2) {
            mTextView.setText(mEndDateValue);
            mEndTextView = mvView;
            if(mEndDate!= null) {
                mvView.setText(dateFormat.format(mEndDate.getTime()));
            }else{
                mvView.setText("");
            }
        }
        if (groupPosition == 3) {
            mTextView.setText(mEndTimeValue);
            mEndTimeView = mvView;
            if(mEndDate!= null) {
                mvView.setText(timeFormat.format(mEndDate.getTime()));
            }else{
                mvView.setText("");
            }
        }
        convertView.invalidate();

        return convertView;
    }

    /**
     * Calendar.getTime builds a new Date at call time, so later picks do not change a Date already
     * handed out.
     */
    public Date getStartDate() {
        if(mStartDate != null)
            return mStartDate.getTime();
        return null;
    }

    public Date getEndDate() {
        if(mEndDate != null)
            return mEndDate.getTime();
        return null;
    }
    /**
     * Replaces the start calendar with a new one set to the given instant, then moves any
     * already-built date and time pickers to it; the group row texts are not rewritten here, and
     * the end is not compared with the new start.
     */
    public void setStartDate(Date mStartDate1) {

        mStartDate = new GregorianCalendar();
        mStartDate.setTime(mStartDate1);
        //Keep the date picker in sync if it has already been created.
        if(mStartDatePicker!=null)
            mStartDatePicker.updateDate(mStartDate.get(Calendar.YEAR), mStartDate.get(Calendar.MONTH), mStartDate.get(Calendar.DAY_OF_MONTH));

        if(mStartTimePicker!=null){
            //Keep the time picker in sync if it has already been created.
            final int hr = mStartDate.get(Calendar.HOUR_OF_DAY);
            final int min = mStartDate.get(Calendar.MINUTE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mStartTimePicker.setHour(hr);
                mStartTimePicker.setMinute(min);
            } else {
                mStartTimePicker.setCurrentHour(hr);
                mStartTimePicker.setCurrentMinute(min);
            }
        }
    }
    /**
     * Same as setStartDate but for the end calendar and pickers, with no comparison against the
     * start.
     */
    public void setEndDate(Date mEndDate1) {

        mEndDate = new GregorianCalendar();
        mEndDate.setTime(mEndDate1);

        //Keep the date picker in sync if it has already been created.
        if(mEndDatePicker!= null)
            mEndDatePicker.updateDate(mEndDate.get(Calendar.YEAR), mEndDate.get(Calendar.MONTH), mEndDate.get(Calendar.DAY_OF_MONTH));

        if(mEndTimePicker!=null){
            //Keep the time picker in sync if it has already been created.
            final int hr = mEndDate.get(Calendar.HOUR_OF_DAY);
            final int min = mEndDate.get(Calendar.MINUTE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mEndTimePicker.setHour(hr);
                mEndTimePicker.setMinute(min);
            } else {
                mEndTimePicker.setCurrentHour(hr);
                mEndTimePicker.setCurrentMinute(min);
            }
        }
    }

    /**
     * Copies the picked year, month and day into mStartDate, keeping its hour and minute, and
     * refreshes the start-date row; only the time listeners compare start against end.
     */
    private DatePicker.OnDateChangedListener startDateSetListener = new DatePicker.OnDateChangedListener() {
        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mStartDate.set(year, monthOfYear, dayOfMonth);
            if (mDateTextView != null)
                mDateTextView.setText(dateFormat.format(mStartDate.getTime()));
        }
    };
    /**
     * Mirror of the start listener for mEndDate and the end-date row text.
     */
    private DatePicker.OnDateChangedListener endDateSetListener = new DatePicker.OnDateChangedListener() {
        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mEndDate.set(year, monthOfYear, dayOfMonth);
            if (mEndTextView != null)
                mEndTextView.setText(dateFormat.format(mEndDate.getTime()));
        }
    };

    /**
     * Children have no backing objects, since child views are built straight from the calendars,
     * so null and an id of 0 are returned.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {

        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        return 0;
    }

    /**
     * Each group has exactly one child: its picker.
     */
    @Override
    public int getChildrenCount(int groupPosition) {

        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {

        return null;
    }

    /**
     * Four groups, matching the positions handled in getGroupView and getChildView.
     */
    @Override
    public int getGroupCount() {

        return 4;
    }

    @Override
    public long getGroupId(int groupPosition) {

        return 0;
    }

    @Override
    public boolean hasStableIds() {

        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        return true;
    }
}
