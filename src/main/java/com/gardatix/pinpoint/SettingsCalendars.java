/*
 * Builds a screen of the device's writable calendars on which the user picks the ones the app
 * uses. The choice is stored as a JSON list of calendar ids under "SelectedCalendars" in the
 * "PinPoint_Preferences" store. onCreate sets up the custom action bar and then calls initView.
 * initView loads or seeds the stored ids, drops ids of calendars no longer on the device, sorts
 * and flags the calendars, and hands both lists to MySettingsCalAdapter. updateSelection rewrites
 * the summary text and the stored ids on each call, and Done returns the summary or shows a notice
 * when it is empty.
 */
package com.gardatix.pinpoint;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.gardatix.pinpoint.adapters.MySettingsCalAdapter;
import com.gardatix.pinpoint.library.calendar.Calendar;
import com.gardatix.pinpoint.library.calendar.EventManager;
import com.gardatix.pinpoint.library.utils.FileLog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 *
 * SettingsCalendars class is an extension of {@link AppCompatActivity}
 *
 * SettingsCalendars lets the user choose which device calendars are used.
 */
public class SettingsCalendars extends AppCompatActivity {

    private static final String TAG = SettingsCalendars.class.getSimpleName();

    private Button mDoneBtn;
    private ListView mSettingCalListView;
    private MySettingsCalAdapter mySettingsCalAdapter;
    /**
     * Newline-separated display names of the flagged calendars; Done treats the empty string as
     * "nothing selected".
     */
    private String mSelectedCalValue = "";
    private TextView mSelectedItemTxt;
    private List<Calendar> mCalendarsList;
    /**
     * Empty string used both as the blank action-bar title and as the no-selection marker that
     * Done compares against.
     */
    public static final String STRING = "";
    /**
     * Result extra key under which Done returns the selected-calendar text to the caller.
     */
    public static final String SELECTED_CAL_ITEM = "SelectedCalType";
    /**
     * Ids treated as selected; this same list instance is handed to the adapter in initView.
     */
    private List<Integer> mStoredCalendarIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_calendars);
        setupSettingsCalActionBar();
        initView();

    }

    /**
     *
     * Initialize all the views like
     * Button
     * ListView
     */

    private void initView() {

        mDoneBtn = findViewById(R.id.settings_cal_done_button);
        mSettingCalListView = findViewById(R.id.settings_cal_list);
        mCalendarsList = EventManager.getDeviceWritableCalendars(this);
        String calendarIds = null;

        SharedPreferences pinPointPreferences = getSharedPreferences("PinPoint_Preferences", 0);
        calendarIds = pinPointPreferences.getString("SelectedCalendars", null);

        // A missing or empty preference means first use or a cleared value, so the preference is
        // seeded with every writable calendar's id and all calendars start selected.
        if(calendarIds == null || calendarIds.length() == 0)
        {
            // Initilialize mStoredCalendarIds
            mStoredCalendarIds = new ArrayList<Integer>();

            //Initilialize the preference defaults (all calendars)
            if (mCalendarsList != null && mCalendarsList.size() > 0)
            {
                for(Calendar calendar : mCalendarsList)
                {
                    mStoredCalendarIds.add(calendar.id);
                }

                // Gson writes the ids as a JSON array, e.g. ids 3, 7 and 9 become "[3,7,9]".
                calendarIds = new Gson().toJson(mStoredCalendarIds); // It will store all IDs

                if (calendarIds != null)
                {
                    SharedPreferences.Editor preferenceEditor = pinPointPreferences.edit();
                    preferenceEditor.putString("SelectedCalendars", calendarIds);
                    // commit writes synchronously on this thread; its boolean result is not
                    // checked.
                    preferenceEditor.commit();
                }
            }
        }
        else
        {
            // The TypeToken keeps the generic List<Integer> type, so Gson parses the array into
            // integers rather than a raw list.
            Type calIdListType = new TypeToken<List<Integer>>() {}.getType();

            // Malformed JSON is only logged; mStoredCalendarIds then stays null and the check
            // below replaces it with an empty list.
            try {
                mStoredCalendarIds = new Gson().fromJson(calendarIds , calIdListType);
            } catch (JsonSyntaxException jsonException) {
                FileLog.i(TAG, "fromJson: " +  jsonException.getLocalizedMessage());
            }

            if (mStoredCalendarIds == null || mStoredCalendarIds.size() == 0) {
                mStoredCalendarIds = new ArrayList<Integer>();
            } else {
                // Keeps only the stored ids that still belong to a writable device calendar, in
                // device-list order: stored [3,7,9] with device calendars 3 and 9 gives [3,9]. The
                // pruned list is not written back to preferences here.
                List<Integer>vaildCalendarIds = new ArrayList<Integer>();

                for(Calendar calendar : mCalendarsList)
                {
                    if(mStoredCalendarIds.contains(calendar.id))
                    {
                        vaildCalendarIds.add(calendar.id);
                    }
                }

                mStoredCalendarIds = vaildCalendarIds;
            }
        }

        mSelectedItemTxt = findViewById(R.id.selected_calendar_txt);


        mDoneBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // equalsIgnoreCase against the empty STRING is true only when no calendar name was
                // appended, and in that case the notice dialog opens instead of the screen
                // closing.
                if (mSelectedCalValue.equalsIgnoreCase(STRING))
                    settingCalDialog();
                else {
                    Intent returnIntent = new Intent();
                    // Sends the text shown on screen, which initView and updateSelection both set
                    // from mSelectedCalValue.
                    returnIntent.putExtra(SELECTED_CAL_ITEM, mSelectedItemTxt.getText().toString());
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
            }
        });

        StringBuilder selectedCalendarsStringBuilder = new StringBuilder();

        // Sorting happens before flagging, so the summary lines and the adapter rows both follow
        // the comparator's order.
        Collections.sort(mCalendarsList, new SortCalendarAlphabeticallyOrder());

        // Mark the stored calendars as selected; all of them when none are stored
        for(Calendar calendar : mCalendarsList) {

            // An empty id list flags every calendar: stored [5] with device calendars 3 and 9
            // prunes to [], so both calendars show as selected while the list itself stays empty.
            if (mStoredCalendarIds.size() == 0 || mStoredCalendarIds.contains(calendar.id))
            {
                calendar.setIsSelected(true);
                selectedCalendarsStringBuilder.append(calendar.displayName).append("\n");
            }


        }

        mSelectedCalValue = selectedCalendarsStringBuilder.toString();

        mSelectedItemTxt.setText(mSelectedCalValue);

        mySettingsCalAdapter = new MySettingsCalAdapter(this, mCalendarsList, mStoredCalendarIds);
        mSettingCalListView.setAdapter(mySettingsCalAdapter);
    }

    /**
     * Setup settings action bar
     */

    private void setupSettingsCalActionBar() {
        final ActionBar ab = getSupportActionBar();

        if (ab != null) {
            ab.setTitle(STRING);
            ab.setDisplayShowTitleEnabled(false);
            // Custom display must be enabled, or the view passed to setCustomView below is not
            // shown.
            ab.setDisplayShowCustomEnabled(true);
            ab.setDisplayHomeAsUpEnabled(false);

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.settings_cal_action_bar, null);
            ab.setCustomView(view);
        }
    }

    /**
     * Shown from Done when nothing is selected; it is a titleless rounded dialog that ignores
     * outside touches, and its OK button only dismisses it, leaving the activity open for a new
     * choice.
     */
    private void settingCalDialog() {
        final Dialog calDialog = new Dialog(this);
        calDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        calDialog.setContentView(R.layout.settings_cal_dialog);

        Drawable drawable = ContextCompat.getDrawable(getApplicationContext(), R.drawable.search_tag_rounded_corners);
        calDialog.getWindow().setBackgroundDrawable(drawable);

        final Button okBtn = calDialog.findViewById(R.id.settings_cal_ok_btn);
        calDialog.show();
        calDialog.setCanceledOnTouchOutside(false);

        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                calDialog.dismiss();
            }
        });
    }

    /**
     * Rebuilds the summary from each calendar's isSelected flag and persists selectedCalendarIds
     * as JSON. The two arguments are used independently, so callers must pass ids that match the
     * flags.
     */
    public void updateSelection(List<Integer> selectedCalendarIds, List<Calendar> calendarsList)
    {
        StringBuilder selectedCalendarsStringBuilder = new StringBuilder();

        for(Calendar calendar : calendarsList) {

            if (calendar.isSelected())
            {
                selectedCalendarsStringBuilder.append(calendar.displayName).append("\n");
            }
        }

        mSelectedCalValue = selectedCalendarsStringBuilder.toString();

        mSelectedItemTxt.setText(mSelectedCalValue);

        String updatedCalendarIds = new Gson().toJson(selectedCalendarIds);
        if (updatedCalendarIds != null)
        {
            //Update shared preference
            SharedPreferences pinPointPreferences = getSharedPreferences("PinPoint_Preferences", 0);
            SharedPreferences.Editor preferenceEditor = pinPointPreferences.edit();
            preferenceEditor.putString("SelectedCalendars", updatedCalendarIds);
            preferenceEditor.commit();
        }
    }
}
