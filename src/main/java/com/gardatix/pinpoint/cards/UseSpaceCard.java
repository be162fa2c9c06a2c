/*
 * Turns room-beacon broadcasts into a card showing the meeting room the user is standing in. The
 * beacon receivers feed the current room id into beaconWasRanged, beaconLeftArea and
 * beaconOutsideOfRange. These either reuse a room cached within the last minute or ask
 * FusionManager for it, then hand the result to CardsManager to render or dismiss. Shared state
 * decides what each event does: lastBeaconRangedRoomId, beaconRanged, the ignoring flag, the list
 * of user-dismissed rooms with its expiry timers, and the room cache. The constructor loads
 * settings and registers the receivers, and release must be called to unregister them.
 */
package com.gardatix.pinpoint.cards;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.gardatix.pinpoint.Application;
import com.gardatix.pinpoint.R;
import com.gardatix.pinpoint.library.beacons.BeaconDismissedManagerInterface;
import com.gardatix.pinpoint.library.gcd.ICBlock;
import com.gardatix.pinpoint.library.network.FusionListener;
import com.gardatix.pinpoint.library.network.FusionManager;
import com.gardatix.pinpoint.library.utils.CompletionBlock;
import com.gardatix.pinpoint.library.utils.DateUtils;
import com.gardatix.pinpoint.library.utils.FileLog;
import com.gardatix.pinpoint.library.utils.StringUtils;
import com.gardatix.pinpoint.model.APIAppointment;
import com.gardatix.pinpoint.model.APIRoom;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Listens to its own property changes (swipe, expand, order) through Card.VariableChangeListener.
 * CardsManager reports, through BeaconDismissedManagerInterface, whether a room the user dismissed
 * is still within reach.
 */
public class UseSpaceCard extends Card implements Card.VariableChangeListener, BeaconDismissedManagerInterface {

    public static final String TAG = UseSpaceCard.class.getSimpleName();

    /**
     * retrievingRoomRetries is reset to 0 when a new room is ranged and incremented on every
     * logged-on fetch. A failure retries only while the count is below this. Example: calls one,
     * two and three fail, and after the third 3 < 3 is false, so no fourth call is scheduled.
     */
    final int kMaxRetries = 3;
    /**
     * One-shot callback state armed by notifyHomeActivityAfterSearch and consumed, then reset, by
     * the next room search response.
     */
    private boolean sendRoomToHomeActivity = false;
    private CompletionBlock homeActivityBlock = null;

    /**
     * Bound to the main looper, so every delayed runnable and every timer callback that posts here
     * runs on the main thread alongside the broadcast receivers.
     */
    final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The appointment in the detected room that matches one of the user's stored identities. When
     * it is non-null, leaving the room starts the 60 second ignore period instead of clearing the
     * card at once.
     */
    public APIAppointment fusionAppointment;
    /**
     * Holds "RoomID" and "RoomName" taken from CardsManager.roomsMapping, so the card can show a
     * name before the server answers. It is set to null whenever the room is cleared.
     */
    public HashMap<String,String> mFusionRoomNameMap;

    Boolean beaconRanged; // Used to control if a beacon is ranged or not
    int retrievingRoomRetries; // Used to control how many times we try to retrieved a room when getRoom fails
    /**
     * True while a refresh delay is pending after entering or leaving a room; the card is rendered
     * once with it set, then it is cleared when the delay resolves or a fetch succeeds.
     */
    public Boolean transitioning;
    public Boolean mIgnoringInProcess; // When we left a meeting room we start ignoring all beacon calls for 1 minute.
    String lastBeaconRangedRoomId; // Used to control when we need to invoke the network to request room details.
    String beaconRangedRoomIdToDismiss; // Used to control when the user dismisses a room and we simulate a beacon left area
    ArrayList<String> mDismissedBeaconRangedRoomIds; // This cached is dismissed after N seconds from when the user swipe card
    HashMap<String,Timer> mDismissedBeaconsTimerMap; // This timer map is used to invalidate all the cached rooms when the 60 seconds has passed after user dismissed a beacon
    HashMap<String,APIRoom> mRoomsCache; // This cached is used to display card without call the network unless we have more than a minute that we got the data from the network for that room
    private HashMap<String,Boolean> meetingScheduleDismissedByUserMap; // Save meeting rooms that has been dismissed by the user (user has swiped the card and there's a meetings ahead, and we don't want to show the card all the time)

    /**
     * When non-null, the hide-until rule never dismisses the card. A swipe records this meeting's
     * room id as dismissed and sets this field to null.
     */
    public MeetingCard meetingFromSchedule;

    /**
     * These six settings are filled by loadCardSettings and written back by
     * saveCardSettingsAndExecuteChanges; the defaults here hold only until loadCardSettings runs
     * at the end of construction.
     */
    public Boolean hideUntilPinPointSetting;
    public Boolean useMyScheduleSetting;
    public Boolean showCurrentSubjectSetting;
    public Boolean refreshRateDelayedSetting;
    public Boolean showSpaceDetailsSetting;
    public Boolean presentWithRenvoDexSetting;

    /**
     * All collections and flags are set before initUseSpaceCard registers receivers, so no
     * broadcast can reach a method while a list or map is still null.
     */
    public UseSpaceCard(CardsManager cardManager)
    {
        super(cardManager);
        this.dismissable = true;
        this.userSwipedCard = false;
        this.priority = 6;
        this.id = 5;
        this.beaconRanged = false;
        this.retrievingRoomRetries = 0;
        this.lastBeaconRangedRoomId = "";
        this.beaconRangedRoomIdToDismiss = "";
        this.transitioning = false;
        this.hideUntilPinPointSetting = false;
        this.useMyScheduleSetting = false;
        this.showCurrentSubjectSetting = false;
        this.refreshRateDelayedSetting = false;
        this.showSpaceDetailsSetting = true;
        this.presentWithRenvoDexSetting = false;
        // The expanded state survives card re-creation through the application-wide mFlippedCards
        // map, keyed by getCardFlipKey and kept in step by setCardFlipped.
        if (Application.getInstance().mFlippedCards.containsKey(this.getCardFlipKey())) {
            this.expanded = true;
        }
        else{
            this.expanded = false;
        }
        // These three keys are the ones onVariableChanged handles; release removes the same three.
        this.addChangeListener("expanded",this);
        this.addChangeListener("userSwipedCard", this);
        this.addChangeListener("assignedOrder",this);
        this.mIgnoringInProcess = false;
        mDismissedBeaconRangedRoomIds = new ArrayList<String>();
        mDismissedBeaconsTimerMap = new HashMap<String, Timer>();
        mRoomsCache = new HashMap<String, APIRoom>();
        meetingScheduleDismissedByUserMap = new HashMap<String, Boolean>();
        // Registers this card with the CardsManager singleton as its cache timers manager
        // listener.
        CardsManager.getInstance().setCacheTimersManagerListener(this);

        //Cards settings
        loadCardSettings();

        //Init the card
        initUseSpaceCard();
    }

    /**
     * Registers five local broadcast receivers, one per notification name. Each one has a matching
     * unregisterReceiver in release, so a receiver added here must also be removed there.
     */
    public void initUseSpaceCard()
    {
        //Register beacon was ranged events
        LocalBroadcastManager.getInstance(this.mCardManager.mContext).registerReceiver(mBeaconRangedReceiver, new IntentFilter("Beacon_Was_Ranged_Notification"));

        //Register beacon left area events
        LocalBroadcastManager.getInstance(this.mCardManager.mContext).registerReceiver(mBeaconLeftReceiver, new IntentFilter("Beacon_Left_Area_Notification"));

        //Register beacon outside of range events
        LocalBroadcastManager.getInstance(this.mCardManager.mContext).registerReceiver(mBeaconOutsideReceiver, new IntentFilter("Beacon_Outside_Of_Range_Notification"));

        //Register refresh cards receiver
        LocalBroadcastManager.getInstance(this.mCardManager.mContext).registerReceiver(mRefreshCardsReceiver, new IntentFilter("Refresh_Cards_Notification"));

        //Register event store receiver
        LocalBroadcastManager.getInstance(this.mCardManager.mContext).registerReceiver(mEventStoreReceiver, new IntentFilter("com.gardatix.pinpoint.CALENDAR_CHANGED"));
    }

    /**
     * Undoes the constructor's listener and receiver registrations in the same grouping.
     * Dismissed-beacon timers and room caches are cleared separately by
     * invalidateAllTimersAndCache.
     */
    @Override
    public void release()
    {
        //Remove listeners
        removeChangeListener("expanded");
        removeChangeListener("userSwipedCard");
        removeChangeListener("assignedOrder");

        //Remove beacon ranged listener
        LocalBroadcastManager.getInstance(this.mCardManager.mContext).unregisterReceiver(mBeaconRangedReceiver);

        //Remove beacon left area listener
        LocalBroadcastManager.getInstance(this.mCardManager.mContext).unregisterReceiver(mBeaconLeftReceiver);

        //Remove beacon outside of range listener
        LocalBroadcastManager.getInstance(this.mCardManager.mContext).unregisterReceiver(mBeaconOutsideReceiver);

        //Remove refresh cards listener
        LocalBroadcastManager.getInstance(this.mCardManager.mContext).unregisterReceiver(mRefreshCardsReceiver);

        //Remove event store listener
        LocalBroadcastManager.getInstance(this.mCardManager.mContext).unregisterReceiver(mEventStoreReceiver);
    }

    /**
     * The "RoomID" extra is passed through as is, so beaconWasRanged may receive null if the
     * sender omitted it.
     */
    private BroadcastReceiver mBeaconRangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String RoomID = intent.getStringExtra("RoomID");
            FileLog.i(TAG, "BeaconRangedReceiver: " + RoomID);
            beaconWasRanged(RoomID);
        }
    };

    /**
     * Does nothing while the post-meeting ignore period is running. Otherwise it marks a beacon as
     * ranged and acts only when the room differs from lastBeaconRangedRoomId and has not been
     * dismissed, so repeated rangings of the same room just keep beaconRanged true.
     * lastBeaconRangedRoomId starts as "" and becomes null after the user leaves, which picks
     * between the delayed or immediate transition path and the fresh-entry path. Each path reuses
     * a cached room if it is fresh, or fetches it otherwise.
     */
    public void beaconWasRanged(String rangedBeaconRoomID)
    {
        if(!this.mIgnoringInProcess) {
            //Beacon was ranged
            this.beaconRanged = true;

            FileLog.i(TAG, ">>>Beacon ranged: " + rangedBeaconRoomID + " lastBeaconRangedRoomID: " + lastBeaconRangedRoomId + " dismissedBeaconRangedRoomIds size: " + this.mDismissedBeaconRangedRoomIds.size());
            //Check to see if we have alredy checked for this room
            if (!StringUtils.compareStrings(this.lastBeaconRangedRoomId, rangedBeaconRoomID) && mDismissedBeaconRangedRoomIds.indexOf(rangedBeaconRoomID) == -1) {
                // A new room gets the full retry budget, whatever failures the previous room used
                // up.
                this.retrievingRoomRetries = 0;

                //Retrieve room from fusion
                if (this.lastBeaconRangedRoomId != null) {
                    // Stored before the delay, so the delayed block looks up the id current when
                    // it runs; if a third room is ranged within the 3 seconds, that newer id is
                    // the one resolved.
                    this.lastBeaconRangedRoomId = rangedBeaconRoomID;
                    //Transition from a room to another

                    if (this.refreshRateDelayedSetting) {
                        FileLog.i(TAG, ">>>Beacon ranged transitioning ON: " + rangedBeaconRoomID);
                        this.transitioning = true;
                        // First render shows the card in its transitioning state while the 3
                        // second wait runs.
                        Application.executeOn(3, new ICBlock() {
                            @Override
                            public void run() {
                                mCardManager.renderCard(UseSpaceCard.this);
                            }
                        });
                        // After 3 seconds the room is resolved only if beaconRanged is still true;
                        // an outside-of-range event in between sets it false and this block does
                        // nothing.
                        this.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (beaconRanged) {
                                    FileLog.i("", ">>>Beacon ranged transitioning OFF: " + rangedBeaconRoomID);
                                    transitioning = false;
                                    APIRoom apiRoom = mRoomsCache.get(lastBeaconRangedRoomId);
                                    if (apiRoom != null && FusionManager.getInstance().getmUserIsLoggedOn()) {
                                        // The success callback stamps lastModified when it caches
                                        // a room. Example: a room fetched 40 seconds ago is reused
                                        // without a network call, while one fetched 90 seconds ago
                                        // is evicted and fetched again.
                                        if (DateUtils.secondsBetweenDates(null, apiRoom.getLastModified()) <= 60) {
                                            transitioning = false;
                                            //Set detected room
                                            mCardManager.setDetectedRoom(apiRoom);

                                            //Inspect apointmets in room looking for the one the user is schedule him/her to use
                                            inspectAppointmentsInRoom(apiRoom);

                                            Application.executeOn(3, new ICBlock() {
                                                @Override
                                                public void run() {
                                                    mCardManager.renderCard(UseSpaceCard.this);
                                                }
                                            });
                                        } else {
                                            // The stale entry is dropped before fetching, so a
                                            // failed fetch cannot leave an old room to be reused
                                            // later.
                                            mRoomsCache.remove(lastBeaconRangedRoomId);
                                            retrieveRoomFromFusionWithRoomId();
                                        }
                                    } else {
                                        retrieveRoomFromFusionWithRoomId();
                                    }
                                }
                            }
                        }, 3000);
                    } else {
                        // Without the delay setting the cached or fetched room is applied at once
                        // and no transitioning render happens.
                        this.transitioning = false;
                        this.lastBeaconRangedRoomId = rangedBeaconRoomID;
                        APIRoom apiRoom = mRoomsCache.get(lastBeaconRangedRoomId);
                        if (apiRoom != null && FusionManager.getInstance().getmUserIsLoggedOn()) {
                            if (DateUtils.secondsBetweenDates(null, apiRoom.getLastModified()) <= 60) {
                                transitioning = false;
                                //Set detected room
                                mCardManager.setDetectedRoom(apiRoom);

                                //Inspect apointmets in room looking for the one the user is schedule him/her to use
                                inspectAppointmentsInRoom(apiRoom);

                                Application.executeOn(3, new ICBlock() {
                                    @Override
                                    public void run() {
                                        mCardManager.renderCard(UseSpaceCard.this);
                                    }
                                });
                            } else {
                                mRoomsCache.remove(lastBeaconRangedRoomId);
                                retrieveRoomFromFusionWithRoomId();
                            }
                        } else {
                            retrieveRoomFromFusionWithRoomId();
                        }
                    }
                } else {
                    //Beacon Ranged
                    this.lastBeaconRangedRoomId = rangedBeaconRoomID;
                    // Reached when lastBeaconRangedRoomId is null, which happens after
                    // beaconOutsideOfRange, beaconLeftArea, a swipe or a failed search cleared it;
                    // no transition delay applies here.
                    APIRoom apiRoom = mRoomsCache.get(lastBeaconRangedRoomId);
                    if (apiRoom != null && FusionManager.getInstance().getmUserIsLoggedOn()) {
                        if (DateUtils.secondsBetweenDates(null, apiRoom.getLastModified()) <= 60) {
                            transitioning = false;

                            //Set detected room
                            mCardManager.detectedRoom = apiRoom;

                            //Inspect apointmets in room looking for the one the user is schedule him/her to use
                            inspectAppointmentsInRoom(apiRoom);

                            Application.executeOn(3, new ICBlock() {
                                @Override
                                public void run() {
                                    mCardManager.renderCard(UseSpaceCard.this);
                                }
                            });
                        } else {
                            mRoomsCache.remove(lastBeaconRangedRoomId);
                            retrieveRoomFromFusionWithRoomId();
                        }
                    } else {
                        retrieveRoomFromFusionWithRoomId();
                    }
                }
            }
        }
    }

    /**
     * Called with withinRange true when a dismissed room's beacon is near again, which cancels its
     * pending expiry so the room stays dismissed. Called with false when it is out of reach, which
     * starts a 60 second expiry for a dismissed room. Example: the user swipes room A and walks
     * away, so a timer starts; if they return within 60 seconds the timer is cancelled and A stays
     * hidden, and if not, A is cleared and ranging it shows the card again.
     */
    @Override
    public void dismissedBeaconWithinReach(final String roomID, Boolean withinRange)
    {
        if(withinRange)
        {
            final Timer timer = this.mDismissedBeaconsTimerMap.get(roomID);

            if(timer != null) {
                FileLog.i(TAG, ">>>Dismissed Beacon entered Area real deal, invalidating timer: " + roomID);
                // Cancelled and removed from the map, so the next out-of-reach report for this
                // room can start a fresh timer.
                timer.cancel();
                timer.purge();
                this.mDismissedBeaconsTimerMap.remove(roomID);
            }
        }
        else
        {
            if(this.mDismissedBeaconRangedRoomIds.indexOf(roomID) != -1)
            {
                //Only create a timer if none exists yet for this beacon
                Timer timer = this.mDismissedBeaconsTimerMap.get(roomID);
                // Repeated out-of-reach reports for the same room keep the first timer rather than
                // restarting the 60 seconds.
                if(timer == null) {

                    FileLog.i(TAG, ">>>Dismissed Beacon left Area real deal, starting 60 seconds timer: " + roomID);

                    //Create timer
                    Timer timerToInit = new Timer();
                    // java.util.Timer fires on its own background thread, so the clean-up is
                    // posted to the main-thread handler where the dismissed list is otherwise read
                    // and changed.
                    timerToInit.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            //Clear dismissed cache on main thread
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    clearDismissedCacheForBeacon(roomID);
                                }
                            });
                        }
                    }, 60000);

                    //Add timer
                    this.mDismissedBeaconsTimerMap.put(roomID, timerToInit);
                }
            }
        }
    }

    /**
     * Runs only outside the ignore period, and always clears beaconRanged there. It acts once per
     * room: lastBeaconRangedRoomId is set to null, so later calls fail the non-null check until a
     * room is ranged again. With a matched appointment it starts the 60 second ignore period. With
     * the refresh delay setting it clears the room after 5 seconds unless a beacon is ranged
     * again. Otherwise it clears at once.
     */
    public void beaconOutsideOfRange(String rangedBeaconRoomID)
    {
        if(!this.mIgnoringInProcess) {

            this.beaconRanged = false;
            FileLog.i(TAG, ">>>No Beacon ranged");

            //Check to see if we have alredy checked for this room
            if (this.lastBeaconRangedRoomId != null && this.mDismissedBeaconRangedRoomIds.indexOf(this.lastBeaconRangedRoomId) == -1) {
                //Reset lastBeaconRangedRoomId
                this.lastBeaconRangedRoomId = null;

                //Start a 60 seconds timer before to reset everything and start behaving normally again
                if(this.fusionAppointment != null)
                {
                    FileLog.i(TAG,">>>Leaving meeting room, starting 60 seconds delay");
                    // CardsManager and this card both enter ignore mode here, and the delayed
                    // runnable takes both out together; beaconLeftArea follows the same pairing.
                    this.mCardManager.ignoreAllUpcomingBeaconEvents(true);
                    this.mIgnoringInProcess = true;
                    // After 60000 ms the room, appointment and name map are cleared whatever
                    // beaconRanged is by then, because ranging was being ignored throughout.
                    this.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            FileLog.i(TAG,">>>End of 60 seconds after leaving meeting room, we start behaving normally");
                            transitioning = false;
                            //Set detected room to nil
                            mCardManager.setDetectedRoom(null);
                            fusionAppointment = null;
                            mCardManager.ignoreAllUpcomingBeaconEvents(false);
                            mIgnoringInProcess = false;
                            if(mFusionRoomNameMap != null) {
                                mFusionRoomNameMap.clear();
                                mFusionRoomNameMap = null;
                            }

                            Application.executeOn(3, new ICBlock() {
                                @Override
                                public void run() {
                                    // The card is dismissed only when hide-until is on, no
                                    // scheduled meeting is shown and the card is not expanded; in
                                    // every other case it is re-rendered without a room.
                                    if(hideUntilPinPointSetting && meetingFromSchedule == null && !expanded)
                                    {
                                        //Dismiss use space card
                                        mCardManager.dismissCard(UseSpaceCard.this);
                                    }
                                    else{
                                        // Rerender use space card
                                        mCardManager.renderCard(UseSpaceCard.this);
                                    }
                                }
                            });

                        }
                    }, 60000);
                }
                else if(this.refreshRateDelayedSetting)
                {
                    FileLog.i(TAG, ">>>No Beacon ranged transition ON");
                    this.transitioning = true;
                    Application.executeOn(3, new ICBlock() {
                        @Override
                        public void run() {
                            mCardManager.renderCard(UseSpaceCard.this);
                        }
                    });
                    // If a beacon is ranged during these 5 seconds, beaconRanged is true again and
                    // nothing is cleared.
                    this.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(!beaconRanged) {
                                FileLog.i(TAG, ">>>No Beacon ranged transition OFF");
                                transitioning = false;
                                //Set detected room to nil
                                mCardManager.detectedRoom = null;
                                fusionAppointment = null;
                                if(mFusionRoomNameMap != null) {
                                    mFusionRoomNameMap.clear();
                                    mFusionRoomNameMap = null;
                                }
                                Application.executeOn(3, new ICBlock() {
                                    @Override
                                    public void run() {
                                        // Same dismiss-or-render rule as the other room-clearing
                                        // paths: hide-until on, no scheduled meeting and not
                                        // expanded means dismiss.
                                        if(hideUntilPinPointSetting && meetingFromSchedule == null && !expanded)
                                        {
                                            //Dismiss use space card
                                            mCardManager.dismissCard(UseSpaceCard.this);
                                        }
                                        else
                                        {
                                            //Re-render use space card
                                            mCardManager.renderCard(UseSpaceCard.this);
                                        }
                                    }
                                });
                            }
                        }
                    }, 5000);
                }
                else {
                    // No delay setting and no appointment: the room is cleared and the card
                    // updated straight away.
                    this.transitioning = false;
                    //Set detected room to nil
                    this.mCardManager.setDetectedRoom(null);
                    this.fusionAppointment = null;
                    if(this.mFusionRoomNameMap != null) {
                        this.mFusionRoomNameMap.clear();
                        this.mFusionRoomNameMap = null;
                    }
                    Application.executeOn(3, new ICBlock() {
                        @Override
                        public void run() {
                            if(hideUntilPinPointSetting && meetingFromSchedule == null && !expanded)
                            {
                                //Dismiss use space card
                                mCardManager.dismissCard(UseSpaceCard.this);
                            }
                            else
                            {
                                //Re-render use space card
                                mCardManager.renderCard(UseSpaceCard.this);
                            }
                        }
                    });
                }
            }
        }
    }

    private BroadcastReceiver mBeaconLeftReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String RoomID = intent.getStringExtra("RoomID");
            FileLog.i(TAG, "BeaconLeftReceiver: " + RoomID);
            beaconLeftArea(RoomID);
        }
    };

    /**
     * A leave event for the room stored in beaconRangedRoomIdToDismiss is the one simulated by a
     * swipe: the room joins the dismissed list, even during the ignore period. Any other leave
     * event matters only outside that period, for the current, undismissed room with a matched
     * appointment, and starts the same 60 second ignore period as beaconOutsideOfRange. Leaving a
     * room without an appointment changes nothing here.
     */
    public void beaconLeftArea(String leftRoomID)
    {
        if(StringUtils.compareStrings(this.beaconRangedRoomIdToDismiss,leftRoomID))
        {
            //Reset check intan
            this.beaconRangedRoomIdToDismiss = null;
            // From here on, beaconWasRanged skips this room until clearDismissedCacheForBeacon or
            // invalidateAllTimersAndCache removes it.
            this.mDismissedBeaconRangedRoomIds.add(leftRoomID);

            FileLog.i(TAG,">>>Beacon left Area simulation after manual dismissal: " + leftRoomID);
        }
        else if(!this.mIgnoringInProcess)
        {
            FileLog.i(TAG,">>>Beacon left Area real deal: " + leftRoomID);

            // All four checks are required. A room the user already dismissed, or one with no
            // matching appointment, never triggers the ignore period.
            if(this.lastBeaconRangedRoomId != null && StringUtils.compareStrings(this.lastBeaconRangedRoomId,leftRoomID) && this.mDismissedBeaconRangedRoomIds.indexOf(this.lastBeaconRangedRoomId) == -1 && this.fusionAppointment != null)
            {
                //Reset lastBeaconRangedRoomID
                this.lastBeaconRangedRoomId = null;

                FileLog.i(TAG,">>>Leaving meeting room, starting 60 seconds delay");
                this.mCardManager.ignoreAllUpcomingBeaconEvents(true);
                this.mIgnoringInProcess = true;
                // Ends the ignore period after 60000 ms, clearing the room, appointment and name
                // map, then applies the same dismiss-or-render rule.
                this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FileLog.i(TAG,">>>End of 60 seconds after leaving meeting room, we start behaving normally");
                        transitioning = false;
                        //Set detected room to nil
                        mCardManager.detectedRoom = null;
                        fusionAppointment = null;
                        mCardManager.ignoreAllUpcomingBeaconEvents(false);
                        mIgnoringInProcess = false;
                        if(mFusionRoomNameMap != null) {
                            mFusionRoomNameMap.clear();
                            mFusionRoomNameMap = null;
                        }

                        Application.executeOn(3, new ICBlock() {
                            @Override
                            public void run() {
                                if(hideUntilPinPointSetting && meetingFromSchedule == null && !expanded)
                                {
                                    //Dismiss use space card
                                    mCardManager.dismissCard(UseSpaceCard.this);
                                }
                                else{
                                    // Rerender use space card
                                    mCardManager.renderCard(UseSpaceCard.this);
                                }
                            }
                        });

                    }
                }, 60000);
            }
        }
    }

    /*
    * Retrieves the room of the last ranged beacon from fusion and caches it for later use.
    */
    public void retrieveRoomFromFusionWithRoomId()
    {
        //Always make sure this code runs on main thread
        Application.executeOn(3,new ICBlock() {
            @Override
            public void run() {
                // Nothing happens while logged off, and the retry counter grows only for logged-on
                // calls. A fetch also needs a non-empty, undismissed current room id, so refresh
                // broadcasts before any ranging make no request.
                if(FusionManager.getInstance().getmUserIsLoggedOn()) {
                    //Increment the times we retrieve a room
                    retrievingRoomRetries++;

                    //Check if we have a beacon ranged that we need to retrieve room for
                    if (lastBeaconRangedRoomId != null && lastBeaconRangedRoomId.length() > 0 && mDismissedBeaconRangedRoomIds != null && mDismissedBeaconRangedRoomIds.indexOf(lastBeaconRangedRoomId) == -1) {
                        // The local rooms mapping supplies the room name without a network call;
                        // if the id is not in it, the previous name map is left as it was.
                        APIRoom apiRoom = mCardManager.roomsMapping.get(lastBeaconRangedRoomId);

                        if (apiRoom != null) {
                            //Fill fusion room name map
                            mFusionRoomNameMap = new HashMap<String, String>();
                            mFusionRoomNameMap.put("RoomID", lastBeaconRangedRoomId);
                            mFusionRoomNameMap.put("RoomName", apiRoom.getRoomName());

                            //Data
                            FileLog.i(TAG, "Room Name map: " + mFusionRoomNameMap.toString());

                        }

                        //Before we search on the server render the card with the room name while we wait for the server to return the whole room
                        if (mCardManager.detectedRoom == null && mFusionRoomNameMap != null && mFusionRoomNameMap.size() > 0) {

                            // A name-only render is done only while no full room is detected, so
                            // an existing full card is not reduced to a bare name during a
                            // refresh.
                            FileLog.i(TAG, "We try to render the card only with room name");
                            Application.executeOn(3, new ICBlock() {
                                @Override
                                public void run() {
                                    mCardManager.renderCard(UseSpaceCard.this);
                                }
                            });
                        }

                        //Do search for Room with Room ID
                        FileLog.i(TAG, "Searching for Rooms With Room ID: " + lastBeaconRangedRoomId);
                        final Card currentCard = UseSpaceCard.this;
                        // Asks the server for the room by id, passing 60 as the appointment
                        // window; both callbacks move their work back through
                        // Application.executeOn before touching card state.
                        FusionManager.getInstance().searchForRoomWithRoomIdAndAppointmentWindow(lastBeaconRangedRoomId, 60, new FusionListener() {
                            @Override
                            public void onFusionRequestSuccessful(final Object responseObject, String requestName,int urlIndex) {
                                //Always make sure this code runs on main thread
                                Application.executeOn(3, new ICBlock() {
                                    @Override
                                    public void run() {
                                        //Check again for nil if we're currently ignoring everything
                                        if (!mIgnoringInProcess && lastBeaconRangedRoomId != null && lastBeaconRangedRoomId.length() > 0 && mDismissedBeaconRangedRoomIds != null && mDismissedBeaconRangedRoomIds.indexOf(lastBeaconRangedRoomId) == -1) {
                                            // Re-checked because state may change while the
                                            // request is in flight: an ignore period may have
                                            // started, or the room may have been left, swiped or
                                            // dismissed. In those cases the response is dropped
                                            // without rendering.
                                            APIRoom apiRoom = (APIRoom) responseObject;
                                            FileLog.d(TAG, "Room reached to UI: " + apiRoom.getRoomName());

                                            transitioning = false;

                                            // Only a still-ranged beacon makes the response the
                                            // detected room and puts it in the cache; otherwise
                                            // the room, appointment, current id and name map are
                                            // all cleared.
                                            if (beaconRanged && lastBeaconRangedRoomId != null) {

                                                //Set detected room
                                                mCardManager.setDetectedRoom(apiRoom);

                                                //Inspect apointmets in room looking for the one the user is schedule him/her to use
                                                inspectAppointmentsInRoom(apiRoom);

                                                //Add/Update last modified date
                                                apiRoom.setLastModified(DateUtils.getUTCDatetimeAsString(new Date()));

                                                //Add room to cache
                                                mRoomsCache.put(apiRoom.getRoomID(), apiRoom);
                                            } else {
                                                //Ops no beacon was ranged clear up all
                                                CardsManager.getInstance().detectedRoom = null;
                                                fusionAppointment = null;
                                                lastBeaconRangedRoomId = null;
                                                //Then clear cached room name
                                                mFusionRoomNameMap.clear();
                                                mFusionRoomNameMap = null;
                                            }

                                            FileLog.i(TAG, "We try to render the card after getting the data from the server");
                                            // Rendered directly, because this block already runs
                                            // through executeOn.
                                            mCardManager.renderCard(currentCard);

                                            // On success the callback fires only inside the
                                            // re-check above, so a dropped response leaves it
                                            // armed for the next search; it receives the APIRoom.
                                            if (sendRoomToHomeActivity) {
                                                //Execute completion blocl
                                                if (homeActivityBlock != null) {
                                                    homeActivityBlock.onCompletion(apiRoom);
                                                }

                                                //Reset the stored completion block
                                                sendRoomToHomeActivity = false;
                                                homeActivityBlock = null;
                                            }
                                        }
                                    }
                                });

                            }

                            @Override
                            public void onFusionRequestFailure(final String responseString, Object object) {
                                //Always make sure this code runs on main thread
                                Application.executeOn(3, new ICBlock() {
                                    @Override
                                    public void run() {
                                        FileLog.w(TAG, "Searching for Room failed: " + responseString);

                                        //Check again for nil if we're currently ignoring everything
                                        if (!mIgnoringInProcess && lastBeaconRangedRoomId != null && lastBeaconRangedRoomId.length() > 0 && mDismissedBeaconRangedRoomIds.indexOf(lastBeaconRangedRoomId) == -1) {

                                            // Only the offline and network-error messages from the
                                            // string resources count as retryable; any other
                                            // failure text stops here without scheduling another
                                            // attempt.
                                            if ((beaconRanged != null && lastBeaconRangedRoomId != null) && (StringUtils.compareStrings(responseString, mCardManager.mContext.getResources().getString(R.string.OFFLINE_MESSAGE)) || StringUtils.compareStrings(responseString, mCardManager.mContext.getResources().getString(R.string.NETWORK_ERROR)))) {
                                                // Each retry waits 10 seconds and calls the whole
                                                // method again, which increments the counter.
                                                // Example: counts 1 and 2 schedule retries and count
                                                // 3 does not.
                                                if (retrievingRoomRetries < kMaxRetries) {
                                                    //There was a fail and we still have beacon ranged, let's call again after few seconds...let's call three times and then stop
                                                    handler.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            FileLog.i(TAG, ">>>Beacon ranged Retrying after 10 seconds");
                                                            retrieveRoomFromFusionWithRoomId();
                                                        }
                                                    }, 10000);
                                                }
                                            }
                                        }

                                        // On failure the callback fires whether or not the
                                        // re-check passed, and receives the failure string instead
                                        // of a room.
                                        if (sendRoomToHomeActivity) {
                                            //Execute completion blocl
                                            if (homeActivityBlock != null) {
                                                homeActivityBlock.onCompletion(responseString);
                                            }

                                            //Reset the stored completion block
                                            sendRoomToHomeActivity = false;
                                            homeActivityBlock = null;
                                        }
                                    }
                                });

                            }
                        });
                    }
                }
            }
        });

    }

    /**
     * The "RoomID" extra is forwarded, though beaconOutsideOfRange works only from
     * lastBeaconRangedRoomId.
     */
    private BroadcastReceiver mBeaconOutsideReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String RoomID = intent.getStringExtra("RoomID");
            FileLog.i(TAG, "BeaconOutsideReceiver: " + RoomID);
            beaconOutsideOfRange(RoomID);
        }
    };

    /**
     * Any "Refresh_Cards_Notification" triggers refreshUseSpaceCard, whatever its "message" extra
     * holds.
     */
    private BroadcastReceiver mRefreshCardsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String Message = intent.getStringExtra("message");
            FileLog.d("receiver", "Got message: " + Message);
            refreshUseSpaceCard(Message);
        }
    };

    /**
     * Fetches again only when CardsManager already has a detected room and no ignore period is
     * running; the calendar-change receiver goes through here.
     */
    public void refreshUseSpaceCardIfRoomRanged(String Message)
    {
        if (CardsManager.getInstance().detectedRoom != null && !mIgnoringInProcess) {
            retrieveRoomFromFusionWithRoomId();
        }
    }

    /**
     * Fetches whenever no ignore period is running; retrieveRoomFromFusionWithRoomId still needs a
     * ranged room id before it makes a request.
     */
    public void refreshUseSpaceCard(String Message)
    {
        if(!mIgnoringInProcess) {
            retrieveRoomFromFusionWithRoomId();
        }
    }

    /**
     * A calendar change can alter the room's appointments, so a detected room is fetched again to
     * find the matching appointment.
     */
    private BroadcastReceiver mEventStoreReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //Refresh card if room ranged
            refreshUseSpaceCardIfRoomRanged("");
        }
    };

    /**
     * Walks the room's appointments in order and stops at the first one whose organizer or
     * attendees text contains the stored Exchange account, Google account or friendly name, tested
     * in that order per appointment. Matching is by substring: Exchange_Account "ann@corp" matches
     * attendees "bob@corp;ann@corp". Identities that are not stored are skipped, and with none
     * stored nothing matches.
     */
    public void inspectAppointmentsInRoom(APIRoom room)
    {
        boolean authorizedAppointmentFound = false;
        for(APIAppointment apiAppointment : room.getAppointments())
        {
            //Safe access to attendees and organizer
            String Organizer = apiAppointment.getOrganizer();
            String Attendees = apiAppointment.getAttendees();

            //Get prefs
            SharedPreferences mPrefs = mCardManager.mContext.getSharedPreferences("PinPoint_Preferences", 0);
            // The three identities are read from the "PinPoint_Preferences" store once per
            // appointment checked.
            String Exchange_Account = mPrefs.getString("Exchange_Account",null);
            String Google_Email_Account = mPrefs.getString("Google_Email_Account", null);
            String Friendly_Name = mPrefs.getString("Friendly_Name",null);

            //Exchange
            if(Exchange_Account != null && ((Organizer.length() > 0 && Organizer.indexOf(Exchange_Account) != -1) || (Attendees.length() > 0 && Attendees.indexOf(Exchange_Account) != -1)))
            {
                //Store apiAppointment
                this.fusionAppointment = apiAppointment;
                authorizedAppointmentFound = true;
                break;
            }
            //Google
            else if(Google_Email_Account != null && ((Organizer.length() > 0 && Organizer.indexOf(Google_Email_Account) != -1) || (Attendees.length() > 0 && Attendees.indexOf(Google_Email_Account) != -1)))
            {
                this.fusionAppointment = apiAppointment;
                authorizedAppointmentFound = true;
                break;
            }
            //Friendly Name
            else if(Friendly_Name != null && ((Organizer.length() > 0 && Organizer.indexOf(Friendly_Name) != -1) || (Attendees.length() > 0 && Attendees.indexOf(Friendly_Name) != -1)))
            {
                this.fusionAppointment = apiAppointment;
                authorizedAppointmentFound = true;
                break;
            }
        }

        // Cleared when nothing matches, so an appointment from the previous room is not kept and
        // leaving this room clears the card without the ignore period.
        if(!authorizedAppointmentFound)
        {
            this.fusionAppointment = null;
        }
    }

    /*
     *Show/hide use space card
     */
    public void showOrDismissCard(Boolean show)
    {
        // Showing renders only when no room is detected, because a detected room already keeps the
        // card rendered. Hiding dismisses only under the hide-until rule and when no room id is
        // being tracked.
        if(show) {
            if(CardsManager.getInstance().detectedRoom == null) {
                Application.executeOn(3,new ICBlock() {
                    @Override
                    public void run() {
                        mCardManager.renderCard(UseSpaceCard.this);
                    }
                });
            }
        }
        else if(this.hideUntilPinPointSetting && this.meetingFromSchedule == null && !this.expanded && this.lastBeaconRangedRoomId == null)
        {
            Application.executeOn(3,new ICBlock() {
                @Override
                public void run() {
                    mCardManager.dismissCard(UseSpaceCard.this);
                }
            });
        }
    }

    @Override
    public void loadCardSettings()
    {
        // Does nothing without a card manager. Otherwise it reads every setting from
        // "PinPoint_Preferences", with defaults of hide-until true, use schedule true, show
        // subject false, and refresh delay true.
        if(this.mCardManager != null) {
            //Get prefs
            SharedPreferences mPrefs = this.mCardManager.mContext.getSharedPreferences("PinPoint_Preferences", 0);

            // The default 10000 applies until the card is first reordered; the "assignedOrder"
            // listener persists later changes.
            this.assignedOrder = mPrefs.getInt("Use_Space_Card_Assigned_Order", 10000);
            FileLog.d(TAG, "Use Space Card assigned order : " + this.assignedOrder);

            //Handle upgrade of the hide until setting
            boolean upgraded = mPrefs.getBoolean("Use_Space_Card_Hide_Until_Upgraded", false);

            // The first load without the upgrade flag turns hide-until on and stores it along with
            // the flag, so later loads use whatever value is stored.
            if (!upgraded) {
                //Turn on the setting for upgraded users
                this.hideUntilPinPointSetting = true;
                SharedPreferences.Editor mEditor = mPrefs.edit();
                mEditor.putBoolean("Use_Space_Card_Hide_Until", this.hideUntilPinPointSetting);
                mEditor.putBoolean("Use_Space_Card_Hide_Until_Upgraded", true);
                mEditor.commit();
            } else {
                this.hideUntilPinPointSetting = mPrefs.getBoolean("Use_Space_Card_Hide_Until", true);
            }

            this.useMyScheduleSetting = mPrefs.getBoolean("Use_Space_Card_Use_Schedule", true);
            this.showCurrentSubjectSetting = mPrefs.getBoolean("Use_Space_Card_Show_Subject", false);
            this.refreshRateDelayedSetting = mPrefs.getBoolean("Use_Space_Card_Refresh_Rate", true);

            //We only need to load this settings id we have the card licensed
            if (isKindOfCardLicensed("RoomControl")) {
                // The space-details and RenvoDex values are read from preferences only when
                // "RoomControl" is licensed.
                this.showSpaceDetailsSetting = mPrefs.getBoolean("Use_Space_Show_Space_Details", true);
                this.presentWithRenvoDexSetting = mPrefs.getBoolean("Use_Space_Present_Air_Media", false);
            }
            else{
                // Unlicensed: the stored values are ignored and fixed defaults are used, though
                // saving later still writes these fields back.
                this.showSpaceDetailsSetting = true;
                this.presentWithRenvoDexSetting = false;
            }
        }
    }

    @Override
    public void saveCardSettingsAndExecuteChanges()
    {
        // commit() writes synchronously, so the preferences hold the new values before the dismiss
        // check below runs.
        if(this.mCardManager != null) {
            //Get prefs
            SharedPreferences mPrefs = this.mCardManager.mContext.getSharedPreferences("PinPoint_Preferences",0);
            SharedPreferences.Editor mEditor = mPrefs.edit();

            //Hide until pinPoint setting
            mEditor.putBoolean("Use_Space_Card_Hide_Until", this.hideUntilPinPointSetting);

            //Use schedule setting
            mEditor.putBoolean("Use_Space_Card_Use_Schedule", this.useMyScheduleSetting);

            //Show subject setting
            mEditor.putBoolean("Use_Space_Card_Show_Subject", this.showCurrentSubjectSetting);

            //Refresh rate setting
            mEditor.putBoolean("Use_Space_Card_Refresh_Rate", this.refreshRateDelayedSetting);

            //Show space details setting
            mEditor.putBoolean("Use_Space_Show_Space_Details", this.showSpaceDetailsSetting);

            //Include RenvoDex in the card
            mEditor.putBoolean("Use_Space_Present_Air_Media", this.presentWithRenvoDexSetting);

            //Commit changes
            mEditor.commit();

            // Applies the hide-until rule right after saving, but only when no room id is being
            // tracked.
            if(this.lastBeaconRangedRoomId == null && hideUntilPinPointSetting && meetingFromSchedule == null && !expanded)
            {
                //Dismiss card
                mCardManager.dismissCard(this);
            }
        }
    }

    public boolean isKindOfCardLicensed(String kindOfCard)
    {
        // Starts as licensed; only an explicit false entry for the kind in the "CardsLicense" JSON
        // map turns it off. Example: {"RoomControl":false} gives false, while
        // {"RoomControl":true}, a map without the key, or malformed JSON gives true.
        boolean kindOfCardLicensed = true;
        //Get prefs
        SharedPreferences mPrefs = this.mCardManager.mContext.getSharedPreferences("PinPoint_Preferences",0);
        String CLJSON = mPrefs.getString("CardsLicense","");

        //Deserialize CLJSON into CardsLicense array
        Gson gson = new Gson();
        // TypeToken keeps the generic HashMap<String,Boolean> type, so Gson builds Boolean values
        // rather than a raw map.
        Type type = new TypeToken<HashMap<String,Boolean>>(){}.getType();

        try {
            HashMap<String,Boolean> cardsLicense = gson.fromJson(CLJSON,type);

            if(cardsLicense != null && cardsLicense.size() > 0)
            {
                Boolean cardLicensed = cardsLicense.get(kindOfCard);

                //If not nil check if it was false or not(remember default states is allways true so they're just the ones that down it properly).
                if(cardLicensed != null && !cardLicensed)
                {
                    kindOfCardLicensed = false;
                }
            }
        }
        catch (JsonSyntaxException e)
        {
            // Malformed license JSON is only logged, and the method falls through to the licensed
            // default.
            FileLog.i(TAG,"fromJson: " + e.getLocalizedMessage());
        }

        return kindOfCardLicensed;
    }

    public void notifyHomeActivityAfterSearch(CompletionBlock completionBlock)
    {
        // Only arms the callback; the next response from retrieveRoomFromFusionWithRoomId consumes
        // it, and a second call before then replaces the first block.
        this.sendRoomToHomeActivity = true;
        this.homeActivityBlock = completionBlock;
    }

    /*
    * UserSwipedCard Change Listener
     */
    @Override
    public void onVariableChanged(String key,Object object,Object newValue)
    {
        // Handles a swipe when userSwipedCard becomes true. With a tracked room, it marks that
        // room for dismissal, simulates leaving it, clears room state and resets the flag. Without
        // one, it records the scheduled meeting's room as dismissed and broadcasts a refresh after
        // 1 second.
        if(object == this && StringUtils.compareStrings(key,"userSwipedCard") && ((Boolean)newValue))
        {
            // Removing the flip entry means a card re-created after the swipe starts collapsed.
            setCardFlipped(false);

            //Check if card was dismissed without beacon being ranged
            if(this.lastBeaconRangedRoomId != null)
            {
                // A fully detected room is used for the simulated leave; without one, the
                // name-only state falls back to roomsMapping.
                if(mCardManager.detectedRoom != null)
                {
                    //Set room check intan to the latest swiped room
                    this.beaconRangedRoomIdToDismiss = this.lastBeaconRangedRoomId;

                    //Emulate left area notification
                    this.mCardManager.simulateLeavingRoomWithBeacons(mCardManager.detectedRoom);

                    //Set detected room to nil
                    mCardManager.setDetectedRoom(null);
                    this.lastBeaconRangedRoomId = null;
                    if(this.mFusionRoomNameMap != null)
                    {
                        this.mFusionRoomNameMap.clear();
                        this.mFusionRoomNameMap = null;
                    }
                }
                else if(this.mFusionRoomNameMap != null)
                {
                    // If the tracked id is not in roomsMapping, nothing is simulated or cleared,
                    // but the swipe flag is still reset below.
                    APIRoom apiRoom = mCardManager.roomsMapping.get(this.lastBeaconRangedRoomId);
                    if(apiRoom != null)
                    {
                        //Set room check intan to the latest swiped room
                        this.beaconRangedRoomIdToDismiss = this.lastBeaconRangedRoomId;

                        //Emulate left area notification
                        this.mCardManager.simulateLeavingRoomWithBeacons(apiRoom);

                        //Set detected room to nil
                        mCardManager.detectedRoom = null;
                        this.lastBeaconRangedRoomId = null;
                        if(this.mFusionRoomNameMap != null)
                        {
                            this.mFusionRoomNameMap.clear();
                            this.mFusionRoomNameMap = null;
                        }
                    }
                }

                // Swipe behavior, if we don't reset the flag the card will never be
                // swipeable again.
                this.userSwipedCard = false;
            }
            else if(this.meetingFromSchedule != null)
            {
                //Add dismissed meeting from schedule
                this.meetingScheduleDismissedByUserMap.put(meetingFromSchedule.fusionRoom.getRoomID(),true);

                //Set meeting from schedule to nil
                this.meetingFromSchedule = null;

                //Reset user swipe
                this.userSwipedCard = false;

                //Give room for change transition
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run()
                    {
                        // After a 1 second delay, kRefreshCardsByScheduleSwipeNotification is sent
                        // so schedule-driven cards are rebuilt without the swiped meeting; new
                        // Handler() uses the looper of the thread handling the swipe.
                        Application.executeOn(3,new ICBlock() {
                            @Override
                            public void run() {
                                Intent kRefreshCardsByScheduleSwipeNotification = new Intent("kRefreshCardsByScheduleSwipeNotification");
                                LocalBroadcastManager.getInstance(mCardManager.mContext).sendBroadcast(kRefreshCardsByScheduleSwipeNotification);
                            }
                        });
                    }
                }, 1000);
            }
        }
        else if(object == this && StringUtils.compareStrings(key,"assignedOrder"))
        {
            // Each order change is committed to "Use_Space_Card_Assigned_Order", which
            // loadCardSettings reads back.
            if(this.mCardManager != null) {
                //Get prefs
                SharedPreferences mPrefs = this.mCardManager.mContext.getSharedPreferences("PinPoint_Preferences",0);
                SharedPreferences.Editor mEditor = mPrefs.edit();

                //Assignet order
                mEditor.putInt("Use_Space_Card_Assigned_Order",this.assignedOrder);

                //Commit changes
                mEditor.commit();
            }
        }
        else if(object == this && StringUtils.compareStrings(key,"expanded"))
        {
            // Mirrors the expanded state into the application-wide flip map used by the
            // constructor.
            setCardFlipped((Boolean) newValue);
        }
    }

    private void clearDismissedCacheForBeacon(String dismissedBeacon)
    {
        // Called from the expiry timer by way of the main-thread handler; ids that are null, empty
        // or not in the dismissed list are ignored.
        if( dismissedBeacon != null && !TextUtils.isEmpty(dismissedBeacon) && this.mDismissedBeaconRangedRoomIds.indexOf(dismissedBeacon) != -1)
        {
            //Removing beacon from list
            int index = this.mDismissedBeaconRangedRoomIds.indexOf(dismissedBeacon);
            // indexOf finds the first occurrence, and removal by that index deletes exactly that
            // entry.
            this.mDismissedBeaconRangedRoomIds.remove(index);

            //Remove from empty list as well
            this.mCardManager.emptyFilteredOutRoomWithRoomId(dismissedBeacon);

            FileLog.i(TAG,">>>Cleaning beacon from stored dismissed array: " + dismissedBeacon);

            //Timer handling
            //Cancel previous timer
            Timer timer = this.mDismissedBeaconsTimerMap.get(dismissedBeacon);
            // The timer that triggered this has already fired; cancelling and removing it frees
            // the map slot, so a later dismissal of the same room can start a new timer.
            if(timer != null)
            {
                //Cancel timer
                timer.cancel();
                timer.purge();

                //Remove timer
                this.mDismissedBeaconsTimerMap.remove(dismissedBeacon);
            }
        }
    }

    /*
    * Invalidates the caches and timers being used
     */
    public void invalidateAllTimersAndCache()
    {
        //Debug data
        FileLog.i(TAG,">>>Cleaning all caches, timers and variables in use space card");

        //Clear all timers
        Collection<Timer> timers = this.mDismissedBeaconsTimerMap.values();
        // Every expiry timer is cancelled before the map is cleared, so none can fire later and
        // change the emptied dismissed list.
        for(Timer timer : timers)
        {
            timer.cancel();
            timer.purge();
        }

        this.mDismissedBeaconsTimerMap.clear();

        //Clear rooms cache
        this.mRoomsCache.clear();

        //Remove dismissed rooms
        this.mDismissedBeaconRangedRoomIds.clear();

        //Reset variables
        this.lastBeaconRangedRoomId = null;
        // Both room ids become null, so the next ranging takes the fresh-entry path in
        // beaconWasRanged and no pending simulated leave is matched.
        this.beaconRangedRoomIdToDismiss = null;

        //Clear filtered out rooms on Card Manager
        this.mCardManager.emptyFilteredOutRooms();

        //Clear dismissed cache
        this.meetingScheduleDismissedByUserMap.clear();
    }

    public boolean meetingFromScheduledHasBeenDismissed(String roomID)
    {
        // True when the room id has any entry in the dismissed-meetings map; only the swipe
        // handler adds entries, and invalidateAllTimersAndCache empties the map.
        boolean fromScheduleDismissed = false;

        if(roomID != null && this.meetingScheduleDismissedByUserMap != null && this.meetingScheduleDismissedByUserMap.get(roomID) != null)
        {
            fromScheduleDismissed = true;
        }

        return fromScheduleDismissed;
    }

    public void setCardFlipped(boolean isFlipped)
    {
        // Flipped state lives in Application.mFlippedCards as a present key with true, or no key
        // at all, so the constructor tests presence only.
        if(isFlipped){
            Application.getInstance().mFlippedCards.put(this.getCardFlipKey(), true);
        }
        else{
            Application.getInstance().mFlippedCards.remove(this.getCardFlipKey());
        }
    }

    public String getCardFlipKey()
    {
        // The same constant key is used by the constructor and setCardFlipped, so the flipped
        // state is found again after the card is re-created.
        return "Use_Space_Card_Hide_Until";
    }
}
