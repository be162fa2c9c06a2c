/*
 * Drives the sign-in screen: it collects an email and password, then chains asynchronous
 * FusionManager requests in a fixed order. The chain resolves the host from the email, checks
 * version support, optionally authenticates through AzureADManager, authenticates, fetches the
 * beacon configuration, looks up the user and downloads the configuration, and only then opens the
 * home activity. Each success callback starts the next request. Failure callbacks hide the
 * progress HUD and usually show a dialog or error text; the retry dialog restarts either the whole
 * chain or only the part from authentication onward. Results go into the "PinPoint_Preferences"
 * shared preferences and CardsManager, credentials go into SecurePreferences, and the device
 * profile's email addresses feed the email field's autocomplete once READ_CONTACTS is granted.
 */
package com.gardatix.pinpoint;

import android.Manifest;
import android.app.Dialog;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.gardatix.pinpoint.cards.CardsManager;
import com.gardatix.pinpoint.library.GardatixProgressHUD;
import com.gardatix.pinpoint.library.adal.AzureADManager;
import com.gardatix.pinpoint.library.adal.AzureListener;
import com.gardatix.pinpoint.library.beacons.BeaconConfigHolder;
import com.gardatix.pinpoint.library.gcd.ICBlock;
import com.gardatix.pinpoint.library.network.FusionListener;
import com.gardatix.pinpoint.library.network.FusionManager;
import com.gardatix.pinpoint.library.utils.FileLog;
import com.gardatix.pinpoint.library.utils.KeyboardUtils;
import com.gardatix.pinpoint.library.utils.KeyboardVisibilityListener;
import com.gardatix.pinpoint.model.APIConfiguration;
import com.gardatix.pinpoint.model.APIRoom;
import com.gardatix.pinpoint.model.APIUser;
import com.gardatix.pinpoint.model.APIVersion;
import com.gardatix.pinpoint.model.AssociatedBLDID;
import com.gardatix.pinpoint.model.Beacon;
import com.gardatix.pinpoint.model.BeaconConfig;
import com.gardatix.pinpoint.model.Entry;
import com.gardatix.pinpoint.model.Room;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.securepreferences.SecurePreferences;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * A login screen that offers login via email/password.
 */
public class LoginActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    
    /**
     * Log tag for the FileLog calls in showProgress, attemptLogin and the permission paths; the
     * network callbacks log under the literal "LoginActivity" instead.
     */
    protected static final String TAG = "LoginActivity";

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult, which
     * is how the contacts answer is told apart from requests handed on to super.
     */
    private static final int REQUEST_CONTACTS = 1;

    /**
     * An AutoCompleteTextView so that addEmailsToAutoComplete can attach the profile's addresses
     * as suggestions; its text is read when a login starts and read again when the retry button is
     * pressed.
     */
    private AutoCompleteTextView mEmailView;

    /**
     * showProgress sets this container INVISIBLE rather than GONE while the HUD is up, so the
     * layout keeps its space and nothing jumps when it is shown again.
     */
    private View mLoginFormView;

    private EditText mPasswordView;

    /**
     * Its checked state is read only after the configuration download succeeds, and decides
     * whether the typed pair or two empty strings are written by storeCredentials.
     */
    private CheckBox mRememberCredentialsCheckBox;

    /**
     * Hidden while the soft keyboard is visible and while the loading HUD is shown; the hide path
     * of showProgress makes it visible again.
     */
    private TextView mCopyRightView;

    /**
     * Kept disabled until both fields contain text, by the TextWatcher set up in onCreate.
     */
    private Button mEmailSignInButton;

    /**
     * Filled only in the Azure success callback and cleared only after the whole chain succeeds,
     * so it keeps its value across retries that fail in between; it is passed to
     * authenticateWithParameters as is, null included.
     */
    private HashMap<String, String> mFederatedHeaders;

    /**
     * Once true, onActivityResult forwards every activity result to AzureADManager; nothing in
     * this class sets it back to false.
     */
    private boolean mAzureCalled = false;

    /**
     * One HUD instance serves both the loading state and the timed error state, so each show or
     * dismiss affects whichever of the two is currently on screen.
     */
    private GardatixProgressHUD mProgressHUD;

    /**
     * Holds the delayed dismissal of the error HUD; showProgress(true) clears it, so a timer left
     * from an earlier error cannot take down a new loading HUD.
     */
    private final Handler mDismissHandler = new Handler();

    private ImageButton mLoginBackButton;
    
    private View mParentLayout;

    /**
     * The single permission requested by requestContactsPermissions, as the array form that
     * requestPermissions needs.
     */
    private static String[] PERMISSIONS_CONTACT = {Manifest.permission.READ_CONTACTS };

    private Application mApplication;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        mApplication = Application.getInstance();

        mParentLayout = findViewById(R.id.parent_layout);

        setupActionBar();   // Set up all the actionbar elements here

        mLoginBackButton = findViewById(R.id.login_back_button);
        // Routed through onBackPressed so the button also plays the slide-out animation and
        // finishes the activity.
        mLoginBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        
        mProgressHUD = new GardatixProgressHUD();       // Define our custom progress dialog

        // Set up the login form.
        if (Build.VERSION.SDK_INT >= 23){       // If Android version is at API-23(M) or higher - Check for permissions
            initiateContactsPermission();           // Check to see if contacts are permitted
        } else {
            // Below API 23 the manifest permission is granted at install time, so the
            // profile-email loader starts at once without a runtime check.
            populateAutoComplete();
        }

        mEmailView = findViewById(R.id.email);

        mCopyRightView = findViewById(R.id.copyright_label);
        mRememberCredentialsCheckBox = findViewById(R.id.remember_credentials_checkbox);

        mCopyRightView.setVisibility(View.VISIBLE);
        // The listener fires on each keyboard visibility change and swaps the label between GONE
        // and VISIBLE accordingly.
        KeyboardUtils.setKeyboardVisibilityListener(LoginActivity.this, new KeyboardVisibilityListener() {
            @Override
            public void onKeyboardVisibilityChanged(boolean keyboardVisible) {
                mCopyRightView.setVisibility(keyboardVisible ? View.GONE : View.VISIBLE);
            }
        });

        mPasswordView = findViewById(R.id.password);
        // Pressing the keyboard action with id R.id.login, or Enter (reported as IME_NULL),
        // submits from the password field without tapping the button; returning true consumes the
        // event, any other action returns false and keeps its default handling.
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        mEmailSignInButton = findViewById(R.id.email_sign_in_button);
        // The keyboard is hidden before attemptLogin so it does not cover the HUD or the dialogs
        // that the login chain may show.
        mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                attemptLogin();
            }
        });

        mLoginFormView = findViewById(R.id.login_form);

        // Every form view starts hidden and the button disabled; the views are shown again below
        // once the watcher is attached, while the button stays disabled until both fields have
        // text.
        mEmailView.setVisibility(View.GONE);
        mRememberCredentialsCheckBox.setVisibility(View.GONE);
        mPasswordView.setVisibility(View.GONE);
        mLoginFormView.setVisibility(View.GONE);
        mEmailSignInButton.setVisibility(View.GONE);
        mEmailSignInButton.setEnabled(false);

        TextWatcher mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                String emailAddress = mEmailView.getText().toString();
                String passwordString = mPasswordView.getText().toString();
                if (emailAddress.length() == 0 || passwordString.length() == 0) {
                    mEmailSignInButton.setBackgroundResource(R.drawable.rounded_corners_login_button);
                    mEmailSignInButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.WhiteSmoke));
                    mEmailSignInButton.setEnabled(false);
                } else {
                    mEmailSignInButton.setBackgroundResource(R.drawable.rounded_corners_login_button_light);
                    mEmailSignInButton.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.LightBluePinPoint));
                    mEmailSignInButton.setEnabled(true);
                }
            }
        };

        mEmailView.addTextChangedListener(mTextWatcher);
        mPasswordView.addTextChangedListener(mTextWatcher);

        mEmailView.setVisibility(View.VISIBLE);
        mRememberCredentialsCheckBox.setVisibility(View.VISIBLE);
        mPasswordView.setVisibility(View.VISIBLE);
        mLoginFormView.setVisibility(View.VISIBLE);
        mEmailSignInButton.setVisibility(View.VISIBLE);

        // The SecurePreferences read runs in an executeOn(0) block and the field updates in a
        // nested executeOn(3) block, the same split the network callbacks below use between
        // preference work and view work.
        Application.executeOn(0, new ICBlock() {
            @Override
            public void run() {
                /// LOAD USERNAME & PASSWORD IF STORED IN PREFERENCES ///
                SharedPreferences sharedPref = new SecurePreferences(LoginActivity.this.getApplicationContext(),
                        "", "configuration.xml");
                // Missing keys come back as "", which the length checks below treat as nothing
                // stored.
                final String storedUserName = sharedPref.getString("Username", "");
                final String storedPassword = sharedPref.getString("Password", "");
                Application.executeOn(3, new ICBlock() {
                    @Override
                    public void run() {
                        // Fields are prefilled only when both values are stored and FusionManager
                        // does not report a logged-on user; the setText calls trigger the watcher,
                        // which enables the sign-in button.
                        if (storedUserName.length() > 0 && storedPassword.length() > 0 && !FusionManager.getInstance().getmUserIsLoggedOn()) {
                            LoginActivity.this.mEmailView.setText(storedUserName);
                            LoginActivity.this.mPasswordView.setText(storedPassword);
                        }
                    }
                });
            }
        });
    }

    /**
     * @function Set up the {@link android.app.ActionBar}, if the API is available.
     *
     */
    private void setupActionBar() {
        // getSupportActionBar returns null when the theme has no action bar, in which case nothing
        // here is changed.
        ActionBar actionBar = getSupportActionBar();
        
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayShowTitleEnabled(false);

            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);

            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The inflated custom layout replaces the hidden title in the action bar.
            View customView = inflater.inflate(R.layout.activity_login_action_bar, null);

            actionBar.setCustomView(customView);
        }
    }

    /**
     *  @function Hide the keyboard
     *
     */
    private void hideKeyboard() {
        InputMethodManager inputManager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // The button's window token is used because the button lives in the same window as the
        // fields that own the keyboard.
        inputManager.hideSoftInputFromWindow(mEmailSignInButton.getWindowToken(), 0);
    }

    /**
     *  @function Populate autoComplete with recognized contacts
     *
     */
    private void populateAutoComplete() {
        // Loader id 0 with this activity as callbacks: onCreateLoader builds the profile-email
        // query and onLoadFinished passes the rows to the adapter; calling it again with the same
        // id reuses the loader that already exists.
        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * @function Attempts to sign in or register the account specified by the login form.
     *
     * Reports us to: Fusion to verify version and resolve host
     *
     */
    public void attemptLogin() {
        // Reset errors.
        mEmailView.setError(null);
        // The error marker on the email field is cleared on the preceding line, so no marker from
        // a previous attempt survives a new one.
        mPasswordView.setError(null);

        FileLog.d(TAG, "Attempting Login");

        // Store values at the time of the login attempt.
        final String email = mEmailView.getText().toString();
        final String password = mPasswordView.getText().toString();

        // The HUD goes up before any network work starts, and the failure branches below take it
        // down again through showProgress(false, ...).
        showProgress(true, null);

        // Both field values were captured above as finals, so later edits do not change which
        // credentials this attempt sends through the chain.
        Application.executeOn(0, new ICBlock() {
            @Override
            public void run() {
                SharedPreferences sharedPref = LoginActivity.this.getSharedPreferences
                        ("PinPoint_Preferences", Context.MODE_PRIVATE);
                // Any non-empty "Fusion_Domain_Host" sets usePreferredDomain to true for
                // resolveFusionDomainUsingUserName; an empty or missing value passes false.
                // Nothing in this class writes that key.
                String domainName = sharedPref.getString("Fusion_Domain_Host", "");
                boolean usePreferredDomain = domainName.length() > 0;

                /// RESOLVE FUSION HOST GIVEN USER NAME ///
                FusionManager.getInstance().resolveFusionDomainUsingUserName(email, usePreferredDomain, new FusionListener() {
                    @Override
                    public void onFusionRequestSuccessful(Object object, String responseString, int statusCode) {

                        /// HOST RESOLUTION SUCCESSFUL - CHECK VERSION ///
                        FileLog.d("LoginActivity", "Host Resolution successful");

                        // The version check starts only after host resolution has succeeded.
                        FusionManager fManager = FusionManager.getInstance();
                        fManager.checkVersionSupported(new FusionListener() {
                            @Override
                            public void onFusionRequestSuccessful(Object object, String responseString, int statusCode) {
                                // The success object is cast to APIVersion; the SMTP address,
                                // result status, server path, federated flag and client path below
                                // are all read from it.
                                final APIVersion versions = (APIVersion) object;
                                FileLog.d("LoginActivity", "Versions retrieved successfully: ");


                                /// GRAB THE SMTP HOST AND SAVE IT TO PREFERENCES IF IT EXISTS
                                SharedPreferences sharedPref = LoginActivity.this.getSharedPreferences(
                                        "PinPoint_Preferences", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPref.edit();

                                // SMTP Stuff
                                String smtpHostString = versions.getSmtpHostAddress();
                                // The SMTP host is written only when non-empty, so an empty answer
                                // leaves any earlier stored value in place.
                                if (smtpHostString != null && smtpHostString.length() > 0) {
                                    FileLog.d("LoginActivity", "SMTP Host received: " + smtpHostString);
                                    editor.putString("SMTPHostAddress", smtpHostString);
                                    editor.commit();
                                }

                                /// STORE THE URL STRING IN PREFERENCES ///
                                if (versions.getResultStatus().equals("S_VERSION_MATCH")) {
                                    String urlString = versions.getServerURLPath();
                                    if (urlString != null && urlString.length() > 0) {
                                        FileLog.d("LoginActivity", "Url returned from Versions: " + urlString);
                                        editor.putString("Fusion_Complete_URL", urlString);
                                        editor.commit();
                                    }
                                }

                                // getFederatedUser returns a Boolean that may be null; null is
                                // treated as false here instead of being unboxed directly, which
                                // would throw a NullPointerException.
                                boolean federatedUserIsValid = false;
                                Boolean federatedUser = versions.getFederatedUser();
                                if (federatedUser != null) {
                                    federatedUserIsValid = federatedUser;
                                }

                                if (federatedUserIsValid) {
                                    FileLog.d("LoginActivity", "Federated User");
                                    // The HUD is taken down before AzureADManager starts, and the
                                    // success callback shows it again before authentication
                                    // continues.
                                    Application.executeOn(3, new ICBlock() {
                                        @Override
                                        public void run() {
                                            showProgress(false, null);
                                        }
                                    });

                                    /// CONTINUE AUTHENTICATION THROUGH ADAL - WE WILL LATER CALL THE CONTINUE AUTHENTICATION METHOD IN CALLBACK ///
                                    mAzureCalled = true;
                                    FileLog.d("LoginActivity", "Starting Azure AD Authentication with parameters: (email) " + email + " : (version) " + versions.toString());
                                    // mAzureCalled is set just before this call, so from here on
                                    // onActivityResult forwards activity results to
                                    // AzureADManager.
                                    AzureADManager.getInstance(LoginActivity.this).startAuthenticationWithParameters(email, versions, new AzureListener() {
                                        @Override
                                        public void onAzureRequestSuccessful(Object object, String responseString, boolean status) {
                                            FileLog.d("LoginActivity", "Azure request successful, setting federated headers");

                                            Application.executeOn(3, new ICBlock() {
                                                @Override
                                                public void run() {
                                                    showProgress(true, null);
                                                }
                                            });

                                            // The success object is taken as a String-to-String
                                            // header map; continueAuthenticationWithParameters
                                            // passes it to authenticateWithParameters.
                                            mFederatedHeaders = (HashMap<String, String>) object;
                                            continueAuthenticationWithParameters(email, password);
                                        }

                                        @Override
                                        public void onAzureRequestFailure(final String responseString, Object object) {
                                            Application.executeOn(3, new ICBlock() {
                                                @Override
                                                public void run() {
                                                    // An Azure failure shows responseString as HUD error
                                                    // text for three seconds instead of opening a retry
                                                    // dialog.
                                                    showProgress(false, responseString);
                                                }
                                            });
                                        }
                                    });
                                } else {
                                    FileLog.d("LoginActivity", "Non-federated user");
                                    // Non-federated users go straight on, with mFederatedHeaders
                                    // as it currently stands.
                                    continueAuthenticationWithParameters(email, password);
                                }

                            }

                            @Override
                            public void onFusionRequestFailure(final String responseString, final Object object) {
                                Application.executeOn(3, new ICBlock() {
                                    @Override
                                    public void run() {
                                        /// VERSION MISMATCH - RETURN //
                                        FileLog.w("LoginActivity", "Checking Version failed: " + responseString);

                                        SharedPreferences sharedPref = LoginActivity.this.getSharedPreferences
                                                ("PinPoint_Preferences", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sharedPref.edit();
                                        // The stored complete URL is removed for every version
                                        // failure, whatever the status string turns out to be.
                                        editor.remove("Fusion_Complete_URL");
                                        editor.commit();

                                        // The status string chooses the reaction:
                                        // "S_PHONE_TOO_OLD" opens the client-upgrade dialog,
                                        // "F_FUSION_TOO_OLD" the server-update dialog,
                                        // "F_FUSION_BAD_APP_TYPE" the app-type dialog, and any
                                        // other string is shown as timed HUD error text.
                                        if (responseString.equals("S_PHONE_TOO_OLD")) {
                                            showProgress(false, null);
                                            // If "S_PHONE_TOO_OLD" arrives with a null object,
                                            // only the HUD is hidden and no dialog appears.
                                            if (object != null) {
                                                APIVersion versionObj = (APIVersion) object;
                                                String urlString = versionObj.getClientURLPath();
                                                if (urlString != null && urlString.length() > 0) {
                                                    updateClientDialog(urlString);
                                                } else {
                                                    // With null, the dialog keeps its layout's button
                                                    // label and its OK button only closes it.
                                                    updateClientDialog(null);
                                                }
                                            }
                                        } else if (responseString.equals("F_FUSION_TOO_OLD")) {
                                            showProgress(false, null);
                                            serverNotSupportedDialog();
                                        } else if (responseString.equals("F_FUSION_BAD_APP_TYPE")) {
                                            showProgress(false, null);
                                            FusionBadTypeDialog();
                                        } else {
                                            showProgress(false, responseString);
                                        }
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onFusionRequestFailure(final String responseString, final Object object) {
                        Application.executeOn(3, new ICBlock() {
                            @Override
                            public void run() {
                                /// HOST RESOLUTION FAILED - RETURN ///
                                showProgress(false, null);
                                FileLog.w("LoginActivity", "Resolve fusion Domain failed: " + responseString);
                                // startAgain is true here, so Retry restarts attemptLogin from
                                // host resolution, because no host is known yet.
                                askUserIfRetryWithMessage(responseString, true);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * @function Continue login attempt once Fusion host has been resolved
     *
     * @param email   String given by user
     * @param password String given by user
     *
     * Reports us to: Fusion to continue Authentication Process.
     *
     */
    private void continueAuthenticationWithParameters(final String email, final String password) {
        FileLog.d("LoginActivity", "Continuing to authenticate with parameters");
        FusionManager fmInstance = FusionManager.getInstance();
        try {
            // authenticateWithParameters is declared to throw JSONException; the catch at the end
            // of this method prints the stack trace.
            fmInstance.authenticateWithParameters(email, password, mFederatedHeaders, new FusionListener() {
                @Override
                public void onFusionRequestSuccessful(Object object, String responseString, int statusCode) {
                    /// AUTHENTICATION SUCCESSFUL, RETRIEVE BEACON CONFIGURATION ///
                    FileLog.d("LoginActivity", "Authentication successful, token retrieved");
                    // Beacon configuration is fetched only once authentication has succeeded.
                    FusionManager.getInstance().getBeaconsDictionary(new FusionListener() {

                        @Override
                        public void onFusionRequestSuccessful(Object object, String responseString, int statusCode) {
                            /// BEACON RETRIEVAL SUCCESSFUL, PROCESS IT ///
                            // NOTE: result from getBeaconsDictionary is set to configObject
                            FileLog.d("LoginActivity", "Beacons dictionary retrieved");
                            // A null config skips both the holder update and the loop, leaving
                            // regionPaths and roomsMapping empty; those empty collections still
                            // replace what CardsManager held before.
                            final BeaconConfig configObject = (BeaconConfig) object;

                            if (configObject != null) {
                                BeaconConfigHolder.getInstance(LoginActivity.this.getApplicationContext()).setmConfiguration(configObject);
                            }

                            // Both collections are built locally and handed to CardsManager only
                            // after the loop, so CardsManager never sees them half-filled.
                            final ArrayList<String> regionPaths = new ArrayList<String>();
                            final HashMap<String, APIRoom> roomsMapping = new HashMap<String, APIRoom>();

                            if (configObject != null) {
                                List<Entry> configEntries = configObject.getEntries();
                                /// Create Region Paths and Rooms Mapping by building goes here ///
                                for (Entry entry : configEntries) {
                                    // Region Paths List
                                    String buldingName = entry.getBuldingName();
                                    // Building names are appended without de-duplication: two
                                    // entries both named "North" give ["North", "North"].
                                    if (buldingName != null && buldingName.length() > 0) {
                                        regionPaths.add(buldingName);
                                    }

                                    // Maping Room ID to APIRoom object
                                    List<Room> rooms = entry.getRooms();
                                    // The entry's UUID is shared by every beacon ID built for the
                                    // rooms of that entry.
                                    String uuid = entry.getUuid();

                                    for (Room room : rooms) {
                                        String roomID = room.getRoomID();
                                        String roomName = room.getRoomName();

                                        // Rooms without both a non-empty ID and a non-empty name
                                        // are left out of the mapping altogether.
                                        if ((roomName != null && roomID != null) && (!TextUtils.isEmpty(roomName) && !TextUtils.isEmpty(roomID))) {
                                            APIRoom apiRoom = new APIRoom();
                                            apiRoom.setRoomID(roomID);
                                            apiRoom.setRoomName(roomName);

                                            // Without an entry UUID the room is still mapped, but
                                            // no beacon IDs are attached to it.
                                            if (uuid != null && !TextUtils.isEmpty(uuid)) {
                                                List<Beacon> beacons = room.getBeacons();
                                                List<AssociatedBLDID> associatedBLDIDS = new ArrayList<>();
                                                // A new AssociatedBLDID is made for each beacon, but
                                                // only beacons with both a major and a minor value
                                                // are added to the list.
                                                for (Beacon beacon : beacons) {
                                                    AssociatedBLDID associatedBLDID = new AssociatedBLDID();
                                                    associatedBLDID.setUUID(uuid);
                                                    if (!TextUtils.isEmpty(beacon.getImajor()) && !TextUtils.isEmpty(beacon.getIminor())) {
                                                        // Both values must be decimal integer text, since
                                                        // Integer.parseInt throws NumberFormatException
                                                        // otherwise; "12" and "7" give major 12 and minor 7
                                                        // under the entry's UUID.
                                                        associatedBLDID.setMajorID(Integer.parseInt(beacon.getImajor()));
                                                        associatedBLDID.setMinorID(Integer.parseInt(beacon.getIminor()));
                                                        associatedBLDIDS.add(associatedBLDID);
                                                    }
                                                }

                                                // The list is set only when it is non-empty, so a
                                                // room with no usable beacons keeps APIRoom's
                                                // default for that field.
                                                if (associatedBLDIDS.size() > 0) {
                                                    apiRoom.setAssociatedBLDIDs(associatedBLDIDS);
                                                }
                                            }

                                            // The map is keyed by room ID, so a room whose ID
                                            // appears again in a later entry replaces the earlier
                                            // APIRoom.
                                            roomsMapping.put(roomID, apiRoom);
                                        }
                                    }

                                }
                            }

                            // Sorted by String natural order, which is case-sensitive: ["b", "A",
                            // "a"] becomes ["A", "a", "b"].
                            Collections.sort(regionPaths);
                            // These public fields are replaced outright, so the previous login's
                            // regions and rooms are discarded.
                            CardsManager.getInstance().regionPaths = regionPaths;
                            CardsManager.getInstance().roomsMapping = roomsMapping;

                            FusionManager fManager = FusionManager.getInstance();
                            // The user lookup runs after the beacon data has been handed to
                            // CardsManager.
                            fManager.searchForUser(new FusionListener() {
                                @Override
                                public void onFusionRequestSuccessful(Object object, String responseString, int statusCode) {
                                    /// USER SEARCH SUCCESSFUL, PROCESS IT ///
                                    APIUser user = (APIUser) object;

                                    // The success object is cast to APIUser; the log line reads
                                    // its user name.
                                    FileLog.d("LoginActivity", "Search For User Success" + user.getUserName());

                                    String exchangeAccount = user.getExchangeAccount();
                                    String friendlyUserName = user.getFriendlyUserName();
                                    String defaultLocation = user.getPreferredLocation();
                                    String defaultSubject = user.getSubject();
                                    HashMap<String, Boolean> cardsLicense = user.getCards();


                                    /// STORE IN SHARED PREFERENCES ///
                                    SharedPreferences sharedPref = LoginActivity.this.getSharedPreferences(
                                            "PinPoint_Preferences", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPref.edit();
                                    // Each profile field is written only when non-empty, so an
                                    // empty answer leaves the value from an earlier login in
                                    // place.
                                    if (exchangeAccount != null && exchangeAccount.length() > 0) {
                                        editor.putString("Exchange_Account", exchangeAccount);
                                    }

                                    if (friendlyUserName != null && friendlyUserName.length() > 0) {
                                        editor.putString("Friendly_Name", friendlyUserName);
                                    }

                                    if (defaultSubject != null && defaultSubject.length() > 0) {
                                        editor.putString("Default_Subject", defaultSubject);
                                    }

                                    // A missing preferred location is stored as
                                    // "Current_Location", so "Default_Location" always holds a
                                    // value after a successful user search.
                                    if (defaultLocation != null && defaultLocation.length() > 0) {
                                        editor.putString("Default_Location", defaultLocation);
                                    } else {
                                        editor.putString("Default_Location", "Current_Location");
                                    }

                                    // The license map is stored as Gson JSON, with the TypeToken
                                    // carrying the generic type, so {"x": true} is saved as the
                                    // text {"x":true}; a null or empty map removes the key so no
                                    // stale licenses remain.
                                    if (cardsLicense != null && cardsLicense.size() > 0) {
                                        Type type = new TypeToken<HashMap<String, Boolean>>() {
                                        }.getType();
                                        Gson gson = new Gson();
                                        String json = gson.toJson(cardsLicense, type);
                                        editor.putString("CardsLicense", json);
                                    } else {
                                        editor.remove("CardsLicense");
                                    }
                                    // commit writes synchronously before the configuration
                                    // download starts.
                                    editor.commit();


                                    FusionManager fMan = FusionManager.getInstance();
                                    // Configuration download is the final request of the chain;
                                    // its success leads to the home screen.
                                    fMan.downloadConfiguration(new FusionListener() {
                                        @Override
                                        public void onFusionRequestSuccessful(Object object, String responseString, int statusCode) {
                                            /// SUCCESSFUL CONFIGURATION RETRIEVAL, PROCESS IT ///
                                            FileLog.d("LoginActivity", "Configuration information retrieved successfully");
                                            // The success object is cast to APIConfiguration; its
                                            // default subject, default provider and regex list are
                                            // read below.
                                            APIConfiguration configObject = (APIConfiguration) object;
                                            String defaultSubject = configObject.getDefaultSubject();
                                            String defaultProvider = configObject.getDefaultProvider();
                                            List<String> regexStrings = configObject.getRegexStrings();

                                            SharedPreferences sharedPref = LoginActivity.this.getSharedPreferences(
                                                    "PinPoint_Preferences", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = sharedPref.edit();
                                            if (defaultProvider != null && defaultProvider.length() > 0) {
                                                editor.putString("Default_Provider", defaultProvider);
                                            }
                                            // Stored under a key separate from "Default_Subject",
                                            // so the user's own subject and the configured one can
                                            // both be kept.
                                            if (defaultSubject != null && defaultSubject.length() > 0) {
                                                editor.putString("Default_Subject_From_Config", defaultSubject);
                                            }

                                            Gson gson = new Gson();
                                            // The regex list is stored as a JSON array string, so
                                            // ["^a", "b$"] is saved as ["^a","b$"].
                                            String arrayJSON = gson.toJson(regexStrings);
                                            if (arrayJSON != null && arrayJSON.length() > 0) {
                                                editor.putString("Regex_Strings", arrayJSON);
                                            }
                                            editor.commit();

                                            // Credentials are stored in an executeOn(0) block, and
                                            // the HUD dismissal and screen change follow in a
                                            // nested executeOn(3) block.
                                            Application.executeOn(0, new ICBlock() {
                                                @Override
                                                public void run() {
                                                    // ACCOUNT CREDENTIALS - Save info if user checked box //

                                                    if (mRememberCredentialsCheckBox.isChecked()) {
                                                        // Unchecking the box overwrites any stored pair with
                                                        // empty strings, so the next onCreate finds nothing
                                                        // to prefill.
                                                        storeCredentials(email, password);
                                                    } else {
                                                        storeCredentials("", "");
                                                    }

                                                    // Clearing the headers and setting the logged-on
                                                    // flag happen before the transition; the flag also
                                                    // blocks onCreate prefill and the retry button.
                                                    mFederatedHeaders = null;
                                                    FusionManager.getInstance().setmUserIsLoggedOn(true);

                                                    Application.executeOn(3, new ICBlock() {
                                                        @Override
                                                        public void run() {
                                                            // The HUD is dismissed directly rather than through
                                                            // showProgress(false, ...), which would make the
                                                            // login form visible again just before leaving.
                                                            if (mProgressHUD != null) {
                                                                mProgressHUD.dismiss();
                                                            }

                                                            transitionToHomeActivity();
                                                        }
                                                    });
                                                }
                                            });
                                        }

                                        @Override
                                        public void onFusionRequestFailure(final String responseString, Object object) {
                                            Application.executeOn(3, new ICBlock() {
                                                @Override
                                                public void run() {
                                                    /// FAILED CONFIGURATION RETRIEVAL - RETURN ///
                                                    showProgress(false, null);
                                                    FileLog.w("LoginActivity", "Downloading configuration failed: " + responseString);
                                                    // startAgain is false, so Retry resumes from
                                                    // continueAuthenticationWithParameters with the
                                                    // already-resolved host.
                                                    askUserIfRetryWithMessage(responseString, false);
                                                }
                                            });
                                        }
                                    });
                                }

                                @Override
                                public void onFusionRequestFailure(final String responseString, Object object) {
                                    Application.executeOn(3, new ICBlock() {
                                        @Override
                                        public void run() {
                                            /// FAILED USER SEARCH - RETURN ///
                                            showProgress(false, null);
                                            // startAgain is false, so Retry re-runs authentication
                                            // and the later steps, not only the user search.
                                            FileLog.w("LoginActivity", "Searching for User failed: " + responseString);
                                            askUserIfRetryWithMessage(responseString, false);
                                        }
                                    });
                                }
                            });
                        }

                        @Override
                        public void onFusionRequestFailure(final String responseString, Object object) {
                            Application.executeOn(3, new ICBlock() {
                                @Override
                                public void run() {
                                    /// FAILED BEACON RETRIEVAL - RETURN ///
                                    showProgress(false, null);
                                    FileLog.w("LoginActivity", "Getting beacons failed: " + responseString);
                                    // A retry after this failure repeats authentication before
                                    // fetching beacons again.
                                    askUserIfRetryWithMessage(responseString, false);
                                }
                            });
                        }
                    });
                }

                @Override
                public void onFusionRequestFailure(final String responseString, Object object) {
                    Application.executeOn(3, new ICBlock() {
                        @Override
                        public void run() {
                            /// FAILED AUTHENTICATION RETRIEVAL - RETURN ///
                            showProgress(false, null);
                            FileLog.w("LoginActivity", "Authentication failed: " + responseString);
                            // Retry from here repeats authentication with the mFederatedHeaders
                            // that were current, without another Azure sign-in.
                            askUserIfRetryWithMessage(responseString, false);
                        }
                    });
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to AzureADManager only after the federated branch has started at
        // least once.
        if (mAzureCalled) {
            AzureADManager.getInstance(this).onActivityResult(requestCode, resultCode, data);
        }
    }
    
    /**
     * Shows the progress UI and hides the login form.
     *
     */
    public void showProgress(final boolean show, final String errorMessage) {
        //the HUD on top of the login form, with a loading message
        mLoginFormView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        if (show){
            mDismissHandler.removeCallbacksAndMessages(null);
            mProgressHUD.showLoadingWithStatus(getResources().getString(R.string.AUTHENTICATING), -1, this, null, false);
            mCopyRightView.setVisibility(View.GONE);
        } else {
            // Hiding dismisses whatever the HUD currently shows before any error text is
            // displayed.
            if (mProgressHUD  != null) {
                mProgressHUD.dismiss();
            }
            
            /* Error */
            if (errorMessage != null && errorMessage.length() > 0){
                ImageView errorImage = new ImageView(LoginActivity.this);

                errorImage.setImageResource(R.drawable.info);
                errorImage.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                FileLog.w(TAG, errorMessage);

                // The error stays on the HUD for 3000 ms, after which the posted runnable
                // dismisses it.
                mProgressHUD.showErrorWithStatus(errorMessage, -1, this);
                // If showProgress(true) runs within those three seconds,
                // removeCallbacksAndMessages(null) cancels this dismissal so the new loading HUD
                // stays up.
                mDismissHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mProgressHUD.dismiss();
                    }
                }, 3000);
            }


            mCopyRightView.setVisibility(View.VISIBLE);
            mEmailView.setVisibility(View.VISIBLE);
            mRememberCredentialsCheckBox.setVisibility(View.VISIBLE);
            mPasswordView.setVisibility(View.VISIBLE);
            mLoginFormView.setVisibility(View.VISIBLE);
            mEmailSignInButton.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Queries the device owner's profile data rows, filtered to the email MIME type and
        // ordered with the primary address first; the loader id and bundle are not used.
        return new CursorLoader(this,
                        Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI,
                ContactsContract.Contacts.Data.CONTENT_DIRECTORY), ProfileQuery.PROJECTION,
                
                ContactsContract.CommonDataKinds.Email.MIMETYPE + " = ?", new String[]{ContactsContract.CommonDataKinds.Email
                .CONTENT_ITEM_TYPE},
                
                ContactsContract.Contacts.Data.IS_PRIMARY + " DESC");
    }
    
    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        List<String> emails = new ArrayList<>();
        // On an empty cursor moveToFirst returns false and isAfterLast is true, so the loop never
        // runs and the adapter receives an empty list.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // ProfileQuery.ADDRESS is index 0, matching the address column's place in PROJECTION.
            emails.add(cursor.getString(ProfileQuery.ADDRESS));
            cursor.moveToNext();
        }
        
        addEmailsToAutoComplete(emails);
    }
    
    /**
     * Left empty: the adapter keeps its list when the loader is reset.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
    
    }
    
    /**
     * Column indices used with the cursor; each constant must match its column's position in
     * PROJECTION.
     */
    private interface ProfileQuery {
        String[] PROJECTION = {ContactsContract.CommonDataKinds.Email.ADDRESS, ContactsContract.CommonDataKinds.Email
                .IS_PRIMARY,};
        
        int ADDRESS = 0;
        int IS_PRIMARY = 1;
    }
    
    /**
     * @function Add autocomplete to email field based on found emails on device
     *
     * @param emailAddressCollection - List of found email addresses on device
     *
     */
    private void addEmailsToAutoComplete(List<String> emailAddressCollection) {
        //Add new email addresses to autocomplete
        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(LoginActivity.this,
                        android.R.layout.simple_dropdown_item_1line, emailAddressCollection);
        
        // Setting a new adapter replaces any earlier suggestions in full.
        mEmailView.setAdapter(adapter);
    }

    /**
     *
     * @function Transitioning to next activity
     *
     */
    void transitionToHomeActivity() {
        // The target class comes from the Application instance; NEW_TASK together with CLEAR_TASK
        // empties the task, so Back from home does not return to this screen.
        Class homeActivityClass = Application.getInstance().homeActivityClass;
        Intent mViewTabIntent = new Intent(LoginActivity.this, homeActivityClass);
        mViewTabIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mViewTabIntent);

        // overridePendingTransition must come right after startActivity to affect this transition.
        slideInTransition();

        // Sent through LocalBroadcastManager, so only receivers in this app registered for this
        // action string receive it.
        Intent loginCompleteIntent = new Intent("LOGIN_FROM_AUTHENTICATION_ACTIVITY_NOTIFICATION");
        LocalBroadcastManager.getInstance(this).sendBroadcast(loginCompleteIntent);
    }

    /**
     *
     * @function Saving credentials in shared preferences file
     *
     */
    private void storeCredentials(String userName, String password) {
        // Same store and key names that onCreate reads; each key is written with its own edit and
        // commit.
        SharedPreferences sharedPref = new SecurePreferences(this.getApplicationContext(),
                "", "configuration.xml");
        sharedPref.edit().putString("Username", userName).commit();
        sharedPref.edit().putString("Password", password).commit();
    }

    /**
     * @function Define transition animation
     *
     */
    protected void slideInTransition() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.fade_black);
    }

    /**
     * @function define slide out animation
     *
     */
    protected void slideOutTransition() {
        overridePendingTransition(R.anim.fade_forward, R.anim.slide_out_right);
    }

    /**
     *
     *
     * @function Initiating permissions for contacts
     *
     */
    public void initiateContactsPermission() {
        FileLog.i(TAG, "Show contacts button pressed. Checking permissions.");

        // Verify that all required contact permissions have been granted.
        int permissionState = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);

        // Anything other than PERMISSION_GRANTED leads to a request, and the result arrives in
        // onRequestPermissionsResult.
        if (permissionState != PackageManager.PERMISSION_GRANTED) {
            FileLog.i(TAG, "Contact permissions has NOT been granted. Requesting permissions.");

            // Contacts permissions have not been granted.
            requestContactsPermissions();
        } else {
            // Contact permissions have been granted. Populate the email autocomplete.
            FileLog.i(TAG, "Contact permissions have already been granted. Displaying contact details.");
            populateAutoComplete();
        }
    }

    /**
     *
     * @function Log that the activity resumed
     *
     */
    @Override
    protected void onResume() {
        super.onResume();

        FileLog.i(TAG, "OnResumeOutSideCall()");
    }

    /**
     *
     *
     * @function Define what occurs in case the user clicks back
     *
     */
    @Override
    public boolean onSupportNavigateUp() {
        // Navigate-up takes the same path as Back, including the slide-out animation.
        onBackPressed();
        return true;
    }

    /**
     *
     *
     * @function defines what occurs when back is pressed
     *
     */
    @Override
    public void onBackPressed() {
        // The slide-out transition is set after super.onBackPressed, so it applies to this
        // activity's exit.
        super.onBackPressed();

        slideOutTransition();
        finish();
    }

    /*
     *
     * @function Request permissions for contacts
     *
     */
    private void requestContactsPermissions() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
            // The user denied the request previously; request again.
            ActivityCompat.requestPermissions(this, PERMISSIONS_CONTACT, REQUEST_CONTACTS);
        } else {
            // Contact permissions have not been granted yet. Request them directly.
            ActivityCompat.requestPermissions(this, PERMISSIONS_CONTACT, REQUEST_CONTACTS);
        }
    }

    /**
     *
     *
     * @function Callback received when a permissions request has been completed.
     *
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Codes other than REQUEST_CONTACTS are passed on to super unchanged.
        if (requestCode == REQUEST_CONTACTS) {
            FileLog.i(TAG, "Received response for contact permissions request.");

            // All requested permissions need to be checked.
            if (PermissionUtil.verifyPermissions(grantResults)) {
                // All required permissions have been granted, populate the email autocomplete.
                populateAutoComplete();
            } else {
                // When permission is denied the email field simply has no suggestions; the check
                // runs again on the next onCreate.
                FileLog.i(TAG, "Contacts permissions were NOT granted.");
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     *
     *
     * @function Let User know that they must update their app to correspond with Fusion
     *
     */
    private void updateClientDialog(final String clientUpgradeURL){
        // All four dialogs here reuse the same upgrade layout and rounded background, differing
        // only in texts and button actions.
        final Dialog dialogUpgradeClient = new Dialog(LoginActivity.this);
        dialogUpgradeClient.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialogUpgradeClient.setContentView(R.layout.activity_login_upgrade);
        dialogUpgradeClient.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.search_tag_rounded_corners));

        Button ok_btn = (Button) dialogUpgradeClient.findViewById(R.id.update_ok_btn);
        // With a URL the OK button is relabelled UPDATE; without one it keeps the layout's label
        // and only closes the dialog.
        if (clientUpgradeURL != null && clientUpgradeURL.length() > 0) {
            ok_btn.setText(getString(R.string.UPDATE));
        }

        Button cancel_btn = (Button) dialogUpgradeClient.findViewById(R.id.update_cancel_btn);
        dialogUpgradeClient.show();
        // The dialog cannot be closed by tapping outside it; only the two buttons dismiss it, and
        // it can still be cancelled by the Back key.
        dialogUpgradeClient.setCanceledOnTouchOutside(false);



        // UPDATE button - Take user to the update page
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogUpgradeClient.dismiss();

                if (clientUpgradeURL != null && clientUpgradeURL.length() > 0) {
                    // The URL opens in whatever app handles ACTION_VIEW for it.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clientUpgradeURL));
                    startActivity(intent);
                }
            }
        });

        // CANCEL button, return user back
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogUpgradeClient.dismiss();
            }
        });
    }

    /**
     *
     *
     * @function Let User know that they must update their Fusion to match their app
     *
     */
    private void serverNotSupportedDialog() {
        // Both buttons only close this dialog; the login form is already visible again because
        // showProgress(false, null) ran before it opened.
        final Dialog dialogUpgradeClient = new Dialog(LoginActivity.this);
        dialogUpgradeClient.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogUpgradeClient.setContentView(R.layout.activity_login_upgrade);
        dialogUpgradeClient.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.search_tag_rounded_corners));
        TextView textView = (TextView) dialogUpgradeClient.findViewById(R.id.textViewUpgradeTitle);
        textView.setText(getString(R.string.SERVER_UPDATE_TITLE));

        textView = (TextView) dialogUpgradeClient.findViewById(R.id.textViewUpgradeSubtitle);
        // The subtitle from the layout is cleared, so only the server-update title is shown.
        textView.setText("");

        Button ok_btn = (Button) dialogUpgradeClient.findViewById(R.id.update_ok_btn);
        Button cancel_btn = (Button) dialogUpgradeClient.findViewById(R.id.update_cancel_btn);
        dialogUpgradeClient.show();
        dialogUpgradeClient.setCanceledOnTouchOutside(false);


        //OK BUTTON
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogUpgradeClient.dismiss();
            }
        });

        //CANCEL BUTTON
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogUpgradeClient.dismiss();
            }
        });
    }

    /**
     *
     *
     * @param startAgain - If retry is clicked
     *
     * @function Let User know that when Fusion is requested,
     *                   the app will start all over again
     *
     */
    private void askUserIfRetryWithMessage(String titleString, final boolean startAgain) {
        final Dialog dialogUpgradeClient = new Dialog(LoginActivity.this);
        dialogUpgradeClient.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogUpgradeClient.setContentView(R.layout.activity_login_upgrade);

        TextView textView = (TextView) dialogUpgradeClient.findViewById(R.id.textViewUpgradeTitle);
        // The title is the server's responseString shown as received.
        textView.setText(titleString);

        textView = (TextView) dialogUpgradeClient.findViewById(R.id.textViewUpgradeSubtitle);
        textView.setText("");

        dialogUpgradeClient.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.search_tag_rounded_corners));
        Button retry_btn = (Button) dialogUpgradeClient.findViewById(R.id.update_ok_btn);
        // The OK button becomes Retry, and startAgain decides how far back the retry goes.
        retry_btn.setText(getString(R.string.RETRY));
        Button cancel_btn = (Button) dialogUpgradeClient.findViewById(R.id.update_cancel_btn);
        dialogUpgradeClient.show();
        dialogUpgradeClient.setCanceledOnTouchOutside(false);



        // RETRY button - Try to login again
        retry_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogUpgradeClient.dismiss();

                // The fields are read again at click time, so edits made after the failure are
                // used for the retry.
                Application.executeOn(3, new ICBlock() {
                    @Override
                    public void run() {
                        final String email = mEmailView.getText().toString();
                        final String password = mPasswordView.getText().toString();

                        // With an empty field or a logged-on user the click only closes the
                        // dialog, and the form stays as showProgress(false, ...) left it.
                        if (email.length() > 0 && password.length() > 0 && !FusionManager.getInstance().getmUserIsLoggedOn()) {

                            if (startAgain) {
                                attemptLogin();
                            } else {
                                // The partial retry shows the HUD itself, since
                                // continueAuthenticationWithParameters does not; attemptLogin
                                // shows it on its own.
                                showProgress(true, null);
                                continueAuthenticationWithParameters(email, password);
                            }
                        }
                    }
                });
            }
        });

        // CANCEL BUTTON, remove data from password field
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogUpgradeClient.dismiss();

                // Clearing the password also fires the watcher, which disables the sign-in button
                // until a new password is typed.
                mPasswordView.setText("");
            }
        });
    }

    /**
     *
     *
     * @function Let User know they cannot use that app with this version of Fusion
     *
     */
    private void FusionBadTypeDialog() {
        final Dialog dialogUpgradeClient = new Dialog(LoginActivity.this);
        dialogUpgradeClient.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogUpgradeClient.setContentView(R.layout.activity_login_upgrade);
        dialogUpgradeClient.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.search_tag_rounded_corners));
        TextView textView = (TextView) dialogUpgradeClient.findViewById(R.id.textViewUpgradeSubtitle);
        // Only the subtitle is replaced; the title and button labels come from the layout, and
        // both buttons only close the dialog.
        textView.setText(getString(R.string.BAD_APP_TYPE_SUBTITLE));

        Button ok_btn = (Button) dialogUpgradeClient.findViewById(R.id.update_ok_btn);
        Button cancel_btn = (Button) dialogUpgradeClient.findViewById(R.id.update_cancel_btn);
        dialogUpgradeClient.show();
        dialogUpgradeClient.setCanceledOnTouchOutside(false);


        //OK BUTTON
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogUpgradeClient.dismiss();
            }
        });

        //CANCEL BUTTON
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogUpgradeClient.dismiss();
            }
        });
    }
}
