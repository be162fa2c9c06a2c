/*
 * Shows one calendar event that arrives as JSON in the launching intent, then looks up a matching
 * room on the server so it can offer map, dial, room-detail and space-update actions. onCreate
 * parses the event, draws it with reloadScreen and builds a map URL with processMapInformation. It
 * then starts an asynchronous chain through FusionManager: either a room search by a supplied
 * appointment's room ID, or an appointment search by an ID taken from the event's
 * externalIdentifier followed by a room search. Each callback stores mFusionAppointment or
 * mFusionRoom, rebuilds the map URL and redraws, so reloadScreen must cope with repeated calls and
 * partial data. onNewIntent can swap in a room chosen elsewhere, and the buttons hand off to the
 * map, dialer, calendar, email and room-detail screens.
 */
package com.gardatix.pinpoint;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.gardatix.pinpoint.cards.CardsManager;
import com.gardatix.pinpoint.cards.UseSpaceCard;
import com.gardatix.pinpoint.library.GardatixProgressHUD;
import com.gardatix.pinpoint.library.calendar.Event;
import com.gardatix.pinpoint.library.calendar.EventManager;
import com.gardatix.pinpoint.library.gcd.ICBlock;
import com.gardatix.pinpoint.library.network.FusionListener;
import com.gardatix.pinpoint.library.network.FusionManager;
import com.gardatix.pinpoint.library.utils.DateUtils;
import com.gardatix.pinpoint.library.utils.FileLog;
import com.gardatix.pinpoint.model.APIAppointment;
import com.gardatix.pinpoint.model.APIRoom;
import com.gardatix.pinpoint.tutorial.EventDetailsTutorialActivity;
import com.gardatix.pinpoint.tutorial.SharedPreference;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sjl.foreground.Foreground;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * Screen state lives in instance fields that the server callbacks write while the screen is
 * showing. Views are bound once in intiView, and reloadScreen reads whatever is known at the
 * moment it runs.
 */
public class CalendarEventsDetailsActivity extends AppCompatActivity {
    /*
     * Private Fields
     */
    /*
     * UI Fields
     */



    
    /* Title of the event */
    private TextView mEventTitleTextView;    
    /* Subtitle of the event */
    private TextView mEventSubtitleTextView;
    /* Date of the event to be displayed */
    private TextView mEventDateTextView;
    /* Time of the event */
    private TextView mEventTimeTextView;    
    /* Notes of the event to be taken from the DESCRIPTION field in iCal */
    private TextView mEventNotesTextView;    
    /* Location of the event to be taken strictly from the location field in the iCal */
    private TextView mEventLocationTextView;
    /* Number of attendees and button to email attendees */
    private TextView mEventAttendeesTextView;
    /* Progress indicator for the location row of the table view */
    private ProgressBar mLocProgressIndicator;
    /* Back button */
    private ImageButton mEvnetDetailsBackBtn;
    /* Edit event button */
    private Button mEditEventBtn;
    /* Space update button */
    private Button mSpaceUpdateBtn;

    /**
     * Shown only when EventManager reports the event as tentative. Tapping it calls editEvent,
     * just like the edit button.
     */
    private Button mRespondBtn;
    /* Button to allow user to navigate to a URL directing to Google Maps */
    private ImageButton mGlobeImageView;
    /* Button to allow user to dial into the meeting */
    private ImageButton mPhoneImageButton;
    /* Disclosure indicator button */
    private ImageButton mDisclosureImageView;
    /* View displays the color of the Calendar Box to keep track of which meetings are for which calendar */
    private View mCalendarBorderColorView;
    /*
     * Data Fields
     */
    /* Calendar event to be displayed on this page */
    private Event mCalendarEvent;
    /* Calendar event's related Fusion Room */
    private APIRoom mFusionRoom;
    /* Calendar event's related Fusion appointment */
    private APIAppointment mFusionAppointment;
    /* Location name passed in for the event */
    public String mEventLocation;
    /* Dialing information found in the event if there is any */
    private String mDialInformation;
    /* Google Maps URL String */
    private String mapsURLString;
    /**
     * False until the first tap on the attendees view. Once true, handleAttendees lists every
     * attendee in the subtitle and the next tap sends email. Nothing in this class sets it back to
     * false.
     */
    boolean titleCellExpanded;

    /**
     * Created in intiView, which runs from onCreate, so onResume can read tutorial flags through
     * it.
     */
    private SharedPreference mSharedPreference;
    /*
     * Private Static Fields
     */
    private static final String TAG = CalendarEventsDetailsActivity.class.getSimpleName();
    private String mUpdateRoomName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calender_events_details);
        setupCalEventsDetailsActionBar();
        // Must come after setContentView, because every findViewById in intiView needs the
        // inflated layout. It must also come before the bundle handling, because reloadScreen
        // writes into the views it binds.
        intiView();
        Bundle createBundle ;
        Intent createEventIntent = getIntent();
        createBundle = createEventIntent.getExtras();
        // Without extras nothing is loaded, and the screen keeps the empty texts set in intiView.
        if(createBundle != null) {
            /*
             * Get JSON bundle from Intent and call reloadScreen method to lay out the data
             */
            Gson gson = new Gson();
            // The anonymous TypeToken subclass captures the Event type so Gson knows what to build
            // from the JSON string.
            Type eventType = new TypeToken<Event>(){}.getType();
            // Optional. When present it takes precedence over the event's own location for the
            // location text, the map lookup, the room email lookup and the appointment search.
            mEventLocation = createBundle.getString("eventLocation");
            String jsonEvent = createBundle.getString("event");
            /*
             * Build out the event object
             */
            try {
                // A malformed string is only logged and leaves mCalendarEvent null. Gson also
                // returns null for a null string. In both cases every later step in this method is
                // skipped.
                mCalendarEvent = gson.fromJson(jsonEvent, eventType);
            } catch(JsonSyntaxException jse) {
                FileLog.i(TAG,"fromJson: " + jse.getLocalizedMessage() );
            }

            if(mCalendarEvent != null) {
                // This first draw uses only the event, since no room is known yet.
                // processMapInformation can therefore only use the text locations at this point.
                reloadScreen();
                processMapInformation();
                // Set after the first reloadScreen, so the phone button appears on the later
                // reloadScreen calls made by the lookup callbacks below.
                mDialInformation = EventManager.dialInformationFoundInEvent(mCalendarEvent,this);
                String jsonAppointment = createBundle.getString("fusionAppointment");
                // A caller that already has the appointment lets the screen skip the appointment
                // search and go straight to the room search.
                if(!TextUtils.isEmpty(jsonAppointment)) {
                    // Appointment passed in by the caller
                    Type appointmentType = new TypeToken<APIAppointment>(){}.getType();
                    /*
                     * Build out the appointment object
                     */
                    try {
                        mFusionAppointment = gson.fromJson(jsonAppointment, appointmentType);
                    } catch(JsonSyntaxException jse) {
                        FileLog.i(TAG,"fromJson: " + jse.getLocalizedMessage() );
                    }
                    FileLog.d( TAG, "Searching for Room With Room ID: " + mFusionAppointment.getRoomID() );
                    // The room search is handed to Application.executeOn with the appointment's
                    // room ID. The result handling in each callback goes through a second
                    // executeOn call before it touches any view.
                    Application.executeOn( 0, new ICBlock() {
                        @Override
                        public void run() {
                            FusionManager.getInstance().searchForRoomWithRoomIdAndAppointmentWindow( mFusionAppointment.getRoomID(), null, new FusionListener() {
                                @Override
                                public void onFusionRequestSuccessful(Object responseObject, String responseString, int statusCode )
                                {
                                    Application.executeOn( 3, new ICBlock() {
                                        public void run() {
                                            /*
                                             * We will need our room in order to get the lat and long, address, building and floor
                                             */
                                            mFusionRoom = ( APIRoom ) responseObject;
                                            processMapInformation();
                                            // Hidden before reloadScreen runs. reloadScreen sets
                                            // the indicator visible again when a location text is
                                            // shown, and hides it only when a map URL exists, so
                                            // that call decides the final state.
                                            mLocProgressIndicator.setVisibility(View.GONE);

                                            FileLog.d(TAG,"Room reached to UI: " + mFusionRoom.getRoomName() );
                                            reloadScreen();
                                        }
                                    });
                                }
                                @Override
                                public void onFusionRequestFailure(final String responseString, final Object originalRequest)
                                {
                                    Application.executeOn( 3, new ICBlock() {
                                        public void run() {
                                            // On failure the redraw uses whatever is already
                                            // known. The indicator is hidden after the redraw, so
                                            // it ends up hidden.
                                            reloadScreen();
                                            mLocProgressIndicator.setVisibility(View.GONE);
                                            FileLog.w(TAG, "Searching for Room failed: " + responseString);
                                        }
                                    });
                                }
                            });
                        }
                    });
                } else {
                    // Without a supplied appointment, the externalIdentifier is treated as the
                    // appointment ID. When it is empty, no server lookup happens at all.
                    String locationString = mCalendarEvent.externalIdentifier;
                    if( !TextUtils.isEmpty( locationString ) )
                    {
                        String appointmentId = locationString;
                        // Keeps only the part before the first '@'. For example "abc123@host"
                        // gives "abc123". A value without '@' is used whole, and a value starting
                        // with '@' yields an empty ID.
                        if( locationString.contains( "@" ) )
                        {
                            appointmentId = locationString.split( "@" )[0];
                        }
                        // locationString is reused here to hold the room email. EventManager
                        // receives the passed-in location when there is one, and otherwise only
                        // the event.
                        locationString = mEventLocation != null ? EventManager.getFusionRoomEmailFromEvent( mCalendarEvent, mEventLocation ) : EventManager.getFusionRoomEmailFromEvent( mCalendarEvent );
                        FileLog.i(TAG, "Searching for appoint with ID: " + appointmentId);
                        // Copied into final locals so the anonymous ICBlock and listener can
                        // capture them.
                        final String mainId = appointmentId;
                        final String roomInfo = locationString;
                        Application.executeOn( 0, new ICBlock() {
                            @Override
                            public void run() {
                                // The third argument falls back to the event's own location when
                                // no location was passed in.
                                FusionManager.getInstance().searchForAppointmentWithAppointmentIdAndRoomInfo( mainId, roomInfo, mEventLocation != null ? mEventLocation : mCalendarEvent.location, new FusionListener() {
                                    /*
                                     * Called when the appointment search succeeds; the appointment
                                     * is then used to look up its room.
                                     */
                                    @Override
                                    public void onFusionRequestSuccessful(Object responseObject, String responseString, int statusCode) {
                                        // Stored directly in the listener, outside any executeOn
                                        // block. The room search is then started from inside this
                                        // same callback, so the two requests always run one after
                                        // the other.
                                        mFusionAppointment = ( APIAppointment ) responseObject;


                                        FileLog.d(TAG,"Appointment reached to UI: " + mFusionAppointment);
                                        FileLog.i(TAG, "Searching for Room With Room ID: " + mFusionAppointment.getRoomID() );
                                        // Same room search and handling as the path with a
                                        // supplied appointment. The only difference is that the
                                        // room ID comes from the appointment just found.
                                        FusionManager.getInstance().searchForRoomWithRoomIdAndAppointmentWindow( mFusionAppointment.getRoomID(), null, new FusionListener() {
                                            @Override
                                            public void onFusionRequestSuccessful(Object responseObject, String responseString, int statusCode )
                                            {
                                                Application.executeOn( 3, new ICBlock() {
                                                    public void run() {
                                                        /*
                                                         * We will need our room in order to get the lat and long, address, building and floor
                                                         */
                                                        mFusionRoom = ( APIRoom ) responseObject;
                                                        processMapInformation();
                                                        mLocProgressIndicator.setVisibility(View.GONE);

                                                        FileLog.d(TAG,"Room reached to UI: " + mFusionRoom.getRoomName() );
                                                        reloadScreen();
                                                    }
                                                });
                                            }
                                            @Override
                                            public void onFusionRequestFailure(final String responseString, final Object originalRequest)
                                            {
                                                Application.executeOn( 3, new ICBlock() {
                                                    public void run() {
                                                        reloadScreen();
                                                        mLocProgressIndicator.setVisibility(View.GONE);
                                                        FileLog.w(TAG, "Searching for Room failed: " + responseString);
                                                    }
                                                });
                                            }
                                        });
                                    }
                                    /*
                                     * Called when the appointment search fails.
                                     * The first parameter here is a string describing the failure.
                                     */
                                    @Override
                                    public void onFusionRequestFailure(final String responseString, final Object originalRequest) {
                                        // When the appointment search fails, no room search runs.
                                        // The screen keeps only the event data and the text-based
                                        // map URL, if one was built.
                                        Application.executeOn( 3, new ICBlock() {
                                            public void run() {
                                                reloadScreen();
                                                mLocProgressIndicator.setVisibility(View.GONE);
                                                FileLog.w(TAG, responseString);
                                            }
                                        });
                                    }


                                });
                            }
                        });
                    }
                    else {
                        // With no externalIdentifier, there is nothing to search for. The redraw
                        // and the hidden indicator are still sent through executeOn, like the
                        // other endings of the chain.
                        Application.executeOn( 3, new ICBlock() {
                            public void run() {
                                reloadScreen();
                                mLocProgressIndicator.setVisibility(View.GONE);
                                FileLog.i(TAG, "mLocProgressIndicator_gone_failure_else :::77");


                            }
                        });
                    }

                }

            }
        }
    }
    /**
     * Runs when an intent is delivered to this existing instance. Its extras may carry a room
     * chosen elsewhere, which replaces mFusionRoom without a new server search.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reports this instance to the Foreground helper as started again.
        Foreground.get(getApplication()).onActivityStarted(this);
        FileLog.d(TAG, "++++++onNewIntent Called ");
        Bundle createBundle ;
        createBundle = intent.getExtras();
        if(createBundle != null) {
            Gson gson = new Gson();
            Type roomType = new TypeToken<APIRoom>() {
            }.getType();
            // The two keys are checked independently rather than with else. If both are present,
            // SpaceSelectedRoom is parsed last and wins. A parse failure is only logged and leaves
            // the previous room in place.
            if (createBundle.containsKey("SpaceRoomSelect")) {
                String jsonRoom = createBundle.getString("SpaceRoomSelect");
                try {
                    mFusionRoom = gson.fromJson(jsonRoom, roomType);
                } catch (JsonSyntaxException jse) {
                    FileLog.i(TAG, "fromJson: " + jse.getLocalizedMessage());
                }
            } if (createBundle.containsKey("SpaceSelectedRoom")) {
                String jsonRoom = createBundle.getString("SpaceSelectedRoom");
                try {
                    mFusionRoom = gson.fromJson(jsonRoom, roomType);
                } catch (JsonSyntaxException jse) {
                    FileLog.i(TAG, "fromJson: " + jse.getLocalizedMessage());
                }
            }
            // If onCreate never produced an event, the new room is stored but nothing is redrawn.
            // processMapInformation runs first so that the redraw shows a URL built from the new
            // room.
            if (mCalendarEvent != null) {
                processMapInformation();
                reloadScreen();
            }


        }
    }

    /**
     * Binds every view, resets texts, sets typefaces and wires all click listeners. It has to run
     * once before any reloadScreen call.
     */
    private void intiView(){
        mSharedPreference = new SharedPreference();
        mCalendarBorderColorView = findViewById(R.id.calendar_events_details_border_color);
        /* Title of the event */
        mEventTitleTextView = findViewById(R.id.events_details_title);
        /* Subtitle of the event */
        mEventSubtitleTextView = findViewById(R.id.events_details_subtitle);
        /* Date of the event to be displayed */
        mEventDateTextView = findViewById(R.id.events_details_date_formate);
        /* Time of the event */
        mEventTimeTextView = findViewById(R.id.events_details_time_formate);
        /* Location of the event to be taken strictly from the location field in the iCal */
        mEventLocationTextView = findViewById(R.id.events_details_location_formate);
        /* Notes of the event to be taken from the DESCRIPTION field in iCal */
        mEventNotesTextView = findViewById(R.id.events_details_notes_formate);
        /* Number of attendees and button to email attendees */
        mEventAttendeesTextView = findViewById(R.id.attendees_button);
        /* Event space update btn */
        mSpaceUpdateBtn = findViewById(R.id.space_update_btn);

        /* Clear the text fields */
        mEventTitleTextView.setText("");
        // Only the title, subtitle, date and time are cleared. The notes and location views keep
        // their layout text until reloadScreen writes them.
        mEventSubtitleTextView.setText("");
        mEventDateTextView.setText("");
        mEventTimeTextView.setText("");

        /**
         * set fonts
         */
        mEventTitleTextView.setTypeface(Typeface.DEFAULT_BOLD);
        mEventSubtitleTextView.setTypeface(Typeface.MONOSPACE);
        mEventDateTextView.setTypeface(Typeface.MONOSPACE);
        mEventTimeTextView.setTypeface(Typeface.MONOSPACE);
        mEventNotesTextView.setTypeface(Typeface.MONOSPACE);
        mEventLocationTextView.setTypeface(Typeface.MONOSPACE);



        mRespondBtn = findViewById(R.id.events_details_responds_txt);
        /* Button to open the location in Google Maps */
        mGlobeImageView = findViewById(R.id.imageView);
        /* Button to dial into the meeting */
        mPhoneImageButton = findViewById(R.id.phoneButton);
        /* Disclosure indicator button */
        mDisclosureImageView = findViewById(R.id.events_go_img);
        /* Back button */
        mEvnetDetailsBackBtn = findViewById(R.id.events_details_back_btn);
        /* Edit event button */
        mEditEventBtn = findViewById(R.id.edit_evets_button);
        /* Progress indicator for the location row of the table view */
        mLocProgressIndicator = (ProgressBar) findViewById(R.id.location_progress);
        // SRC_IN keeps the spinner drawable's shape and alpha while replacing its color with
        // BluePinPoint.
        mLocProgressIndicator.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.BluePinPoint), PorterDuff.Mode.SRC_IN);

        mEvnetDetailsBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mEditEventBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit button and the respond button both open the event through editEvent.
                // There is no separate response flow in this screen.
                editEvent();
            }
        });
        mRespondBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editEvent();
            }
        });

        mGlobeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapButtonPressed();
            }
        });
        mPhoneImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phonePressed();
            }
        });
        mDisclosureImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // goToFusionRoomDetails does nothing while mFusionRoom is null. The disclosure is
                // only made visible once a room is set.
                goToFusionRoomDetails();
            }
        });
        mSpaceUpdateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the space finder with the application context. The button itself is only
                // made visible by reloadScreen, when a map URL exists and the server API version
                // is above 1.
                Intent findASpaceIntent = new Intent(getApplicationContext(), FindASpaceActivity.class);
                startActivity(findASpaceIntent);
            }
        });
        mEventAttendeesTextView.setOnClickListener(new View.OnClickListener() {
            /*
             * The first tap expands the attendee list in the subtitle.
             * Once expanded, a tap opens an email to all attendees, or warns when there are none.
             */
            public void onClick(View v) {
                Context context = v.getContext();

                if(!titleCellExpanded) {
                    // Flipping false with ^= true gives true. This first tap only expands the
                    // list, and no email is sent.
                    titleCellExpanded ^= true;
                    reloadScreen();
                } else {
                    // output a list of all attendee email addresses
                    Event event = mCalendarEvent;
                    // Email addresses come from extractAttendeesEmailAddressesFromEvent, while the
                    // subtitle list is built with extractAttendeesFromEvent. The two lists can
                    // differ.
                    List<String> attendees = EventManager.extractAttendeesEmailAddressesFromEvent(mCalendarEvent, getApplicationContext());
                    if(attendees != null && attendees.size() > 0) {
                        Intent email = new Intent(android.content.Intent.ACTION_SEND);
                        // The message/rfc822 type narrows the chooser to apps that handle email
                        // messages. EXTRA_EMAIL needs a String array, hence the toArray.
                        email.setType("message/rfc822");
                        email.putExtra(android.content.Intent.EXTRA_EMAIL, attendees.toArray(new String[attendees.size()]));
                        email.putExtra(Intent.EXTRA_SUBJECT, event.title);
                        try {
                            // If no app can take the send intent, ActivityNotFoundException is
                            // caught and an alert with an OK button is shown instead of crashing.
                            context.startActivity(Intent.createChooser(email, context.getResources().getString(R.string.EMAIL_ATTENDEES)));
                        } catch( ActivityNotFoundException ex ) {
                            String failMessage = context.getResources().getString(R.string.EMAIL_ATTENDEES_FAIL);

                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage(failMessage);
                            builder.setNeutralButton(context.getResources().getString(R.string.OK), null);
                            builder.show();
                        }


                    } else {
                        // A null or empty address list shows the no-attendees alert instead of
                        // opening email.
                        String failMessage = context.getResources().getString(R.string.MEETING_NO_ATTENDEES);

                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage(failMessage);
                        builder.setNeutralButton(context.getResources().getString(R.string.OK), null);
                        builder.show();
                    }
                }
            }
        });
    }
    /*
     * Geoprocessing
     */
    private void processMapInformation() {
        /*
         * 1. Use the full address and send to Google Maps
         * 2. Use the lat/long and send to Google Maps
         * 3. Use the location provided in the event or guessed from the room and send that to Google Maps
         * 4. If 1,2 or 3 aren't available then leave the globe hidden
         */


        if(mFusionRoom != null ) {
            // Cleared first, so a URL from an earlier room or from the event location cannot
            // survive when the new room yields nothing. Each later step runs only while the URL is
            // still empty, which makes them ordered fallbacks.
            mapsURLString = null;
            // The region is a '/'-separated address. formatAddress turns it into comma-separated
            // form before it is checked.
            String mAddress = mFusionRoom.getRegion();
            // A passed-in event location takes precedence over the room's own location for the
            // third fallback.
            String mLocation = mEventLocation != null ? mEventLocation : mFusionRoom.getLocation();
            Double mLongitude = mFusionRoom.getLongitude();
            Double mLatitude = mFusionRoom.getLatitude();
            if(!TextUtils.isEmpty(mAddress)) { // use the address if you have one to find your place
                String formatedAddress = formatAddress(mAddress);
                // The formatted address is used only if it passes the US street regex or
                // WebView.findAddress. A region that fails both falls through to the coordinates.
                if(!TextUtils.isEmpty(formatedAddress) && (addressRegexCheck(formatedAddress) || validateLocationContainsAddress(formatedAddress))){
                    mapsURLString = "geo:0,0?q=" + formatedAddress;
                    FileLog.i(TAG, "Google Maps url with region paths: " + mapsURLString);
                    reloadScreen();
                }
            }
            if(TextUtils.isEmpty(mapsURLString)) { // otherwise use the lat/long
                if(mLongitude != null && mLatitude != null) {
                    // Coordinates need no validation and produce a direct point URI. For example,
                    // a latitude of 40.5 and a longitude of -74.25 give "geo:40.5,-74.25".
                    mapsURLString = "geo:" + mLatitude + "," + mLongitude;
                    FileLog.i(TAG, "Google Maps url with coordinates: " + mapsURLString);
                    reloadScreen();
                }
            }
            if (TextUtils.isEmpty(mapsURLString)) { // otherwise use the location in the room to try to find your place
                // The last room-based fallback. The "geo:0,0?q=" form asks the maps app to search
                // for the text rather than go to a fixed point.
                if(!TextUtils.isEmpty(mLocation) && (addressRegexCheck(mLocation) || validateLocationContainsAddress(mLocation))){
                    mapsURLString = "geo:0,0?q=" + mLocation;
                    FileLog.i(TAG, "Google Maps url with location: " + mapsURLString);
                    reloadScreen();
                }
            }
        } else {
            /*
             * Without a Fusion room, use the event location passed in.
             * If that doesn't work, use the location of the calendar event itself.
             */
            if(!TextUtils.isEmpty(mEventLocation) && (addressRegexCheck(mEventLocation) || validateLocationContainsAddress(mEventLocation))) {
                mapsURLString = "geo:0,0?q=" + mEventLocation;
                FileLog.i(TAG, "Google Maps url with location: " + mapsURLString);
                reloadScreen();

            } else if (!TextUtils.isEmpty(mCalendarEvent.location) && (addressRegexCheck(mCalendarEvent.location) || validateLocationContainsAddress(mCalendarEvent.location))) {
                mapsURLString = "geo:0,0?q=" + mCalendarEvent.location;
                FileLog.i(TAG, "Google Maps url with location: " + mapsURLString);
                reloadScreen();

            } else {
                // Cleared so no stale URL remains. reloadScreen never hides the globe, so this
                // alone does not hide a globe that is already shown.
                mapsURLString = null;
            }
        }

    }
    /*
     * UI Setup
     */
    private void reloadScreen() {
        // Each call rewrites the texts. The respond, phone, globe, space-update and disclosure
        // controls are only ever set visible here and never hidden, so once shown they stay shown
        // while this screen is open.
        if(mCalendarEvent != null) {
            /*
             * Work on Calendar Border Color View
             */
            mCalendarBorderColorView.setBackgroundColor(mCalendarEvent.color);
            mEventTitleTextView.setText(mCalendarEvent.title);
            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault());
            // startDate and endDate are strings of epoch milliseconds. Long.parseLong throws
            // NumberFormatException for anything else.
            Date mStartDate = new Date(Long.parseLong(mCalendarEvent.startDate));
            Date mEndDate = new Date(Long.parseLong(mCalendarEvent.endDate));
            mEventDateTextView.setText(dateFormat.format(mStartDate));
            SimpleDateFormat mDateFormat = null;

            /*
             * Work on Time Information
             */
            Date startTime = DateUtils.stringDateToDate(mCalendarEvent.startDate);
            Date endTime = DateUtils.stringDateToDate(mCalendarEvent.endDate);
            String formattedStart;
            String formattedEnd;
            // When both times fall on the same side of noon, the start omits its marker. For
            // example, 9:00 to 10:30 in the morning shows "9:00 - 10:30 AM", while 11:00 AM to
            // 1:00 PM shows "11:00 AM - 1:00 PM".
            if(DateUtils.isTimeAM(DateUtils.stringDateToDate(mCalendarEvent.startDate)) == DateUtils.isTimeAM(DateUtils.stringDateToDate(mCalendarEvent.endDate))) {
                /*
                 * Start and end times are both am or both pm
                 */
                mDateFormat = new SimpleDateFormat("h:mm");
                formattedStart = mDateFormat.format(startTime);
                mDateFormat = new SimpleDateFormat("h:mm a");
                formattedEnd = mDateFormat.format(endTime);
            } else {
                /*
                 * Start and end times are not both am or both pm
                 */
                mDateFormat = new SimpleDateFormat("h:mm a");
                formattedStart = mDateFormat.format(startTime);
                formattedEnd = mDateFormat.format(endTime);
            }
            String timeString ;
            // A null or zero allDay takes the timed branches below.
            if(mCalendarEvent.allDay != null && mCalendarEvent.allDay > 0){
                DateFormat dateFormat2 = DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault());
                // The end instant is moved back one second (1*1000 ms) before
                // DateUtils.dateAtBeginningOfDayForDate is applied, unlike in the timed branch.
                // Note that startCal is built from the end and endCal from the start.
                GregorianCalendar startCal = DateUtils.dateAtBeginningOfDayForDate(endTime.getTime() - 1*1000);
                GregorianCalendar endCal = DateUtils.dateAtBeginningOfDayForDate(startTime.getTime());
                Date startDate = startCal.getTime();
                Date endDate = endCal.getTime();

                long diffInMs = startDate.getTime() - endDate.getTime();
                long minutes = TimeUnit.MILLISECONDS.toSeconds(diffInMs) / 60L;
                // The difference is turned into minutes and then into days rounded up. For
                // example, 90,000,000 ms gives 90,000 s, then 1500 minutes, then 1500/1440 = 1.04,
                // which rounds to 2. Any positive difference gives at least 1, so the test only
                // asks whether the end-based value lies after the start-based one.
                float mTotalDays = (float) Math.ceil((int) Math.ceil(minutes)/1440.0f);

                if(mTotalDays > 0.0) {
                    // The date in parentheses is formatted from startDate, which here holds the
                    // value derived from the end.
                    timeString = getString(R.string.ALL_DAY) + " (" + dateFormat2.format(startDate) + ")";
                } else {
                    timeString = getString(R.string.ALL_DAY);
                }
            } else if (DateUtils.secondsBetweenDates(mCalendarEvent.startDate, mCalendarEvent.endDate) == 0) {

                SimpleDateFormat mDateFormat2 = new SimpleDateFormat("h:mm a");
                String formattedStart2 = mDateFormat2.format(startTime);

                timeString = formattedStart2;
            } else {
                // Same day arithmetic as the all-day branch, without the one-second shift. When
                // the end lands after the start, the full end date is appended, for example "11:00
                // PM - 1:00 AM (end date)".
                DateFormat dateFormat2 = DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault());
                GregorianCalendar startCal = DateUtils.dateAtBeginningOfDayForDate(endTime.getTime());
                GregorianCalendar endCal = DateUtils.dateAtBeginningOfDayForDate(startTime.getTime());
                Date startDate = startCal.getTime();
                Date endDate = endCal.getTime();

                long diffInMs = startDate.getTime() - endDate.getTime();
                long minutes = TimeUnit.MILLISECONDS.toSeconds(diffInMs) / 60L;
                float mTotalDays = (float) Math.ceil((int) Math.ceil(minutes)/1440.0f);

                if(mTotalDays > 0.0) {
                    timeString = formattedStart + " - " + formattedEnd + " (" + dateFormat2.format(mEndDate) + ")";
                } else {
                    timeString = formattedStart + " - " + formattedEnd;
                }



            }
            mEventTimeTextView.setText(timeString);
            // location, notes and response button
            if( !TextUtils.isEmpty( mEventLocation ) ) {
                mEventLocationTextView.setText( mEventLocation );
                if(mEventLocationTextView.getText().length() > 0) {
                    mLocProgressIndicator.setVisibility(View.VISIBLE);
                }
            } else if ( !TextUtils.isEmpty( mCalendarEvent.location ) ) {
                mEventLocationTextView.setText(mCalendarEvent.location );
                if(mEventLocationTextView.getText().length() > 0) {
                    mLocProgressIndicator.setVisibility(View.VISIBLE);
                }
            }
            // Notes are written only when the description is non-empty. Otherwise the view keeps
            // its current text.
            if( !TextUtils.isEmpty( mCalendarEvent.description ) ) {
                mEventNotesTextView.setText( mCalendarEvent.description );
            }
            if (EventManager.isEventTentative(mCalendarEvent)) {
                mRespondBtn.setVisibility(View.VISIBLE);
            }
            // handleAttendees reads mCalendarEvent without a null check, so it is only called
            // inside this non-null block.
            handleAttendees();
        }
        // These checks sit outside the event block because mDialInformation and mapsURLString are
        // stored separately from the event.
        if(!TextUtils.isEmpty(mDialInformation)) {
            mPhoneImageButton.setVisibility(View.VISIBLE);
        }
        if(!TextUtils.isEmpty(mapsURLString)) {
            mLocProgressIndicator.setVisibility(View.GONE);
            FileLog.i(TAG, "mLocProgressIndicator_ :::88");
            mGlobeImageView.setVisibility(View.VISIBLE);
            // The space-update button needs both a map URL and a reported server API version above
            // 1. A null version keeps it hidden.
            if(FusionManager.getInstance().getFusionServerAPIVersion() != null && FusionManager.getInstance().getFusionServerAPIVersion() > 1) {
                mSpaceUpdateBtn.setVisibility(View.VISIBLE);
            }
        }

        // The disclosure opens the room details, so it appears only once a room has been set by a
        // search or by onNewIntent.
        if(mFusionRoom != null) {
            mDisclosureImageView.setVisibility(View.VISIBLE);
        }
    };

    /**
     * In collapsed mode it shows the attendee count and the organizer line. In expanded mode the
     * attendee view becomes the email action and the subtitle lists the organizer and the
     * attendees.
     */
    private void handleAttendees() {
        // a method to handle the attendees
        final int mNumberOfAttendees = EventManager.getNumberOfAttendeesFromEvent(mCalendarEvent);
        // Hidden by default, and each branch below shows it again when needed. With no organizer
        // and no attendees, it stays hidden and the subtitle is left untouched.
        mEventAttendeesTextView.setVisibility(View.INVISIBLE); // make attendees go invisible by default

        if(!titleCellExpanded) {
            if(mCalendarEvent.organizer != null && mCalendarEvent.organizer.length() > 0) {
                // With an organizer but zero attendees, the subtitle still shows the organizer
                // while the count stays hidden.
                if(mNumberOfAttendees > 0) {
                    mEventAttendeesTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.OrangePinPoint));
                    mEventAttendeesTextView.setText(mNumberOfAttendees + " " + getResources().getString(R.string.ATTENDEES));
                    mEventAttendeesTextView.setVisibility(View.VISIBLE);
                }
                String organizerName = mCalendarEvent.organizer;
                String formattedAttendees = getResources().getString(R.string.ORGANIZER) + ": " + organizerName;
                mEventSubtitleTextView.setText(formattedAttendees);
            } else if(mNumberOfAttendees > 0) {
                mEventAttendeesTextView.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.OrangePinPoint));
                mEventAttendeesTextView.setText(mNumberOfAttendees + " " + getResources().getString(R.string.ATTENDEES));
                mEventAttendeesTextView.setVisibility(View.VISIBLE);
                // Cleared because without an organizer there is no organizer line to show.
                mEventSubtitleTextView.setText("");
            }
        } else {
            mEventAttendeesTextView.setVisibility(View.VISIBLE);

            mEventAttendeesTextView.setTextColor(16);
            // Only this later color applies when the view is drawn.
            mEventAttendeesTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.OrangePinPoint));
            mEventAttendeesTextView.setText(getResources().getString(R.string.EMAIL_ATTENDEES)); // update text
            List<String> attendees = EventManager.extractAttendeesFromEvent(mCalendarEvent,getApplicationContext());
            String organizer = mCalendarEvent.organizer;
            boolean hasOrganizer = (organizer!=null);
            // List.remove(Object) drops the first entry equal to the organizer string, so the
            // organizer is not listed twice. Only an exact match is removed.
            if(hasOrganizer && attendees != null && attendees.contains(organizer)) {
                attendees.remove(organizer);
            }
            if(attendees != null && attendees.size() > 0) {
                // For organizer O and attendees [O, P], this gives "Organizer: O" followed by a
                // line with "P". If no attendee remains after the removal, the subtitle keeps its
                // earlier text.
                String formattedAtendees = hasOrganizer ? (getResources().getString(R.string.ORGANIZER) + ": " + organizer + "\n" + TextUtils.join("\n", attendees)) : TextUtils.join("\n", attendees) ;
                mEventSubtitleTextView.setText(formattedAtendees);
            }
        }
    }
    /*
     * Button Methods
     */
    private void mapButtonPressed() {
        // Does nothing without a URL. The globe is only shown once one exists.
        if(!TextUtils.isEmpty(mapsURLString)) {
            if(isGoogleMapsInstalled()){
                Uri gmmIntentUri = Uri.parse(mapsURLString);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // setPackage restricts the view intent to the maps app package.
                // isGoogleMapsInstalled is checked first, so the store page is opened instead when
                // that package is absent.
                mapIntent.setPackage("com.google.android.apps.maps");
                startActivity(mapIntent);
            } else { // if Google Maps is not installed, navigate to the app store page to download google maps
                // The market: URI opens the store's details page for the maps package.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.google.android.apps.maps")));
            }
        }
    }
    public boolean isGoogleMapsInstalled() {
        boolean result = true;
        try {
            // getApplicationInfo throws NameNotFoundException when the package is not installed.
            // That case is the only thing that turns the result false.
            getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
        } catch (PackageManager.NameNotFoundException e) {
            result = false;
        }
        return result;
    }

    private void phonePressed() {
        /*
         * Pull together the dial string
         */
        if(!TextUtils.isEmpty(mDialInformation)) {
            String dialString = "tel://" + mDialInformation.replace(" ", "");

            dialString = dialString.replace("\n","");
            FileLog.i(TAG, "Dial String: " + dialString);
            if (this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                // From API 23 on, CALL_PHONE is a runtime permission. When it is not granted, the
                // tap is only logged, because nothing here requests the permission.
                if (Build.VERSION.SDK_INT >= 23) { // android 6.0 and above - runtime permission
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                            == PackageManager.PERMISSION_GRANTED) {
                        FileLog.i(TAG, "Phone has Telephony features and permission granted at runtime");
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse(dialString));
                        startActivity(callIntent);
                    } else {
                        FileLog.i(TAG, "Phone has Telephony features and permission not granted at runtime");
                    }
                } else { // below android 6.0 - permission granted by manifest
                    FileLog.i(TAG, "Phone has Telephony features and permission granted by manifest");
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse(dialString));
                    startActivity(callIntent);
                }
            } else {
                FileLog.w(TAG,"Phone does not have Telephony features");
                // Devices without telephony get an error HUD with the DEVICE_NO_DIAL text instead
                // of a call attempt.
                new GardatixProgressHUD().showErrorWithStatus(getResources().getString(R.string.DEVICE_NO_DIAL), -1, this);
            }
        }
    }

    private void editEvent() {
        /*
         * Using the method - "content://com.android.calendar/events/X"
         * to open up the details view in Google Calendar.  The user would
         * need to navigate from there into the edit view
         */
        if(isGoogleCalendarInstalled()) {
            // originalId takes precedence over id when it is set. Integer.parseInt throws
            // NumberFormatException if it is not numeric. The id is appended to the Events content
            // URI.
            Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI,mCalendarEvent.originalId != null ? Integer.parseInt(mCalendarEvent.originalId) : mCalendarEvent.id.intValue());
            // For an event with a recurrence rule, beginTime and endTime carry the occurrence's
            // epoch milliseconds, so the calendar app can open this occurrence rather than only
            // the series row.
            if(mCalendarEvent.recurrenceRule!=null) {
                Intent occurrenceIntent = new Intent(Intent.ACTION_VIEW);
                occurrenceIntent.putExtra("beginTime", Long.parseLong(mCalendarEvent.startDate));
                occurrenceIntent.putExtra("endTime", Long.parseLong(mCalendarEvent.endDate));
                occurrenceIntent.putExtra("attendeeStatus", mCalendarEvent.selfAttendeeStatus);
                occurrenceIntent.setData(uri);
                occurrenceIntent.setPackage("com.google.android.calendar");
                startActivity(occurrenceIntent);
            } else {
                // A single event needs only the row URI. The title extra is added alongside it.
                Intent occurrenceIntent = new Intent(Intent.ACTION_VIEW).setData(uri).putExtra("title", mCalendarEvent.title);
                occurrenceIntent.setPackage("com.google.android.calendar");
                startActivity(occurrenceIntent);
            }
        } else { // if Google Calendar is not installed, navigate to the app store page to download google calendar
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.google.android.calendar")));
        }
    }
    public boolean isGoogleCalendarInstalled() {
        boolean result = true;
        try {
            // Same package check as isGoogleMapsInstalled, applied to the calendar package.
            getPackageManager().getApplicationInfo("com.google.android.calendar", 0);
        } catch (PackageManager.NameNotFoundException e) {
            result = false;
        }
        return result;
    }

    /*
     * Formating methods and regex validation
     */
    private String formatAddress(String address) {
        // The -1 limit keeps trailing empty segments, so "A/B/" gives ["A", "B", ""]. split always
        // returns at least one element, so the get calls below never see an empty list.
        String [] addressSplit = address.split("/", -1); // allow for trailing empty strings
        ArrayList<String> listAddress = new ArrayList<String>(Arrays.asList(addressSplit)); // copy all strings into array list
        // Reversed, because the region lists its parts from largest to smallest. For example,
        // "US/State/City/Street" becomes [Street, City, State, US].
        Collections.reverse(listAddress);
        // After reversing, the first original segment is last. If it reads USA, UNITED STATES or
        // US in any case, it is dropped, so the example above joins to "Street, City, State".
        if(listAddress.get(listAddress.size()-1).toUpperCase().equals("USA") || listAddress.get(listAddress.size()-1).toUpperCase().equals("UNITED STATES") || listAddress.get(listAddress.size()-1).toUpperCase().equals("US")) { // if this equals US or USA remove it and move one
            listAddress.remove(listAddress.size() - 1);
        }
        address = StringUtils.join(listAddress,", " );
        return address;
    }
    private boolean addressRegexCheck(String address) {
        // Uppercased so that the all-caps alternatives below match any input case. matches()
        // requires the whole string to fit the pattern, not just part of it.
        address = address.toUpperCase();
        // \040 is the octal escape for a space. The house number is 1 to 6 digits followed by
        // exactly one space.
        String street = "(\\s*\\d{1,6}\\040)"; // must match "123 "
        // One or more words made only of letters, each followed by a space. A street name
        // containing digits, such as a numbered street, fails here.
        String streetName = "(([A-Z]{1,}\\040)+)"; // must match "Main Street "
        String streetExt = "(ALY|ALLEY|ANX|ANNEX|ARC|ARCADE|AVE|AVENUE|BYU|BAYOO|BCH|BEACH|BND|BEND|BLF|BLUFF|BLFS|BLUFFS|BTM|BOTTOM|BLVD|BOULEVARD|BR|BRANCH|BRG|BRIDGE|BRK|BROOK|BRKS|BROOKS|BG|BURG|BGS|BURGS|BYP|BYPASS|CP|CAMP|CYN|CANYON|CPE|CAPE|CSWY|CAUSEWAY|CTR|CENTER|CTRS|CENTERS|CIR|CIRCLE|CIRS|CIRCLES|CLF|CLIFF|CLFS|CLIFFS|CLB|CLUB|CMN|COMMON|COR|CORNER|CORS|CORNERS|CRSE|COURSE|CT|COURT|CTS|COURTS|CV|COVE|CVS|COVES|CRK|CREEK|CRES|CRESCENT|CRST|CREST|XING|CROSSING|XRD|CROSSROAD|CURV|CURVE|DL|DALE|DM|DAM|DV|DIVIDE|DR|DRIVE|DRS|DRIVES|EST|ESTATE|ESTS|ESTATES|EXPY|EXPRESSWAY|EXT|EXTENSION|EXTS|EXTENSIONS|FALL|FALL|FLS|FALLS|FRY|FERRY|FLD|FIELD|FLDS|FIELDS|FLT|FLAT|FLTS|FLATS|FRD|FORD|FRDS|FORDS|FRST|FOREST|FRG|FORGE|FRGS|FORGES|FRK|FORK|FRKS|FORKS|FT|FORT|FWY|FREEWAY|GDN|GARDEN|GDNS|GARDENS|GTWY|GATEWAY|GLN|GLEN|GLNS|GLENS|GRN|GREEN|GRNS|GREENS|GRV|GROVE|GRVS|GROVES|HBR|HARBOR|HBRS|HARBORS|HVN|HAVEN|HTS|HEIGHTS|HWY|HIGHWAY|HL|HILL|HLS|HILLS|HOLW|HOLLOW|INLT|INLET|I|INTERSTATE|IS|ISLAND|ISS|ISLANDS|ISLE|ISLE|JCT|JUNCTION|JCTS|JUNCTIONS|KY|KEY|KYS|KEYS|KNL|KNOLL|KNLS|KNOLLS|LK|LAKE|LKS|LAKES|LAND|LAND|LNDG|LANDING|LN|LANE|LGT|LIGHT|LGTS|LIGHTS|LF|LOAF|LCK|LOCK|LCKS|LOCKS|LDG|LODGE|LOOP|LOOP|MALL|MALL|MNR|MANOR|MNRS|MANORS|MDW|MEADOW|MDWS|MEADOWS|MEWS|MEWS|ML|MILL|MLS|MILLS|MSN|MISSION|MHD|MOORHEAD|MTWY|MOTORWAY|MT|MOUNT|MTN|MOUNTAIN|MTNS|MOUNTAINS|NCK|NECK|ORCH|ORCHARD|OVAL|OVAL|OPAS|OVERPASS|PARK|PARK|PARK|PARKS|PKWY|PARKWAY|PKWY|PARKWAYS|PASS|PASS|PSGE|PASSAGE|PATH|PATH|PIKE|PIKE|PNE|PINE|PNES|PINES|PL|PLACE|PLN|PLAIN|PLNS|PLAINS|PLZ|PLAZA|PT|POINT|PTS|POINTS|PRT|PORT|PRTS|PORTS|PR|PRAIRIE|RADL|RADIAL|RAMP|RAMP|RNCH|RANCH|RPD|RAPID|RPDS|RAPIDS|RST|REST|RDG|RIDGE|RDGS|RIDGES|RIV|RIVER|RD|ROAD|RDS|ROADS|RTE|ROUTE|ROW|ROW|RUE|RUE|RUN|RUN|SHL|SHOAL|SHLS|SHOALS|SHR|SHORE|SHRS|SHORES|SKWY|SKYWAY|SPG|SPRING|SPGS|SPRINGS|SPUR|SPUR|SPUR|SPURS|SQ|SQUARE|SQS|SQUARES|STA|STATION|STRM|STREAM|ST|STREET|STS|STREETS|SMT|SUMMIT|TER|TERRACE|TRWY|THROUGHWAY|TRCE|TRACE|TRAK|TRACK|TRL|TRAIL|TUNL|TUNNEL|TPKE|TURNPIKE|UPAS|UNDERPASS|UN|UNION|UNS|UNIONS|VLY|VALLEY|VLYS|VALLEYS|VIA|VIADUCT|VW|VIEW|VWS|VIEWS|VLG|VILLAGE|VLGS|VILLAGES|VL|VILLE|VIS|VISTA|WALK|WALK|WALK|WALKS|WALL|WALL|WAY|WAY|WAYS|WAYS|WL|WELL|WLS|WELLS)\\s*"; // must match a recognized street suffix
        // The city is one run of letters, with optional spaces around it.
        String city = "(\\s*[A-Z]{1,}\\s*)"; // city is a single word of letters
        String state = "\\s*(ALABAMA|AL|ALASKA|AK|ARIZONA|AZ|ARKANSAS|AR|CALIFORNIA|CA|COLORADO|CO|CONNECTICUT|CT|DELAWARE|DE|DIST. OF COLUMBIA|DISTRICT OF COLUMBIA|DC|FLORIDA|FL|GEORGIA|GA|GUAM|GU|HAWAII|HI|IDAHO|ID|ILLINOIS|IL|INDIANA|IN|IOWA|IA|KANSAS|KS|KENTUCKY|KY|LOUISIANA|LA|MAINE|ME|MARYLAND|MD|MASSACHUSETTS|MA|MICHIGAN|MI|MINNESOTA|MN|MISSISSIPPI|MS|MISSOURI|MO|MONTANA|MT|NEBRASKA|NE|NEVADA|NV|NEW HAMPSHIRE|NH|NEW JERSEY|NJ|NEW MEXICO|NM|NEW YORK|NY|NORTH CAROLINA|NC|NORTH DAKOTA|ND|OHIO|OH|OKLAHOMA|OK|OREGON|OR|PENNSYLVANIA|PA|PUERTO RICO|PR|RHODE ISLAND|RI|SOUTH CAROLINA|SC|SOUTH DAKOTA|SD|TENNESSEE|TN|TEXAS|TX|UTAH|UT|VERMONT|VT|VIRGINIA|VA|VIRGIN ISLANDS|VI|WASHINGTON|WA|WEST VIRGINIA|WV|WISCONSIN|WI|WYOMING|WY)\\s*"; // checks to make sure it matches a recognized state or abbrv.
        String comma = "(,\\s*|.\\s*|\\s*)"; // can have a comma, or period, or just a space in between words
        // The empty first alternative makes the five-digit zip optional. It may follow the state
        // after spaces or after a comma.
        String zipcode = "(|\\s*\\d{5}|,\\s*\\d{5})"; // checks for optional zipcode after state, can have a comma in-between
        String country = "(|\\s*USA|,\\s*USA|\\s*UNITED STATES|,\\s*UNITED STATES)"; // USA can be optional
        // The parts are joined in order: number, street words, suffix, separator, city, separator,
        // state, optional zip, optional country. For example, "1 X ST, Y, CA 12345" matches.
        String addressRegex = street + streetName + streetExt + comma + city + comma + state + zipcode + country;
        Pattern p = Pattern.compile(addressRegex);
        Matcher m = p.matcher(address);
        return m.matches();
    }
    private boolean validateLocationContainsAddress(String address) {
        boolean result = false;
        try {
            // WebView.findAddress returns the first address it finds in the text, or null. An
            // UnsupportedOperationException from it is treated the same as no address.
            String validateAddress = WebView.findAddress(address);
            if(validateAddress != null) {
                result = true;
            }
        } catch (UnsupportedOperationException ex){
        }
        return result;
    }

    /*
     * Activity Navigation methods
     */
    @Override
    public void onBackPressed() {
        // The slide-out animation is applied after super.onBackPressed, so it replaces the default
        // exit animation for this finish.
        super.onBackPressed();
        slideOutTransition();
        this.finish();
    }

    protected void slideInTransition() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.fade_black);
    }

    protected void slideOutTransition() {
        overridePendingTransition(R.anim.fade_forward, R.anim.slide_out_right);
    }

    private void goToFusionRoomDetails() {
        if(mFusionRoom != null ){
            Intent goFusionRoomDetailsIntent = new Intent(this, SpaceDetailsActivity.class);
            Bundle goFusionRoomDetailsbundle = new Bundle();
            Gson gson = new Gson();
            Type apiRoomType = new TypeToken<APIRoom>(){}.getType();
            // The room is sent as JSON under "spaceRoom". The receiving screen has to parse it
            // back into an APIRoom.
            String spaceJsonObject = gson.toJson(mFusionRoom, apiRoomType);
            /*
             * Add it to the bundle to create
             */
            goFusionRoomDetailsbundle.putString("spaceRoom", spaceJsonObject);
            UseSpaceCard useSpaceCard = CardsManager.getInstance().getUseSpaceCard();
            // The use-this-space controls are enabled when the room ID equals the room of the
            // card's appointment, the detected room, or the room of the card's scheduled meeting.
            // Because of the grouping, all three checks require useSpaceCard to be non-null,
            // including the detected-room check.
            if(useSpaceCard != null && ((useSpaceCard.fusionAppointment != null && useSpaceCard.fusionAppointment.getRoomID().equals(mFusionRoom.getRoomID()))
                    || (CardsManager.getInstance().detectedRoom != null && CardsManager.getInstance().detectedRoom.getRoomID().equals(mFusionRoom.getRoomID()))
                    || (useSpaceCard.meetingFromSchedule != null && useSpaceCard.meetingFromSchedule.fusionRoom != null && useSpaceCard.meetingFromSchedule.fusionRoom.getRoomID().equals(mFusionRoom.getRoomID())))) {
                goFusionRoomDetailsbundle.putBoolean("useThisSpaceControlsVisible", true);
            } else {
                goFusionRoomDetailsbundle.putBoolean("useThisSpaceControlsVisible", false);
            }
            goFusionRoomDetailsIntent.putExtras(goFusionRoomDetailsbundle);
            startActivity(goFusionRoomDetailsIntent);
            // Called right after startActivity, so the slide-in animation applies to the
            // transition just started.
            slideInTransition();
        }
    }
    /*
     * Action bar
     */
    private void setupCalEventsDetailsActionBar() {
        // Skipped entirely when getSupportActionBar returns null. Otherwise the default title is
        // replaced with an inflated custom view.
        ActionBar mActionBar = getSupportActionBar();
        if(mActionBar != null) {
            mActionBar.setTitle("");
            mActionBar.setDisplayShowTitleEnabled(false);
            mActionBar.setDisplayShowCustomEnabled(true);
            mActionBar.setDisplayHomeAsUpEnabled(false);
            // Inflating with a null root means layout parameters on the custom view's root element
            // are not applied from the XML.
            mActionBar.setCustomView(((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.calender_events_details_action_bar, null));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The tutorial opens on every resume while the stored EVENT_ACTIVITY flag is true and
        // remindMe is false.
        boolean result = mSharedPreference.getValue(this, SharedPreference.Tutorial.EVENT_ACTIVITY.getName());
        boolean remindMe =  SharedPreference.Tutorial.EVENT_ACTIVITY.isRemindMe();
        if (result == true && remindMe == false) {
            mSharedPreference.getValue(this, "event_activity");
            Intent intent = new Intent(CalendarEventsDetailsActivity.this, EventDetailsTutorialActivity.class);
            startActivity(intent);
            // Zero means no enter animation for the tutorial. This screen fades out underneath it.
            overridePendingTransition(0, R.anim.fade_out); // no animation on incoming; fade_out on exiting
        }
    }
}
