/*
 * Extends the platform time picker dialog by replacing its content with a TimePicker inflated from
 * an app layout and taking over button handling. The stored initial hour and minute act as the
 * last accepted time. The negative button cancels and resets the picker to that time. The positive
 * button reads the picker, stores the result and reports it through the saved listener. Each read
 * or write branches on API level, using setCurrentHour/getCurrentHour below Android M and
 * setHour/getHour from M up.
 */
package com.gardatix.pinpoint.library;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import com.gardatix.pinpoint.R;

public class GardatixTimePickerDialog extends TimePickerDialog {

    private TimePickerDialog.OnTimeSetListener mCallback;
    private TimePicker mTimePicker;
    private int mInitialHourOfDay;
    private int mInitialMinute;


    public GardatixTimePickerDialog(Context context, int theme, OnTimeSetListener callBack, int initialHourOfDay, int initialMinute, boolean is24HourView) {
        super(context, theme, callBack, initialHourOfDay, initialMinute, is24HourView);

        mCallback = callBack;
        mInitialHourOfDay = initialHourOfDay;
        mInitialMinute = initialMinute;

        View layout = View.inflate(context, R.layout.search_start_time_layout, null);
        mTimePicker = layout.findViewById(R.id.start_time_picker);
        // Keeps focus from reaching the picker's child views.
        mTimePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);

        // Applied before the values are set.
        mTimePicker.setIs24HourView(is24HourView);
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            mTimePicker.setCurrentHour(initialHourOfDay);
            mTimePicker.setCurrentMinute(initialMinute);
        } else {
            mTimePicker.setHour(initialHourOfDay);
            mTimePicker.setMinute(initialMinute);
        }

        // TimePickerDialog is itself a time-changed listener, so the dialog keeps receiving the
        // custom picker's changes.
        mTimePicker.setOnTimeChangedListener(this);

        // A view that still has a parent cannot be added to another, so the picker is detached
        // from the inflated layout before becoming the dialog content.
        ViewGroup parent = (ViewGroup) mTimePicker.getParent();
        if(parent != null) {
            parent.removeView(mTimePicker);
        }
        setView(mTimePicker);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case BUTTON_NEGATIVE:
                cancel();
                // Resetting after cancel means a reshown dialog displays the last accepted time,
                // not the abandoned one.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                    mTimePicker.setCurrentHour(mInitialHourOfDay);
                    mTimePicker.setCurrentMinute(mInitialMinute);
                } else {
                    mTimePicker.setHour(mInitialHourOfDay);
                    mTimePicker.setMinute(mInitialMinute);
                }
                break;
            case BUTTON_POSITIVE:
                if (mCallback != null) {
                    // Clearing focus forces the dialog to commit any pending
                    // changes, e.g. typed text in a NumberPicker.
                    mTimePicker.clearFocus();
                    // Get the updated values
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                        // Storing the accepted values makes a later cancel revert to this time.
                        mInitialHourOfDay = mTimePicker.getCurrentHour();
                        mInitialMinute = mTimePicker.getCurrentMinute();
                    } else {
                        mInitialHourOfDay = mTimePicker.getHour();
                        mInitialMinute = mTimePicker.getMinute();
                    }

                    mCallback.onTimeSet(mTimePicker, mInitialHourOfDay, mInitialMinute);
                }
                break;
        }
    }

    @Override
    public void updateTime(int hourOfDay, int minuteOfHour) {
        // Moves only the custom picker; the stored time is unchanged, so a cancel still reverts to
        // the last accepted value.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            mTimePicker.setCurrentHour(hourOfDay);
            mTimePicker.setCurrentMinute(minuteOfHour);
        } else {
            mTimePicker.setHour(hourOfDay);
            mTimePicker.setMinute(minuteOfHour);
        }
    }
}
