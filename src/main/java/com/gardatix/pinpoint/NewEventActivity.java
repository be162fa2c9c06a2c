/*
 * Builds a calendar event from a form and returns it to the calling activity as a JSON string
 * extra named "event" with RESULT_OK. onCreate sets up the views, seeds start and end times
 * (rounded current time, an optional "date" extra, or a prefilled event), and then sets up
 * attendee search through Application.executeOn. Typing in the attendee field shows device
 * contacts for 2–3 character fragments and runs a directory (GAL) search for 4 or more characters;
 * results arrive in OnSearchCompleted and replace the field's suggestion adapter. The startDate
 * and endDate calendars are shared by every picker callback and by the save handler, which refuses
 * to save when the end is before the start.
 */
package com.gardatix.pinpoint;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract.Attendees;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.gardatix.pinpoint.adapters.BusinessCalendarsDialogAdapter;
import com.gardatix.pinpoint.library.GardatixDatePickerDialog;
import com.gardatix.pinpoint.library.GardatixTimePickerDialog;
import com.gardatix.pinpoint.library.calendar.Attendee;
import com.gardatix.pinpoint.library.calendar.Event;
import com.gardatix.pinpoint.library.calendar.EventManager;
import com.gardatix.pinpoint.library.gal.ActiveSyncManager;
import com.gardatix.pinpoint.library.gal.ConnectionChecker;
import com.gardatix.pinpoint.library.gal.EmployeeDetail;
import com.gardatix.pinpoint.library.gal.GALSearch;
import com.gardatix.pinpoint.library.gal.TaskCompleteCallback;
import com.gardatix.pinpoint.library.gcd.ICBlock;
import com.gardatix.pinpoint.library.tokenAutoComplete.FilteredArrayAdapter;
import com.gardatix.pinpoint.library.tokenAutoComplete.TokenCompleteTextView;
import com.gardatix.pinpoint.library.utils.DateUtils;
import com.gardatix.pinpoint.library.utils.FileLog;
import com.gardatix.pinpoint.model.Person;
import com.gardatix.pinpoint.model.TypeModel;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.securepreferences.SecurePreferences;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

/**
 * Acts as the callback target for three sources: the connection check started in init
 * (taskComplete), directory searches started in performSearch (OnSearchCompleted), and the token
 * field (onTokenAdded and onTokenRemoved, both empty here).
 */
public class NewEventActivity extends AppCompatActivity implements TaskCompleteCallback, GALSearch.OnSearchCompletedListener, TokenCompleteTextView.TokenListener{

/**
 * Extra key read in onActivityResult to get the calendar name returned for REQUEST_CODE_CALENDAR.
 */
public static final String SELECTED_CAL_ITEM = "SelectedCalType";
private final static String TAG = NewEventActivity.class.getSimpleName();
private EditText mTitleEdtTxt, mAddLocationTxt, mNoteTxt;
private TextView mStartDateTxt, mEndDateTxt, mStartTimeTxt, mEndTimeTxt, mSelectBusinessCalendar, mSelectedBusinessCal, mFindLocationButton;
/**
 * Created in initView. They must exist before initStartTimeDialogs or initEndTimeDialogs run,
 * because both format startDate and endDate into the text views.
 */
private  SimpleDateFormat dateFormatter, timeFormatter;
private ImageButton mNewEventCalcleBtn;
private Button mNewEventSaveBtn,mDoneBtn;
RelativeLayout layout_2;

private SwitchCompat mAllDaySwitch;

private GardatixTimePickerDialog mStartTimePickerDialog, mEndTimePickerDialog;
private GardatixDatePickerDialog mStartDatePickerDialog, mEndDatePickerDialog;


private Application mApplication;
private List<com.gardatix.pinpoint.library.calendar.Calendar> mCalendarsList;
private Dialog dialog =null;
private ListView dialog_ListView;
private List<TypeModel> mCalTypeList;
private BusinessCalendarsDialogAdapter mBusinessCalendarsDialogAdapter;
/**
 * The event that the save button fills in and serializes. fillViewFromEvent replaces it with the
 * incoming event, so fields this form never edits are kept in the returned JSON.
 */
Event currentEvent;

// search members
private GALSearch search;
/**
 * The last fragment sent to the directory search. removeDuplicates also uses it as a filter, so
 * while it is still empty every entry passes that filter.
 */
private String mSearchString = "";
private ArrayList<EmployeeDetail> mEmpDetail;
private ActiveSyncManager activeSyncManager;
/**
 * Static, so the parsed account values are shared by every instance of this activity and are not
 * cleared in onDestroy.
 */
private static String mUserName;
private static String mPassword;
private static String mDomain;
private static String mServerName;

private List<Integer> mStoredCalendarIds;

//Add Person TextView
private ContactsCompletionView completionView;
/**
 * Backing list for the current suggestion adapter. It is rebuilt from local contacts, search
 * results, or the incoming event's attendees depending on which path ran last.
 */
private ArrayList<Person> mAttendeeList;
/**
 * Snapshot of device email contacts taken once during the executeOn block. showLocalResult copies
 * it into mAttendeeList on every short fragment.
 */
private ArrayList<Person> localContacts;

/**
 * Request codes 0 and 1 tell apart the place picker result and the calendar result in
 * onActivityResult.
 */
private int REQUEST_CODE_AUTOCOMPLETE = 0;
private int REQUEST_CODE_CALENDAR = 1;

@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.calender_new_event_layout);
    mApplication=Application.getInstance();

    getSharedPreferences("PinPoint_Preferences", MODE_PRIVATE);
    // With the "BookSpace" extra set, the business calendar row and its divider are hidden, so the
    // user cannot open the calendar picker.
    boolean hasBookSpaceSettings = getIntent().getBooleanExtra("BookSpace", false);
    if(hasBookSpaceSettings) {
        setContentView(R.layout.calender_new_event_layout);
        layout_2 = (RelativeLayout) findViewById(R.id.add_business_cal_layout);
        mView = findViewById(R.id.divider_cal);
        layout_2.setVisibility(View.GONE);
        mView.setVisibility(View.GONE);
    }

    // Order matters here: initView creates the formatters and text views that setCurrentDateTime
    // writes through initStartTimeDialogs and initEndTimeDialogs.
    setupCalNewEventActionBar();
    initView();
    // After this call startDate and endDate are non-null, which the date-extra block below and all
    // picker callbacks depend on.
    setCurrentDateTime();

    // Starts with an empty event. If the incoming JSON parses, fillViewFromEvent replaces it.
    currentEvent = new Event();
    Gson gson = new Gson();
    Type eventType = new TypeToken<Event>(){}.getType();
    String json = getIntent().getStringExtra("event");
    Event event;
    // A missing "event" extra gives a null string, which Gson turns into null. Malformed JSON is
    // logged and also becomes null, so fillViewFromEvent then leaves the form unchanged.
    try {
        event = (Event)gson.fromJson(json, eventType);
    } catch (JsonSyntaxException e) {
        FileLog.i(TAG, "fromJson: "+e.getLocalizedMessage());
        event = null;
    }

    // A 0 default means no date was passed. In that case the rounded current date from
    // setCurrentDateTime stays.
    Long selectedDateValue = getIntent().getLongExtra("date", 0L);
    if(selectedDateValue != null && selectedDateValue != 0) {
        Date selectedDate = new Date();
        selectedDate.setTime(selectedDateValue);
        Calendar c = new GregorianCalendar();
        c.setTime(selectedDate);
        // Only year, month and day are replaced, so the rounded time of day is kept. For example,
        // a passed date of 14 March with a current time of 10:17 gives a start of 14 March 10:30
        // and an end of 14 March 11:30.
        startDate.set(c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DATE));
        endDate.set(c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DATE));

        // The dialogs are rebuilt because each picker was created with the old date as its initial
        // value, and the text views must show the new day.
        initStartTimeDialogs();
        initEndTimeDialogs();
    }

    // Runs after the date extra, so an event with its own start or end overrides the passed date
    // for that field.
    fillViewFromEvent(event);

    // The outer block connects to the directory and loads contacts. The text watcher is added in a
    // second executeOn block only after localContacts and mAttendeeList have been filled.
    Application.executeOn(0, new ICBlock(){
        @Override
        public void run() {
            init();
            invitePeopleSearch();
            // Called twice to get two separate lists. mAttendeeList is later cleared and refilled,
            // while localContacts keeps the original snapshot.
            localContacts = getNameEmailDetails();
            mAttendeeList  = getNameEmailDetails();

            // The watcher is attached only after contacts are loaded, so a fragment typed earlier
            // does not trigger showLocalResult.
            Application.executeOn(3, new ICBlock(){
                @Override
                public void run() {
                    completionView.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Only the text after the last comma counts as the current fragment.
                            // For example, "Bob, Al" gives "Al" (length 2), so local contacts are
                            // shown, and "Bob, Alice" gives "Alice" (length 5), so a directory
                            // search starts.
                            String strText = ""+s;
                            int posi = strText.lastIndexOf(",");
                            String tokenName = strText.substring(posi+1).trim();
                            if(tokenName.length() >=2 && tokenName.length() <=3){
                                tokenName = ""+tokenName;
                                tokenName = tokenName.trim();
                                showLocalResult(tokenName);
                            }
                            // Every change that leaves 4 or more characters starts a new search.
                            // mSearchString is set here and again inside performSearch.
                            if(tokenName.length()>=4){
                                mSearchString = ""+tokenName;
                                performSearch(""+tokenName);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }
                    });
                }
            });
        }
    });

}




@Override
protected void onDestroy() {
    super.onDestroy();
    // Clears both this activity's reference and the manager stored in Application, so the next
    // instance must go through init again.
    activeSyncManager = null;
    Application.setAsyncManager(null);
}

/**
 * Reads the mail host and stored credentials, splits the login into user name and domain, and
 * creates an ActiveSyncManager. Any missing value makes it return without a manager, which leaves
 * directory search disabled.
 */
private void init() {

    SharedPreferences sharedPreferences = getSharedPreferences("PinPoint_Preferences", MODE_PRIVATE);
    String smtp_address = sharedPreferences.getString("SMTPHostAddress", null);

    // Credentials come from an encrypted preferences file ("configuration.xml"), not from the
    // plain "PinPoint_Preferences" file that holds the host address.
    SharedPreferences securePreferences = new SecurePreferences(getApplicationContext(), "", "configuration.xml");
    String username = securePreferences.getString("Username", "");
    String password = securePreferences.getString("Password", "");

    if (TextUtils.isEmpty(smtp_address) || TextUtils.isEmpty(username) ||
            TextUtils.isEmpty(password))
        return;
    String smtpserveraddress = smtp_address;

    FileLog.i(TAG, "Trying GAL search with username: " + username +
            " and Mail domain: " + smtpserveraddress);

    mPassword = password;
    mUserName = null;
    mDomain = null;

    List<String> list = Arrays.asList(username.split("@", -1));
    if (list.size() == 2) {
        mUserName = list.get(0);

        List<String> domainList = Arrays.asList(list.get(1).split("\\.", -1));

        if (domainList.size() >= 2)
        mDomain = domainList.get(0);
    } else {
        List<String> domainList = Arrays.asList(username.split("\\\\", -1));

        if (domainList.size() == 2) {
            mUserName = domainList.get(1);
            mDomain = domainList.get(0);
        }
    }
    mServerName = smtpserveraddress;

    // The check covers the static fields, which are parsed again from this login above.
    if (TextUtils.isEmpty(mUserName) || TextUtils.isEmpty(mPassword) ||
            TextUtils.isEmpty(mDomain) || TextUtils.isEmpty(mServerName))
        return;

    activeSyncManager = new ActiveSyncManager(this, mServerName, mDomain, mUserName,
            mPassword, true, true, "", "", null);
    // Published to Application so that invitePeopleSearch can read it back.
    Application.setAsyncManager(activeSyncManager);

    // If Initialize returns false, the manager is still stored but no connection check is run.
    if (!activeSyncManager.Initialize()) {
        return;
    }
    // The connection check reports back through taskComplete on this activity.
    new ConnectionChecker(this).execute(activeSyncManager);
}

@Override
public void taskComplete(boolean taskStatus, int statusCode, int requestStatus, String errorString) {
    FileLog.d(TAG, "taskStatus = " + taskStatus + " statusCode = " + statusCode + " requestStatus = "
        + requestStatus + " errorString = " + errorString);

    // Success needs no action. Only failures are logged, with a message picked by statusCode.
    if (taskStatus)
        return;

        try {
            switch (statusCode) {
                case HttpsURLConnection.HTTP_OK:
                // For HTTP 200, a message is logged only for request status 177. Any other request
                // status is ignored.
                if (requestStatus == 177) {
                    FileLog.i(TAG, "Gal Search Failed: Too many devices");
                    }
                    break;
                case -103:
                    FileLog.i(TAG, "Gal Search Failed: Connection Timed out");
                    break;
                case HttpsURLConnection.HTTP_FORBIDDEN:
                    FileLog.i(TAG, "Gal Search Failed: 403 forbidden");
                    break;
                case HttpsURLConnection.HTTP_UNAUTHORIZED:
                    FileLog.i(TAG, "Gal Search Failed: Too many devices");
                    break;
                case -102:
                    FileLog.i(TAG, "Gal Search Failed: Unknown host");
                    break;
                case -101:
                    FileLog.i(TAG, "Gal Search Failed: SSL Peer Unverified");
                    break;
                default:
                    FileLog.i(TAG, "Gal Search Failed: General Error");
                    break;
            }
        } catch (IllegalStateException ise) {
        }

}

/**
 * Ignores results once onDestroy or a failed init has left no manager. Otherwise it reads the
 * results from the manager's list rather than from galSearch.
 */
@Override
public void OnSearchCompleted(int searchCount, GALSearch galSearch) {
    List<Person> list = new ArrayList<Person>();
    String name,email;
    if (activeSyncManager == null)
        return;

    mEmpDetail = activeSyncManager.getList();
    for(EmployeeDetail empDetail : mEmpDetail){
        name    = empDetail.getDisplayName();
        email = empDetail.getEmail();
        list.add(new Person(name,email));
    }

    // Results are appended to whatever the list already holds (local contacts, earlier results or
    // event attendees), and then filtered.
    if (mAttendeeList == null) {
        mAttendeeList = new ArrayList<Person>();
    }
    mAttendeeList.addAll(list);

    // Keeps only entries whose name or email contains the last search string. For example, with
    // "alic", both "Alice Smith" and an entry with email "malice@…" stay.
    mAttendeeList =removeDuplicates(mAttendeeList, mSearchString);

    // keepObject below does a prefix match, which is stricter than the substring match in
    // removeDuplicates. The dropdown therefore shows only entries whose name or email starts with
    // the typed mask.
    ArrayAdapter<Person> adapter = new FilteredArrayAdapter<Person>(this, R.layout.person_layout, mAttendeeList) {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater l = (LayoutInflater)getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                convertView = l.inflate(R.layout.person_layout, parent, false);
            }

            Person p = getItem(position);
            ((TextView)convertView.findViewById(R.id.name)).setText(p.getName());
            ((TextView)convertView.findViewById(R.id.email)).setText(p.getEmail());

            return convertView;
        }

        @Override
        protected boolean keepObject(Person obj, String mask) {
            mask = mask.toLowerCase();
            String full_name_lower_case = obj.getName() == null ? "" : obj.getName().toLowerCase();
            String email_lower_case = obj.getEmail().toLowerCase();
            return full_name_lower_case.startsWith(mask) || email_lower_case.startsWith(mask);
        }
    };

    // The adapter is set to null first so that the old adapter is detached before the new list
    // replaces it.
    completionView.setAdapter(null);
    completionView.setAdapter(adapter);

    adapter.notifyDataSetChanged();

    // Listener and click style are set again on every refresh, together with the new adapter.
    completionView.setTokenListener(this);
    completionView.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);

}


/**
 * Returns a new list in input order. An entry is kept when its lowercased name or email contains
 * mPerson, and only the first entry for each exact, case-sensitive name survives. For example, two
 * "Ann Lee" entries with different emails collapse to the first one. An empty mPerson matches
 * everything, so only the name de-duplication applies.
 */
static ArrayList<Person> removeDuplicates(ArrayList<Person> list, String mPerson) {

    ArrayList<Person> mFinalList = new ArrayList<Person>();
    HashSet<String> seen = new HashSet<String>();
    for (Person country : list) {
            String full_name = country.getName();
            String full_name_lower_case = full_name == null ? "" : full_name.toLowerCase();
            String email_lower_case = country.getEmail().toLowerCase();
            FileLog.d(TAG, " "+(!seen.contains(full_name)) +" " +(full_name_lower_case.contains(mPerson.toLowerCase())));
            if(seen.contains(full_name) || !(full_name_lower_case.contains(mPerson.toLowerCase()) || email_lower_case.contains(mPerson.toLowerCase()))) {
                continue;
         }
        mFinalList.add(country);
            seen.add(full_name);
    }
    return mFinalList;
}

/**
 * Takes the manager that init stored in Application, which may be null, and gives it a new empty
 * list. OnSearchCompleted later reads results back through getList.
 */
private void invitePeopleSearch() {

    activeSyncManager = Application.getActiveSyncManager();
    mEmpDetail =  new ArrayList<EmployeeDetail>();
    if (activeSyncManager != null)
        activeSyncManager.setList(mEmpDetail);

}


/**
 * The name argument is only logged. The full contact snapshot goes into the adapter, and the
 * adapter's keepObject does the prefix filtering on the typed text.
 */
private void showLocalResult(String name) {
    if (mAttendeeList == null) {
        mAttendeeList = new ArrayList<Person>();
    }

    // Clearing drops any directory results or event attendees added earlier, so short fragments
    // always start from local contacts only.
    mAttendeeList.clear();

    mAttendeeList.addAll(localContacts);

    FileLog.d(TAG,"showLocalResult "+mAttendeeList + " "+name);

    ArrayAdapter<Person> adapter = new FilteredArrayAdapter<Person>(this, R.layout.person_layout, mAttendeeList) {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater l = (LayoutInflater)getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                convertView = l.inflate(R.layout.person_layout, parent, false);
            }

            Person p = getItem(position);
            ((TextView)convertView.findViewById(R.id.name)).setText(p.getName());
            ((TextView)convertView.findViewById(R.id.email)).setText(p.getEmail());

            return convertView;
        }

        @Override
        protected boolean keepObject(Person obj, String mask) {
            mask = mask.toLowerCase();
            String full_name_lower_case = obj.getName() == null ? "" : obj.getName().toLowerCase();
            String email_lower_case = obj.getEmail().toLowerCase();
            return full_name_lower_case.startsWith(mask) || email_lower_case.startsWith(mask);
        }
    };
    completionView.setAdapter(null);
    completionView.setAdapter(adapter);

    adapter.notifyDataSetChanged();

    completionView.setTokenListener(this);
    completionView.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);

}

@Override
public void onTokenAdded(Object token) {
}

@Override
public void onTokenRemoved(Object token) {
}

/**
 * Looks up every form view and wires the listeners. It must run before anything that formats
 * dates, because the formatters are created here.
 */
private void initView() {

completionView = (ContactsCompletionView)findViewById(R.id.searchView);

mTitleEdtTxt           =(EditText)findViewById(R.id.new_events_titles_txt);
// Asks for the soft keyboard on the title field right after it is found.
keyBoardEnable(mTitleEdtTxt);
SharedPreferences sharedPreferences = getSharedPreferences("PinPoint_Preferences", MODE_PRIVATE);
String defaultSubject = sharedPreferences.getString("Default_Subject", "");
// The title starts with the saved "Default_Subject" preference. An incoming event with a non-empty
// title replaces it later in fillViewFromEvent.
mTitleEdtTxt.setText(defaultSubject);

mSelectBusinessCalendar = (TextView)findViewById(R.id.business_cal_txt);
// getItems needs this list, and the calendar dialog uses it too.
mCalendarsList = EventManager.getDeviceWritableCalendars(this);
ArrayList<TypeModel> items = getItems();
// The first calendar after sorting is preselected, and its id is stored in preferences through
// updateSelection. With no writable calendars the label keeps its layout text.
if(!items.isEmpty()){
    TypeModel obj = items.get(0);
    mSelectBusinessCalendar.setText(obj.getmTypeName().toString());
    updateSelection(obj.getmTypeName(),obj.getmSelectedCalId());
}

mSelectBusinessCalendar.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        callSettingCalendar();

    }
});

mAddLocationTxt 		= (EditText)findViewById(R.id.add_location_txt);
mFindLocationButton		= (TextView)findViewById(R.id.add_location_button);
// Starts the place picker. The chosen address arrives in onActivityResult under
// REQUEST_CODE_AUTOCOMPLETE.
mFindLocationButton.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View view) {
        openAutocompleteActivity();
        slideOutTransition();
    }
});

mStartDateTxt          =(TextView)findViewById(R.id.startdate_txt);
mEndDateTxt            =(TextView)findViewById(R.id.end_date_txt);
mStartTimeTxt          =(TextView)findViewById(R.id.starttime_txt);
mEndTimeTxt            =(TextView)findViewById(R.id.end_time_txt);

// Example output: "Monday, Mar 14, 2022" for the date and "10:30 AM" for the time, in the device's
// default locale.
dateFormatter = new SimpleDateFormat("EEEE, MMM dd, yyyy");
timeFormatter = new SimpleDateFormat("hh:mm aaa");

mAllDaySwitch=(SwitchCompat)findViewById(R.id.toggleButton1);
// Hides only the time labels and uses INVISIBLE, so the layout keeps their space. startDate and
// endDate keep their hours and minutes.
mAllDaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        if(checked){
            mStartTimeTxt.setVisibility(View.INVISIBLE);
            mEndTimeTxt.setVisibility(View.INVISIBLE);
        }else{
            mStartTimeTxt.setVisibility(View.VISIBLE);
            mEndTimeTxt.setVisibility(View.VISIBLE);
        }
    }
});

mNoteTxt               =(EditText)findViewById(R.id.add_note_txt);
mNewEventCalcleBtn          =(ImageButton)findViewById(R.id.new_event_cancel_btn);
mNewEventSaveBtn            =(Button)findViewById(R.id.new_evets_save_button);

mNewEventCalcleBtn.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View v) {
       onBackPressed();
   }
});

// The save handler copies the form into currentEvent, serializes it to JSON and finishes through
// onBackPressed.
mNewEventSaveBtn.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        // Calendar.before compares the full instant. An end equal to the start is allowed, and an
        // end one minute earlier shows the validation dialog and saves nothing.
        if(endDate.before(startDate)){
            Application.getInstance().dateTimeValidationDialog(NewEventActivity.this);
        }else {
            // Both times are stored as UTC strings made from the calendars' instants.
            currentEvent.title = mTitleEdtTxt.getText().toString();
            currentEvent.startDate = DateUtils.getUTCDatetimeAsString(startDate.getTime());
            currentEvent.endDate = DateUtils.getUTCDatetimeAsString(endDate.getTime());

            if(mAllDaySwitch.isChecked()){
                currentEvent.allDay = 1;
            }else{
                currentEvent.allDay = 0;
            }

            currentEvent.location = mAddLocationTxt.getText().toString();

            // The attendee list is rebuilt from the tokens every time, so attendees from the
            // incoming event are kept only if they are still tokens in the field.
            if(currentEvent.attendees == null){
                currentEvent.attendees = new ArrayList<Attendee>();
            }
            currentEvent.attendees.clear();
            List<Person> people = completionView.getObjects();
            if(people != null && people.size() > 0){
                for(Person person : people){

                    Attendee attendee = new Attendee();
                    attendee.name = person.getName();
                    attendee.email = person.getEmail();
                    attendee.type = Attendees.TYPE_NONE;
                    attendee.relationship = Attendees.RELATIONSHIP_ATTENDEE;
                    attendee.status = Attendees.ATTENDEE_STATUS_NONE;
                    currentEvent.attendees.add(attendee);
                }
            }

            // Set to 1 when at least one token became an attendee, otherwise 0.
            currentEvent.hasAttendeeData = currentEvent.attendees.size() > 0 ? 1 : 0;

            currentEvent.description = mNoteTxt.getText().toString();

            Intent intent = new Intent();
            Gson gson = new Gson();
            Type eventType = new TypeToken<Event>(){}.getType();
            intent.putExtra("event", gson.toJson(currentEvent, eventType));

            // When this activity is embedded in a parent activity, the result is set on the parent
            // so that it reaches the original caller.
            if(getParent() == null) {
                setResult(Activity.RESULT_OK, intent);
            } else {
                getParent().setResult(Activity.RESULT_OK, intent);
            }
            // onBackPressed finishes the activity, so the result set above is delivered, with the
            // slide-out animation.
            onBackPressed();
        }
    }
});

}

/**
 * The selection dialog is built in every case, but it is shown only when there is at least one
 * writable calendar. Otherwise an info dialog with an OK button appears.
 */
private void callSettingCalendar(){
    Dialog dialog = onCreateDialogSingleChoice();
    if(getItems().isEmpty()){
        calenderInfoDialog();
    }else {
        dialog.show();
    }
}

private void calenderInfoDialog(){
    final Dialog dialog = new Dialog(this);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.new_event_calendar_info_dialog);
    dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.search_tag_rounded_corners));
    final Button mokButton=(Button) dialog.findViewById(R.id.calender_ok_btn);
    dialog.show();
    // Only the OK button closes it, because touches outside are ignored.
    dialog.setCanceledOnTouchOutside(false);
    mokButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.dismiss();

        }
    });
}

/**
 * Null until setCurrentDateTime or fillViewFromEvent assigns them. Every picker and the save
 * handler call them without a null check.
 */
private Calendar startDate = null;
private Calendar endDate = null;

/**
 * Builds the start date and time pickers, both set from the current startDate, and writes
 * startDate into the start labels. It has to be called again after startDate is replaced, or the
 * pickers keep the old initial values.
 */
private void initStartTimeDialogs() {
    mStartDatePickerDialog = new GardatixDatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Changes only the day, so the chosen time of day stays. The end is not moved, so a
            // later start date can put the end before it, which strikes through the end labels.
            startDate.set(year, monthOfYear, dayOfMonth);
            mStartDateTxt.setText(dateFormatter.format(startDate.getTime()));

            if(endDate.before(startDate)){
                mEndTimeTxt.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                mEndDateTxt.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }else{
                mEndTimeTxt.setPaintFlags(0);
                mEndDateTxt.setPaintFlags(0);
            }
        }
    }, startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DAY_OF_MONTH));

    mStartTimePickerDialog = new GardatixTimePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener(){
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Setting a start time always moves the end to exactly one hour later, on the start's
            // day. For example, a start of 23:30 rolls the end to 00:30 on the next day, and a
            // start of 10:00 gives an end of 11:00.
            startDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
            startDate.set(Calendar.MINUTE, minute);
            //Set end time 1 hour ahead from start time
            endDate.set(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DATE), startDate.get(Calendar.HOUR_OF_DAY), startDate.get(Calendar.MINUTE));
            endDate.add(Calendar.HOUR, 1);
            mEndTimeTxt.setText(timeFormatter.format(endDate.getTime()));
            mEndDateTxt.setText(dateFormatter.format(endDate.getTime()));
            // Keeps the end time picker's initial value in step with the moved end, so opening it
            // shows the new time.
            mEndTimePickerDialog.updateTime(endDate.get(Calendar.HOUR_OF_DAY), endDate.get(Calendar.MINUTE));
            mStartTimeTxt.setText(timeFormatter.format(startDate.getTime()));

            if(endDate.before(startDate)){
                mEndTimeTxt.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                mEndDateTxt.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }else{
                mEndTimeTxt.setPaintFlags(0);
                mEndDateTxt.setPaintFlags(0);
            }
        }
    }, startDate.get(Calendar.HOUR_OF_DAY), startDate.get(Calendar.MINUTE), false);

    // Shows the current startDate right away, before any picker is used.
    mStartDateTxt.setText(dateFormatter.format(startDate.getTime()));
    mStartTimeTxt.setText(timeFormatter.format(startDate.getTime()));
}

/**
 * Builds the end date and time pickers from the current endDate and writes it into the end labels.
 * Unlike the start picker, these callbacks never move startDate.
 */
private void initEndTimeDialogs(){
    mEndDatePickerDialog = new GardatixDatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Only the day changes here. The strike-through below marks an end that is now before
            // the start.
            endDate.set(year, monthOfYear, dayOfMonth);
            mEndDateTxt.setText(dateFormatter.format(endDate.getTime()));

            if(endDate.before(startDate)){
                mEndTimeTxt.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                mEndDateTxt.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }else{
                mEndTimeTxt.setPaintFlags(0);
                mEndDateTxt.setPaintFlags(0);
            }
        }
    }, endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH), endDate.get(Calendar.DAY_OF_MONTH));

    mEndTimePickerDialog = new GardatixTimePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener(){
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            endDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
            endDate.set(Calendar.MINUTE, minute);

            mEndTimeTxt.setText(timeFormatter.format(startDate.getTime()));
            // Resets the picker's stored value to the chosen time, and the label is then written
            // from endDate.
            mEndTimePickerDialog.updateTime(endDate.get(Calendar.HOUR_OF_DAY), endDate.get(Calendar.MINUTE));

            mEndTimeTxt.setText(timeFormatter.format(endDate.getTime()));

            if(endDate.before(startDate)){
                mEndTimeTxt.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                mEndDateTxt.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }else{
                mEndTimeTxt.setPaintFlags(0);
                mEndDateTxt.setPaintFlags(0);
            }
        }
    }, endDate.get(Calendar.HOUR_OF_DAY), endDate.get(Calendar.MINUTE), false);

    mEndDateTxt.setText(dateFormatter.format(endDate.getTime()));
    mEndTimeTxt.setText(timeFormatter.format(endDate.getTime()));
}

/**
 * Copies the fields of a non-null event into the form and into startDate, endDate and the pickers.
 * Null fields keep the values set earlier. A null event changes nothing, and currentEvent stays
 * the new empty Event.
 */
private void fillViewFromEvent(Event event) {
    if(event != null) {
        if (event.title != null && event.title.length() > 0) {
            mTitleEdtTxt.setText(event.title);
        }
        // Replaces the calendar set by setCurrentDateTime or the date extra and rebuilds the start
        // pickers, so they open at the event's time.
        if (event.startDate != null) {
            Date d = DateUtils.stringDateToDate(event.startDate);
            startDate = new GregorianCalendar();
            startDate.setTime(d);

            initStartTimeDialogs();
        }

        if (event.endDate != null) {
            Date d = DateUtils.stringDateToDate(event.endDate);
            endDate = new GregorianCalendar();
            endDate.setTime(d);

            initEndTimeDialogs();
        }
        // allDay is stored as an integer, so only the value 1 turns the switch on.
        if (event.allDay != null) {
            mAllDaySwitch.setChecked(event.allDay == 1);
        }
        if (event.location != null) {
            mAddLocationTxt.setText(event.location);
        }
        if (event.attendees != null) {
            List<Person> attendeeList = getPersonsFromAttendees(event.attendees);
            if (mAttendeeList == null) {
                mAttendeeList = new ArrayList<>();
            }
            mAttendeeList.clear();
            mAttendeeList.addAll(attendeeList);

            // mSearchString is usually still empty at this point, so this mostly removes attendees
            // with the same name.
            mAttendeeList = removeDuplicates(mAttendeeList, mSearchString);


            ArrayAdapter<Person> adapter = new FilteredArrayAdapter<Person>(this, R.layout.person_layout, mAttendeeList) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    if (convertView == null) {
                        LayoutInflater l = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                        convertView = l.inflate(R.layout.person_layout, parent, false);
                    }

                    Person p = getItem(position);
                    ((TextView) convertView.findViewById(R.id.name)).setText(p.getName());
                    ((TextView) convertView.findViewById(R.id.email)).setText(p.getEmail());

                    return convertView;
                }

                @Override
                protected boolean keepObject(Person obj, String mask) {
                    mask = mask.toLowerCase();
                    String full_name_lower_case = obj.getName() == null ? "" : obj.getName().toLowerCase();
                    String email_lower_case = obj.getEmail().toLowerCase();
                    return full_name_lower_case.startsWith(mask) || email_lower_case.startsWith(mask);
                }
            };
            completionView.setAdapter(null);
            completionView.setAdapter(adapter);
        }

        // From here on the save handler writes into the incoming event object, which keeps fields
        // that the form does not touch.
        currentEvent = event;
    }
}

/**
 * Only fills startDate and endDate when neither is set yet. The pickers are rebuilt in every case.
 */
private void setCurrentDateTime() {
    if(startDate == null && endDate == null) {
        Calendar c = Calendar.getInstance(); // if start and end are empty set start to current time rounded up to the nearest half hour and set end to 1 hour after.
        int min = c.get(Calendar.MINUTE);
        // Rounds up to the next half hour: 10:17 becomes 10:30 and 10:45 becomes 11:00. Seconds
        // and milliseconds stay as they are.
        if(min >= 30) {
            c.add(Calendar.HOUR_OF_DAY, 1);
            c.set(Calendar.MINUTE,0);
        } else {
            c.set(Calendar.MINUTE,30);
        }

        startDate = new GregorianCalendar();
        startDate.setTime(c.getTime());

        // The end is always exactly one hour after the rounded start, so with 10:45 the end is
        // 12:00.
        c.add(Calendar.HOUR_OF_DAY, 1); // end time defaults to 1 hour ahead

        endDate = new GregorianCalendar();
        endDate.setTime(c.getTime());
    }
    initStartTimeDialogs();
    initEndTimeDialogs();
}

/**
 * Opens the picker that matches the tapped label's id. Ids that are not listed are ignored.
 */
public void dateTimeDialog(View v){
    switch (v.getId()){
        case R.id.startdate_txt:
            mStartDatePickerDialog.show();
            break;
        case R.id.end_date_txt:
            mEndDatePickerDialog.show();
            break;
        case R.id.starttime_txt:
            mStartTimePickerDialog.show();
            break;
        case R.id.end_time_txt:
            mEndTimePickerDialog.show();
            break;
        default:
    }
}

/**
 * Converts each attendee into a Person with the same name and email, keeping order and duplicates.
 */
public List<Person> getPersonsFromAttendees(List<Attendee> attendees) {
    List<Person> out = new ArrayList<>();
    for(Attendee a : attendees) {
        out.add(new Person(a.name, a.email));
    }
    return out;
}

/**
 * Returns one Person per email row, so a contact with two addresses appears twice. Without
 * READ_CONTACTS on API 23 and later it returns an empty list, so short fragments show no
 * suggestions.
 */
public  ArrayList<Person> getNameEmailDetails() {
    ArrayList<Person> listPerson = new ArrayList<>();
    Cursor cursor = null;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
        return listPerson;
    }
    HashSet<String> nameEmail = new HashSet<String>();

    ContentResolver cr = getContentResolver();
    String[] PROJECTION = new String[] { ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Email.DATA, };
    // Queries the email data table for display name and address, in the column order the getString
    // indexes below rely on.
    cursor = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, PROJECTION,
            null, null, null);

    if (cursor != null && cursor.moveToFirst()) {
        do {
            String name = cursor.getString(0);
            String email = cursor.getString(1);
            Person p = new Person(name,email);
            FileLog.e("Name :", name);
            FileLog.e("Email", email);
            listPerson.add(p);
        } while (cursor.moveToNext());

    }
    if (cursor != null) {
        cursor.close();
    }
    return listPerson;
}

/**
 * Each call creates a new GALSearch run for one name. Results come back through OnSearchCompleted,
 * which this activity registers as listener.
 */
public  void performSearch(String name) {


    // Does nothing when init produced no manager.
    if (activeSyncManager == null)
        return;

    FileLog.d(TAG, "GAL PerformSearch name = " + name);
    mSearchString = name;
    search = new GALSearch(activeSyncManager);
    search.onSearchCompletedListener = this;
    search.execute(new String[] {name});

}

/**
 * Asks the input method to show the keyboard for the given field with no flags.
 */
private void keyBoardEnable(EditText editText){
    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
    imm.showSoftInput(editText, 0);
}

/**
 * Replaces the title with a custom action bar layout. It does nothing when the theme has no
 * support action bar.
 */
private void setupCalNewEventActionBar(){
    ActionBar mActionBar = getSupportActionBar();
    if(mActionBar != null) {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.calender_new_event_action_bar, null);
        mActionBar.setTitle("");
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setCustomView(customView);
    }
}

@Override
public boolean onSupportNavigateUp() {
    onBackPressed();
    return true;
}

/**
 * The transition is overridden after super so that it applies to the finish that super starts.
 */
@Override
public void onBackPressed(){
    super.onBackPressed();
    slideOutTransition();
}

/**
 * Also used after starting the place picker, so both leaving and opening that screen use the same
 * fade-and-slide pair.
 */
protected void slideOutTransition(){
    overridePendingTransition(R.anim.fade_forward, R.anim.slide_out_right);
}

/**
 * Builds a new calendar choice dialog each time and stores it in the dialog field. The
 * selected-name label and Done button found here are the ones updateSelection and the Done
 * listener use afterwards.
 */
public Dialog onCreateDialogSingleChoice() {
    dialog = new Dialog(this);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.business_calendars_dialog);
    dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.search_tag_rounded_corners));
    dialog.setTitle(R.string.SELECT_CALENDARS);
    // Cancelling is disabled, so Done is the only way out, and it needs a selected name.
    dialog.setCancelable(false);
    dialog.setCanceledOnTouchOutside(false);
    dialog_ListView = (ListView)dialog.findViewById(R.id.cal_list);
    mSelectedBusinessCal = (TextView)dialog.findViewById(R.id.selected_cal_type_txt);
    mDoneBtn = (Button)dialog.findViewById(R.id.business_cal_btn_id);
    mBusinessCalendarsDialogAdapter = new BusinessCalendarsDialogAdapter(this, getItems());
    dialog_ListView.setAdapter(mBusinessCalendarsDialogAdapter);
    // Copies the dialog's selected name into the main label. An empty selection keeps the dialog
    // open.
    mDoneBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String selectedCalName = mSelectedBusinessCal.getText().toString();
            if(selectedCalName != null && selectedCalName.length() > 0) {
                mSelectBusinessCalendar.setText(selectedCalName);
                dialog.dismiss();
            }
        }
    });
    return dialog;
}

/**
 * Sorts mCalendarsList in place with SortCalendarAlphabeticallyOrder, and then builds one
 * TypeModel per calendar holding its display name and its id as a string.
 */
private ArrayList<TypeModel> getItems(){
    ArrayList<TypeModel> typeModelsList = new ArrayList<TypeModel>();
    Collections.sort(mCalendarsList, new SortCalendarAlphabeticallyOrder());
    for(com.gardatix.pinpoint.library.calendar.Calendar mCalendars : mCalendarsList)
    {
        TypeModel typeModel = new TypeModel();
        typeModel.setmTypeName(mCalendars.displayName);
        typeModel.setmSelectedCalId(String.valueOf(mCalendars.id));
        typeModelsList.add(typeModel);
    }
    return typeModelsList;
}


/**
 * Shows the name in the dialog label when the dialog has been built. It then saves the id as a
 * one-element JSON list under "SelectedCalendarForEvent": for example, id "7" is stored as "[7]".
 * A non-numeric id is stored as "[]".
 */
public void updateSelection(String selectedValue, String selectedCalId){
    FileLog.i(TAG, "SelectedValue of Calendar ::::::::" + selectedCalId);
    FileLog.i(TAG, "SElected Cal Id ::::::::" + selectedValue);
    if (mSelectedBusinessCal != null) {
        mSelectedBusinessCal.setText(selectedValue.toString());
    }
    List<Integer> storedCalIds = new ArrayList<>();
    try {
        storedCalIds.add(Integer.parseInt(selectedCalId));
    } catch (NumberFormatException e) {
        FileLog.i(TAG, "NumberFormatException" + e);
    }
    Gson converter = new Gson();
    String storedCalIdsStr = converter.toJson(storedCalIds);
    if(storedCalIdsStr != null) {
        SharedPreferences.Editor editor = this.getSharedPreferences("PinPoint_Preferences", MODE_PRIVATE).edit();
        editor.putString("SelectedCalendarForEvent", storedCalIdsStr);
        // commit writes synchronously, so the value is saved when this method returns.
        editor.commit();
    }
}

View mView;

/**
 * Opens the full-screen place picker. If Play services can be repaired, the error dialog is shown.
 * If they are not available at all, the message is logged and shown as a toast.
 */
private void openAutocompleteActivity() {
    try {
        Intent intent =
                new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                        .build(this);
        startActivityForResult(intent, REQUEST_CODE_AUTOCOMPLETE);
    } catch (GooglePlayServicesRepairableException e) {
        GoogleApiAvailability.getInstance().getErrorDialog(this, e.getConnectionStatusCode(), 0 /* requestCode */).show();
    } catch (GooglePlayServicesNotAvailableException e) {
        String message = "Google Play Services is not available: " +
                GoogleApiAvailability.getInstance().getErrorString(e.errorCode);
        FileLog.e(TAG, message);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}



/**
 * The place result fills the location field with the place's address. The calendar result sets the
 * main calendar label from SELECTED_CAL_ITEM.
 */
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if(requestCode==REQUEST_CODE_AUTOCOMPLETE)
    {
        if (resultCode == RESULT_OK) {
            // Only RESULT_OK carries a place. On RESULT_ERROR the status is logged, and a cancel
            // leaves the location unchanged.
            Place place = PlaceAutocomplete.getPlace(this, data);
            CharSequence address = place.getAddress();
            mAddLocationTxt.setText(address.toString());
            FileLog.i(TAG, "*****Place Selected: " + place.getName());
        } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
            Status status = PlaceAutocomplete.getStatus(this, data);
            FileLog.e(TAG, "Error: Status = " + status.toString());
        }
    }
    if(requestCode == REQUEST_CODE_CALENDAR) {
        if(resultCode == Activity.RESULT_OK) {
            FileLog.i(TAG, "Calender Information for new Event :::::");
            // On RESULT_OK this expects both data and the SELECTED_CAL_ITEM extra to be present.
            String mSelectCal = data.getStringExtra(SELECTED_CAL_ITEM);
            FileLog.i(TAG, "mSelectCal:::::" + mSelectCal);
            mSelectBusinessCalendar.setText(mSelectCal.toString());
        }
    }
}

}
