/*
 * Lets the user pick a date plus start and end times with platform picker dialogs, shows each
 * choice as formatted text and sends the two time strings back. onCreate looks up the views and
 * then calls setDateTimeField, which builds the three dialogs once, each starting at the current
 * date and time. Tapping a row shows its dialog, and the dialog's callback writes the formatted
 * value into the matching TextView. The back button copies the start and end TextViews' text into
 * the result under START_TIME and END_TIME; the date text is shown but not returned.
 */
package com.gardatix.pinpoint;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * This Class is Activity that sets the selected time to update the search results.
 */
public class SearchTimeActivity extends AppCompatActivity {

    public static final String TAG = "SearchTimeActivity";

    // Extras
    public static final String START_TIME = "StartTime";
    public static final String END_TIME = "EndTime";

    private ImageButton mSearchTimeBackbtn;
    private RelativeLayout mTimeDateLayout;
    private RelativeLayout mSelectedStartTimeLayout;
    private RelativeLayout mSelectedEndTimeLayout;

    private DatePickerDialog mDatePickerDialog;
    private TimePickerDialog mStartTimePickerDialog;
    private TimePickerDialog mEndTimePickerDialog;

    private TextView mTimeDateTxt;
    private TextView mSelectedStartTimeTxt;
    private TextView mSelectedEndTimeTxt;

    /**
     * Created in onCreate before any dialog can be shown; onDateSet uses it to format the long
     * date.
     */
    private DateFormat dateFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_time_activity);
        setupSearchTimeActionBar();

        // LONG style in the device's default locale gives the written-out date that follows the
        // weekday in the date row.
        dateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.LONG, Locale.getDefault());
        mSearchTimeBackbtn = (ImageButton) findViewById(R.id.search_time_back_button);
        mTimeDateLayout = (RelativeLayout) findViewById(R.id.time_date_layout);
        mSelectedStartTimeLayout = (RelativeLayout) findViewById(R.id.select_time_layout);
        mSelectedEndTimeLayout = (RelativeLayout) findViewById(R.id.selected_end_time_layout);
        mTimeDateTxt = (TextView) findViewById(R.id.select_time_date_value_txt);
        mSelectedStartTimeTxt = (TextView) findViewById(R.id.selected_time_value_txt);
        mSelectedEndTimeTxt = (TextView) findViewById(R.id.selected_end_time_value_txt);

        // Must run after the TextViews are found, because the dialog callbacks write into those
        // fields.
        setDateTimeField();

        mTimeDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title is cleared each time before the dialog is shown.
                mDatePickerDialog.setTitle("");
                mDatePickerDialog.show();
            }
        });

        mSelectedStartTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStartTimePickerDialog.setTitle("");
                mStartTimePickerDialog.show();
            }
        });

        mSelectedEndTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEndTimePickerDialog.setTitle("");
                mEndTimePickerDialog.show();
            }
        });

        mSearchTimeBackbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // The shown text itself is returned, so times come back in the form "05:05  pm";
                // if no time was picked, they are whatever text the layout put in the views.
                intent.putExtra(START_TIME, mSelectedStartTimeTxt.getText().toString());
                intent.putExtra(END_TIME, mSelectedEndTimeTxt.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
                onBackPressed();
            }
        });
    }

    private void setDateTimeField() {
        // The current date and time are read once here and used as the starting values of all
        // three dialogs.
        Calendar newCalendar = Calendar.getInstance();
        final Calendar setTime = Calendar.getInstance();

        mDatePickerDialog = new DatePickerDialog(this, R.style.CustomDialogTheme, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // Only year, month and day are replaced; the other fields keep the current time,
                // which the date formats ignore.
                newDate.set(year, monthOfYear, dayOfMonth);
                String formattedDate = dateFormat.format(newDate.getTime());
                // "EEEE" gives the full weekday name; the row shows that name, then " , ", then
                // the long date.
                SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE");
                String dayOfWeekStr = dayFormat.format(newDate.getTime());
                mTimeDateTxt.setText(dayOfWeekStr + " , " + formattedDate);
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        mStartTimePickerDialog = new TimePickerDialog(this, R.style.CustomDialogTheme, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Converts a 24-hour value to 12-hour form: 13 to 23 lose 12 and get pm, 12 stays
                // 12 pm, 0 becomes 12 am, and 1 to 11 stay as they are with am. For example 17:05
                // becomes "05:05  pm" and 0:30 becomes "12:30  am".
                int pickedHour = hourOfDay;
                setTime.add(Calendar.HOUR_OF_DAY, 1);
                setTime.set(Calendar.MINUTE, 0);
                String AM_PM;
                if (pickedHour >= 12) {
                    if (pickedHour >= 13 && pickedHour < 24) {
                        pickedHour -= 12;
                    } else {
                        pickedHour = 12;
                    }
                    AM_PM = " pm";
                } else if (pickedHour == 0) {
                    pickedHour = 12;
                    AM_PM = " am";
                } else {
                    AM_PM = " am";
                }
                // AM_PM already starts with a space and another is appended before it, so two
                // spaces separate the minutes from am or pm.
                mSelectedStartTimeTxt.setText(new StringBuilder().append(padding_str(pickedHour)).append(":").append(padding_str(minute))
                        .append(" ").append(AM_PM));
            }
        }, newCalendar.get(Calendar.HOUR_OF_DAY), newCalendar.get(Calendar.MINUTE), false);

        // Uses the same 12-hour conversion and text layout as the start dialog and writes into the
        // end-time TextView.
        mEndTimePickerDialog = new TimePickerDialog(this, R.style.CustomDialogTheme, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                String AM_PM;
                int pickedHour = hourOfDay;
                if (pickedHour >= 12) {
                    if (pickedHour >= 13 && pickedHour < 24) {
                        pickedHour -= 12;
                    } else {
                        pickedHour = 12;
                    }
                    AM_PM = " pm";
                } else if (pickedHour == 0) {
                    pickedHour = 12;
                    AM_PM = " am";
                } else {
                    AM_PM = " am";
                }
                mSelectedEndTimeTxt.setText(new StringBuilder().append(padding_str(pickedHour)).append(":").append(padding_str(minute))
                        .append(" ").append(AM_PM));
            }
        }, newCalendar.get(Calendar.HOUR_OF_DAY), newCalendar.get(Calendar.MINUTE), false);
    }

    /**
     * Left-pads one-digit values with a zero: 7 gives "07" and 12 gives "12"; hours and minutes
     * from the pickers are never negative.
     */
    private static String padding_str(int c) {
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }

    private void setupSearchTimeActionBar() {
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle("");
            ab.setDisplayShowTitleEnabled(false);
            ab.setDisplayShowCustomEnabled(true);
            ab.setDisplayHomeAsUpEnabled(false);
            LayoutInflater mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View mCustomView = mInflater.inflate(R.layout.search_time_action_bar, null);
            ab.setCustomView(mCustomView);
        }
    }

    @Override
    public void onBackPressed() {
        // This path finishes without setting a result; only the on-screen back button sets
        // START_TIME and END_TIME.
        super.onBackPressed();
        slideOutTransition();
        finish();
    }

    protected void slideOutTransition() {
        overridePendingTransition(R.anim.fade_forward, R.anim.slide_out_right);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
