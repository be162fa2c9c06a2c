/*
 * Runs a three-group expandable list in which each group has one child: a date picker, a
 * start-time picker and an end-time picker. Picker listeners write the chosen values into shared
 * adapter fields. getGroupView reads those fields each time a header is drawn, and for the two
 * time groups it also passes the formatted time to the hosting SearchSelectedTimeActivity. The
 * listeners do not refresh the list, so a header shows a new value only once the list redraws its
 * group views.
 */
package com.gardatix.pinpoint.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.gardatix.pinpoint.R;
import com.gardatix.pinpoint.SearchSelectedTimeActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * SearchTime expandable list adapter.
 */
public class MySearchTimeExpListAdapter extends BaseExpandableListAdapter {

	/**
	 * Header labels for groups 0, 1 and 2; STR separates hours from minutes in the displayed
	 * times.
	 */
	public static final String DATE = " Select Date";
	public static final String START_TIME = "Select Start Time";
	public static final String END_TIME = "Select End Time";
	public static final String STR = ":";


	private LayoutInflater layoutInflater;

	private Context mContext;
	private DatePicker mDatePicker;

	/**
	 * year, month and day use Calendar conventions, so month is zero-based. Hour fields hold
	 * 12-hour values from 1 to 12 after conversion, so 0 can only mean no time has been picked
	 * yet.
	 */
	private int day, year,starthours,startMin,mEndhours,mEndMin,month;
	/**
	 * systemDate and dayName stay null until the date listener first fires; the two time formats
	 * are " am" or " pm", each with a leading space.
	 */
	private String systemDate, dayName,mStartTimeFormate,mEndTimeFormate;

	public static final String PATTERN = "EEEE";


	private DateFormat dateFormat;
	private TimePicker mStartTimePicker;
	private TimePicker mEndTimePicker;

	private SearchSelectedTimeActivity mSearchSelectedTimeActivity;

	public MySearchTimeExpListAdapter(Context context,
			LayoutInflater layoutInflater) {

		this.layoutInflater = layoutInflater;
		this.mContext = context;		
		// DateFormat.YEAR_FIELD is passed as the style argument; its value 1 equals
		// DateFormat.LONG, so dates use the default locale's long style.
		dateFormat = DateFormat.getDateInstance(DateFormat.YEAR_FIELD, Locale.getDefault());
		// The context must be a SearchSelectedTimeActivity, otherwise this cast throws
		// ClassCastException while the adapter is being built.
		mSearchSelectedTimeActivity=(SearchSelectedTimeActivity) mContext;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group holds exactly one child, the picker for that group.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		// Group 0 is the date, group 1 the start time and group 2 the end time.
		return 3;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		TextView txt = null;
		// convertView is ignored and a fresh row is inflated on every call, so no recycled header
		// can carry stale text.
		convertView = View.inflate(mContext, R.layout.search_date_time_row_layout, null);
		txt = (TextView) convertView.findViewById(R.id.explist_row_item_txt);
		TextView txtVal = (TextView) convertView.findViewById(R.id.explist_row_item_value_txt);

		if(groupPosition == 0 ) {
			txt.setText(DATE);
			// The value stays blank until the date listener has set the date strings.
			if(null == dayName && null == systemDate){
				txtVal.setText("");
			}else{
				txtVal.setText(dayName+", "+systemDate);
			}
		}
		if(groupPosition == 1 ) {
			txt.setText(START_TIME);
			// starthours of 0 means nothing picked yet. Example: picker 14:05 gives starthours 2,
			// startMin 5 and " pm", which displays as "02:05  pm" (two spaces, because the format
			// already starts with one).
			if(starthours == 0 || mStartTimeFormate == null){
				txtVal.setText("");
			}else{
				txtVal.setText(pad(starthours)+STR+pad(startMin)+" "+mStartTimeFormate);
				String mDateTime = pad(starthours)+STR+pad(startMin)+" "+mStartTimeFormate;
				// The activity is told on every redraw of this header, so it can receive the same
				// value many times.
				mSearchSelectedTimeActivity.updateStartTimeValue(mDateTime) ;
			}
		}
		if(groupPosition == 2 ) {
			txt.setText(END_TIME);
			if(mEndhours == 0 || mEndTimeFormate == null){
				txtVal.setText("");
			}else{
				txtVal.setText(pad(mEndhours)+STR+pad(mEndMin)+" "+mEndTimeFormate);
				String mDateTime = pad(mEndhours)+STR+pad(mEndMin)+" "+mEndTimeFormate;
				// The end time is reported the same way as the start time, once per header redraw.
				mSearchSelectedTimeActivity.updateEndTimeValue(mDateTime) ;
			}
		}
		convertView.invalidate();
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (groupPosition == 0) {
			// Each child is inflated fresh, so mDatePicker and the time-picker fields always point
			// at the most recently built picker.
			convertView = View.inflate(mContext, R.layout.search_date_layout, null);
			mDatePicker = (DatePicker) convertView.findViewById(R.id.datePicker1);
			final Calendar c = Calendar.getInstance();
			// Before any date is chosen the picker opens on today; after that it reopens on the
			// stored year, month and day.
			if (systemDate == null) {
				year = c.get(Calendar.YEAR);
				month = c.get(Calendar.MONTH);
				day = c.get(Calendar.DAY_OF_MONTH);
			}
			mDatePicker.init(year,month,day,dateSetListener);
		}

		if (groupPosition == 1) {
			convertView = View.inflate(mContext, R.layout.search_start_time_layout, null);
			mStartTimePicker = (TimePicker) convertView.findViewById(R.id.start_time_picker);
			// The start picker is not preset from the stored fields; only its listener writes
			// them.
			mStartTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener () {
				@Override
				public void onTimeChanged(TimePicker arg0, int startHours, int minute) {
					final Calendar c = Calendar.getInstance();
					c.add(Calendar.HOUR_OF_DAY, 2);
					c.set(Calendar.MINUTE,0);
					// convert the 24 hour value to a 12 hour clock
					String format = " am";
					// Hours 13 to 23 lose 12 and become pm, hour 12 stays 12 pm, hour 0 becomes 12
					// am, and 1 to 11 stay am. Example: 0:30 is stored as 12, 30, " am".
					if (startHours >= 12)
					{
						if(startHours >=13 && startHours <24){
							startHours-= 12;
							format = " pm";
						}else
						{       startHours= 12;
						format = " pm";
						}
					}
					else if (startHours == 0)
					{
						startHours = 12;
					}
					// These fields are read by getGroupView for group 1.
					starthours = startHours;
					startMin = minute;
					mStartTimeFormate = format;
				}
			});
		}

		if (groupPosition == 2) {
			convertView = View.inflate(mContext, R.layout.search_end_time_layout, null);
			mEndTimePicker = (TimePicker) convertView.findViewById(R.id.end_time_picker);
			mEndTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener () {
				@Override
				public void onTimeChanged(TimePicker arg0, int endHours, int minute) {
					final Calendar c = Calendar.getInstance();
					c.add(Calendar.HOUR_OF_DAY, 2);
					c.set(Calendar.MINUTE,0);
					// convert the 24 hour value to a 12 hour clock
					String format = " am";
					// The same 24-to-12-hour mapping as the start picker; example: 23:45 is stored
					// as 11, 45, " pm".
					if (endHours >= 12)
					{
						if(endHours >=13 && endHours <24){
							endHours-= 12;
							format = " pm";
						}else
						{       endHours= 12;
						format = " pm";
						}
					}
					else if (endHours == 0)
					{
						endHours = 12;
					}
					// These fields are read by getGroupView for group 2.
					mEndhours = endHours;
					mEndMin = minute;
					mEndTimeFormate = format;
				}
			});
		}
		convertView.invalidate();
		return convertView;
	}

	/**
	 * Left-pads to two digits for display: 7 gives "07", 12 gives "12".
	 */
	private static String pad(int c) {
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children report as selectable so the picker rows can take touches.
		return true;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	/**
	 * Saves the picked date so getChildView can reopen on it, and builds the date and weekday
	 * strings that the group 0 header shows.
	 */
	private DatePicker.OnDateChangedListener dateSetListener = new DatePicker.OnDateChangedListener() {

		@Override
		public void onDateChanged(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			Calendar c = Calendar.getInstance();
			c.set(selectedYear, selectedMonth, selectedDay);
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			final Calendar cal = Calendar.getInstance();
			cal.set(selectedYear, selectedMonth, selectedDay);

			// The date is formatted with the long, default-locale DateFormat built in the
			// constructor.
			systemDate = dateFormat.format(cal.getTime());
			// "EEEE" gives the full weekday name in the default locale.
			SimpleDateFormat simpleDateformat = new SimpleDateFormat(PATTERN); // the day of the week spelled out completely
			dayName = simpleDateformat.format(cal.getTime());
			System.out.println(dayName +", "+systemDate);

		}
	};

}
