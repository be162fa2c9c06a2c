/*
 * Application class that sets up the process at start and owns the shared location and
 * screen-state logic. onCreate turns on crash reporting unless a stored preference disables it,
 * picks the home activity from stored credentials, and saves a device-based user name if none is
 * saved. It then queues a startup block through executeOn that opens the log file, replaces the
 * fonts, clears cached preference keys and logs the sender library versions. That block queues a
 * second one that registers the two receivers. refreshLocation starts a LocationManager whose
 * fixes go to FetchAddressIntentService, and AddressResultReceiver delivers the resolved address
 * to a pending CompletionBlock or to CardsManager. screenChangedReceiver starts a one-minute
 * disconnect timer when the screen turns off while RenvoDexManager reports its service playing,
 * and cancels that timer when the screen turns on.
 */
package com.gardatix.pinpoint;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.crashlytics.android.Crashlytics;
import com.gardatix.renvodex.sender.RenvoDexSender;
import com.gardatix.renvodex.sender.messages.RenvoDexLibrary;
import com.gardatix.pinpoint.cards.CardsManager;
import com.gardatix.pinpoint.library.FontsOverride;
import com.gardatix.pinpoint.library.gal.ActiveSyncManager;
import com.gardatix.pinpoint.library.gal.GALSearch;
import com.gardatix.pinpoint.library.gcd.ICBlock;
import com.gardatix.pinpoint.library.gcd.ICDispatchApplication;
import com.gardatix.pinpoint.library.location.FetchAddressIntentService;
import com.gardatix.pinpoint.library.location.LocationManager;
import com.gardatix.pinpoint.library.location.PinPointLocation;
import com.gardatix.pinpoint.library.network.FusionManager;
import com.gardatix.pinpoint.library.utils.CompletionBlock;
import com.gardatix.pinpoint.library.utils.FileLog;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Status;
import com.securepreferences.SecurePreferences;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import org.altbeacon.beacon.powersave.BackgroundPowerSaver;

/**
 * Single process-wide object; getInstance returns the instance stored in onCreate, so other code
 * must not call it before onCreate runs.
 */
public final class Application extends ICDispatchApplication {


    public static final int NOTIFICATION_ID = 17156;
    public static final String NOTIFICATION_TAG_GARDATIX = "Pinpoint";
    public static final int NOTIFICATION_TIMEOUT_ID = 17157;

    /**
     * The tag and the two RenvoDex ids are shared with ApplicationKilledService, which cancels
     * both notifications under this tag when the task is removed; the timeout id is the one the
     * screen-off timer posts under.
     */
    public static final int RENVODEX_NOTIFICATION_ID = 17158;
    public static final String RENVODEX_NOTIFICATION_TAG_GARDATIX = "Renvodex";
    public static final int RENVODEX_NOTIFICATION_TIMEOUT_ID = 17159;

    /**
     * Set only inside the background startup block, so it stays null until executeOn has run that
     * block.
     */
    public static String VERSION_STRING;
    public String mUserName;

    public final static String SECUREPREFS = "configuration.xml";
    protected static final String TAG = "Application";
    public HashMap<String,Boolean> mFlippedCards;
    /**
     * Chosen once in onCreate: HomeRenvoDexActivity when both stored credentials are non-empty,
     * otherwise ShareMyScreenRenvoDexActivity.
     */
    public Class homeActivityClass;
    private BackgroundPowerSaver backgroundPowerSaver;
    /**
     * Creates the power saver only on the first call, so repeated calls keep a single instance.
     */
    public void createBackgroundPowerSaver() {
        if (backgroundPowerSaver == null) {
            backgroundPowerSaver = new BackgroundPowerSaver(this);
        }
    }
    public final static String USERNAME = "Username";
    public final static String PASSWORD = "Password";
    static ActiveSyncManager mActiveSyncManager;
    public static final Hashtable<Integer, GALSearch> taskManager = new Hashtable<Integer, GALSearch>();

    private LocationManager mLocationManager;
    protected Location mLastLocation;
    protected AddressResultReceiver mResultReceiver;
    /**
     * Current address string.
     */
    protected String mAddressOutput;

    /**
     * Callback waiting for the next address result; set by getAddressFromLocation and cleared by
     * AddressResultReceiver after every result, success or not.
     */
    CompletionBlock addressLookupBlock;

    /**
     * Pending screen-off disconnect timer, or null when none is scheduled; only
     * screenChangedReceiver sets and clears it.
     */
    Timer disconnectTimer;

    /**
     * The local receiver and the screen receiver are both registered late, by the nested startup
     * block, so this may run before the screen receiver exists.
     */
    public void unregisterApplicationReceivers() {
        LocalBroadcastManager.getInstance(Application.this).unregisterReceiver(defaultsChanged);
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that was never
            // registered; catching it lets this method run safely at any point.
            unregisterReceiver(screenChangedReceiver);
        } catch (IllegalArgumentException e) {
            FileLog.i(TAG, "Screen receiver was not registered");
        }
    }

    private static Application instance;

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences prefs = getSharedPreferences("PinPoint_Preferences", 0);
        // Crash reporting is on by default and is skipped only when the preference has been stored
        // as false.
        boolean enableCrashReports = prefs.getBoolean("CrashReportsEnabled", true);
        if(enableCrashReports == true) {
            Fabric.with(this, new Crashlytics());
        }
        // Stored after the crash reporter starts but before any queued block, which relies on
        // getInstance being non-null.
        instance = this;
        final Context applicationContext = getApplicationContext();
        FileLog.getLogLevel(applicationContext);
        FileLog.i(TAG, "Log level: " + FileLog.getLogLevel(applicationContext));
        createBackgroundPowerSaver();
        // Every new process starts in the logged-off state, whatever was stored earlier.
        FusionManager.getInstance(applicationContext).setmUserIsLoggedOn(false);
        mFlippedCards = new HashMap<String, Boolean>();
        // getLoginInfo is true only when both the stored user name and password are non-empty
        // strings.
        boolean loginSuccess = getLoginInfo();
        if(loginSuccess){
            homeActivityClass = HomeRenvoDexActivity.class;
        }else{
            homeActivityClass = ShareMyScreenRenvoDexActivity.class;
        }
        String savedUserName = getSharedPreferences("PinPoint_Preferences", Activity.MODE_PRIVATE).getString("User_Name", "");
        // Runs only when no name was saved, where the preference default of "" stands for none;
        // for example BRAND "google" and MODEL "Pixel 4" give and save "google - Pixel 4".
        if(savedUserName !=null && savedUserName.equals("")){
            mUserName = getUserName();
            if(mUserName!=null && !mUserName.isEmpty()) {
                saveUserInfo(mUserName);
                FileLog.i(TAG, "DefaultDeviceUserName :::" + mUserName);
            }
        }

        // Heavier start-up work is handed to executeOn so onCreate can return before the fonts,
        // preferences and library queries are processed.
        executeOn(0, new ICBlock() {
            @Override
            public void run() {
                FileLog.open(applicationContext.getCacheDir().getAbsolutePath() + "/Logs.txt", 2, 2000000);
                // Reassigns the system default typeface slots to the two bundled fonts before any
                // view reads them.
                FontsOverride.setDefaultFontPreLollipop(Application.getInstance(), "DEFAULT", "HelveticaCondensedMedium.otf");
                FontsOverride.setDefaultFontPreLollipop(Application.getInstance(), "MONOSPACE", "HelveticaCondensed.ttf");
                FontsOverride.setDefaultFontPreLollipop(Application.getInstance(), "DEFAULT_BOLD", "HelveticaCondensedMedium.otf");
                FontsOverride.setDefaultFontPreLollipop(Application.getInstance(), "SERIF", "HelveticaCondensed.ttf");
                FontsOverride.setDefaultFontPreLollipop(Application.getInstance(), "SANS_SERIF", "HelveticaCondensed.ttf");

                Typeface NewFont = FontsOverride.getTypeFace(Application.getInstance(),"HelveticaCondensed.ttf");

                Typeface NewBoldFont = FontsOverride.getTypeFace(Application.getInstance(),"HelveticaCondensedMedium.otf");

                // Maps each system family name to one of the two fonts: "sans-serif-black" and
                // "sans-serif-medium" get the bold font, all other entries get the regular one.
                HashMap<String, Typeface> map = new HashMap<String, Typeface>(12);
                map.put("casual", NewFont);
                map.put("monospace", NewFont);
                map.put("sans-serif", NewFont);

                map.put("sans-serif-black", NewBoldFont);
                map.put("sans-serif-condensed", NewFont);
                map.put("sans-serif-condensed-light", NewFont);
                map.put("sans-serif-light", NewFont);
                map.put("sans-serif-medium", NewBoldFont);

                map.put("sans-serif-smallcaps", NewFont);
                map.put("sans-serif-thin", NewFont);
                map.put("serif", NewFont);
                map.put("serif-monospace", NewFont);

                FontsOverride.replaceFonts(map);

                VERSION_STRING = "GlobalAddessLookup/" + getAppVersion();
                SharedPreferences sharedPrefs = getSharedPreferences("PinPoint_Preferences", Activity.MODE_PRIVATE);
                final SharedPreferences.Editor prefEditor = sharedPrefs.edit();
                // These keys are dropped on every start, so any later reader sees them only after
                // something writes them again in this process.
                prefEditor.remove("Fusion_Complete_URL");
                prefEditor.remove("Exchange_Account");
                prefEditor.remove("Friendly_Name");
                prefEditor.remove("Default_Location");
                prefEditor.remove("Default_Subject");
                prefEditor.remove("Default_Subject_From_Config");
                prefEditor.remove("CardsLicense");
                prefEditor.remove("Default_Provider");
                prefEditor.remove("Regex_Strings");
                prefEditor.remove("Fusion_Directory_Domain_Host");
                prefEditor.remove("SMTPHostAddress");
                prefEditor.commit();

                // Logging is off unless the preference is true; defaultsChanged applies the same
                // rule again whenever settings change.
                final boolean logging = sharedPrefs.getBoolean("LoggingEnabled", false);
                FileLog.enableLogging(logging);

                // RenvoDexSender is queried only on API 21 and above; below that no library
                // versions are logged.
                if (android.os.Build.VERSION.SDK_INT >= 21) {
                    final RenvoDexSender renvoDexSender = RenvoDexSender.instance();
                    FileLog.i(TAG, "RenvoDex.Sender  version= " + renvoDexSender.getVersion());
                    RenvoDexLibrary[] libsVersion = renvoDexSender.getLibraryVersions();
                    for (RenvoDexLibrary libraryVersion : libsVersion) {
                        FileLog.i(TAG, "RenvoDex.Sender  " + libraryVersion);
                    }
                }

                // Registration is queued only after the preference and logging setup above, so the
                // receivers start working last.
                executeOn(3, new ICBlock() {
                    @Override
                    public void run() {
                        LocalBroadcastManager.getInstance(getInstance()).registerReceiver(defaultsChanged, new IntentFilter("AdvancedSettingsChanged"));

                        final IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
                        filter.addAction(Intent.ACTION_SCREEN_OFF);
                        registerReceiver(screenChangedReceiver, filter);
                    }
                });
            }
        });
    }

    public static Application getInstance() {
        return instance;
    }



    public static void setAsyncManager(ActiveSyncManager activeSyncManager) {
        mActiveSyncManager = activeSyncManager;
    }



    public static ActiveSyncManager getActiveSyncManager() {
        return mActiveSyncManager;
    }



    /**
     * Returns "" when the package lookup fails; otherwise returns versionName exactly as the
     * PackageManager reports it.
     */
    public String getAppVersion() {
        PackageManager manager = getPackageManager();
        PackageInfo info;
        String version = "";
        try {
            info = manager.getPackageInfo(getApplicationContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return version;
        }
        version = info.versionName;
        return version;
    }

    /**
     * Creates a new LocationManager on every call and starts updates; each fix is stored, then
     * resolved to an address when a Geocoder is present.
     */
    public void refreshLocation(final Activity activity) {
        if (mResultReceiver == null) {
            // The result receiver is created only once, in a queued block, and then reused by
            // every later address lookup.
            executeOn(3, new ICBlock() {
                @Override
                public void run() {
                    mResultReceiver = new AddressResultReceiver(new Handler());
                }
            });
        }
        mLocationManager = new LocationManager(activity, new com.gardatix.pinpoint.library.location.LocationListener() {
            @Override
            public void onLocationRetrievalSuccess(Object responseObject) {

            executeOn(3, new ICBlock() {
                @Override
                public void run() {
                    Location locationObject = (Location) responseObject;
                    mLastLocation = null;
                    // A separate copy is stored, so later changes to the object passed to the
                    // listener do not alter mLastLocation.
                    mLastLocation = copyLocation(locationObject);

                    FileLog.i(TAG, "Location reached the UI: " + locationObject.getLatitude() + ", " + locationObject.getLongitude());
                    // Without a Geocoder no address lookup starts, so AddressResultReceiver is not
                    // called for this fix.
                    if (Geocoder.isPresent()) {
                        startFetchAddressIntentService();
                    }
                }
            });

            }

            @Override
            public void onLocationPermissionNeedsToBeChecked(Status status) {
                try {
                    // Asks the activity to show the resolution for the settings status; the
                    // activity receives the outcome with request code 1.
                    status.startResolutionForResult(activity, 1);
                } catch (IntentSender.SendIntentException e) {

                    e.printStackTrace();
                }

            }

            @Override
            public void onLocationRetrievalFailed(String errorObject 	 , int errorCode) {
                FileLog.i(TAG, "Error reached the UI: " + errorObject);
                GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
                // Errors the user cannot resolve are only logged; no dialog is shown.
                if (!apiAvailability.isUserResolvableError(errorCode)) {
                    return;
                }
                SharedPreferences sharedPrefs = getSharedPreferences("PinPoint_Preferences", Activity.MODE_PRIVATE);
                int errorDisplayed = sharedPrefs.getInt("PlayServicesErrorDialogShown", 0);
                // A dialog appears only when this code differs from the last one shown; e.g. after
                // code 2 is shown and stored, another failure with 2 shows nothing, while code 3
                // shows a dialog and stores 3.
                if (errorDisplayed != errorCode) {
                    apiAvailability.getErrorDialog(activity, errorCode, 9000).show();
                }
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putInt("PlayServicesErrorDialogShown", errorCode);
                editor.commit();
            }
        });
        mLocationManager.startUpdates();
    }

    /**
     * Creates a copy of a Location
     *
     * @param location The Location object we wish to copy.
     * @return A copy of the specified Location object.
     */
    Location copyLocation(Location location) {
        Location returnLocation = new Location(location.getProvider());
        returnLocation.setLongitude(location.getLongitude());
        returnLocation.setLatitude(location.getLatitude());
        returnLocation.setAccuracy(location.getAccuracy());
        returnLocation.setAltitude(location.getAltitude());
        returnLocation.setBearing(location.getBearing());
        returnLocation.setTime(location.getTime());
        return returnLocation;
    }

    /**
     * Stores the callback before starting the service, so AddressResultReceiver finds it and
     * passes the resolved PinPointLocation to it.
     */
    protected void getAddressFromLocation(Location mLocation, CompletionBlock completionBlock) {
        addressLookupBlock = completionBlock;
        Intent intent = new Intent(this, FetchAddressIntentService.class);
        intent.putExtra("com.gardatix.pinpoint.library.location.RECEIVER", mResultReceiver);
        intent.putExtra("com.gardatix.pinpoint.library.location.LOCATION_DATA_EXTRA", mLocation);
        startService(intent);
    }

    /**
     * True only when both the stored user name and the stored password are non-empty; getLoginInfo
     * makes the same check.
     */
    public boolean previouslyLoggedIn() {
        SecurePreferences prefs = new SecurePreferences(getApplicationContext(), "", SECUREPREFS);
        String username = prefs.getString(USERNAME,"");
        String dev = prefs.getString(PASSWORD, "");
        return username.length() > 0 && dev.length() > 0;
    }

    /**
     * Receiver for data sent from FetchAddressIntentService.
     */
    class AddressResultReceiver extends ResultReceiver {
        /**
         * The handler chooses the thread that onReceiveResult runs on.
         */
        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        /**
         *  Receives data sent from FetchAddressIntentService and publishes the resolved location.
         */
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {

            // Store the address string or the error message sent from the intent service.
            mAddressOutput = resultData.getString("com.gardatix.pinpoint.library.location.RESULT_DATA_KEY");

            // Deliver the result on success, or always when no lookup callback is waiting.
            if (resultCode == 0 || addressLookupBlock == null) {
                // Cases: success with a callback calls the callback; any result with no callback
                // updates CardsManager, which on failure uses the stored error text as the
                // address; failure with a callback does nothing except clear that callback.
                FileLog.i(TAG,"The Address found is: " + mAddressOutput);
                // Captured locally because the field is cleared below before the queued block gets
                // to run.
                final CompletionBlock lookupBlock = addressLookupBlock;
                executeOn(3, new ICBlock() {
                    @Override
                    public void run() {
                        PinPointLocation currentLocation = new PinPointLocation(mLastLocation, mAddressOutput);
                        if (lookupBlock != null) {
                            lookupBlock.onCompletion(currentLocation);
                        }
                        else
                        {
                            // With a previous address, LocationChanged is broadcast only when that
                            // address is non-null and differs from the new one; with no previous
                            // address both broadcasts are always sent.
                            if(CardsManager.getInstance().currentAddress != null){
                                String originalLocation = CardsManager.getInstance().currentAddress.getmLocationAddress();
                                if(originalLocation != null && !originalLocation.equals(currentLocation.getmLocationAddress())) {
                                    Intent locationChangedIntent = new Intent("LocationChanged");
                                    LocalBroadcastManager.getInstance(Application.this).sendBroadcast(locationChangedIntent);

                                }
                            }else{
                                Intent leavingSpaceView = new Intent("LeavingSpaceViewAfterBooking");
                                LocalBroadcastManager.getInstance(Application.this).sendBroadcast(leavingSpaceView);
                                Intent locationChangedIntent = new Intent("LocationChanged");
                                LocalBroadcastManager.getInstance(Application.this).sendBroadcast(locationChangedIntent);
                            }

                            // Stored after the comparison above, so the next result is compared
                            // against this address.
                            CardsManager.getInstance().setCurrentAddress(currentLocation);
                        }
                    }
                });

            }
            // Cleared for every result, so a callback receives at most one address.
            addressLookupBlock = null;
        }
    }

    /**
     * Creates an intent, adds location data to it as an extra, and starts the intent service for
     * fetching an address.
     */
    protected void startFetchAddressIntentService() {
        // Create an intent for passing to the intent service responsible for fetching the address.
        Intent intent = new Intent(this, FetchAddressIntentService.class);
        // Pass the result receiver as an extra to the service.
        intent.putExtra("com.gardatix.pinpoint.library.location.RECEIVER", mResultReceiver);
        // Uses mLastLocation, the copy stored by the most recent success callback.
        intent.putExtra("com.gardatix.pinpoint.library.location.LOCATION_DATA_EXTRA", mLastLocation);

        // Start the service. If the service isn't already running, it is instantiated and started
        // (creating a process for it if needed); if it is running then it remains running. The
        // service kills itself automatically once all intents are processed.
        startService(intent);
    }

    /**
     * Does nothing until refreshLocation has created a manager, or after destroyLocationManager
     * has cleared it.
     */
    public void startLocationUpdates(){

                    if(mLocationManager != null)
                    {
                        mLocationManager.startLocationUpdates();
                    }
    }

    /**
     * After cleanup the field is null, so startLocationUpdates does nothing until refreshLocation
     * runs again.
     */
    public void destroyLocationManager(){
        if(mLocationManager != null) {
            mLocationManager.cleanup();
            mLocationManager = null;
        }
    }

    /**
     * Shows a title-less dialog that a touch outside it cannot close; only its OK button dismisses
     * it.
     */
    public void dateTimeValidationDialog(Context activityContext){
        final Dialog dateTimeValidationDialog = new Dialog(activityContext);
        dateTimeValidationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dateTimeValidationDialog.setContentView(R.layout.date_time_validation_dialog);
        dateTimeValidationDialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.search_tag_rounded_corners));
        Button date_time_ok_button = (Button)dateTimeValidationDialog.findViewById(R.id.date_time_ok_btn);
        dateTimeValidationDialog.show();
        dateTimeValidationDialog.setCanceledOnTouchOutside(false);
        date_time_ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dateTimeValidationDialog.dismiss();
            }
        });
    }

    public boolean getLoginInfo(){
        FileLog.i(TAG,"getLoginInfo");
        SecurePreferences prefs = new SecurePreferences(getApplicationContext(), "", SECUREPREFS);
        String user = prefs.getString(USERNAME,"");
        String dev = prefs.getString(PASSWORD, "");
        return user.length() > 0 && dev.length() > 0;

    }

    public String getUserName(){
        // Builds the name from BRAND and MODEL joined by " - ".
        String deviceName =  android.os.Build.BRAND +" - "+android.os.Build.MODEL;
        FileLog.i(TAG,"deviceName :::"+deviceName);
        return deviceName;
    }

    public void saveUserInfo(String mUserName) {
        SharedPreferences sharedPrefs = getSharedPreferences("PinPoint_Preferences", Activity.MODE_PRIVATE);
        final SharedPreferences.Editor prefEditor = sharedPrefs.edit();
        prefEditor.putString("User_Name", mUserName);
        prefEditor.commit();
        prefEditor.apply();
    }

    /**
     * Screen-off while the service plays schedules a disconnect in 60 seconds; screen-on cancels
     * it, e.g. off at 0 s and on at 30 s cancels the disconnect, while staying off past 60 s
     * disconnects and posts the lost-connection notification.
     */
    private BroadcastReceiver screenChangedReceiver  = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This cancel runs whether or not the service is playing, so a timer left from an
            // earlier screen-off does not outlive the next screen-on.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON) && disconnectTimer != null) {
                disconnectTimer.cancel();
                disconnectTimer = null;
                FileLog.i(TAG, "Timeout timer cancelled");
            }
            if(RenvoDexManager.getInstance().isServicePlaying()) {
                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

                    FileLog.i(TAG, "Starting timeout timer");
                    // Any earlier timer is cancelled first, so at most one disconnect is pending
                    // at a time.
                    if (disconnectTimer != null) {
                        disconnectTimer.cancel();
                    }
                    final Timer timer = new Timer();
                    disconnectTimer = timer;
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Cancelling the timer from inside its only task ends its thread after
                            // this single run.
                            timer.cancel();
                            RenvoDexManager.getInstance().disconnectRenvoDex(null);
                            final Resources resources = getResources();
                            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            // The disconnect has already happened at this point; only the
                            // notification is skipped when a service or resources are missing.
                            if (null == notificationManager || resources == null) {
                                return;
                            }
                            final String textTitle = "Gardatix RenvoDex2";
                            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext())
                                    .setSmallIcon(R.drawable.icon_notification)
                                    .setOngoing(false)
                                    .setContentText(getResources().getString(R.string.CONNECTION_LOST_RECEIVER));
                            builder.setContentTitle(textTitle);
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

                                // On API 26 and later the channel id is the title with spaces
                                // replaced by underscores, the same id that
                                // ApplicationKilledService builds from the same title.
                                final String channelId = textTitle.replace(" ", "_");
                                CharSequence name = textTitle;
                                int importance = NotificationManager.IMPORTANCE_MIN;
                                NotificationChannel channel = new NotificationChannel(channelId, name, importance);
                                notificationManager.createNotificationChannel(channel);
                                builder.setChannelId(channelId);
                                builder.setOnlyAlertOnce(true);//alert only the first time the notification is posted
                            }

                            // Posted under the shared tag and timeout id, so
                            // ApplicationKilledService.onTaskRemoved clears this notification.
                            notificationManager.notify(RENVODEX_NOTIFICATION_TAG_GARDATIX, RENVODEX_NOTIFICATION_TIMEOUT_ID, builder.build());

                        }
                    }, 60 * 1000);

                } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON) ) {
                    if (disconnectTimer != null) {
                        disconnectTimer.cancel();
                        disconnectTimer = null;
                        FileLog.i(TAG, "Timeout timer cancelled");
                    }
                }
            }
        }
    };

    /**
     * Receives the local "AdvancedSettingsChanged" broadcast and re-reads the logging preference,
     * so a settings change takes effect without a restart.
     */
    private BroadcastReceiver defaultsChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SharedPreferences sharedPrefs = getSharedPreferences("PinPoint_Preferences", Activity.MODE_PRIVATE);
            final boolean logging = sharedPrefs.getBoolean("LoggingEnabled", false);
            FileLog.enableLogging(logging);
        }
    };


}
