/*
 * An Android screen for choosing a receiver and starting, pausing, resuming or ending screen
 * sharing to it through the mRenvoDexManager singleton. The user picks an endpoint from the
 * discovered, recently used or favorite tabs, or types a hostname or IP address plus an optional
 * code. presentWithRenvoDex validates that input and resolves host names through the discovered
 * list or a network lookup. launchRenvoDexWithAddress then asks the manager for permission, and
 * onActivityResult hands it the answer. Overridden callbacks such as startPresentation and
 * handlePaused dismiss the progress display and redraw the buttons through setControlsButtonState.
 * Recents, favorites and connected addresses live in SharedPreferences, and much of the UI work is
 * posted through Application.executeOn as ICBlock instances.
 */
package com.gardatix.pinpoint;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.gardatix.renvodex.sender.RenvoDexReceiverEndpoint;
import com.gardatix.renvodex.sender.RenvoDexSender;
import com.gardatix.pinpoint.adapters.RenvoDexListOfDevicesAdapter;
import com.gardatix.pinpoint.cards.CardsManager;
import com.gardatix.pinpoint.cards.ShareScreenCard;
import com.gardatix.pinpoint.library.GardatixProgressHUD;
import com.gardatix.pinpoint.library.IPAddressValidator;
import com.gardatix.pinpoint.library.gcd.ICBlock;
import com.gardatix.pinpoint.library.network.NetworkRequest;
import com.gardatix.pinpoint.library.network.NetworkRequestListener;
import com.gardatix.pinpoint.library.pullRequest.PullListView;
import com.gardatix.pinpoint.library.utils.FileLog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Besides the presentation callbacks it overrides, the activity serves as the custom URL field's
 * interface through closeKeyboardPressed. It also keeps a register/unregister/notifyObservers
 * registry of RenvoDexDisconnectObserver instances. View fields are bound once in initView. The
 * endpoint lists and mSelectedEndpoint are the state shared by the tabs, the click handlers and
 * presentWithRenvoDex.
 */
public class ShareMyScreenActivity extends AppCompatActivity implements RenvoDexPresenter, GardatixTextView.GardatixTextViewInterface, RenvoDexObserver {

    /**
     * Key under which isSavePreferences writes, and isRetrievePreferences reads, the
     * recent-endpoints list as a JSON array in the "Share_My_Screen_Preferences" file.
     */
    public static final String AIR_MEDIA_DEVICES_LIST = "AIR_MEDIA_DEVICES_LIST";
    private static final String TAG = ShareMyScreenActivity.class.getSimpleName();
    public GardatixProgressHUD progressHUD;
    public CheckWifiConnection mCheckWifiConnection;
    public RadioButton mFavoritesBtn;
    public RadioButton mRecentlyUsedDevicesBtn;
    PullListView mRenvoDexDevicesURLList;
    RadioButton mDisCoveredDevicesBtn;
    ImageButton mShareMyScreenBackBtn;
    SegmentedGroup segmentGroup;
    GardatixTextView mRenvoDexURL;
    SharedPreferences mSharedPreference;
    /**
     * Set when a list row is tapped and reset to null by the URL field's text watcher on every
     * text change. While non-null, presentWithRenvoDex takes the hostname and address from this
     * endpoint instead of the typed text.
     */
    RenvoDexReceiverEndpoint mSelectedEndpoint;
    IntentFilter filter;
    /**
     * Read from the "RecentHistory" intent extra in initView; false hides the recently-used tab
     * button.
     */
    boolean historyFlag;
    List<String> mURLList = new ArrayList<>();
    /**
     * Starts empty, may be filled from the "DiscoveredReceivers" extra, and is replaced by the
     * ShareScreenCard list whenever the discovered-devices broadcast arrives. Besides feeding the
     * discovered tab, resolveHostName searches it before falling back to a network lookup.
     */
    List<RenvoDexReceiverEndpoint> mDiscoveredEndpointsList = new ArrayList<>();
    /**
     * Keyed by getDeviceID, so two endpoints with the same device id share one entry. The map is
     * stored to preferences as a sorted JSON array under "RenvoDex_Favorites".
     */
    HashMap<String, RenvoDexReceiverEndpoint> mFavoritesList = new HashMap<>();
    /**
     * Holds the most recently connected endpoint first, because recentsChanged inserts at index 0.
     * The list is loaded in onResume and written after each handleConnected.
     */
    List<RenvoDexReceiverEndpoint> mRecentEndpointsList = new ArrayList<>();
    /**
     * Set true by showKeyboard, and set false only once hideKeyboard has managed to resize the
     * list; closeKeyboardPressed reports it.
     */
    private boolean keyboardVisible;
    /**
     * Assigned only on API 21 (Lollipop) and later; below that it stays null.
     */
    private RenvoDexManager mRenvoDexManager;
    /**
     * Taken from RenvoDexSender.instance() in initView and handed to the manager's unregister in
     * onDestroy.
     */
    private RenvoDexSender mSender;
    private IPAddressValidator mIpAddressValidator;
    private EditText mRenvoDexCode;
    private Button mlaunchRenvoDexButton;
    private Button mCloseRenvoDexButton;
    private RenvoDexListOfDevicesAdapter mRenvoDexListOfDevicesAdapter;
    private String mSaveURL;
    private ImageView mURLClear;
    private ImageView mCodeClear;
    /**
     * Written by isValidHostname: true when the input failed the IP check but passed the URL
     * check. presentWithRenvoDex reads it to decide whether the text must be resolved before
     * launching.
     */
    private boolean mUsingHostName;
    private RelativeLayout mDiscoveredDevicesLayout;
    private RelativeLayout mSegmentControlLayout;
    /**
     * Created in initView, so register, unregister and notifyObservers check for null in case they
     * run earlier.
     */
    private List<RenvoDexDisconnectObserver> observers;

    /**
     * An address handed over through the "BrowserURL" preferences file. It is loaded in onResume
     * and in the playing branch of presentWithRenvoDex, and disconnectRenvoDex reconnects to it.
     */
    private String mIpAddress;
    /**
     * User from the "RENVODEX_USER" extra. The launch button clears it, so manual launches send
     * none. launchRenvoDexWithAddress reads it and then clears it, so it reaches exactly one
     * permission request.
     */
    private String mLinkUser;

    /**
     * The content view must be set before initView, which looks up every control with
     * findViewById. The two receivers registered here are unregistered in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FileLog.i(TAG, "Activity Created");

        setContentView(R.layout.share_my_screen);

        setupShareMyScreenActionBar();

        initView();

        // Listens for "discoveredNewDevicesNotification" on the local broadcast manager.
        // LocalBroadcastManager.getInstance keys on the application context, so onDestroy reaches
        // the same manager even though it passes the activity.
        LocalBroadcastManager.getInstance(Application.getInstance()).registerReceiver(discoveredDevicesChanged, new IntentFilter("discoveredNewDevicesNotification"));

        // Screen on and off are system broadcasts, so this receiver uses the activity's
        // registerReceiver rather than the local manager.
        filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);

        registerReceiver(screenChangedReceiver, filter);
        // Besides hiding the keyboard, hideKeyboard sizes the device list to end just above the
        // launch button.
        hideKeyboard();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Without setIntent, getIntent in onResume would keep returning the intent that first started
     * the activity and would miss the new extras.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent); // a deep link's code and user, read on resume
    }

    /**
     * Runs once from onCreate. It creates helpers, binds views, draws the initial button state,
     * reads the launch extras, wires every listener and finally loads favorites.
     * setControlsButtonState needs the views and the manager, so it cannot move above the
     * findViewById calls.
     */
    void initView() {
        mSender = RenvoDexSender.instance();
        mCheckWifiConnection = new CheckWifiConnection(this);
        observers = new ArrayList<>();
        mUsingHostName = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mRenvoDexManager = RenvoDexManager.getInstance();
        }

        progressHUD = new GardatixProgressHUD();
        mIpAddressValidator = new IPAddressValidator();
        // Mode 0 is Context.MODE_PRIVATE. This file holds both the recents list and the favorites.
        mSharedPreference = getSharedPreferences("Share_My_Screen_Preferences", 0);

        mlaunchRenvoDexButton = findViewById(R.id.share_with_air_media_btn);
        mCloseRenvoDexButton = findViewById(R.id.disconnect_air_media_btn);
        mShareMyScreenBackBtn = findViewById(R.id.share_my_screen_back_button);
        mRenvoDexDevicesURLList = findViewById(R.id.air_media_list);
        mRenvoDexURL = findViewById(R.id.url);
        mRenvoDexCode = findViewById(R.id.air_media_code);
        mURLClear = findViewById(R.id.imageView_url);
        mCodeClear = findViewById(R.id.imageView_code);
        mDiscoveredDevicesLayout = findViewById(R.id.discovered_devices);
        mSegmentControlLayout = findViewById(R.id.segment_control_layout);
        segmentGroup = findViewById(R.id.segmented_group);
        mDisCoveredDevicesBtn = findViewById(R.id.discovered_devices_btn);
        mRecentlyUsedDevicesBtn = findViewById(R.id.recently_used_devices_btn);
        mFavoritesBtn = findViewById(R.id.favorite_devices_btn);

        // Needs mRenvoDexManager on API 21 and later, plus the two buttons and the URL field, all
        // assigned above.
        setControlsButtonState();
        mURLClear.setVisibility(View.INVISIBLE);
        mCodeClear.setVisibility(View.INVISIBLE);
        // The list never pulls to refresh; the favorites tab repeats this call after swapping
        // adapters.
        mRenvoDexDevicesURLList.setPullRefreshEnable(false);
        mRenvoDexDevicesURLList.hideFooter(true);
        mRenvoDexDevicesURLList.setFooterDividersEnabled(false);
        mRenvoDexDevicesURLList.setHeaderDividersEnabled(true);

        // Two optional extras are read: "RecentHistory", a boolean, and "DiscoveredReceivers", a
        // JSON array of endpoints.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("RecentHistory")) {
                historyFlag = extras.getBoolean("RecentHistory");
                FileLog.d(TAG, "::::" + historyFlag);
            }

            if (extras.containsKey("DiscoveredReceivers")) {
                String discoveredEndpointsJSON = extras.getString("DiscoveredReceivers");

                // Gson needs a TypeToken because the element type of a generic List is erased at
                // runtime.
                Type type = new TypeToken<List<RenvoDexReceiverEndpoint>>() {
                }.getType();
                Gson gson = new Gson();
                try {
                    mDiscoveredEndpointsList = gson.fromJson(discoveredEndpointsJSON, type);
                } catch (JsonSyntaxException e) {
                    // On malformed JSON the assignment never happens, so the list keeps its
                    // earlier value, the empty list created with the field.
                    FileLog.i(TAG, "fromJson: " + e.getLocalizedMessage());
                }
                sortReceivers(mDiscoveredEndpointsList);
            }
        }

        mSegmentControlLayout.setVisibility(View.VISIBLE);

        if (historyFlag) {
            mRecentlyUsedDevicesBtn.setVisibility(View.VISIBLE);
        } else {
            mRecentlyUsedDevicesBtn.setVisibility(View.GONE);
        }

        // Only the discovered tab gets an adapter here; the other tabs are filled when the segment
        // listener sees them checked. Which button starts checked comes from the layout.
        if (mDisCoveredDevicesBtn.isChecked()) {
            setAdapter(mDiscoveredEndpointsList);
        }

        // Each tab switch builds a new adapter. Favorites are rebuilt from the map as a fresh
        // sorted list, so their order follows sortReceivers.
        segmentGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == (R.id.discovered_devices_btn)) {
                    setAdapter(mDiscoveredEndpointsList);
                } else if (checkedId == (R.id.recently_used_devices_btn)) {
                    setAdapter(mRecentEndpointsList);
                } else if (checkedId == (R.id.favorite_devices_btn)) {
                    ArrayList<RenvoDexReceiverEndpoint> favoritesArray = getFavoritesArrayList();
                    setAdapter(favoritesArray);
                    mRenvoDexDevicesURLList.setPullRefreshEnable(false);
                }
            }
        });

        // Returning false leaves the touch unconsumed, so the field still takes focus and places
        // the cursor while showKeyboard shrinks the list.
        mRenvoDexURL.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showKeyboard();
                }
                return false;
            }
        });

        mRenvoDexURL.setGardatixTextViewInterface(this);
        mRenvoDexURL.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the clear icon only while there is text. Resetting mSelectedEndpoint makes
                // any edit, including clearing the field, fall back to the typed text in
                // presentWithRenvoDex.
                if (s.length() != 0) {
                    mURLClear.setVisibility(View.VISIBLE);
                } else {
                    mURLClear.setVisibility(View.GONE);
                }

                mSelectedEndpoint = null;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
        });

        mRenvoDexURL.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The hardware Enter key or the keyboard's Done action hides the keyboard.
                // Returning false lets the default editor action still run.
                if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard();
                }
                return false;
            }
        });

        mRenvoDexCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The code field's clear icon follows the same rule as the URL's, without touching
                // the selection.
                if (s.length() != 0) {
                    mCodeClear.setVisibility(View.VISIBLE);
                } else {
                    mCodeClear.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Rows are ignored while sharing has started, because the URL field is locked then.
        // Otherwise the tapped endpoint becomes the selection, its hostname fills the field and
        // any old code is cleared.
        mRenvoDexDevicesURLList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mRenvoDexManager != null && !mRenvoDexManager.isServiceStarted()) {
                    hideKeyboard();
                    mSelectedEndpoint = (RenvoDexReceiverEndpoint) parent.getAdapter().getItem(position);
                    String address = mSelectedEndpoint.hostname();
                    mRenvoDexURL.setText(address);
                    mRenvoDexCode.setText("");
                }
            }
        });

        // Routes through onBackPressed so the slide-out transition is applied.
        if (mShareMyScreenBackBtn != null) {
            mShareMyScreenBackBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        if (mlaunchRenvoDexButton != null) {
            mlaunchRenvoDexButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FileLog.v(TAG, "Launch RenvoDex Button Pressed");
                    // Cleared so a manual launch never reuses a user left over from a link.
                    mLinkUser = null;

                    // On API 21 and later, observers are told the launch button's enabled state
                    // and a progress display appears, both only when the URL field has text. Then
                    // presentWithRenvoDex chooses between pause, resume and a new connection. With
                    // an empty field, presentWithRenvoDex shows the empty-URL dialog if sharing
                    // has not started.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (!TextUtils.isEmpty(mRenvoDexURL.getText().toString())) {
                            notifyObservers();
                        }
                        if (!mRenvoDexURL.getText().toString().isEmpty()) {
                            ICBlock showProgress = new ICBlock() {
                                @Override
                                public void run() {
                                    progressHUD.showLoadingWithStatus(getResources().getString(R.string.PLEASE_WAIT), -1, ShareMyScreenActivity.this, null, false);
                                }
                            };
                            Application.executeOn(3, showProgress);
                        }
                        presentWithRenvoDex();
                    } else {
                        handleNotSupported();
                    }
                }
            });
        }

        if (mCloseRenvoDexButton != null) {
            mCloseRenvoDexButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FileLog.i(TAG, "CloseRenvoDexButton Pressed");
                    // Ending works only when the service has started. The posted block runs these
                    // steps in order: it disconnects, unlocks the URL field and its clear icon,
                    // and clears the stored connected addresses. It then dismisses the progress
                    // display and asks the manager to delete its code dialog.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (mRenvoDexManager != null && mRenvoDexManager.isServiceStarted()) {
                            ICBlock showProgress = new ICBlock() {
                                @Override
                                public void run() {
                                    progressHUD.showLoadingWithStatus(getResources().getString(R.string.PLEASE_WAIT), -1, ShareMyScreenActivity.this, null, false);
                                    mRenvoDexManager.disconnectRenvoDex(ShareMyScreenActivity.this);
                                    FileLog.i(TAG, "CloseRenvoDexButton PresseddisconnectRenvoDex");
                                    isDisconnectFromRenvoDex(true);
                                    mRenvoDexURL.setEnabled(true);
                                    mURLClear.setEnabled(true);
                                    clearStoreConnectedRenvoDexIPAddress();
                                    progressHUD.dismiss();
                                    mRenvoDexManager.renvoDexCodeDialogDelete();
                                }
                            };
                            Application.executeOn(3, showProgress);
                        }
                    } else {
                        handleNotSupported();
                    }
                }
            });
        }

        // Loads the favorites map from preferences; favoritesContain and the favorites tab read
        // it.
        importFavorites();
    }

    /**
     * Only results for request code 555 are handled. The result code and data go to
     * requestScreenCapturePermissionCompleteWithResult while a progress display is shown.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 555) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (mRenvoDexManager != null) {
                    ICBlock showProgress = new ICBlock() {
                        @Override
                        public void run() {
                            progressHUD.showLoadingWithStatus(getResources().getString(R.string.PLEASE_WAIT), -1, ShareMyScreenActivity.this, null, false);
                            mRenvoDexManager.requestScreenCapturePermissionCompleteWithResult(resultCode, data, ShareMyScreenActivity.this);
                        }
                    };
                    Application.executeOn(3, showProgress);

                }
            }
        }
    }

    void presentWithRenvoDex() {
        if (mRenvoDexManager != null && mRenvoDexManager.isServiceStarted()) {
            FileLog.i(TAG, "Service Is Started");
            if (mRenvoDexManager.isServicePlaying()) {
                mIpAddress = getIPAddressFromSharedPreferences();
                String connectIPAddress = getStoreConnectedRenvoDexIPAddress();
                if (mIpAddress != null && !mIpAddress.isEmpty()) {
                    FileLog.i(TAG, "presentWithRenvoDex**** +mRenvoDexURL.setText");
                    if (connectIPAddress != null && !connectIPAddress.equalsIgnoreCase(mIpAddress)) {
                        disconnectRenvoDex();

                    } else {
                        FileLog.v(TAG, "Application already sharing");
                    }
                } else {
                    // Without a handed-over address, the playing presentation is paused. The
                    // launch button stays greyed and disabled until a callback such as
                    // handlePaused re-enables it through setControlsButtonState.
                    FileLog.i(TAG, " presentWithRenvoDex StreamingState isServicePlaying " + (mRenvoDexManager.getButtonState()));
                    FileLog.i(TAG, " presentWithRenvoDex buttonState :::Before change " + (mlaunchRenvoDexButton.getText()));
                    mRenvoDexManager.pausePresentationFromActivity(this);
                    FileLog.i(TAG, " presentWithRenvoDex buttonState :::after change " + (mlaunchRenvoDexButton.getText()));
                    ICBlock showProgress = new ICBlock() {
                        @Override
                        public void run() {
                            progressHUD.showLoadingWithStatus(getResources().getString(R.string.PLEASE_WAIT), -1, ShareMyScreenActivity.this, null, false);
                        }
                    };
                    Application.executeOn(3, showProgress);
                    mlaunchRenvoDexButton.setEnabled(false);
                    mlaunchRenvoDexButton.setBackground(getGradientFromColor(ContextCompat.getColor(getApplicationContext(), R.color.DarkGrayPinPoint)));
                    FileLog.i(TAG, "presentWithRenvoDex**** +pausePresentationFromActivity");
                }
            } else {
                boolean buttonStateValue = mRenvoDexManager.getButtonState() == "Stopped";

                FileLog.i(TAG, "buttonStateValue" + buttonStateValue);
                String connectIPAddress = getStoreConnectedRenvoDexIPAddress();
                // mIpAddress is not reloaded in this branch; it keeps whatever onResume or an
                // earlier call left. A reconnect happens only when it is non-empty, the
                // button-state check holds, and the stored connected address is non-null and
                // different.
                if (!(mIpAddress == null || mIpAddress.isEmpty())) {
                    if (buttonStateValue) {
                        if (!(connectIPAddress == null || connectIPAddress.equalsIgnoreCase(mIpAddress))) {
                            disconnectRenvoDex();

                        }
                    }
                }
                FileLog.i(TAG, " presentWithRenvoDex StreamingState isServicePlaying else block " + (mRenvoDexManager.getButtonState()));
                FileLog.i(TAG, " presentWithRenvoDex buttonState :::Before change else block " + (mlaunchRenvoDexButton.getText()));
                // Resume follows even after a reconnect. As when pausing, the launch button stays
                // disabled until a callback redraws it.
                mRenvoDexManager.resumePresentationFromActivity(this);
                FileLog.i(TAG, " presentWithRenvoDex buttonState :::after change else block " + (mlaunchRenvoDexButton.getText()));
                ICBlock showProgress = new ICBlock() {
                    @Override
                    public void run() {
                        progressHUD.showLoadingWithStatus(getResources().getString(R.string.PLEASE_WAIT), -1, ShareMyScreenActivity.this, null, false);
                    }
                };
                Application.executeOn(3, showProgress);
                mlaunchRenvoDexButton.setEnabled(false);
                mlaunchRenvoDexButton.setBackground(getGradientFromColor(ContextCompat.getColor(getApplicationContext(), R.color.DarkGrayPinPoint)));
                FileLog.i(TAG, "presentWithRenvoDex**** +resumePresentationFromActivity");
            }
        } else if (!isRenvoDexDetailsEmpty()) {
            // Reached only when the service has not started and the URL field has text. An empty
            // field has already shown the dialog inside isRenvoDexDetailsEmpty.
            String url;
            String address;
            // A selected endpoint supplies a hostname and an address separately. Typed text serves
            // as both and is also saved under "RenvoDexIPAddressConnected", which onResume puts
            // back into the field while sharing.
            if (mSelectedEndpoint != null) {
                url = mSelectedEndpoint.hostname();
                address = mSelectedEndpoint.address();
            } else {
                url = mRenvoDexURL.getText().toString();
                storeRenvoDexConnectedIP(url);
                FileLog.i(TAG, "URL:::hostName ::::" + url);
                address = url;
                FileLog.i(TAG, "URL:::address ::::" + url);
            }

            // The hostname is tried first, with no dialog. If it fails, the address is tried, with
            // the dialog on failure. When the address passes, mUsingHostName is forced false, so
            // the address is used as is and never resolved, even if it passed only the URL check.
            boolean isValidURL = isValidHostname(url, false);
            if (!isValidURL) {
                isValidURL = isValidHostname(address, true);
                if (isValidURL) {
                    mUsingHostName = false;
                }

            }

            if (isValidURL) {
                if (!mURLList.isEmpty()) {
                    hideKeyboard();

                }

                // Comes from whichever isValidHostname call passed: true only for text that failed
                // the IP check but passed the URL check.
                if (mUsingHostName) {

                    url = url.replaceAll("http://", "");
                    url = url.replaceAll("https://", "");

                    // Only onHostResolution matters here; the other three listener methods are
                    // left empty.
                    resolveHostName(url, new NetworkRequestListener() {
                        @Override
                        public void onNetworkRequestSuccess(String successString, String ipAddress) {

                        }

                        @Override
                        public void onNetworkRequestFailure(VolleyError networkRequestFailureListener) {

                        }

                        @Override

                        public void onHostResolution(final boolean success, final String ipAddress) {
                            // The result is posted through Application.executeOn like the other UI
                            // work, whether it came from the discovered list or from the network
                            // lookup.
                            ICBlock resolveHostName = new ICBlock() {
                                @Override
                                public void run() {
                                    FileLog.i(TAG, "IP Address resolved: " + ipAddress);

                                    // A successful lookup with a non-empty address launches with
                                    // the resolved IP and stores it as the connected address.
                                    // Otherwise the connection error is shown in the progress
                                    // display.
                                    if (success && ipAddress != null && ipAddress.length() > 0) {
                                        FileLog.i(TAG, "presentWithRenvoDex**** +onHostResolution");
                                        launchRenvoDexWithAddress(ipAddress);

                                        storeConnectedRenvoDexIPAddress(ipAddress);
                                    } else {
                                        String connectionError = getResources().getString(R.string.ERROR_CONNECTING_TO_RENVODEX);
                                        FileLog.w(TAG, connectionError);
                                        progressHUD.showErrorWithStatus(connectionError, -1, ShareMyScreenActivity.this);
                                    }
                                }
                            };
                            Application.executeOn(3, resolveHostName);
                        }

                        @Override
                        public void onFileDownloadSuccess(byte[] data) {

                        }
                    });
                } else {
                    // A direct IP, or an address that passed the second check, goes straight to
                    // the launch and is stored as the connected address.
                    launchRenvoDexWithAddress(address);
                    storeConnectedRenvoDexIPAddress(address);
                }
            }
        }
    }


    /**
     * Disconnects and then relaunches with mIpAddress, so it switches receivers rather than only
     * ending the session. Both callers check that mIpAddress is non-empty first.
     */
    private void disconnectRenvoDex() {
        mRenvoDexManager.disconnectRenvoDex(ShareMyScreenActivity.this);
        FileLog.i(TAG, "presentWithRenvoDex**** +disconnectRenvoDex");
        launchRenvoDexWithAddress(mIpAddress);
        FileLog.i(TAG, "presentWithRenvoDex**** +launchRenvoDexWithAddress");
    }


    /**
     * A fresh adapter is built for every call. The setAdapter and notifyDataSetChanged calls are
     * queued with View.post, so they run on the list's message queue after work already pending
     * there.
     */
    void setAdapter(final List<RenvoDexReceiverEndpoint> receivers) {
        ICBlock runSetAdapter = new ICBlock() {
            @Override
            public void run() {
                mRenvoDexDevicesURLList.setVisibility(View.VISIBLE);

                mRenvoDexListOfDevicesAdapter = new RenvoDexListOfDevicesAdapter(ShareMyScreenActivity.this, receivers);
                mRenvoDexDevicesURLList.post(new Runnable() {
                    @Override
                    public void run() {
                        mRenvoDexDevicesURLList.setAdapter(mRenvoDexListOfDevicesAdapter);
                        mRenvoDexListOfDevicesAdapter.notifyDataSetChanged();
                    }
                });
            }
        };

        Application.executeOn(3, runSetAdapter);
    }

    /**
     * Writes the whole list as one JSON array, replacing the previous value; commit writes
     * synchronously before returning. The parameter shadows the mURLList field.
     */
    void isSavePreferences(List<RenvoDexReceiverEndpoint> mURLList) {

        SharedPreferences.Editor prefsEditor = mSharedPreference.edit();
        Gson gson = new Gson();
        String json = gson.toJson(mURLList);
        prefsEditor.putString(AIR_MEDIA_DEVICES_LIST, json);
        prefsEditor.commit();
    }

    /**
     * Loads from preferences only while the in-memory list is empty, so repeated onResume calls do
     * not append the same entries again. A missing key or malformed JSON leaves the list as it is.
     * removeDuplicates then runs every time and keeps the first entry per device id: stored [A, B,
     * A2], with A2 sharing A's id, becomes [A, B].
     */
    void isRetrievePreferences() {
        Gson gson = new Gson();
        String json = mSharedPreference.getString(AIR_MEDIA_DEVICES_LIST, null);
        Type type = new TypeToken<ArrayList<RenvoDexReceiverEndpoint>>() {
        }.getType();

        if (mRecentEndpointsList != null && mRecentEndpointsList.isEmpty() && json != null) {
            try {
                ArrayList<RenvoDexReceiverEndpoint> receivers = gson.fromJson(json, type);
                if (receivers != null) {
                    mRecentEndpointsList.addAll(receivers);
                }
            } catch (JsonSyntaxException e) {
                FileLog.i(TAG, "isRetrievePreferences: " + e.getLocalizedMessage());
            }

        }
        mRecentEndpointsList = removeDuplicates(mRecentEndpointsList);
    }

    /**
     * Chooses the field by the clicked view's id and ignores any other view. The icon is hidden
     * here directly as well as by the text watchers.
     */
    public void clear(View view) {
        if (view.getId() == R.id.imageView_url) {
            mRenvoDexURL.setText("");
            mURLClear.setVisibility(View.GONE);
        } else if (view.getId() == R.id.imageView_code) {
            mRenvoDexCode.setText("");
            mCodeClear.setVisibility(View.GONE);
        }
    }

    /**
     * Runs after initView on first start and on every return. Recents load before anything can add
     * to them, and the manager gets this activity as its listener. Only after that can a
     * handed-over address start a connection.
     */
    @Override
    protected void onResume() {
        super.onResume();
        FileLog.v(TAG, "onResume****");

        isRetrievePreferences();

        hideKeyboard();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mRenvoDexManager != null) {
                mRenvoDexManager.setListenerActivity(this);
                mRenvoDexManager.showScreenPositionChoice(this);
            }
        }

        // A separate preferences file holds the AgreedToTermsAndConditions flag. Until that flag
        // is true, any handed-over address is discarded unused.
        SharedPreferences mSharedPreferences = getSharedPreferences("PinPoint_Preferences", 0);
        boolean agreedToTermsAndConditions = mSharedPreferences.getBoolean("AgreedToTermsAndConditions", false);
        if (agreedToTermsAndConditions) {
            mIpAddress = getIPAddressFromSharedPreferences();
            if (mIpAddress != null && !mIpAddress.isEmpty()) {
                if (mRenvoDexURL != null) {
                    mRenvoDexURL.setText(mIpAddress);
                    String info = getIntent().getStringExtra("RENVODEX_INFO"); // the link's address and code
                    mLinkUser = getIntent().getStringExtra("RENVODEX_USER"); // the link's user, for the link's connection only
                    mRenvoDexCode.setText(info != null && info.contains(" ") ? info.substring(info.indexOf(' ') + 1) : "");
                    FileLog.v(TAG, "onResume****mIpAddress +mIpAddress");
                    // The handed-over address is cleared right after use, so the next resume does
                    // not act on it again.
                    presentWithRenvoDex();
                    clearIPAddressFromSharedPreferences();
                }
            }
        } else {
            clearIPAddressFromSharedPreferences();
        }

        // While a presentation is running, the text saved by storeRenvoDexConnectedIP is restored
        // into the locked URL field.
        if (mRenvoDexManager.isServiceStarted() && mRenvoDexManager.isServicePlaying()) {
            String renvoDexCode = getStoreRenvoDexConnectedIP();
            if (renvoDexCode != null) {
                mRenvoDexURL.setText(renvoDexCode);
                FileLog.v(TAG, "onResume**** +isServiceStarted&mRenvoDexManager.isServicePlaying():: Set Code");
            }
        }
    }


    /**
     * Replaces the title with the share_my_screen_action_bar custom view. Without a support action
     * bar nothing changes.
     */
    void setupShareMyScreenActionBar() {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View actionbarView = inflater.inflate(R.layout.share_my_screen_action_bar, null);

            actionBar.setCustomView(actionbarView);
        }
    }

    /**
     * Up navigation takes the same path as Back.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * super.onBackPressed already finishes the activity; the exit transition is set right after
     * it.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();
        slideOutTransition();
        finish();

    }

    protected void slideOutTransition() {
        overridePendingTransition(R.anim.fade_forward, R.anim.slide_out_right);
    }

    protected void slideInTransition() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.fade_black);
    }

    private void launchRenvoDexWithAddress(final String address) {
        FileLog.v(TAG, "launchRenvoDexWithAddress");

        ICBlock runLaunchRenvoDex = new ICBlock() {
            @Override
            public void run() {
                FileLog.i(TAG, "launchRenvoDexWithAddress: " + address);

                if (mRenvoDexManager != null) {
                    String hostAddress = address;
                    String code = mRenvoDexCode.getText().toString();
                    String user = mLinkUser;
                    mLinkUser = null;
                    if (hostAddress.length() > 0 && code.length() > 0) {
                        hostAddress = hostAddress + " " + code;
                    }

                    FileLog.v(TAG, "Requesting Permission");
                    FileLog.v(TAG, "launchRenvoDexWithAddress +requestPermission ");
                    if (mRenvoDexManager.isServicePlaying()) {

                        String signalid = getStoreConnectedRenvoDexIPAddress();
                        if (signalid != null && signalid.equalsIgnoreCase(address)) {
                            FileLog.v(TAG, "launchRenvoDexWithAddress +isServicePlaying ");
                            return;
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                progressHUD.showLoadingWithStatus(getResources().getString(R.string.PLEASE_WAIT), -1, ShareMyScreenActivity.this, null, false);
                                mRenvoDexManager.disconnectRenvoDex(ShareMyScreenActivity.this);
                                FileLog.v(TAG, "launchRenvoDexWithAddress +disconnectRenvoDex ");
                                clearStoreConnectedRenvoDexIPAddress();
                            } else {
                                handleNotSupported();
                            }
                        }
                        mRenvoDexManager.requestPermission(hostAddress, user, null, ShareMyScreenActivity.this);
                        FileLog.v(TAG, "launchRenvoDexWithAddress +requestPermission ");
                        storeConnectedRenvoDexIPAddress(address);
                    } else {
                        mRenvoDexManager.requestPermission(hostAddress, user, null, ShareMyScreenActivity.this);
                        FileLog.v(TAG, "launchRenvoDexWithAddress +requestPermission else ");
                        storeConnectedRenvoDexIPAddress(address);
                    }
                }
            }
        };

        Application.executeOn(3, runLaunchRenvoDex);
    }

    /**
     * Only the URL is required; the code is optional. An empty URL shows the dialog and returns
     * true.
     */
    private boolean isRenvoDexDetailsEmpty() {

        String url = mRenvoDexURL.getText().toString();
        String code = mRenvoDexCode.getText().toString();

        if (TextUtils.isEmpty(url)) {

            urlValidationErrorMessage();
            return true;
        }

        return false;
    }

    /**
     * A thin wrapper that returns the validator's validate result.
     */
    private boolean isValidIPAddress(String input) {
        boolean IPV4valid = mIpAddressValidator.validate(input);
        if (IPV4valid) {
            return true;
        }
        return false;
    }

    /**
     * There are three outcomes. An input passing validate returns true with mUsingHostName false.
     * One that fails it but passes URLValidation returns true with the flag true. Anything else
     * returns false, showing the dialog only when displayErrorMessage is set. The flag is reset
     * first, so a stale true never survives a call.
     */
    private boolean isValidHostname(String input, boolean displayErrorMessage) {
        mUsingHostName = false;
        if (!isValidIPAddress(input)) {
            if (mIpAddressValidator.URLValidation(input)) {
                mUsingHostName = true;
                return true;
            } else {
                if (displayErrorMessage) {
                    urlValidationErrorMessage();
                }
                return false;
            }
        }
        FileLog.i(TAG, "isValidHostname ");
        return true;
    }

    /**
     * The same empty-URL title and message also serve for input that fails validation. The
     * progress display from the launch click is dismissed before the dialog appears.
     */
    private void urlValidationErrorMessage() {
        String title = getResources().getString(R.string.EMPTY_URL_ALERT_TITLE);
        String message = getResources().getString(R.string.EMPTY_URL_ALERT_MESSAGE);
        Application.executeOn(3, new ICBlock() {
            @Override
            public void run() {
                progressHUD.dismiss();
            }
        });
        isRenvoDexHostNameAndCodeValidationDialog(title, message);
    }

    /**
     * Uses the air_media_details_dialog layout without a title bar. Touches outside do not close
     * it, so only the OK button or Back dismisses it.
     */
    private void isRenvoDexHostNameAndCodeValidationDialog(String title, String message) {
        final Dialog dialogView = new Dialog(this);
        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogView.setContentView(R.layout.air_media_details_dialog);
        dialogView.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(this.getApplicationContext(), R.drawable.search_tag_rounded_corners));

        Button okBtn = dialogView.findViewById(R.id.renvodex_ok_btn);
        TextView subTitle = dialogView.findViewById(R.id.renvodex_subtitle_txt);
        TextView titleText = dialogView.findViewById(R.id.renvodex_title);

        subTitle.setText(message);
        titleText.setText(title);

        dialogView.show();
        dialogView.setCanceledOnTouchOutside(false);

        if (okBtn != null) {
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogView.dismiss();
                }
            });
        }
    }

    /**
     * Redraws the two buttons and the URL field from the manager's state. On API 21 and later,
     * started or playing gives an enabled launch button reading Stop while playing and Resume
     * otherwise, an enabled close button, and a greyed, disabled URL field. Stopped and every
     * other state give the Present title, a disabled grey close button and an editable URL field.
     * Below API 21 the manager is never read: Present is enabled, closing is disabled, both texts
     * are 18sp and the keyboard is hidden.
     */
    public void setControlsButtonState() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String stopPresentationTitle = getResources().getString(R.string.END_PRESENTATION_BUTTON);
            mCloseRenvoDexButton.setText(stopPresentationTitle);
            FileLog.i(TAG, "setControlsButtonState Current Time  ==> :::: " + Calendar.getInstance().getTime());
            FileLog.i(TAG, " setControlsButtonState StreamingState ==> :::: " + mRenvoDexManager.getButtonState());

            if (mRenvoDexManager.isServiceStarted() || mRenvoDexManager.isServicePlaying()) {
                mlaunchRenvoDexButton.setEnabled(true);
                if (mRenvoDexManager.isServicePlaying()) {
                    String presentationTitle = getResources().getString(R.string.STOP_PRESENTATION_BUTTON);
                    mlaunchRenvoDexButton.setText(presentationTitle);
                } else {
                    String presentationTitle = getResources().getString(R.string.RESUME_PRESENTATION_BUTTON);
                    mlaunchRenvoDexButton.setText(presentationTitle);
                }
                mlaunchRenvoDexButton.setBackground(getGradientFromColor(ContextCompat.getColor(getApplicationContext(), R.color.BluePinPoint)));

                mCloseRenvoDexButton.setEnabled(true);
                mCloseRenvoDexButton.setBackground(getGradientFromColor(ContextCompat.getColor(getApplicationContext(), R.color.BluePinPoint)));

                mRenvoDexURL.setEnabled(false);
                mURLClear.setEnabled(false);
                mURLClear.setColorFilter(Color.GRAY);
                mRenvoDexURL.setTextColor(Color.GRAY);
            } else if (mRenvoDexManager.isServiceStopped()) {
                FileLog.i(TAG, "setControlsButtonState + isServiceStopped  ==> ::::");
                mlaunchRenvoDexButton.setEnabled(true);

                String presentationTitle = getResources().getString(R.string.PRESENT_RENVODEX);
                mlaunchRenvoDexButton.setText(presentationTitle);
                mlaunchRenvoDexButton.setBackground(getGradientFromColor(ContextCompat.getColor(getApplicationContext(), R.color.BluePinPoint)));

                mCloseRenvoDexButton.setEnabled(false);
                mCloseRenvoDexButton.setBackground(getGradientFromColor(ContextCompat.getColor(getApplicationContext(), R.color.DarkGrayPinPoint)));

                mRenvoDexURL.setEnabled(true);
                mURLClear.setEnabled(true);
                mURLClear.setColorFilter(null);
                mRenvoDexURL.setTextColor(Color.BLACK);

            } else {
                FileLog.i(TAG, "setControlsButtonState + else block out");

                mlaunchRenvoDexButton.setEnabled(true);

                String presentationTitle = getResources().getString(R.string.PRESENT_RENVODEX);
                mlaunchRenvoDexButton.setText(presentationTitle);
                mlaunchRenvoDexButton.setBackground(getGradientFromColor(ContextCompat.getColor(getApplicationContext(), R.color.BluePinPoint)));

                mCloseRenvoDexButton.setEnabled(false);
                mCloseRenvoDexButton.setBackground(getGradientFromColor(ContextCompat.getColor(getApplicationContext(), R.color.DarkGrayPinPoint)));

                mRenvoDexURL.setEnabled(true);
                mURLClear.setEnabled(true);
                mURLClear.setColorFilter(null);
                mRenvoDexURL.setTextColor(Color.BLACK);
            }
        } else {
            String stopPresentationTitle = getResources().getString(R.string.END_PRESENTATION_BUTTON);
            mCloseRenvoDexButton.setEnabled(false);
            mCloseRenvoDexButton.setBackground(getGradientFromColor(ContextCompat.getColor(getApplicationContext(), R.color.DarkGrayPinPoint)));
            mCloseRenvoDexButton.setTextSize(18.0f);
            mCloseRenvoDexButton.setText(stopPresentationTitle);

            String presentationTitle = getResources().getString(R.string.PRESENT_RENVODEX);
            mlaunchRenvoDexButton.setEnabled(true);
            mlaunchRenvoDexButton.setBackground(getGradientFromColor(ContextCompat.getColor(getApplicationContext(), R.color.BluePinPoint)));
            mlaunchRenvoDexButton.setTextSize(18.0f);
            mlaunchRenvoDexButton.setText(presentationTitle);

            mRenvoDexURL.setEnabled(true);
            mRenvoDexURL.setTextColor(Color.BLACK);

            hideKeyboard();
        }
    }

    /**
     * Builds a top-to-bottom gradient from a lighter shade to the color itself, with 20-pixel
     * rounded corners and a 3-pixel border in the color. Each red, green and blue channel is
     * raised by 35 for the top: red 40, green 80, blue 160 gives 75, 115, 195. Alpha is kept.
     */
    GradientDrawable getGradientFromColor(int color) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        int a = Color.alpha(color);

        int test = Color.argb(a, r + 35, g + 35, b + 35);

        GradientDrawable gradientDrawable = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, new int[]{test, color});

        gradientDrawable.setCornerRadius(20);
        gradientDrawable.setStroke(3, color);

        return gradientDrawable;

    }

    /**
     * A case-insensitive match in the discovered list answers at once by calling onHostResolution
     * directly with that endpoint's address. Otherwise the lookup goes to
     * NetworkRequest.resolveHostForDomain with the same listener.
     */
    private void resolveHostName(String hostname, NetworkRequestListener listener) {
        // check discovered array to see if the hostname has already been resolved

        for (int i = 0; i < mDiscoveredEndpointsList.size(); i++) {
            RenvoDexReceiverEndpoint receiver = mDiscoveredEndpointsList.get(i);

            String recHostName = receiver.hostname();
            if (recHostName != null && recHostName.equalsIgnoreCase(hostname)) {
                FileLog.v(TAG, "Attempting to connect to Device: " + receiver.toString());
                listener.onHostResolution(true, receiver.address());
                return;
            }
        }

        NetworkRequest.resolveHostForDomain(hostname, listener);
    }

    /**
     * Hides the soft keyboard, then sets the list height to the gap between the list's top and the
     * launch button's top, less 10 pixels: a button at y 1500 and a list at y 400 give 1090. While
     * that gap is zero or less it tries again every 500 milliseconds. keyboardVisible stays
     * unchanged until a resize succeeds.
     */
    void hideKeyboard() {
        ICBlock hideKeyboardICBlock = new ICBlock() {
            @Override
            public void run() {
                FileLog.v(TAG, "hideKeyboard");

                InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.hideSoftInputFromWindow(mRenvoDexURL.getWindowToken(), 0);

                final int location[] = new int[2];
                mlaunchRenvoDexButton.getLocationOnScreen(location);

                int recyclerViewLocation[] = new int[2];
                mRenvoDexDevicesURLList.getLocationOnScreen(recyclerViewLocation);

                float newRecyclerHeight = location[1] - recyclerViewLocation[1] - 10;

                if (newRecyclerHeight <= 0) {
                    // the loading of the buttons can sometimes take a moment, in this case lets just wait a sec, then hide the keyboard
                    android.os.Handler handler = new android.os.Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideKeyboard();
                        }
                    }, 500);
                } else {
                    mRenvoDexDevicesURLList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) newRecyclerHeight));
                    keyboardVisible = false;
                }
            }
        };
        Application.executeOn(3, hideKeyboardICBlock);
    }

    /**
     * Asks for the soft keyboard at once and marks it visible, but measures the visible frame 500
     * milliseconds later. The list then ends at the lower of the frame's bottom and the launch
     * button's top: a bottom of 1100, a button at 1500 and a list at 400 give a height of 700.
     */
    void showKeyboard() {
        ICBlock showKeyboardICBlock = new ICBlock() {
            @Override
            public void run() {
                FileLog.v(TAG, "showKeyboard");

                InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(mRenvoDexURL, 0);

                final View rootView = getWindow().getDecorView();

                android.os.Handler handler = new android.os.Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Rect frameBounds = new Rect();
                        rootView.getWindowVisibleDisplayFrame(frameBounds);

                        final int location[] = new int[2];
                        mlaunchRenvoDexButton.getLocationOnScreen(location);

                        int recyclerViewLocation[] = new int[2];
                        mRenvoDexDevicesURLList.getLocationOnScreen(recyclerViewLocation);

                        if (frameBounds.bottom > location[1]) {
                            frameBounds.bottom = location[1];
                        }

                        float newRecyclerHeight = frameBounds.bottom - recyclerViewLocation[1];

                        mRenvoDexDevicesURLList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) newRecyclerHeight));
                    }
                }, 500);
                keyboardVisible = true;
            }
        };
        Application.executeOn(3, showKeyboardICBlock);
    }

    /**
     * Only logs the state; it makes no UI change.
     */
    @Override
    public void startingPresentation() {
        FileLog.i(TAG, " startingPresentation StreamingState ==> " + (mRenvoDexManager.getButtonState()));
    }

    /**
     * Follows the pattern of the other state callbacks. The work is posted, the progress display
     * is dismissed, and setControlsButtonState redraws the controls from the manager's current
     * state. Every branch of that redraw also re-enables the launch button that
     * presentWithRenvoDex disabled.
     */
    @Override
    public void handlePausing() {
        ICBlock runHandleStreamPause = new ICBlock() {
            @Override
            public void run() {
                String StreamingState = mRenvoDexManager.getButtonState();
                FileLog.v(TAG, "handlePausing + buttonState ->" + StreamingState);
                FileLog.v(TAG, "handlePausing");
                if (progressHUD != null) {
                    progressHUD.dismiss();
                }
                mlaunchRenvoDexButton.setEnabled(true);
                setControlsButtonState();
                FileLog.i(TAG, "handlePausing:after");
            }
        };
        Application.executeOn(3, runHandleStreamPause);
    }

    /**
     * Same steps as handlePausing. The button titles come from whatever state the manager reports
     * when the block runs.
     */
    @Override
    public void handlePaused() {
        ICBlock runHandleStreamPaused = new ICBlock() {
            @Override
            public void run() {
                String buttonState = mRenvoDexManager.getButtonState();
                FileLog.v(TAG, "handlePaused + buttonState ->" + buttonState);
                if (progressHUD != null) {
                    progressHUD.dismiss();
                }
                mlaunchRenvoDexButton.setEnabled(true);
                setControlsButtonState();
                FileLog.i(TAG, "handlePaused:after");
            }
        };
        Application.executeOn(3, runHandleStreamPaused);

    }

    /**
     * The two log lines run before posting, so they record the state before the redraw.
     */
    @Override
    public void handleStopping() {
        FileLog.i(TAG, " handleStopping StreamingState ==> " + (mRenvoDexManager.getButtonState()));
        FileLog.i(TAG, " handleStopping buttonState before  ==> " + (mlaunchRenvoDexButton.getText()));
        ICBlock runHandleStop = new ICBlock() {
            @Override
            public void run() {
                if (progressHUD != null) {
                    progressHUD.dismiss();
                }
                mlaunchRenvoDexButton.setEnabled(true);
                setControlsButtonState();
                FileLog.i(TAG, " handleStopping buttonState after ==> " + (mlaunchRenvoDexButton.getText()));
            }
        };
        Application.executeOn(3, runHandleStop);
    }

    /**
     * Dismisses the progress shown at launch and redraws the controls. If the manager reports
     * playing, they then show Stop and the URL field is locked.
     */
    @Override
    public void startPresentation() {
        FileLog.i(TAG, " startPresentation StreamingState ==> " + (mRenvoDexManager.getButtonState()));
        FileLog.i(TAG, " startPresentation buttonState Before ==> " + (mlaunchRenvoDexButton.getText()));
        ICBlock runHandleStreamStart = new ICBlock() {
            @Override
            public void run() {
                FileLog.v(TAG, "startPresentation");
                if (progressHUD != null) {
                    progressHUD.dismiss();
                }
                mlaunchRenvoDexButton.setEnabled(true);
                setControlsButtonState();
                FileLog.i(TAG, " startPresentation buttonState after ==> " + (mlaunchRenvoDexButton.getText()));
            }
        };
        Application.executeOn(3, runHandleStreamStart);
    }

    /**
     * Dismisses the progress display one second after the call. A Handler built with no arguments
     * uses the calling thread's Looper, so this must be called from a thread that has one, such as
     * the main thread.
     */
    public void delayProgressBar() {
        android.os.Handler handler = new android.os.Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progressHUD != null) {
                    progressHUD.dismiss();
                }
            }
        }, 1000);
    }

    /**
     * Same pattern as the other callbacks. After the redraw, the URL field becomes editable again
     * once the manager no longer reports started or playing.
     */
    @Override
    public void stopPresentation() {
        FileLog.i(TAG, " stopPresentation StreamingState ==> " + (mRenvoDexManager.getButtonState()));
        FileLog.i(TAG, " stopPresentation buttonState before  ==> " + (mlaunchRenvoDexButton.getText()));
        ICBlock handleStreamStop = new ICBlock() {
            @Override
            public void run() {
                FileLog.v(TAG, "stopPresentation");

                if (progressHUD != null) {
                    progressHUD.dismiss();
                }
                mlaunchRenvoDexButton.setEnabled(true);
                setControlsButtonState();
                FileLog.i(TAG, " stopPresentation buttonState after ==> " + (mlaunchRenvoDexButton.getText()));
            }
        };
        Application.executeOn(3, handleStreamStop);
    }

    /**
     * The loading display is dismissed first and then reused to show the message, after the
     * controls have been redrawn.
     */
    @Override
    public void stopPresentationWithErrorMessage(final String errorMessage) {
        ICBlock runErrorMessage = new ICBlock() {
            @Override
            public void run() {
                FileLog.i(TAG, "stopPresentationWithErrorMessage: " + errorMessage);

                if (progressHUD != null) {
                    progressHUD.dismiss();
                }

                mlaunchRenvoDexButton.setEnabled(true);
                setControlsButtonState();
                FileLog.w(TAG, errorMessage);
                progressHUD.showErrorWithStatus(errorMessage, -1, ShareMyScreenActivity.this);
            }
        };
        Application.executeOn(3, runErrorMessage);
    }

    /**
     * A manual end shows no message; any other stop reports the lost connection after the redraw.
     */
    @Override
    public void presentationStoppedByService(final boolean manualPresentationEnd) {
        FileLog.i(TAG, " presentationStoppedByService buttonState before  ==> " + (mlaunchRenvoDexButton.getText()));
        ICBlock runHandleStreamStopByService = new ICBlock() {
            @Override
            public void run() {
                FileLog.v(TAG, "presentationStoppedByService");

                if (progressHUD != null) {
                    progressHUD.dismiss();
                }

                mlaunchRenvoDexButton.setEnabled(true);
                setControlsButtonState();
                FileLog.i(TAG, " presentationStoppedByService buttonState after  ==> " + (mlaunchRenvoDexButton.getText()));

                if (!manualPresentationEnd) {
                    String message = getResources().getString(R.string.CONNECTION_LOST_RECEIVER);
                    FileLog.w(TAG, message);
                    progressHUD.showErrorWithStatus(message, -1, ShareMyScreenActivity.this);
                }
            }
        };
        Application.executeOn(3, runHandleStreamStopByService);
    }

    /**
     * Reached from the launch and close buttons below API 21, and from launchRenvoDexWithAddress.
     */
    @Override
    public void handleNotSupported() {
        ICBlock runHandleNotSupported = new ICBlock() {
            @Override
            public void run() {
                FileLog.i(TAG, "handleNotSupported");

                if (progressHUD != null) {
                    progressHUD.dismiss();
                }
                FileLog.i(TAG, "handleNotSupported****1");
                String message = getResources().getString(R.string.FEATURE_NOT_SUPPORTED);
                FileLog.w(TAG, message);
                progressHUD.showErrorWithStatus(message, -1, ShareMyScreenActivity.this);
            }
        };
        Application.executeOn(3, runHandleNotSupported);
    }

    /**
     * Opens the home activity class named by Application. CLEAR_TOP together with SINGLE_TOP
     * reuses an existing instance of that activity and finishes the activities above it, instead
     * of creating another.
     */
    @Override
    public void handleNotificationPressed() {
        ICBlock runHandleNotificationPressed = new ICBlock() {
            @Override
            public void run() {
                FileLog.i(TAG, "handleNotificationPressed");
                Intent screenIntent = new Intent(ShareMyScreenActivity.this, Application.getInstance().homeActivityClass);
                screenIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(screenIntent);
            }
        };
        Application.executeOn(3, runHandleNotificationPressed);
    }

    /**
     * Same navigation as handleNotificationPressed, with the "RENVODEX_SCREEN_POSITION" extra set
     * to true.
     */
    @Override
    public void handleScreenPositionPressed() {
        ICBlock runHandleScreenPositionPressed = new ICBlock() {
            @Override
            public void run() {
                FileLog.i(TAG, "handleScreenPositionPressed");
                Intent screenIntent = new Intent(ShareMyScreenActivity.this, Application.getInstance().homeActivityClass);
                screenIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                screenIntent.putExtra("RENVODEX_SCREEN_POSITION", true);
                startActivity(screenIntent);
            }
        };
        Application.executeOn(3, runHandleScreenPositionPressed);
    }

    /**
     * Resets only the two buttons, to their not-sharing look. Unlike setControlsButtonState, it
     * leaves the URL field and its clear icon as they are.
     */
    @Override
    public void handleDisableButtons() {
        ICBlock runHandleDisableButton = new ICBlock() {
            @Override
            public void run() {
                FileLog.i(TAG, "handleDisableButtons");

                if (progressHUD != null) {
                    progressHUD.dismiss();
                }
                mCloseRenvoDexButton.setEnabled(false);
                mCloseRenvoDexButton.setBackground(getGradientFromColor(ContextCompat.getColor(getApplicationContext(), R.color.DarkGrayPinPoint)));

                String presentationTitle = getResources().getString(R.string.PRESENT_RENVODEX);
                mlaunchRenvoDexButton.setText(presentationTitle);
                mlaunchRenvoDexButton.setEnabled(true);
                mlaunchRenvoDexButton.setBackground(getGradientFromColor(ContextCompat.getColor(getApplicationContext(), R.color.BluePinPoint)));
                FileLog.i(TAG, "handleDisableButtons****1");
            }
        };
        Application.executeOn(3, runHandleDisableButton);
    }

    /**
     * Moves the connected receiver to the front of recents, saves the list, and refreshes
     * whichever adapter is currently attached, whatever tab it belongs to.
     */
    @Override
    public void handleConnected(RenvoDexReceiverEndpoint receiver) {
        ICBlock runHandleConnected = new ICBlock() {
            @Override
            public void run() {
                FileLog.i(TAG, "handleConnected****1");
                recentsChanged(receiver);
                isSavePreferences(mRecentEndpointsList);
                mRenvoDexListOfDevicesAdapter.notifyDataSetChanged();
                FileLog.i(TAG, "handleConnected****1");
            }
        };
        Application.executeOn(3, runHandleConnected);
    }

    @Override
    public void handleLoad() {
        ICBlock runHandleLoad = new ICBlock() {
            @Override
            public void run() {
                FileLog.v(TAG, "handleLoad");
                if (progressHUD != null) {
                    progressHUD.dismiss();
                }
                FileLog.i(TAG, "handleLoad****1");
                setControlsButtonState();
                FileLog.i(TAG, "handleLoad****2");

            }
        };
        Application.executeOn(3, runHandleLoad);
    }

    /**
     * Membership is by exact device id, because HashMap keys are case-sensitive.
     */
    public boolean favoritesContain(RenvoDexReceiverEndpoint receiver) {
        String key = getDeviceID(receiver);
        return mFavoritesList.containsKey(key);
    }

    /**
     * Toggles membership and returns the new state. An endpoint not yet in the map is added and
     * true comes back; one already there is removed and false comes back. Each change rewrites the
     * whole sorted array, and the list is redrawn only when the favorites tab is showing.
     */
    public boolean favoritesChanged(RenvoDexReceiverEndpoint receiver) {

        FileLog.v(TAG, "favoritesChanged");

        String key = getDeviceID(receiver);

        Boolean newFlag = !favoritesContain(receiver);

        if (newFlag) {
            mFavoritesList.put(key, receiver);
        } else {
            mFavoritesList.remove(key);
        }

        ArrayList<RenvoDexReceiverEndpoint> favArray = getFavoritesArrayList();

        SharedPreferences.Editor prefsEditor = mSharedPreference.edit();
        Gson gson = new Gson();
        String json = gson.toJson(favArray);
        prefsEditor.putString("RenvoDex_Favorites", json);
        prefsEditor.commit();

        if (segmentGroup.getCheckedRadioButtonId() == R.id.favorite_devices_btn) {
            setAdapter(favArray);
        }

        return newFlag;
    }

    /**
     * Compares device ids case-insensitively, unlike the favorites map.
     */
    public boolean recentsContain(RenvoDexReceiverEndpoint endpoint) {

        String key = getDeviceID(endpoint);

        for (int i = 0; i < mRecentEndpointsList.size(); i++) {
            RenvoDexReceiverEndpoint current = mRecentEndpointsList.get(i);
            String currentID = getDeviceID(current);
            if (currentID.equalsIgnoreCase(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every entry with a matching id is removed, and stepping i back after each removal keeps the
     * next entry from being skipped. For example, [B, A, C] plus a new A gives [A, B, C]. The list
     * has no length limit, so each new device adds one entry.
     */
    public void recentsChanged(RenvoDexReceiverEndpoint endpoint) {

        FileLog.v(TAG, "recentsChanged");

        // if this endpoint already exists in the list, remove it so that it may be readded to the front of the list
        if (recentsContain(endpoint)) {
            String key = getDeviceID(endpoint);

            for (int i = 0; i < mRecentEndpointsList.size(); i++) {
                RenvoDexReceiverEndpoint current = mRecentEndpointsList.get(i);
                String currentID = getDeviceID(current);
                if (currentID.equalsIgnoreCase(key)) {
                    mRecentEndpointsList.remove(i);
                    i--;
                }
            }

        }

        // push this endpoint to the front of the list for recents
        mRecentEndpointsList.add(0, endpoint);
    }

    /**
     * Edits the given list in place and returns that same list, keeping the first entry per
     * case-insensitive device id: [A, B, a, C], with a matching A, becomes [A, B, C]. Decrementing
     * j after a removal rechecks the entry that slid into that position. The cost grows with the
     * square of the list length.
     */
    public List<RenvoDexReceiverEndpoint> removeDuplicates(List<RenvoDexReceiverEndpoint> list) {
        for (int i = 0; i < list.size(); i++) {
            RenvoDexReceiverEndpoint current = list.get(i);
            for (int j = i + 1; j < list.size(); j++) {
                RenvoDexReceiverEndpoint dup = list.get(j);
                String key = getDeviceID(current);
                String dupKey = getDeviceID(dup);
                if (key.equalsIgnoreCase(dupKey)) {
                    list.remove(j);
                    j--;
                }
            }
        }
        return list;
    }

    public String getDeviceID(RenvoDexReceiverEndpoint endpoint) {
        String key;
        if (endpoint.device() != null) {
            key = endpoint.device();
        } else {
            key = endpoint.address();
            if (endpoint.hostname() != null) {
                key += endpoint.hostname();
            }
        }
        return key;
    }

    /**
     * A missing key leaves the map unchanged. The new HashMap is assigned only after parsing
     * succeeds, so malformed JSON also keeps the old map. A parsed array replaces the map
     * completely, with each entry keyed by getDeviceID and later duplicates overwriting earlier
     * ones.
     */
    public void importFavorites() {

        FileLog.v(TAG, "importFavorites");
        Gson gson = new Gson();
        String json = mSharedPreference.getString("RenvoDex_Favorites", null);
        Type type = new TypeToken<ArrayList<RenvoDexReceiverEndpoint>>() {
        }.getType();

        if (json != null) {

            try {
                ArrayList<RenvoDexReceiverEndpoint> favoriteArray = gson.fromJson(json, type);

                mFavoritesList = new HashMap<>();

                if (favoriteArray != null && mFavoritesList != null && mFavoritesList.isEmpty()) {
                    for (RenvoDexReceiverEndpoint fav : favoriteArray) {
                        String key = getDeviceID(fav);
                        mFavoritesList.put(key, fav);
                    }
                }
            } catch (JsonSyntaxException e) {
                FileLog.i(TAG, "fromJson: " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Screen off unloads the sender through the manager singleton, and screen on loads it again
     * with this activity.
     */
    private BroadcastReceiver screenChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                FileLog.v(TAG, "screenChangedReceiver called + SCREEN_OFF");

                RenvoDexManager.getInstance().unloadRenvoDexSender();
            } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                FileLog.v(TAG, "screenChangedReceiver called + SCREEN_ON");
                RenvoDexManager.getInstance().loadRenvoDexSender(ShareMyScreenActivity.this);
            }
        }
    };

    /**
     * Acts only once the card reports its list retrieved. The card's list is taken by reference,
     * so the in-place sort also reorders the card's own list. The adapter is replaced only while
     * the discovered tab is checked.
     */
    private BroadcastReceiver discoveredDevicesChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            FileLog.v(TAG, "Discovered Devices Changed");

            if (ShareScreenCard.getInstance(CardsManager.getInstance()).isDeviceListRetrieved) {
                mDiscoveredEndpointsList = ShareScreenCard.getInstance(CardsManager.getInstance()).mRenvoDexReceivers;
                sortReceivers(mDiscoveredEndpointsList);
                if (mDisCoveredDevicesBtn.isChecked()) {
                    setAdapter(mDiscoveredEndpointsList);
                }

            }
        }
    };

    /**
     * Unregisters the two receivers from onCreate and, when a sender was obtained, unregisters it
     * from the manager.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        FileLog.i(TAG, "onDestroy****1");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(discoveredDevicesChanged);
        unregisterReceiver(screenChangedReceiver);
        if (mSender != null) {
            mRenvoDexManager.unregister(mSender);
        }
    }

    /**
     * Reads whether the keyboard was up before hideKeyboard can change the flag, then hides it.
     */
    @Override
    public boolean closeKeyboardPressed() {
        boolean wasVisible = keyboardVisible;
        hideKeyboard();
        return wasVisible;
    }

    /**
     * Copies the map values into a new list, so sorting it never touches the map, which itself has
     * no order.
     */
    public ArrayList<RenvoDexReceiverEndpoint> getFavoritesArrayList() {
        ArrayList<RenvoDexReceiverEndpoint> sortedArray = new ArrayList<>(mFavoritesList.values());
        sortReceivers(sortedArray);
        return sortedArray;
    }

    public void sortReceivers(List<RenvoDexReceiverEndpoint> endpoints) {

        // named receivers sort by hostname and after unnamed ones; unnamed ones compare by their address digits

        Collections.sort(endpoints, new Comparator<RenvoDexReceiverEndpoint>() {
            @Override
            public int compare(RenvoDexReceiverEndpoint endpoint0, RenvoDexReceiverEndpoint endpoint1) {
                boolean endpoint0hasHostname = endpoint0.hostname() != null && endpoint0.hostname().length() > 0;
                boolean endpoint1hasHostname = endpoint1.hostname() != null && endpoint1.hostname().length() > 0;

                if (endpoint0hasHostname && endpoint1hasHostname) {
                    return endpoint0.hostname().compareTo(endpoint1.hostname());
                }
                if (endpoint0hasHostname && !endpoint1hasHostname) {
                    return 1;
                }
                if (!endpoint0hasHostname && endpoint1hasHostname) {
                    return -1;
                }

                String[] from = endpoint0.address().split("\\.");
                String[] end = endpoint1.address().split("\\.");
                for (int i = 0; i < Math.min(from.length, end.length); i++) {
                    int c = Long.valueOf(Long.parseLong(from[i])).compareTo(Long.parseLong(end[i]));
                    if (c != 0)
                        return c;
                }
                return from.length - end.length;
            }
        });
    }

    /**
     * Returns null when no address has been handed over, or after
     * clearIPAddressFromSharedPreferences.
     */
    private String getIPAddressFromSharedPreferences() {
        SharedPreferences mSharedSetResetPreference = getSharedPreferences("BrowserURL", Context.MODE_PRIVATE);
        return mSharedSetResetPreference.getString("IPAddress", null);
    }

    /**
     * Clears every key in the "BrowserURL" file, not only IPAddress.
     */
    private void clearIPAddressFromSharedPreferences() {
        SharedPreferences mSharedSetResetPreference = getSharedPreferences("BrowserURL", Context.MODE_PRIVATE);
        SharedPreferences.Editor mSharedPrefEditor = mSharedSetResetPreference.edit();
        mSharedPrefEditor.clear();
        mSharedPrefEditor.commit();
    }

    /**
     * Ignores null and empty input and leaves the previous value. Shares the
     * "RenvoDexIPAddressPref" file with the typed text stored under "RenvoDexIPAddressConnected".
     */
    public void storeConnectedRenvoDexIPAddress(String ipAddress) {
        if (ipAddress != null && !ipAddress.isEmpty()) {
            SharedPreferences connectRenvoDexIPAddrPreference = getSharedPreferences("RenvoDexIPAddressPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor mSharedPrefEditor = connectRenvoDexIPAddrPreference.edit();
            mSharedPrefEditor.putString("RenvoDexIPAddress", ipAddress);
            mSharedPrefEditor.commit();
        }
    }

    /**
     * clear() empties the whole file, so the typed text saved by storeRenvoDexConnectedIP goes
     * too, and onResume stops restoring it.
     */
    private void clearStoreConnectedRenvoDexIPAddress() {
        SharedPreferences connectRenvoDexIPAddrPreference = getSharedPreferences("RenvoDexIPAddressPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor mSharedPrefEditor = connectRenvoDexIPAddrPreference.edit();
        mSharedPrefEditor.clear();
        mSharedPrefEditor.commit();
    }

    /**
     * Returns null when nothing is stored or after clearStoreConnectedRenvoDexIPAddress. Callers
     * compare the result case-insensitively with the address about to be used.
     */
    public String getStoreConnectedRenvoDexIPAddress() {
        SharedPreferences connectRenvoDexIPAddrPreference = getSharedPreferences("RenvoDexIPAddressPref", Context.MODE_PRIVATE);
        return connectRenvoDexIPAddrPreference.getString("RenvoDexIPAddress", null);
    }

    /**
     * Holds the text as typed, possibly a hostname. storeConnectedRenvoDexIPAddress instead holds
     * the address actually launched, which after a lookup is the resolved IP.
     */
    public void storeRenvoDexConnectedIP(String ipAddress) {
        if (ipAddress != null && !ipAddress.isEmpty()) {
            SharedPreferences connectRenvoDexIPAddrPreference = getSharedPreferences("RenvoDexIPAddressPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor mSharedPrefEditor = connectRenvoDexIPAddrPreference.edit();
            mSharedPrefEditor.putString("RenvoDexIPAddressConnected", ipAddress);
            mSharedPrefEditor.commit();
        }
    }

    /**
     * Read by onResume to refill the locked URL field while sharing.
     */
    public String getStoreRenvoDexConnectedIP() {
        SharedPreferences connectRenvoDexIPAddrPreference = getSharedPreferences("RenvoDexIPAddressPref", Context.MODE_PRIVATE);
        return connectRenvoDexIPAddrPreference.getString("RenvoDexIPAddressConnected", null);
    }

//------------------------------------------------Observable -- Observer Pattern----------------------------------------------------------

    @Override
    public void register(RenvoDexDisconnectObserver observer) {
        // Skips an observer already registered, compared by equals, so each one receives one
        // update per notification.
        if (observers != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    @Override
    public void unregister(RenvoDexDisconnectObserver observer) {
        if (observers != null) {
            observers.remove(observer);
        }
    }

    /**
     * Each observer gets the launch button's enabled flag at the moment of the call. The launch
     * click calls this before presentWithRenvoDex can disable the button.
     */
    @Override
    public void notifyObservers() {
        if (observers != null) {
            for (RenvoDexDisconnectObserver observer : observers) {
                observer.update(mlaunchRenvoDexButton.isEnabled());
            }
        }
    }

    /**
     * Returns its argument unchanged.
     */
    public boolean isDisconnectFromRenvoDex(boolean value) {
        return value;
    }
}
