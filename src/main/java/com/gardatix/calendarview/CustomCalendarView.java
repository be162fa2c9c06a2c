package com.gardatix.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A month grid: a header with the month and previous/next buttons, the weekday names and six
 * weeks of day cells. Tapping a day of the shown month selects it and tells the listener; the
 * buttons change the month and tell the listener too. Decorators style each day cell.
 */
public class CustomCalendarView extends LinearLayout {
    private static final int WEEKS = 6;
    private static final int SELECTED_COLOR = Color.rgb(0x2E, 0x86, 0xC1);

    private final TextView mMonthTitle;
    private final LinearLayout mWeekdayRow;
    private final List<TextView> mDayViews = new ArrayList<>();
    private final List<Date> mDayDates = new ArrayList<>();
    private Calendar mCurrentCalendar = Calendar.getInstance();
    private Date mSelectedDate;
    private int mFirstDayOfWeek = Calendar.SUNDAY;
    private boolean mShowOverflowDate = true;
    private List<DayDecorator> mDecorators = new ArrayList<>();
    private CalendarListener mListener;

    public CustomCalendarView(Context context) {
        this(context, null);
    }

    public CustomCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        Button previous = new Button(context);
        previous.setText("<");
        previous.setOnClickListener(v -> changeMonth(-1));
        Button next = new Button(context);
        next.setText(">");
        next.setOnClickListener(v -> changeMonth(1));
        mMonthTitle = new TextView(context);
        mMonthTitle.setGravity(Gravity.CENTER);
        mMonthTitle.setTextSize(18);
        header.addView(previous);
        header.addView(mMonthTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(next);
        addView(header);

        mWeekdayRow = new LinearLayout(context);
        addView(mWeekdayRow);
        for (int i = 0; i < 7; i++) {
            TextView name = new TextView(context);
            name.setGravity(Gravity.CENTER);
            mWeekdayRow.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }

        for (int week = 0; week < WEEKS; week++) {
            LinearLayout row = new LinearLayout(context);
            for (int day = 0; day < 7; day++) {
                final TextView dayView = new TextView(context);
                dayView.setGravity(Gravity.CENTER);
                dayView.setPadding(0, 12, 0, 12);
                final int index = mDayViews.size();
                dayView.setOnClickListener(v -> onDayClicked(index));
                mDayViews.add(dayView);
                row.addView(dayView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(row);
        }
        refreshCalendar(mCurrentCalendar);
    }

    public void setFirstDayOfWeek(int firstDayOfWeek) {
        mFirstDayOfWeek = firstDayOfWeek;
    }

    public void setShowOverflowDate(boolean showOverflowDate) {
        mShowOverflowDate = showOverflowDate;
    }

    public void setDecorators(List<DayDecorator> decorators) {
        mDecorators = decorators != null ? decorators : new ArrayList<DayDecorator>();
    }

    public void setCalendarListener(CalendarListener listener) {
        mListener = listener;
    }

    /** The first day of the month shown. */
    public Calendar getCurrentCalendar() {
        return mCurrentCalendar;
    }

    /** Shows the month of the given calendar. */
    public void refreshCalendar(Calendar calendar) {
        Calendar month = Calendar.getInstance();
        month.setTime(calendar.getTime());
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.set(Calendar.HOUR_OF_DAY, 0);
        month.set(Calendar.MINUTE, 0);
        month.set(Calendar.SECOND, 0);
        month.set(Calendar.MILLISECOND, 0);
        mCurrentCalendar = month;
        refreshCalendarWithStoredCalendar();
    }

    /** Draws the month shown again (after new decorators). */
    public void refreshCalendarWithStoredCalendar() {
        mMonthTitle.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(mCurrentCalendar.getTime()));
        String[] weekdays = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            ((TextView) mWeekdayRow.getChildAt(i)).setText(weekdays[(mFirstDayOfWeek - 1 + i) % 7 + 1]);
        }

        Calendar day = (Calendar) mCurrentCalendar.clone();
        int offset = (day.get(Calendar.DAY_OF_WEEK) - mFirstDayOfWeek + 7) % 7;
        day.add(Calendar.DAY_OF_MONTH, -offset);
        int month = mCurrentCalendar.get(Calendar.MONTH);
        mDayDates.clear();
        for (TextView dayView : mDayViews) {
            Date date = day.getTime();
            mDayDates.add(date);
            boolean inMonth = day.get(Calendar.MONTH) == month;
            dayView.setText(inMonth || mShowOverflowDate ? String.valueOf(day.get(Calendar.DAY_OF_MONTH)) : "");
            dayView.setTextColor(inMonth ? Color.BLACK : Color.LTGRAY);
            dayView.setBackgroundColor(Color.TRANSPARENT);
            dayView.setEnabled(inMonth);
            for (DayDecorator decorator : mDecorators) {
                decorator.decorate(dayView, date);
            }
            if (inMonth && mSelectedDate != null && isSameDay(date, mSelectedDate)) {
                dayView.setBackgroundColor(SELECTED_COLOR);
                dayView.setTextColor(Color.WHITE);
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /** Back to this month, with no day selected. */
    public void resetCalendaViewMonth() {
        mSelectedDate = null;
        refreshCalendar(Calendar.getInstance());
    }

    public void markDayAsSelectedDay(Date date) {
        mSelectedDate = date;
        refreshCalendarWithStoredCalendar();
    }

    private void changeMonth(int months) {
        Calendar month = (Calendar) mCurrentCalendar.clone();
        month.add(Calendar.MONTH, months);
        refreshCalendar(month);
        if (mListener != null) {
            mListener.onMonthChanged(mCurrentCalendar.getTime());
        }
    }

    private void onDayClicked(int index) {
        if (index >= mDayDates.size()) {
            return;
        }
        markDayAsSelectedDay(mDayDates.get(index));
        if (mListener != null) {
            mListener.onDateSelected(mSelectedDate);
        }
    }

    private static boolean isSameDay(Date first, Date second) {
        Calendar a = Calendar.getInstance();
        a.setTime(first);
        Calendar b = Calendar.getInstance();
        b.setTime(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
