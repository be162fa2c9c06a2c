package com.gardatix.pinpoint;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardatix.pinpoint.adapters.MyRecyclerViewAdapter;
import com.gardatix.pinpoint.cardViews.GardatixCardView;
import com.gardatix.pinpoint.cards.BookMeetingCard;
import com.gardatix.pinpoint.cards.Card;
import com.gardatix.pinpoint.cards.CardsManager;
import com.gardatix.pinpoint.cards.DialMeetingCard;
import com.gardatix.pinpoint.cards.MeetingCard;
import com.gardatix.pinpoint.cards.MyDayCard;
import com.gardatix.pinpoint.cards.ShareScreenCard;
import com.gardatix.pinpoint.cards.UseSpaceCard;
import com.gardatix.pinpoint.cards.WarningCard;
import com.gardatix.pinpoint.cardViews.MyDayCardView;
import com.gardatix.pinpoint.library.GardatixProgressHUD;
import com.gardatix.pinpoint.library.Tuple;
import com.gardatix.pinpoint.library.adal.AzureADManager;
import com.gardatix.pinpoint.library.adal.AzureListener;
import com.gardatix.pinpoint.library.beacons.BeaconConfigHolder;
import com.gardatix.pinpoint.library.beacons.BeaconsListener;
import com.gardatix.pinpoint.library.beacons.BeaconsManager;
import com.gardatix.pinpoint.library.calendar.Event;
import com.gardatix.pinpoint.library.gcd.ICBlock;
import com.gardatix.pinpoint.library.network.FusionListener;
import com.gardatix.pinpoint.library.network.FusionManager;
import com.gardatix.pinpoint.library.utils.CompletionBlock;
import com.gardatix.pinpoint.library.utils.Constants;
import com.gardatix.pinpoint.library.utils.FileLog;
import com.gardatix.pinpoint.model.APIConfiguration;
import com.gardatix.pinpoint.model.APIRoom;
import com.gardatix.pinpoint.model.APIUser;
import com.gardatix.pinpoint.model.APIVersion;
import com.gardatix.pinpoint.model.BeaconConfig;
import com.gardatix.pinpoint.model.Entry;
import com.gardatix.pinpoint.model.Room;
import com.gardatix.pinpoint.tutorial.HomeTutorialViewPagerActivity;
import com.gardatix.pinpoint.tutorial.SharedPreference;
import com.gardatix.renvodex.sender.RenvoDexReceiverEndpoint;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.securepreferences.SecurePreferences;
import com.sjl.foreground.Foreground;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/*
 * The logged-in home: the deck of cards under the header with the user's name and the time of the
 * last update. It builds the deck through the CardsManager, keeps it in step with the deck's
 * broadcasts, opens what a card leads to, signs in again with the stored credentials when the app
 * starts, and starts the beacons the workplace server configures.
 */
public class HomeActivity extends AppCompatActivity implements Foreground.Listener, RenvoDexPresenter, BeaconsListener {

    protected static final String TAG = "HomeActivity";
    static final String[] PERMISSIONS_LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    ImageButton mSettingsButton;
    ImageButton mCalendarButton;
    boolean mAuthenticating;
    RecyclerView mRecyclerView;
    MyRecyclerViewAdapter mAdapter;
    HeaderView mHeaderView;
    CardsManager mCardsManager;
    BeaconsManager mBeaconsManager;
    GardatixProgressHUD mProgressHUD;
    HashMap<String, String> mFederatedHeaders;
    float mPullStartY = -1;
    final ArrayList<Tuple<Card, GardatixCardView>> mDeck = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_cards);
        setupHomeActionBar();
        mProgressHUD = new GardatixProgressHUD();

        mSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(v.getContext(), SettingsActivity.class));
                slideInTransition();
            }
        });
        mCalendarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(v.getContext(), CalendarActivity.class));
                slideInTransition();
            }
        });

        mHeaderView = HeaderView.getInstance(getApplicationContext());
        mHeaderView.initFromActivity(this);
        mHeaderView.setOfflineMode(false);

        mRecyclerView = (RecyclerView) findViewById(R.id.cards_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new MyRecyclerViewAdapter(mDeck, this);
        mAdapter.setOnItemClickListener(new MyRecyclerViewAdapter.MyClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                openCardAtPosition(position, false);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        new ItemTouchHelper(mCardTouchCallback).attachToRecyclerView(mRecyclerView);
        mRecyclerView.setOnTouchListener(mPullToRefreshListener);

        if (Build.VERSION.SDK_INT >= 21) {
            RenvoDexManager.getInstance().initializeRenvoDexSender(this);
        }
        mCardsManager = CardsManager.getInstance(this, null);
        registerReceivers();
        Foreground.get(getApplication()).addListener(this);

        if (FusionManager.getInstance().getmUserIsLoggedOn()) {
            startBeacons();
        } else if (Application.getInstance().previouslyLoggedIn()) {
            authenticateWithStoredCredentials();
        }
        buildDeckOfCards();
        requestLocationPermissions();
        showTutorialIfPossible();
    }

    private void setupHomeActionBar() {
        ActionBar actionBar = getSupportActionBar();
        View customView = LayoutInflater.from(this).inflate(R.layout.home_action_bar, null);
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setCustomView(customView);
        }
        mSettingsButton = (ImageButton) customView.findViewById(R.id.home_settings_button);
        mCalendarButton = (ImageButton) customView.findViewById(R.id.home_calendar_button);
    }

    // MARK: the deck

    void buildDeckOfCards() {
        reloadCards(mCardsManager.buildDeckOfCards(), -1);
    }

    void reloadCards(ArrayList<Card> cards, int changedPosition) {
        if (cards != null && mAdapter != null) {
            mAdapter.reloadRecyclerView(new ArrayList<Card>(cards), getLayoutInflater(), changedPosition);
        }
    }

    private void registerReceivers() {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        manager.registerReceiver(mReloadCardsReceiver, new IntentFilter("Reload_Cards_Table_Notification"));
        manager.registerReceiver(mReloadCardsReceiver, new IntentFilter("Reload_Card_In_Table_Notification"));
        manager.registerReceiver(mRefreshCardsReceiver, new IntentFilter("Refresh_Cards_Notification"));
        manager.registerReceiver(mRefreshCardsReceiver, new IntentFilter("kRefreshCardsByScheduleSwipeNotification"));
        manager.registerReceiver(mRecreateCardsReceiver, new IntentFilter("Recreate_All_Cards_Without_Location_Notification"));
        manager.registerReceiver(mRecreateCardsReceiver, new IntentFilter("LOGIN_FROM_AUTHENTICATION_ACTIVITY_NOTIFICATION"));
        manager.registerReceiver(mStopRefreshingReceiver, new IntentFilter("kStopRefreshingNotification"));
        manager.registerReceiver(mLocationChangedReceiver, new IntentFilter("LocationChanged"));
        manager.registerReceiver(mCardTapReceiver, new IntentFilter(MyRecyclerViewAdapter.kShowRoomDetails));
        manager.registerReceiver(mCardTapReceiver, new IntentFilter(Constants.kCardItemClick));
    }

    private BroadcastReceiver mReloadCardsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList<Card> cards = (ArrayList<Card>) intent.getSerializableExtra("message");
            if (cards == null) {
                cards = mCardsManager.refreshDeckOfCards();
            }
            reloadCards(cards, intent.getIntExtra("updatedPosition", -1));
        }
    };

    private BroadcastReceiver mRefreshCardsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!mCardsManager.getIsCardFlipping()) {
                reloadCards(mCardsManager.refreshDeckOfCards(), -1);
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    private BroadcastReceiver mRecreateCardsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            buildDeckOfCards();
        }
    };

    private BroadcastReceiver mStopRefreshingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mHeaderView.showSpinner(false);
        }
    };

    private BroadcastReceiver mLocationChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshCards(false);
        }
    };

    private BroadcastReceiver mCardTapReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            openCardAtPosition(intent.getIntExtra("position", -1), MyRecyclerViewAdapter.kShowRoomDetails.equals(intent.getAction()));
        }
    };

    /**
     * Pulls every card's data again (rooms, meetings, devices); the header spins meanwhile.
     */
    void refreshCards(boolean refreshAll) {
        mHeaderView.showSpinner(true);
        mCardsManager.refreshCardsManually(refreshAll, new CompletionBlock() {
            @Override
            public void onCompletion(Object parameter) {
                mHeaderView.showSpinner(false);
                mHeaderView.setLastTimeUpdatedWithTimeStamp(new Date());
                reloadCards(mCardsManager.refreshDeckOfCards(), -1);
            }
        });
    }

    /**
     * Pulling the deck down from its top past the header's height refreshes the cards.
     */
    private View.OnTouchListener mPullToRefreshListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!mHeaderView.enablePullDown) {
                mPullStartY = -1;
                return false;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mPullStartY = mRecyclerView.canScrollVertically(-1) ? -1 : event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    if (mPullStartY >= 0 && event.getY() - mPullStartY > Math.max(mHeaderView.getTotalHeight(), 1)) {
                        refreshCards(true);
                    }
                    mPullStartY = -1;
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    /**
     * Swiping a dismissable card away dismisses it; dragging a card moves it in the deck, and the
     * new order is kept as each card's assigned order.
     */
    private ItemTouchHelper.Callback mCardTouchCallback = new ItemTouchHelper.Callback() {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            Card card = mAdapter.getCardAtIndex(viewHolder.getAdapterPosition());
            int swipeFlags = (card != null && card.isDismissable()) ? ItemTouchHelper.START | ItemTouchHelper.END : 0;
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, swipeFlags);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
            int fromPosition = from.getAdapterPosition();
            int toPosition = to.getAdapterPosition();
            Collections.swap(MyRecyclerViewAdapter.mDeckOfCards, fromPosition, toPosition);
            mAdapter.notifyItemMoved(fromPosition, toPosition);
            for (int i = 0; i < MyRecyclerViewAdapter.mDeckOfCards.size(); i++) {
                MyRecyclerViewAdapter.mDeckOfCards.get(i).first.setAssignedOrder(i);
            }
            mCardsManager.reorderCardsArrayByPriority();
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // The card manager's reload broadcast then takes the card out of the deck.
            Card card = mAdapter.getCardAtIndex(viewHolder.getAdapterPosition());
            if (card != null) {
                card.setUserSwipedCard(true);
                mCardsManager.dismissCard(card);
            }
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                mAdapter.startDragDrop(viewHolder);
            } else if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                mAdapter.startSwiping();
            }
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            mAdapter.stopDragDrop();
            mAdapter.stopSwiping();
        }
    };

    // MARK: what the cards lead to

    /**
     * Opens what the card at the position leads to. The image of a meeting card and its title each
     * have a default action among the meeting's schedule item, its space and editing the meeting.
     */
    void openCardAtPosition(int position, boolean imageTapped) {
        Card card = mAdapter.getCardAtIndex(position);
        if (card == null || mCardsManager.getIsCardFlipping()) {
            return;
        }
        if (card instanceof BookMeetingCard) {
            startActivity(new Intent(this, BookSpaceActivity.class));
        } else if (card instanceof ShareScreenCard) {
            startActivity(new Intent(this, ShareMyScreenRenvoDexActivity.class));
        } else if (card instanceof MyDayCard || card instanceof WarningCard) {
            startActivity(new Intent(this, CalendarActivity.class));
        } else if (card instanceof DialMeetingCard) {
            String phoneNumber = ((DialMeetingCard) card).meetingDialingInformation.split(";")[0];
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(phoneNumber))));
        } else if (card instanceof MeetingCard) {
            MeetingCard meetingCard = (MeetingCard) card;
            boolean spaceDetails = imageTapped ? meetingCard.defaultActionForImageSpaceDetailsSetting : meetingCard.defaultActionForTitleSpaceDetailsSetting;
            boolean editMeeting = imageTapped ? meetingCard.defaultActionForImageEditMeetingSetting : meetingCard.defaultActionForTitleEditMeetingSetting;
            if (spaceDetails && meetingCard.fusionRoom != null) {
                openSpaceDetails(meetingCard.fusionRoom, false);
            } else if (editMeeting) {
                mAdapter.editMeeting(position);
                return;
            } else {
                Intent intent = new Intent(this, CalendarEventsDetailsActivity.class);
                intent.putExtra("event", new Gson().toJson(meetingCard.localCalendarEvent));
                intent.putExtra("eventLocation", meetingCard.mEventLocation);
                if (meetingCard.fusionCalendarEvent != null) {
                    intent.putExtra("fusionAppointment", new Gson().toJson(meetingCard.fusionCalendarEvent));
                }
                startActivity(intent);
            }
        } else if (card instanceof UseSpaceCard) {
            UseSpaceCard useSpaceCard = (UseSpaceCard) card;
            APIRoom room = mCardsManager.detectedRoom;
            if (room == null && useSpaceCard.meetingFromSchedule != null) {
                room = useSpaceCard.meetingFromSchedule.fusionRoom;
            }
            if (room == null) {
                return;
            }
            if (useSpaceCard.presentWithRenvoDexSetting && !TextUtils.isEmpty(room.getRenvoDexInfo()) && Build.VERSION.SDK_INT >= 21) {
                RenvoDexManager.getInstance().requestPermission(room.getRenvoDexInfo(), null, room.getRoomName(), this);
                return;
            }
            openSpaceDetails(room, true);
        }
        slideInTransition();
    }

    void openSpaceDetails(APIRoom room, boolean useThisSpaceControlsVisible) {
        Intent intent = new Intent(this, SpaceDetailsActivity.class);
        intent.putExtra("spaceRoom", new Gson().toJson(room, APIRoom.class));
        intent.putExtra("useThisSpaceControlsVisible", useThisSpaceControlsVisible);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RenvoDexManager.SCREEN_CAST_REQUEST_CODE && Build.VERSION.SDK_INT >= 21) {
            RenvoDexManager.getInstance().requestScreenCapturePermissionCompleteWithResult(resultCode, data, this);
        } else if (requestCode == MyDayCardView.CREATE_NEW_EVENT && resultCode == RESULT_OK) {
            saveNewEvent(this, data);
        } else if (mAuthenticating) {
            AzureADManager.getInstance(this).onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Saves the event the new event screen returned, in the calendar chosen for new events (else
     * the default one), and has the deck rebuilt with it.
     */
    static boolean saveNewEvent(Context context, Intent data) {
        Event event = null;
        try {
            event = data == null ? null : new Gson().fromJson(data.getStringExtra("event"), Event.class);
        } catch (JsonSyntaxException e) {
            FileLog.i(TAG, "fromJson: " + e.getLocalizedMessage());
        }
        if (event == null || TextUtils.isEmpty(event.title)) {
            return false;
        }
        if (event.allDay != null && event.allDay == 1) {
            event.eventTimezone = "UTC";
        }
        Integer calendarId = null;
        String selectedCalendars = context.getSharedPreferences("PinPoint_Preferences", MODE_PRIVATE).getString("SelectedCalendarForEvent", null);
        if (selectedCalendars != null) {
            List<Integer> calendarIds = new Gson().fromJson(selectedCalendars, new TypeToken<List<Integer>>() {}.getType());
            if (calendarIds != null && !calendarIds.isEmpty()) {
                calendarId = calendarIds.get(0);
            }
        }
        event.create(context.getContentResolver(), calendarId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("Recreate_All_Cards_Without_Location_Notification"));
        return true;
    }

    // MARK: signing in again with the stored credentials

    /**
     * The application starts logged off; with stored credentials the home signs in again in the
     * background as the sign-in screen does, and rebuilds the deck when the user is back.
     */
    void authenticateWithStoredCredentials() {
        SharedPreferences securePreferences = new SecurePreferences(getApplicationContext(), "", Application.SECUREPREFS);
        final String userName = securePreferences.getString(Application.USERNAME, "");
        final String password = securePreferences.getString(Application.PASSWORD, "");
        mAuthenticating = true;
        setLoginStatus(Constants.LOGIN_STATUS_STORED_CREDENTIALS);
        final SharedPreferences preferences = getSharedPreferences("PinPoint_Preferences", MODE_PRIVATE);
        final boolean usePreferredDomain = preferences.getString("Fusion_Domain_Host", "").length() > 0;
        Application.executeOn(0, new ICBlock() {
            @Override
            public void run() {
                FusionManager.getInstance().resolveFusionDomainUsingUserName(userName, usePreferredDomain, new FusionListener() {
                    @Override
                    public void onFusionRequestSuccessful(Object response, String requestURL, int status) {
                        FusionManager.getInstance().checkVersionSupported(new FusionListener() {
                            @Override
                            public void onFusionRequestSuccessful(Object response, String requestURL, int status) {
                                APIVersion versions = (APIVersion) response;
                                SharedPreferences.Editor editor = preferences.edit();
                                if (!TextUtils.isEmpty(versions.getSmtpHostAddress())) {
                                    editor.putString("SMTPHostAddress", versions.getSmtpHostAddress());
                                }
                                if (!TextUtils.isEmpty(versions.getServerURLPath())) {
                                    editor.putString("Fusion_Complete_URL", versions.getServerURLPath());
                                }
                                editor.commit();
                                if (versions.getFederatedUser() != null && versions.getFederatedUser()) {
                                    AzureADManager.getInstance(HomeActivity.this).startAuthenticationWithParameters(userName, versions, new AzureListener() {
                                        @Override
                                        public void onAzureRequestSuccessful(Object source, String token, boolean isValidation) {
                                            mFederatedHeaders = (HashMap<String, String>) source;
                                            continueAuthentication(userName, password);
                                        }

                                        @Override
                                        public void onAzureRequestFailure(String message, Object source) {
                                            authenticationFailed(message);
                                        }
                                    });
                                } else {
                                    continueAuthentication(userName, password);
                                }
                            }

                            @Override
                            public void onFusionRequestFailure(final String errorMessage, final Object request) {
                                if (Constants.VERSION_PHONE_TOO_OLD.equals(errorMessage) && request instanceof APIVersion) {
                                    Application.executeOn(3, new ICBlock() {
                                        @Override
                                        public void run() {
                                            updateClientDialog(((APIVersion) request).getClientURLPath());
                                        }
                                    });
                                } else {
                                    authenticationFailed(errorMessage);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFusionRequestFailure(String errorMessage, Object request) {
                        authenticationFailed(errorMessage);
                    }
                });
            }
        });
    }

    private void continueAuthentication(String userName, String password) {
        try {
            FusionManager.getInstance().authenticateWithParameters(userName, password, mFederatedHeaders, new FusionListener() {
                @Override
                public void onFusionRequestSuccessful(Object response, String requestURL, int status) {
                    FusionManager.getInstance().getBeaconsDictionary(new FusionListener() {
                        @Override
                        public void onFusionRequestSuccessful(Object response, String requestURL, int status) {
                            storeBeaconsConfiguration((BeaconConfig) response);
                            searchForUser();
                        }

                        @Override
                        public void onFusionRequestFailure(String errorMessage, Object request) {
                            authenticationFailed(errorMessage);
                        }
                    });
                }

                @Override
                public void onFusionRequestFailure(String errorMessage, Object request) {
                    authenticationFailed(errorMessage);
                }
            });
        } catch (Exception e) {
            authenticationFailed(e.getMessage());
        }
    }

    /**
     * Keeps the beacons configuration and, from it, the region paths and the rooms by their id.
     */
    private void storeBeaconsConfiguration(BeaconConfig beaconConfig) {
        ArrayList<String> regionPaths = new ArrayList<>();
        HashMap<String, APIRoom> roomsMapping = new HashMap<>();
        if (beaconConfig != null) {
            BeaconConfigHolder.getInstance(getApplicationContext()).setmConfiguration(beaconConfig);
            for (Entry entry : beaconConfig.getEntries()) {
                if (!TextUtils.isEmpty(entry.getBuldingName())) {
                    regionPaths.add(entry.getBuldingName());
                }
                for (Room room : entry.getRooms()) {
                    if (!TextUtils.isEmpty(room.getRoomID()) && !TextUtils.isEmpty(room.getRoomName())) {
                        APIRoom apiRoom = new APIRoom();
                        apiRoom.setRoomID(room.getRoomID());
                        apiRoom.setRoomName(room.getRoomName());
                        roomsMapping.put(room.getRoomID(), apiRoom);
                    }
                }
            }
        }
        Collections.sort(regionPaths);
        mCardsManager.regionPaths = regionPaths;
        mCardsManager.roomsMapping = roomsMapping;
    }

    private void searchForUser() {
        FusionManager.getInstance().searchForUser(new FusionListener() {
            @Override
            public void onFusionRequestSuccessful(Object response, String requestURL, int status) {
                APIUser user = (APIUser) response;
                SharedPreferences.Editor editor = getSharedPreferences("PinPoint_Preferences", MODE_PRIVATE).edit();
                if (!TextUtils.isEmpty(user.getExchangeAccount())) {
                    editor.putString("Exchange_Account", user.getExchangeAccount());
                }
                if (!TextUtils.isEmpty(user.getFriendlyUserName())) {
                    editor.putString("Friendly_Name", user.getFriendlyUserName());
                }
                if (!TextUtils.isEmpty(user.getSubject())) {
                    editor.putString("Default_Subject", user.getSubject());
                }
                editor.putString("Default_Location", TextUtils.isEmpty(user.getPreferredLocation()) ? "Current_Location" : user.getPreferredLocation());
                if (user.getCards() != null && user.getCards().size() > 0) {
                    editor.putString("CardsLicense", new Gson().toJson(user.getCards()));
                } else {
                    editor.remove("CardsLicense");
                }
                editor.commit();
                downloadConfiguration();
            }

            @Override
            public void onFusionRequestFailure(String errorMessage, Object request) {
                authenticationFailed(errorMessage);
            }
        });
    }

    private void downloadConfiguration() {
        FusionManager.getInstance().downloadConfiguration(new FusionListener() {
            @Override
            public void onFusionRequestSuccessful(Object response, String requestURL, int status) {
                APIConfiguration configuration = (APIConfiguration) response;
                SharedPreferences.Editor editor = getSharedPreferences("PinPoint_Preferences", MODE_PRIVATE).edit();
                if (!TextUtils.isEmpty(configuration.getDefaultProvider())) {
                    editor.putString("Default_Provider", configuration.getDefaultProvider());
                }
                if (!TextUtils.isEmpty(configuration.getDefaultSubject())) {
                    editor.putString("Default_Subject_From_Config", configuration.getDefaultSubject());
                }
                editor.putString("Regex_Strings", new Gson().toJson(configuration.getRegexStrings()));
                editor.commit();
                mFederatedHeaders = null;
                FusionManager.getInstance().setmUserIsLoggedOn(true);
                Application.executeOn(3, new ICBlock() {
                    @Override
                    public void run() {
                        mAuthenticating = false;
                        setLoginStatus(Constants.LOGIN_STATUS_COMPLETED);
                        mHeaderView.setOfflineMode(false);
                        startBeacons();
                        buildDeckOfCards();
                        showTutorialIfPossible();
                    }
                });
            }

            @Override
            public void onFusionRequestFailure(String errorMessage, Object request) {
                authenticationFailed(errorMessage);
            }
        });
    }

    private void authenticationFailed(final String errorMessage) {
        FileLog.w(TAG, "Signing in with the stored credentials failed: " + errorMessage);
        Application.executeOn(3, new ICBlock() {
            @Override
            public void run() {
                mAuthenticating = false;
                setLoginStatus(Constants.LOGIN_STATUS_FAILED);
                if (getString(R.string.OFFLINE_MESSAGE).equals(errorMessage) || getString(R.string.NETWORK_ERROR).equals(errorMessage)) {
                    mHeaderView.setOfflineMode(true);
                    mAdapter.notifyDataSetChanged();
                }
                showTutorialIfPossible();
            }
        });
    }

    private void setLoginStatus(Integer status) {
        getSharedPreferences("PinPoint_Preferences", MODE_PRIVATE).edit().putInt("LoginStatus", status).commit();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("LoginStatusNotification"));
    }

    /**
     * Starts the beacons the workplace server configured, when the company uses them.
     */
    void startBeacons() {
        BeaconConfig beaconConfig = BeaconConfigHolder.getInstance(getApplicationContext()).getmConfiguration();
        if (mBeaconsManager == null && beaconConfig != null && new Util().isKindOfCardLicensed(this, "Beacons")) {
            Application.getInstance().createBackgroundPowerSaver();
            mBeaconsManager = new BeaconsManager(this, this, beaconConfig);
            mCardsManager.setBeaconsManager(mBeaconsManager);
        }
    }

    @Override
    public void onBluetoothLENotSupported() {
        FileLog.w(TAG, "Bluetooth LE is not supported, rooms are not ranged");
    }

    @Override
    public void onBluetoothTurnedOff() {
        FileLog.w(TAG, "Bluetooth is off, rooms are not ranged");
    }

    // MARK: tutorial, permissions, client upgrade

    /**
     * Shows the home tutorial when its flag asks for it and the user did not ask to be reminded later.
     */
    void showTutorialIfPossible() {
        SharedPreference tutorialPreference = new SharedPreference();
        if (!mAuthenticating && tutorialPreference.getValue(this, SharedPreference.Tutorial.HOME_ACTIVITY.getName())
                && !SharedPreference.Tutorial.HOME_ACTIVITY.isRemindMe()) {
            startActivity(new Intent(this, HomeTutorialViewPagerActivity.class));
            overridePendingTransition(0, R.anim.fade_out);
        }
    }

    void requestLocationPermissions() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, PERMISSIONS_LOCATION, 2);
        } else {
            Application.getInstance().refreshLocation(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2 && grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
            Application.getInstance().refreshLocation(this);
        }
    }

    /**
     * The workplace server no longer supports this version: offer the upgrade.
     */
    void updateClientDialog(String clientUpgradeURL) {
        mAuthenticating = false;
        setLoginStatus(Constants.LOGIN_STATUS_FAILED);
        if (!TextUtils.isEmpty(clientUpgradeURL)) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clientUpgradeURL)));
        }
    }

    protected void slideInTransition() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.fade_black);
    }

    // MARK: life cycle

    @Override
    public void onBecameForeground() {
        if (mBeaconsManager != null) {
            mBeaconsManager.resume();
        }
        reloadCards(mCardsManager.refreshDeckOfCards(), -1);
    }

    @Override
    public void onBecameBackground() {
        if (mBeaconsManager != null) {
            mBeaconsManager.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= 21) {
            RenvoDexManager.getInstance().setListenerActivity(this);
            RenvoDexManager.getInstance().showScreenPositionChoice(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent); // the notification's screen-position action, read on resume
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        manager.unregisterReceiver(mReloadCardsReceiver);
        manager.unregisterReceiver(mRefreshCardsReceiver);
        manager.unregisterReceiver(mRecreateCardsReceiver);
        manager.unregisterReceiver(mStopRefreshingReceiver);
        manager.unregisterReceiver(mLocationChangedReceiver);
        manager.unregisterReceiver(mCardTapReceiver);
        Foreground.get(getApplication()).removeListener(this);
        for (Tuple<Card, GardatixCardView> tuple : mDeck) {
            if (tuple.second != null) {
                tuple.second.dealloc();
            }
        }
        if (mProgressHUD != null) {
            mProgressHUD.dismiss();
        }
    }

    // MARK: RenvoDexPresenter (presenting in the ranged room from the use-space card)

    private void showRenvoDexStatus(final String message, final boolean error) {
        Application.executeOn(3, new ICBlock() {
            @Override
            public void run() {
                mProgressHUD.dismiss();
                if (message == null) {
                    return;
                }
                if (error) {
                    mProgressHUD.showErrorWithStatus(message, -1, HomeActivity.this);
                } else {
                    mProgressHUD.showSuccessWithStatus(message, -1, HomeActivity.this);
                }
            }
        });
    }

    @Override
    public void stopPresentation() {
        showRenvoDexStatus(null, false);
    }

    @Override
    public void startPresentation() {
        showRenvoDexStatus(null, false);
    }

    @Override
    public void handleLoad() {
        showRenvoDexStatus(null, false);
    }

    @Override
    public void handleDisableButtons() {
        showRenvoDexStatus(null, false);
    }

    @Override
    public void handleConnected(RenvoDexReceiverEndpoint connectedDevice) {
        showRenvoDexStatus(getString(R.string.CONNECTED), false);
    }

    @Override
    public void handlePausing() {
    }

    @Override
    public void handlePaused() {
    }

    @Override
    public void handleStopping() {
    }

    @Override
    public void startingPresentation() {
        Application.executeOn(3, new ICBlock() {
            @Override
            public void run() {
                mProgressHUD.showLoadingWithStatus(getString(R.string.PLEASE_WAIT), -1, HomeActivity.this, null, false);
            }
        });
    }

    @Override
    public void handleNotSupported() {
        showRenvoDexStatus(getString(R.string.FEATURE_NOT_SUPPORTED), true);
    }

    @Override
    public void presentationStoppedByService(boolean manual) {
        showRenvoDexStatus(null, false);
    }

    @Override
    public void handleScreenPositionPressed() {
        startActivity(new Intent(this, ShareMyScreenRenvoDexActivity.class).putExtra(Constants.RENVODEX_SCREEN_POSITION, true));
    }

    @Override
    public void handleNotificationPressed() {
    }

    @Override
    public void stopPresentationWithErrorMessage(String errorMessage) {
        showRenvoDexStatus(errorMessage, true);
    }
}
