/*
 * Shows a month calendar that marks days with events, and lists the events of the chosen day below
 * it. onCreate builds the views, reads an optional start date from the intent and calls
 * calendarImplementation. That method loads the month's events through Application.executeOn queue
 * 0, then on queue 3 sets up the list adapter, the broadcast receiver and the calendar view. Date
 * taps, month changes, the today button and local broadcasts all update selectedDate,
 * mAllTheEvents and mEventModelList. A new event comes back as JSON in onActivityResult, is
 * written with Event.create, and then a broadcast reloads the month.
 */
package com.gardatix.pinpoint;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.gardatix.calendarview.CalendarListener;
import com.gardatix.calendarview.CustomCalendarView;
import com.gardatix.calendarview.DayDecorator;
import com.gardatix.pinpoint.adapters.CalendarEventsArrayAdapter;
import com.gardatix.pinpoint.library.calendar.DayWithEventsDecorator;
import com.gardatix.pinpoint.library.calendar.Event;
import com.gardatix.pinpoint.library.calendar.EventManager;
import com.gardatix.pinpoint.library.gcd.ICBlock;
import com.gardatix.pinpoint.library.utils.DateUtils;
import com.gardatix.pinpoint.library.utils.FileLog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class CalendarActivity extends AppCompatActivity
{
    private static final String TAG = CalendarActivity.class.getSimpleName();

    CustomCalendarView               mCalendarView;
    private TextView                 mDateTextView;
    private TextView                 mNoEventsTextView;
    private View                     mCalenderLayout;
    /**
     * Set once in initialiseView to the current time; initializeCalendar and the today button
     * refresh the view to this calendar's month.
     */
    private Calendar                 mCurrentCalendar;
    private ListView                 mEventListView;
    private CalendarEventsArrayAdapter mAdapter;
    /**
     * Created once in initialiseView and handed to the adapter; later updates clear and refill
     * this same instance, and the item click handler reads positions from it.
     */
    private ArrayList<Event>         mEventModelList;
    /**
     * Holds the last tapped event, which is sent to the details screen as JSON.
     */
    Event eventToEdit = new Event();
    private ImageButton mBackButton;
    private Button      mTodayButton;
    private ImageView   mEventToAdd;

    /**
     * Tells setTodaysDateBackground to mark selectedDate instead of today; that method sets it
     * back to false, so loadEvents sets it to true before each call.
     */
    private boolean calendarJustCreated = true;

    /**
     * Month events keyed by start-of-day GregorianCalendar values; every lookup builds its key
     * with DateUtils.dateAtBeginningOfDayForDate so that it can match these day keys.
     */
    private LinkedHashMap<GregorianCalendar, List<Event>> mAllTheEvents;
    private ArrayList<Event> mEventsInDay;
    /**
     * The day whose events are listed. It starts as now and may be replaced by the intent extra, a
     * date tap or the today button; it is also the default date for a new event.
     */
    Date selectedDate = new Date();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);


        FileLog.i(TAG, "onCreate - ThreadID: " + Process.getThreadPriority(Process.myTid()));


        initialiseView();
        Bundle bundle = getIntent().getExtras();
        if(bundle != null && bundle.containsKey("selectedDate")) {
            long date = bundle.getLong("selectedDate");
            // A missing key or a value of 0 keeps the default of now.
            if (date != 0){
                selectedDate = new Date(date);
            }
        }
        // Runs after the extra is read because it loads the month that contains selectedDate.
        calendarImplementation();
        // Runtime permissions only exist from API 23, so older versions count as granted and newer
        // ones check both calendar permissions.
        boolean permissionGranted = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? !CheckIfPermissionNotGranted() : true;

        if(permissionGranted) {
            SharedPreferences sharedPreferences = getSharedPreferences("PinPoint_Preferences", MODE_PRIVATE);
            boolean isCalendarFirstAccess = sharedPreferences.getBoolean("calendarFirstAccess", true);
            if (isCalendarFirstAccess) {
                // The flag is cleared before the check, so the calendar prompt appears at most
                // once while these preferences are kept, even if the user cancels it.
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putBoolean("calendarFirstAccess", false);
                edit.commit();
                List<com.gardatix.pinpoint.library.calendar.Calendar> calendarList = EventManager.getDeviceWritableCalendars(this);
                // The prompt appears only when no calendar has been chosen yet and more than one
                // writable calendar exists; with a single calendar there is nothing to choose.
                if (sharedPreferences.getString("SelectedCalendarForEvent", null) == null && calendarList != null && calendarList.size() > 1)
                    showCalendarsDialog();
            }
        }
    }


    private void showCalendarsDialog() {

        FileLog.i(TAG, "showCalendarsDialog - ThreadID: " + Process.getThreadPriority(Process.myTid()));



        // Borrows the reset-cards dialog layout and relabels its buttons and texts; each view
        // lookup is null-checked so a view missing from the layout is skipped.
        final Dialog dialog = new Dialog(CalendarActivity.this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.reset_cards_setting_dialog);
        dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.search_tag_rounded_corners));


        Button okButton = (Button)dialog.findViewById(R.id.resetcard_ok_btn);
        if(okButton != null)
        {
            okButton.setText(getString(R.string.SELECT_CALENDARS));
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(getApplicationContext(), SettingsCalendars.class);
                    // Request code 2 is matched in onActivityResult, which broadcasts a reload
                    // when the settings screen returns RESULT_OK.
                    startActivityForResult(intent, 2);
                    slideInTransition();
                }
            });
        }

        Button cancelButton = (Button)dialog.findViewById(R.id.reset_card_cancel_btn);
        if(cancelButton != null)
        {
            cancelButton.setText(getString(R.string.CANCEL));
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        TextView titleTextView = (TextView) dialog.findViewById(R.id.resetTitle_txt);
        if (titleTextView != null) {
            titleTextView.setText(getString(R.string.CALENDARS_MESSAGE));
        }

        TextView subTitleTextView = (TextView)dialog.findViewById(R.id.resetsubtitle_txt);
        if(subTitleTextView != null) {
            subTitleTextView.setText("");
        }

        dialog.show();
        // Touches outside the dialog do not close it, so it ends through a button or the back key.
        dialog.setCanceledOnTouchOutside(false);
    }


    private void calendarImplementation()
    {
        // Load the month's events off the main thread, then finish setup on queue 3
        Application.executeOn(0, new ICBlock() {
            @Override
            public void run() {
                // Finishes before the nested block is queued, so postCalendarImplementation works
                // with this month's map.
                mAllTheEvents = EventManager.getEventsForMonth(CalendarActivity.this, selectedDate);
                mEventsInDay = new ArrayList<>();
                Application.executeOn(3, new ICBlock() {
                    @Override
                    public void run() {
                        FileLog.i(TAG, "calendarImplementation - ThreadID: " + Process.getThreadPriority(Process.myTid()));
                        postCalendarImplementation();
                    }
                });
            }
        });
    }

    private void postCalendarImplementation() {
        FileLog.i(TAG, "postCalendarImplementation - ThreadID: " + Process.getThreadPriority(Process.myTid()));



        // selectedDate is normalized to the start of its day so it can match a day key; for
        // example, a selectedDate at 15:42 becomes 00:00 of the same day.
        GregorianCalendar currentDate = DateUtils.dateAtBeginningOfDayForDate(selectedDate.getTime());
        if (mAllTheEvents != null && !mAllTheEvents.isEmpty()) {
            mEventsInDay = (ArrayList<Event>) mAllTheEvents.get(currentDate);

            if(mEventsInDay != null && !mEventsInDay.isEmpty()) {
                mEventModelList.addAll(mEventsInDay);
            }
        }
        if (mEventModelList == null)
            mEventModelList = new ArrayList<>();

        // The adapter gets mEventModelList itself, which the later handlers clear and refill.
        mAdapter = new CalendarEventsArrayAdapter(this, mEventModelList);

        mEventListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        mEventListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mEventModelList, which matches the adapter's data because both
                // use the same list.
                eventToEdit = mEventModelList.get(position);
                if (eventToEdit != null) {
                    Intent myIntent = new Intent(getApplicationContext(), CalendarEventsDetailsActivity.class);
                    Bundle bundle = new Bundle();
                    // The details screen receives the event as a Gson JSON string under the key
                    // event.
                    bundle.putString("event", new Gson().toJson(eventToEdit));
                    myIntent.putExtras(bundle);
                    startActivity(myIntent);
                    slideInTransition();
                }
            }
        });

        // All three local broadcasts reach the same receiver, which reloads the month; onDestroy
        // unregisters it once, which removes every filter it was registered with.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("com.gardatix.pinpoint.CALENDAR_CHANGED"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("Recreate_All_Cards_Without_Location_Notification"));

        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("Refresh_Cards_Notification"));
        // Called last because it builds the day decorator from the mAllTheEvents loaded above and
        // attaches the date listener.
        initializeCalendar();
    }

    private void initialiseView()
    {
        FileLog.i(TAG, "initialiseView - ThreadID: " + Process.getThreadPriority(Process.myTid()));



        mCalendarView = (CustomCalendarView) findViewById(R.id.calendar_view);
        mCurrentCalendar = Calendar.getInstance(Locale.getDefault());
        mCalenderLayout = findViewById(R.id.calender_main_layout);
        mDateTextView = (TextView)findViewById(R.id.current_date_text);
        mNoEventsTextView = (TextView)findViewById(R.id.no_events_text);
        mEventListView = (ListView)findViewById(R.id.listview);
        mEventToAdd = (ImageView)findViewById(R.id.evnt_add_img_btn);

        // Empty collections give the handlers something to work with until the first background
        // load fills them.
        mEventModelList = new ArrayList<>();

        mAllTheEvents = new LinkedHashMap<>();
        mEventsInDay = new ArrayList<>();
        setupActionBar();

        mBackButton = (ImageButton)findViewById(R.id.back_button);
        mTodayButton = (Button)findViewById(R.id.calendar_button);

        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mTodayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The today button resets the view to the current month, moves selectedDate to
                // today's midnight and reloads, so the decorations and the list match today.
                mCalendarView.resetCalendaViewMonth();
                mCalendarView.refreshCalendar(mCurrentCalendar);
                selectedDate = DateUtils.dateAtBeginningOfDayForDate(new Date().getTime()).getTime();
                mTodayButton.setVisibility(View.INVISIBLE);
                mDateTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.LightBluePinPoint));
                loadEvents(false);
            }
        });

        mEventToAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without both calendar permissions the tap does nothing.
                boolean permissionGranted = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? !CheckIfPermissionNotGranted() : true;
                if(permissionGranted) {
                    Intent newEventIntent = new Intent(getApplicationContext(), NewEventActivity.class);
                    newEventIntent.putExtra("date", selectedDate.getTime());
                    // Request code 1 is handled in onActivityResult, which parses the returned
                    // event and inserts it.
                    startActivityForResult(newEventIntent, 1);
                    slideInTransition();
                }
            }
        });
    }

    private void setupActionBar() {
        // Replaces the default title with the custom action bar layout; nothing happens when the
        // theme provides no action bar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
            LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflator.inflate(R.layout.activity_calendar_action_bar, null);
            actionBar.setCustomView(v);
        }
    }


    /**
     * Reloads the events for the month the calendar view currently shows, then on queue 3 redraws
     * the day decorations and refills the list for selectedDate.
     */
    public void loadEvents(final boolean showContents)
    {
        Application.executeOn(0, new ICBlock() {
            @Override
            public void run() {

                FileLog.i(TAG, "Calendar changed event received");
                // Uses the view's current month rather than selectedDate, so after a month swipe
                // the newly shown month is loaded.
                mAllTheEvents = EventManager.getEventsForMonth(CalendarActivity.this, mCalendarView.getCurrentCalendar().getTime());

                if (mAllTheEvents != null) {
                    Application.executeOn(3, new ICBlock() {
                        @Override
                        public void run() {
                            FileLog.i(TAG, "loadEvents - ThreadID: " + Process.getThreadPriority(Process.myTid()));
                            List<DayDecorator> decorators = new ArrayList<>();
                            // A new decorator is built because mAllTheEvents was just replaced by
                            // a new map.
                            decorators.add(new DayWithEventsDecorator(mAllTheEvents));
                            mCalendarView.setDecorators(decorators);
                            mCalendarView.refreshCalendarWithStoredCalendar();
                            // Set so that the following setTodaysDateBackground marks selectedDate
                            // instead of today.
                            calendarJustCreated = true;
                            setTodaysDateBackground();
                            GregorianCalendar currentDate = DateUtils.dateAtBeginningOfDayForDate(selectedDate.getTime());
                            // Null when selectedDate has no events in the loaded month.
                            mEventsInDay = (ArrayList<Event>) mAllTheEvents.get(currentDate);
                            mEventModelList.clear();

                            if (mEventModelList != null && mEventsInDay != null)
                                mEventModelList.addAll(mEventsInDay);


                            // The list is shown and the empty-state text hidden, whether or not
                            // the day has events.
                            mEventListView.setVisibility(View.VISIBLE);
                            mDateTextView.setVisibility(View.VISIBLE);
                            mNoEventsTextView.setVisibility(View.GONE);

                            // The adapter is given the current selectedDate before it redraws.
                            mAdapter.mSelectedDate = selectedDate;
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returning false keeps the options menu from being shown.
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide-out animation is set right after the back navigation so that it applies to
        // this exit.
        slideOutTransition();
        finish();

    }

    public void initializeCalendar()
    {
        FileLog.i(TAG, "initializeCalendar - ThreadID: " + Process.getThreadPriority(Process.myTid()));


        // Weeks start on Sunday, and days from neighbouring months are drawn in the grid.
        mCalendarView.setFirstDayOfWeek(Calendar.SUNDAY);
        mCalendarView.setShowOverflowDate(true);

        List<DayDecorator> decorators = new ArrayList<>();
        decorators.add(new DayWithEventsDecorator(mAllTheEvents));
        mCalendarView.setDecorators(decorators);
        // Draws the month of mCurrentCalendar, which is the current month when the activity
        // starts.
        mCalendarView.refreshCalendar(mCurrentCalendar);

        mCalendarView.setCalendarListener(new CalendarListener()
        {
            @Override
            public void onDateSelected(Date date)
            {
                selectedDate = date;
                DateFormat formatter = DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault());
                mDateTextView.setText(formatter.format(date));

                // On today the today button is hidden and the date label is blue; on any other day
                // the button appears and the label is black.
                if (DateUtils.isToday(date))
                {
                    mTodayButton.setVisibility(View.INVISIBLE);
                    mDateTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.LightBluePinPoint));
                }
                else
                {
                    mTodayButton.setVisibility(View.VISIBLE);
                    mDateTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.Black));
                }

                GregorianCalendar currentDate = DateUtils.dateAtBeginningOfDayForDate(date.getTime());
                // Null when the map is missing or the day has no key; the empty-state text then
                // replaces the list.
                mEventsInDay = mAllTheEvents != null ? (ArrayList<Event>) mAllTheEvents.get(currentDate) : null;
                if (mEventsInDay == null) {
                    mEventListView.setVisibility(View.GONE);
                    mDateTextView.setVisibility(View.VISIBLE);
                    mNoEventsTextView.setVisibility(View.VISIBLE);

                    // The list stays hidden in this branch, so the adapter is not notified.
                    if (mEventModelList != null)
                        mEventModelList.clear();


                } else {
                    mEventModelList.clear();
                    mEventModelList.addAll(mEventsInDay);

                    mEventListView.setVisibility(View.VISIBLE);
                    mDateTextView.setVisibility(View.VISIBLE);
                    mNoEventsTextView.setVisibility(View.GONE);

                    // The adapter is given the tapped date before it redraws.
                    mAdapter.mSelectedDate = date;

                    mAdapter.notifyDataSetChanged();
                }

                FileLog.i(TAG, "Date: " + DateUtils.getLocalTimezoneDateTimeAsString(date) + " - " + mEventModelList.size() + " events");
            }

            @Override
            public void onMonthChanged(Date date) {
                // Month swipes reload events for the newly shown month; selectedDate is not
                // changed here.
                loadEvents(false);
            }

        });

        setTodaysDateBackground();
    }

    /**
     * Marks the selected date (or today's date) in the calendar and shows it in the date label.
     */
    private void setTodaysDateBackground()
    {
        FileLog.i(TAG, "setTodaysDateBackground - ThreadID: " + Process.getThreadPriority(Process.myTid()));


        // Just after creation or a reload this marks selectedDate; otherwise it marks today.
        Date date = calendarJustCreated ? selectedDate : getTodaysDate();
        GregorianCalendar currentCalendar = new GregorianCalendar();
        GregorianCalendar selectedCalendar = new GregorianCalendar();

        currentCalendar.setTime(mCalendarView.getCurrentCalendar().getTime());
        selectedCalendar.setTime(date);

        // The day is marked only when it lies in the month and year the view shows. For example, a
        // selectedDate in March while the view shows April marks nothing, though the label still
        // shows the date.
        if (currentCalendar.get(Calendar.MONTH) == selectedCalendar.get(Calendar.MONTH) && currentCalendar.get(Calendar.YEAR) == selectedCalendar.get(Calendar.YEAR))
            mCalendarView.markDayAsSelectedDay(date);

        DateFormat formatter = DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault());
        mDateTextView.setText(formatter.format(date));
        mDateTextView.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.LightBluePinPoint));

        // Later calls mark today again until loadEvents sets the flag.
        calendarJustCreated = false;
    }

    /**
     * @return Todays date
     */
    private Date getTodaysDate() {
        return new Date();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed without any action.
        if (id == R.id.action_settings) {
            return true;

        }

        return super.onOptionsItemSelected(item);
    }


    protected void slideInTransition() {
        // Used after starting another screen; slideOutTransition is its counterpart on exit.
        overridePendingTransition(R.anim.slide_in_right, R.anim.fade_black);
    }


    protected void slideOutTransition() {
        overridePendingTransition(R.anim.fade_forward, R.anim.slide_out_right);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver from all three filters registered in postCalendarImplementation.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        FileLog.i(TAG, "Calendars Activity getting deallocated");
    }

    // only used for calendars
    private boolean CheckIfPermissionNotGranted()
    {
        // checkSelfPermission on Context exists only from API 23, which is why both callers check
        // the version first.
        int cr  = this.checkSelfPermission(Manifest.permission.READ_CALENDAR);
        int cw  = this.checkSelfPermission(Manifest.permission.WRITE_CALENDAR);

        // True when either the read or the write calendar permission is missing.
        return cr  != PackageManager.PERMISSION_GRANTED ||cw  != PackageManager.PERMISSION_GRANTED;
    }
    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 1 returns a new event from NewEventActivity as JSON under the key event.
        if (requestCode == 1) {
            if(resultCode == RESULT_OK){
                Gson gson = new Gson();
                Type type = new TypeToken<Event>(){}.getType();
                Event resultEventObject = null;

                FileLog.i(TAG, "onActivityResult - ThreadID: " + Process.getThreadPriority(Process.myTid()));


                if(data != null) {
                    String stringExtra = data.getStringExtra("event");
                    if(stringExtra != null) {
                        try {
                            resultEventObject = gson.fromJson(stringExtra, type);
                        } catch (JsonSyntaxException e) {
                            FileLog.i(TAG, "fromJson: " + e.getLocalizedMessage());
                        }

                        Date now = new Date();
                        // The start is checked against now: a start more than ten minutes (600 ×
                        // 1000 ms) in the past shows the validation dialog. For example, at 14:00
                        // a 13:55 start is accepted, while a start at 13:50 or earlier is
                        // rejected.
                        Date date = DateUtils.stringDateToDate(resultEventObject.startDate);

                        // An empty or null title shows a message and nothing is created.
                        if (TextUtils.isEmpty(resultEventObject.title)) {
                            //pop dialog
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setMessage(getResources().getString(R.string.SUBJECT_EMPTY));
                            builder.setNeutralButton(getResources().getString(R.string.OK), null);
                            builder.show();
                        } else if (now.getTime() - 600 * 1000 >= date.getTime()) {
                            //popup dialog
                            Application.getInstance().dateTimeValidationDialog(this);
                        } else {
                            List<Integer> calendarIdList = new ArrayList<>();
                            SharedPreferences prefs = getSharedPreferences("PinPoint_Preferences", MODE_PRIVATE);
                            String selectedCalendarKey = prefs.getString("SelectedCalendarForEvent", null);

                            // All-day events get the UTC timezone.
                            if(resultEventObject.allDay != null && resultEventObject.allDay == 1)
                                resultEventObject.eventTimezone = "UTC";

                            // The chosen calendars are stored as a JSON integer list and the first
                            // id is the target calendar; when no list is stored, or the stored
                            // value decodes to null, create gets a null calendar id.
                            if (selectedCalendarKey != null) {
                                Type listType = new TypeToken<List<Integer>>() {
                                }.getType();

                                try {
                                    calendarIdList = new Gson().fromJson(selectedCalendarKey, listType);
                                } catch (JsonSyntaxException e) {
                                    FileLog.i(TAG, "fromJson: " + e.getLocalizedMessage());
                                }


                                if (calendarIdList != null) {

                                    FileLog.i(TAG, "CalendarActivity :::::::ID=" + calendarIdList.get(0));

                                    resultEventObject.create(getContentResolver(), calendarIdList.get(0));

                                    Intent inten = new Intent("Recreate_All_Cards_Without_Location_Notification");
                                    // The broadcast reaches this activity's own receiver, so the
                                    // month reloads and shows the new event.
                                    LocalBroadcastManager.getInstance(this).sendBroadcast(inten);


                                } else {
                                    resultEventObject.create(getContentResolver(), null);

                                    Intent inten = new Intent("Recreate_All_Cards_Without_Location_Notification");
                                    LocalBroadcastManager.getInstance(this).sendBroadcast(inten);
                                }

                            } else {
                                resultEventObject.create(getContentResolver(), null);

                                Intent inten = new Intent("Recreate_All_Cards_Without_Location_Notification");
                                LocalBroadcastManager.getInstance(this).sendBroadcast(inten);
                            }
                        }
                    }
                }
            }
        }

        // Returning from calendar settings with RESULT_OK sends the same reload broadcast, because
        // the chosen calendars may have changed.
        if(requestCode == 2 && resultCode == RESULT_OK)
        {
            Intent inten = new Intent("Recreate_All_Cards_Without_Location_Notification");
            LocalBroadcastManager.getInstance(this).sendBroadcast(inten);
        }
    }

    /**
     * Every broadcast it receives triggers a full reload of the shown month.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadEvents(true);
        }
    };
}
