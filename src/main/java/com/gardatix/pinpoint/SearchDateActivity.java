/*
 * Lets the user pick a date plus a start and end time through picker dialogs and shows each choice
 * as text. The three dialogs are built once in setDateTimeField, start at the current date and
 * time, and are reopened by tapping their rows. The start and end listeners convert the 24-hour
 * picker values to a zero-padded 12-hour form with an am or pm suffix. Only the custom back button
 * returns data, putting the displayed date text under DATE_FORMATE; the times are shown but not
 * returned.
 */
package com.gardatix.pinpoint;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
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
 * Activity Class for date search
 */
public class SearchDateActivity extends AppCompatActivity {
    public static final String AM = "am";
    public static final String PM = "pm";
    private ImageButton mSearchAreaBackbtn;
    private TextView mSetDateTxt;
    private DateFormat dateFormat;
    private DatePickerDialog mDatePickerDialog;
    private TimePickerDialog mStartTimePickerDialog;
    private TimePickerDialog mEndTimePickerDialog;
    private RelativeLayout mDateLayout, mStartTimeLayout, mEndTimeLayou;
    private TextView mStartTimeTxt, mEndTimeTxt;
    /**
     * A SimpleDateFormat pattern giving the full weekday name.
     */
    public static final String PATTERN = "EEEE";
    public static final String TAG = "SearchDateActivity";
    /**
     * Extra key under which the back button returns the displayed date text.
     */
    public static final String DATE_FORMATE = "DateFormate";

    /**
     * onCreate Stage for search date
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_date_activity);
        setupSearchAreaActionBar();
         // The long date style in the default locale is used for the date part of the label.
         dateFormat = DateFormat.getDateInstance(DateFormat.LONG,
                Locale.getDefault());
        mSetDateTxt = findViewById(R.id.date_txt);
        // Builds all three picker dialogs once; the row click listeners below only retitle and
        // show them.
        setDateTimeField();

        mDateLayout = findViewById(R.id.date_layout);
        mStartTimeLayout = findViewById(R.id.start_time_layout);
        mEndTimeLayou = findViewById(R.id.select_end_time_layout);
        mStartTimeTxt = findViewById(R.id.select_time_value_txt);
        mEndTimeTxt = findViewById(R.id.select_end_time_value_txt);

        mDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDatePickerDialog.setTitle("");
                mDatePickerDialog.show();
            }
        });
        mStartTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStartTimePickerDialog.setTitle("");
                mStartTimePickerDialog.show();
            }
        });
        mEndTimeLayou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEndTimePickerDialog.setTitle("");
                mEndTimePickerDialog.show();
            }
        });

        mSearchAreaBackbtn = findViewById(R.id.search_date_back_button);
        mSearchAreaBackbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button returns the label text under DATE_FORMATE; the system back key goes
                // through onBackPressed, which sets no result.
                Intent returnDataSet = new Intent();
                returnDataSet.putExtra(DATE_FORMATE,mSetDateTxt.getText().toString());
                setResult(RESULT_OK,returnDataSet);
                finish();
                onBackPressed();
            }
        });

    }

    /**
     * setup date time field
     */
    private void setDateTimeField() {
        Calendar newCalendar = Calendar.getInstance();

        // The date picker opens on today's date and uses the custom dialog theme.
        mDatePickerDialog = new DatePickerDialog(this,R.style.CustomDialogTheme,new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // monthOfYear is zero-based, the same as Calendar's month field, so it is passed
                // through unchanged.
                newDate.set(year, monthOfYear, dayOfMonth);
                String formatedDate = dateFormat.format(newDate.getTime());
                // The pattern is formatted in the default locale, and the label becomes the
                // weekday name, a comma, and the long date.
                SimpleDateFormat df = new SimpleDateFormat(PATTERN);
                String week = df.format(newDate.getTime());
                mSetDateTxt.setText(week + ", " + formatedDate);
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        // Passing false makes the picker use 12-hour mode; it still reports hourOfDay from 0 to
        // 23.
        mStartTimePickerDialog = new TimePickerDialog(SearchDateActivity.this,R.style.CustomDialogTheme,new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                String time;
                int hour;
                // Maps 0 to 12 am, 1–11 to themselves with am, 12 to 12 pm, and 13–23 to 1–11 pm.
                // For example, 15 and 5 become "03:05 pm".
                if (hourOfDay >= 12) {
                    time = PM;
                    if (hourOfDay >= 13 && hourOfDay < 24) {
                        hour = hourOfDay - 12;
                    } else {
                        hour = 12;
                    }

                } else {
                    hour = hourOfDay;
                    if (hourOfDay == 0) {
                        hour = 12;
                    }
                    time = AM;
                }
                mStartTimeTxt.setText(padding_str(hour) + ":" + padding_str(minute) + " " + time);
            }
        }
                , newCalendar.get(Calendar.HOUR_OF_DAY), newCalendar.get(Calendar.MINUTE), false);

        // Identical to the start-time dialog except that it writes to the end-time label.
        mEndTimePickerDialog = new TimePickerDialog(SearchDateActivity.this,R.style.CustomDialogTheme, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                String time;
                int hour;
                if (hourOfDay >= 12) {
                    time = PM;
                    if (hourOfDay >= 13 && hourOfDay < 24) {
                        hour = hourOfDay - 12;
                    } else {
                        hour = 12;
                    }

                } else {
                    hour = hourOfDay;
                    if (hourOfDay == 0) {
                        hour = 12;
                    }
                    time = AM;
                }
                mEndTimeTxt.setText(padding_str(hour) + ":" + padding_str(minute) + " " + time);
            }
        }
                , newCalendar.get(Calendar.HOUR_OF_DAY), newCalendar.get(Calendar.MINUTE), false);
    }

    /**
     * pads a number below 10 with a leading zero
     */
    private static String padding_str(int c) {
        // Handles non-negative values; for example, 7 becomes "07" and 42 stays "42".
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }

    /**
     * setup search bar action
     */
    private void setupSearchAreaActionBar() {

        // Replaces the title with the custom search_date_action_bar layout when a support action
        // bar exists.
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle("");
            ab.setDisplayShowTitleEnabled(false);
            ab.setDisplayShowCustomEnabled(true);
            ab.setDisplayHomeAsUpEnabled(false);
            LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View mCustomView = mInflater.inflate(R.layout.search_date_action_bar, null);
            ab.setCustomView(mCustomView);
        }
    }


    /**
     * behavior of back button
     */
    public void onBackPressed() {
        // Performs the default back handling, then applies the exit animation.
        super.onBackPressed();
        slideOutTransition();
        finish();
    }

    /**
     * sliding transition for search date activity
     */
    protected void slideOutTransition() {
        overridePendingTransition(R.anim.fade_forward, R.anim.slide_out_right);
    }

    /**
     * up button action in search date activity
     */
    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation is routed through onBackPressed, so it returns no date.
        onBackPressed();
        return true;
    }
}
