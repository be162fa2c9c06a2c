/*
 * Extends the platform date picker dialog by replacing its content with a DatePicker inflated from
 * an app layout and taking over button handling. The stored initial year, month and day act as the
 * last accepted date. The negative button cancels and resets the picker to that date. The positive
 * button reads the picker, stores the result and reports it through the saved listener. updateDate
 * is redirected to the custom picker.
 */
package com.gardatix.pinpoint.library;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.gardatix.pinpoint.R;

public class GardatixDatePickerDialog extends DatePickerDialog {

    private DatePickerDialog.OnDateSetListener mCallback;
    private DatePicker mDatePicker;
    private int mInitialYear;
    private int mInitialMonth;
    private int mInitialDay;


    public GardatixDatePickerDialog(Context context, int theme, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        super(context, theme, callBack, year, monthOfYear, dayOfMonth);

        mCallback = callBack;
        mInitialYear = year;
        mInitialMonth = monthOfYear;
        mInitialDay = dayOfMonth;

        View layout = View.inflate(context, R.layout.search_date_layout, null);
        mDatePicker = (DatePicker) layout.findViewById(R.id.datePicker1);
        // Keeps focus from reaching the picker's child views.
        mDatePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);

        mDatePicker.init(mInitialYear, mInitialMonth, mInitialDay, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            }
        });
        // A view that still has a parent cannot be added to another, so the picker is detached
        // from the inflated layout before becoming the dialog content.
        ViewGroup parent = (ViewGroup) mDatePicker.getParent();
        if(parent != null) {
            parent.removeView(mDatePicker);
        }
        setView(mDatePicker);
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case BUTTON_NEGATIVE:
                cancel();
                // Resetting after cancel means a reshown dialog displays the last accepted date
                // rather than the abandoned choice.
                mDatePicker.updateDate(mInitialYear, mInitialMonth, mInitialDay);
                break;
            case BUTTON_POSITIVE:
                if (mCallback != null) {
                    // Clearing focus forces the dialog to commit any pending
                    // changes, e.g. typed text in a NumberPicker.
                    mDatePicker.clearFocus();
                    // Get the updated values
                    mInitialYear = mDatePicker.getYear();
                    // Storing the accepted values makes a later cancel revert to this date.
                    mInitialMonth = mDatePicker.getMonth();
                    mInitialDay = mDatePicker.getDayOfMonth();
                    mCallback.onDateSet(mDatePicker, mInitialYear, mInitialMonth,  mInitialDay);
                }
                break;
        }
    }

    @Override
    public void updateDate(int year, int month, int dayOfMonth) {
        // Moves only the custom picker; the stored date is unchanged, so a cancel still reverts to
        // the last accepted value.
        mDatePicker.updateDate(year, month, dayOfMonth);
    }
}
