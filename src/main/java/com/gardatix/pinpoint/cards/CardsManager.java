/*
 * Keeps the user's cards in two lists, active and dismissed, and builds or patches them from
 * upcoming calendar events, saved preferences and a stored license map. buildDeckOfCards throws
 * the old deck away and builds a new one. refreshDeckOfCards updates the existing deck in place:
 * it reuses cards whose events still exist, retargets warning cards and purges the rest. A timer
 * sends a refresh broadcast every minute. Moves between the lists (dismiss, render, bring back)
 * run under the instance lock, and the UI is told through local broadcasts that carry the active
 * list. The class also caches screen-width bitmaps and passes beacon commands to a weakly held
 * BeaconsManager.
 */
package com.gardatix.pinpoint.cards;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.collection.LruCache;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.gardatix.pinpoint.Application;
import com.gardatix.pinpoint.R;
import com.gardatix.pinpoint.library.beacons.BeaconDismissedManagerInterface;
import com.gardatix.pinpoint.library.beacons.BeaconsManager;
import com.gardatix.pinpoint.library.calendar.Event;
import com.gardatix.pinpoint.library.calendar.EventManager;
import com.gardatix.pinpoint.library.gcd.ICBlock;
import com.gardatix.pinpoint.library.location.PinPointLocation;
import com.gardatix.pinpoint.library.network.FusionManager;
import com.gardatix.pinpoint.library.utils.CompletionBlock;
import com.gardatix.pinpoint.library.utils.DateUtils;
import com.gardatix.pinpoint.library.utils.FileLog;
import com.gardatix.pinpoint.library.utils.StringUtils;
import com.gardatix.pinpoint.model.APIRoom;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One shared instance is held in a static field. Most changes to its two card lists happen inside
 * synchronized (this) blocks, so callers on other threads wait rather than see a half-built deck.
 */
public class CardsManager {
    private static final String TAG = "CardsManager";
    private static CardsManager instance = null;
    /**
     * Replaced on every getInstance(context, ...) call. It is null when the instance was first
     * made by the no-argument getInstance. Preferences, resources and broadcasts all read it, so a
     * context must be supplied before building a deck.
     */
    Context mContext;
    /**
     * Active cards, in display order. reorderCardsArrayByPriority sorts this list after cards are
     * added. buildDeckOfCards and refreshDeckOfCards return this list itself, and broadcasts carry
     * it as their "message" extra.
     */
    ArrayList<Card> cardsArray;
    /**
     * Hidden cards. They stay here instead of being dropped so that their userSwipedCard flag,
     * event and fetched data survive refreshes, and so that renderCard or bringBackDismissedCards
     * can move them back.
     */
    ArrayList<Card> dismissedCardsArray;
    /**
     * Volatile, so a flip state set on one thread is seen on others without taking the instance
     * lock.
     */
    volatile boolean aCardIsFlipping;
    public volatile APIRoom detectedRoom;
    /**
     * Cleared at the start of every buildDeckOfCards. Listeners added before a rebuild therefore
     * stop hearing detectedRoom changes unless they are added again.
     */
    protected ArrayList<Card.VariableChangeListener> changeListeners= new ArrayList<Card.VariableChangeListener>();
    public HashMap<String, APIRoom> roomsMapping;
    /**
     * Sized in kilobytes, not in entry count; see sizeOf in init.
     */
    private LruCache<String, Bitmap> mMemoryCache;
    public ArrayList<String> regionPaths;
    public PinPointLocation currentAddress;

    /**
     * True while refreshDeckOfCards runs. dismissCard and renderCard skip their broadcasts while
     * it is true. Both of those also lock this, so only calls made on the refreshing thread
     * itself, from inside the refresh, see the flag set.
     */
    boolean refreshingCards;
    /**
     * Held weakly so this long-lived singleton does not keep the beacons manager alive. Every
     * beacon method below checks get() and does nothing when the reference is unset or cleared.
     */
    private WeakReference<BeaconsManager> mBeaconsManagerWeakReference;

    /**
     * Leaves mContext and the beacons reference null; only the no-argument getInstance uses this
     * constructor.
     */
    private CardsManager () {
        init();
    }

    private CardsManager(Context context, BeaconsManager beaconsManager) {
        this.mContext = context;
        if (beaconsManager != null) {
            this.mBeaconsManagerWeakReference = new WeakReference<>(beaconsManager);
        }
        init();
    }

    /**
     * Creates empty lists and the bitmap cache, then starts an asynchronous preload of two
     * placeholder images under the keys "default_image" and "no_image". Until that background work
     * finishes, getBitmapFromMemCache returns null for those keys.
     */
    void init() {
        this.cardsArray = new ArrayList<>();
        this.dismissedCardsArray = new ArrayList<>();

        // Get max available VM memory, exceeding this amount will throw an
        // OutOfMemory exception. Stored in kilobytes as LruCache takes an
        // int in its constructor.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/4th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 4;

        // sizeOf reports each bitmap in kilobytes, matching the budget. For example, with a 256 MB
        // heap limit, maxMemory is 262144 KB and the cache gets 65536 KB. A 1080x720 ARGB_8888
        // bitmap of 3,110,400 bytes counts as 3037 of them.
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }
        };

        // Decoding runs through Application.executeOn rather than on the caller's thread.
        // decodeSampledBitmapFromDrawable returns null when mContext is null, as on the
        // no-argument path, so nothing is cached in that case.
        Application.executeOn(0, new ICBlock() {
            @Override
            public void run() {
                Bitmap tmpBmp = decodeSampledBitmapFromDrawable(R.drawable.default_image);
                if (tmpBmp != null && mMemoryCache != null) {
                    mMemoryCache.put("default_image", tmpBmp);
                }
                tmpBmp = decodeSampledBitmapFromDrawable(R.drawable.no_image);
                if (tmpBmp != null && mMemoryCache != null) {
                    mMemoryCache.put("no_image", tmpBmp);
                }
            }
        });
    }

    /**
     * Synchronized and static, so two threads cannot each create an instance. The first call
     * creates the instance and starts the refresh timer. Later calls always replace the context
     * but replace the beacons manager only when one is passed; passing null keeps the earlier
     * reference.
     */
    public static synchronized CardsManager getInstance(Context context, BeaconsManager beaconsManager) {
        if( instance == null ) {
            instance = new CardsManager( context, beaconsManager);
            instance.startRefreshTimer();
        } else {
            instance.mContext = context;
            if (beaconsManager != null) {
                instance.mBeaconsManagerWeakReference = new WeakReference<>(beaconsManager);
            }
        }
        return instance;
    }

    /**
     * Returns the existing instance with whatever context it already has. If none exists, it
     * creates one with no context and no beacons manager, and starts the timer just the same.
     */
    public static synchronized CardsManager getInstance() {
        if( instance == null ) {
            instance = new CardsManager();
            instance.startRefreshTimer();
        }
        return instance;
    }

    /**
     * Writes to the static instance, which is this object once the singleton exists. A null
     * manager is ignored, so this cannot clear the reference.
     */
    public void setBeaconsManager (BeaconsManager beaconsManager) {
        if (beaconsManager != null && instance != null) {
            instance.mBeaconsManagerWeakReference = new WeakReference<>(beaconsManager);
        }
    }

    /**
     * getInstance calls this once, when it creates the instance. scheduleAtFixedRate with delay 0
     * fires the first tick immediately and then one every 60,000 ms. Each tick only posts a
     * "Refresh_Cards_Notification" local broadcast through Application.executeOn; receivers decide
     * what to refresh. The broadcast uses mContext as it is at tick time.
     */
    void startRefreshTimer() {
        Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @SuppressWarnings("unused")
            public void run() {
                Application.executeOn(3, new ICBlock() {
                    @Override
                    public void run() {
                        Intent intent = new Intent("Refresh_Cards_Notification");
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    }
                });
            }
        };
        timer.scheduleAtFixedRate(timerTask, 0, 60*1000);
    }

    /**
     * Full rebuild under the lock. Every old card is released, both lists are replaced, and cards
     * are created in a fixed sequence: use space, book meeting, conflict, back to back, meetings,
     * dial meetings, my day, share screen. The active list is then sorted. Each kind is added only
     * if isKindOfCardLicensed allows it. Requires a non-null mContext.
     */
    public ArrayList<Card> buildDeckOfCards() {
        synchronized (this) {
            // Cleared here so that a deck rebuilt after an interrupted refresh does not keep
            // suppressing broadcasts from dismissCard and renderCard.
            refreshingCards = false;
            SharedPreferences sharedPreferences = this.mContext.getSharedPreferences("PinPoint_Preferences", Context.MODE_PRIVATE);

            this.changeListeners.clear();
            // Book meeting and share screen cards are destroyed through getInstance(this), not
            // through the loop variable, so destroy reaches the shared instance. release then runs
            // on the card in the list. Dismissed cards get the same treatment below.
            if (this.cardsArray != null && this.cardsArray.size() > 0) {
                for (Card card : this.cardsArray) {
                    if (card instanceof BookMeetingCard) {
                        BookMeetingCard bookMeetingCard = BookMeetingCard.getInstance(this);
                        bookMeetingCard.destroy();
                    } else if (card instanceof ShareScreenCard) {
                        ShareScreenCard shareScreenCard = ShareScreenCard.getInstance(this);
                        shareScreenCard.destroy();
                    }
                    card.release();
                }
            }
            if (this.dismissedCardsArray != null && this.dismissedCardsArray.size() > 0) {
                for (Card card : this.dismissedCardsArray) {
                    if (card instanceof BookMeetingCard) {
                        BookMeetingCard bookMeetingCard = BookMeetingCard.getInstance(this);
                        bookMeetingCard.destroy();
                    } else if (card instanceof ShareScreenCard) {
                        ShareScreenCard shareScreenCard = ShareScreenCard.getInstance(this);
                        shareScreenCard.destroy();
                    }
                    card.release();
                }
            }
            // New list objects replace the old ones. Anyone still holding a list returned earlier
            // keeps the old, released cards.
            this.cardsArray = new ArrayList<Card>();
            this.dismissedCardsArray = new ArrayList<Card>();

            // The use space and book meeting cards are built only when FusionManager reports a
            // logged-on user. The event-based cards below do not check this.
            if (FusionManager.getInstance().getmUserIsLoggedOn()) {
                if (isKindOfCardLicensed("UseSpace")) {
                    //Build Use space card
                    UseSpaceCard useSpaceCard = new UseSpaceCard(this);
                    // A use space card flagged hideUntilPinPointSetting starts dismissed without
                    // userSwipedCard, so it is hidden but not counted as swiped away.
                    if (useSpaceCard.hideUntilPinPointSetting) {
                        useSpaceCard.dismissed = true;
                        this.dismissedCardsArray.add(useSpaceCard);
                    } else {
                        this.cardsArray.add(useSpaceCard);
                    }
                }

                if (isKindOfCardLicensed("BookMeeting")) {
                    //then build book space card
                    BookMeetingCard bookCard = BookMeetingCard.getInstance(this);
                    // A true "Book_Space_Card_Manually_Dismissed" preference puts the card in the
                    // dismissed list with both flags set. It stays there across rebuilds until the
                    // preference changes.
                    if (sharedPreferences.getBoolean("Book_Space_Card_Manually_Dismissed", false) == true) {
                        bookCard.dismissed = true;
                        bookCard.userSwipedCard = true;
                        this.dismissedCardsArray.add(bookCard);
                    } else {
                        this.cardsArray.add(bookCard);
                    }
                }
            }

            //then build Meeting,Conflict, Back to back, Dial Meeting cards
            LinkedHashMap<String, Object> upcomingEventsForCards = (LinkedHashMap<String, Object>) EventManager.getUpcomingEventsToRender(this.mContext);
            // When the user has hidden meetings, or EventManager returns no map, no conflict, back
            // to back, meeting or dial card is built at all.
            boolean isMeetingCardHiddenByUser = sharedPreferences.getBoolean("Meeting_Card_Hide_Meeting", false);
            if (upcomingEventsForCards != null && isMeetingCardHiddenByUser == false) {
                // The event map is read by fixed keys. "Conflicts_For_Cards" is unboxed straight
                // to int and "Back_To_Back_MeetingsForCards" is unboxed for the comparison, so
                // both keys must be present whenever the map is non-null.
                Event nextEvent = (Event) upcomingEventsForCards.get("Next_Meeting_For_Cards");
                int numberOfConflictsForNextMeeting = (Integer) upcomingEventsForCards.get("Conflicts_For_Cards");
                if (numberOfConflictsForNextMeeting > 0 && isKindOfCardLicensed("Conflict")) {
                    WarningCard conflictCard = new WarningCard(this, WarningCard.WarningCardType.WarningCardTypeConflict);
                    conflictCard.eventComparedID = nextEvent.externalIdentifier;
                    conflictCard.numberOfConflicts = numberOfConflictsForNextMeeting;
                    // The preference holds the event identifier whose conflict card was swiped, so
                    // the dismissal applies only while that same meeting is next. For example, if
                    // "evt-1" is stored and the next meeting is "evt-1", the card goes to the
                    // dismissed list; if the next meeting is "evt-2", it is shown again.
                    String str = sharedPreferences.getString("Conflict_Card_Manually_Dismissed", "");
                    boolean b = false;
                    if (!TextUtils.isEmpty(str)) {
                        str = sharedPreferences.getString("Conflict_Card_Manually_Dismissed", "");
                        b = str.equals(conflictCard.eventComparedID);
                    }
                    if (b) {
                        conflictCard.dismissed = true;
                        conflictCard.userSwipedCard = true;
                        this.dismissedCardsArray.add(conflictCard);
                    } else {
                        this.cardsArray.add(conflictCard);
                    }
                }
                // Only the value 1 marks the next meeting as back to back; any other value builds
                // no card. Dismissal follows the same stored-identifier rule as the conflict card.
                if (((Integer) upcomingEventsForCards.get("Back_To_Back_MeetingsForCards")) == 1 && isKindOfCardLicensed("BackToBack")) {
                    //then next meeting is a back to back meeting
                    WarningCard b2bCard = new WarningCard(this, WarningCard.WarningCardType.WarningCardTypeBackToBack);
                    b2bCard.eventComparedID = nextEvent.externalIdentifier;

                    String str = sharedPreferences.getString("Back_To_Back_Card_Manually_Dismissed", "");
                    boolean b = false;
                    if (!TextUtils.isEmpty(str)) {
                        str = sharedPreferences.getString("Back_To_Back_Card_Manually_Dismissed", "");
                        b = str.equals(b2bCard.eventComparedID);
                    }
                    if (b) {
                        b2bCard.dismissed = true;
                        b2bCard.userSwipedCard = true;
                        this.dismissedCardsArray.add(b2bCard);
                    } else {
                        this.cardsArray.add(b2bCard);
                    }

                }

                ArrayList<Event> upcomingMeetings = (ArrayList<Event>) upcomingEventsForCards.get("Upcoming_Meetings_For_Cards");
                if (isKindOfCardLicensed("Meeting")) {
                    for (Event event : upcomingMeetings) {
                        // A location is split into one card per room only when it contains ';' and
                        // locationContainsPhoneNumbers finds no phone-like run. This keeps dial-in
                        // strings such as "+1 (555) 123-4567;1234#" as one card.
                        if (!TextUtils.isEmpty(event.location) && event.location.contains(";") && !locationContainsPhoneNumbers(event.location)) { // add cards for each location if location contains ;
                            // Limit -1 keeps trailing empty strings, so the size counts them even
                            // though empty parts get no card. "Room A; Room B;" yields three
                            // parts, two cards at indices 0 and 1, and the multiple-locations flag
                            // set. "Room A;" yields two parts, one card, flag true, index 0.
                            List<String> locations = Arrays.asList(event.location.split(";", -1));
                            int index = 0;
                            for (String loc : locations) {
                                if (!TextUtils.isEmpty(loc)) {
                                    String newLoc = loc.trim();
                                    // The index counts only the cards actually built, so it stays
                                    // consecutive even when empty parts are skipped. Index -1 and
                                    // false mark a card that is not one of several.
                                    MeetingCard meetingCard = new MeetingCard(this, event, newLoc, locations.size() > 1, locations.size() > 1 ? index : -1);
                                    index++;
                                    addMeetingCard(meetingCard);
                                }
                            }
                        } else {
                            // A null location means the card uses the event as a whole rather than
                            // one room of it.
                            MeetingCard meetingCard = new MeetingCard(this, event, null, false, -1);
                            addMeetingCard(meetingCard);
                        }
                    }
                }

                // Dial cards always start in the dismissed list with dismissed set. They reach the
                // active list only through renderCard or bringBackDismissedCards.
                ArrayList<HashMap> dialInformation = (ArrayList<HashMap>) upcomingEventsForCards.get("Dial_Information_For_Cards");
                if (isKindOfCardLicensed("DialMeeting")) {
                    for (HashMap objToAdd : dialInformation) {
                        String dialInformationString = (String) objToAdd.get("Dial_Information_String");
                        Event dialInformationEvent = (Event) objToAdd.get("Dial_Information_Local_Event");

                        DialMeetingCard dialCard = new DialMeetingCard(this, dialInformationString, dialInformationEvent);
                        dialCard.dismissed = true;
                        // The preference is a JSON map from event identifier to Boolean. For
                        // example, {"evt-7":true} marks the dial card for "evt-7" as swiped. If
                        // parsing fails, the error is logged and the map stays empty, so no card
                        // is marked.
                        String str = sharedPreferences.getString("Dial_Meeting_Card_Manually_Dismissed","");
                        HashMap dialDataMap= new HashMap<>();
                        if(str.length() > 0) {
                            Type dateDismissalDataHashMapType = new TypeToken<HashMap<String, Boolean>>(){}.getType();
                            Gson gson = new Gson();
                            try {
                                dialDataMap = gson.fromJson(str, dateDismissalDataHashMapType);
                            } catch (JsonSyntaxException e){
                                FileLog.i(TAG, "fromJson: "+e.getLocalizedMessage());
                            }
                            if(dialCard.localCalendarEvent != null && !TextUtils.isEmpty(dialCard.localCalendarEvent.externalIdentifier)) {
                                Boolean isDismissed = (Boolean) dialDataMap.get(dialCard.localCalendarEvent.externalIdentifier);
                                if(isDismissed != null && isDismissed.booleanValue()) {
                                    dialCard.userSwipedCard = true;
                                }
                            }
                        }
                        this.dismissedCardsArray.add(dialCard);
                    }
                }

            }

            // The my day card is always placed in the dismissed list. The stored flag only decides
            // whether it also counts as swiped by the user. Its meeting list is loaded before it
            // is stored.
            if (isKindOfCardLicensed("MyDay")) {
                //then my day card
                MyDayCard myDayCard = new MyDayCard(this);
                myDayCard.dismissed = true;
                if (sharedPreferences.getBoolean("My_Day_Card_Manually_Dismissed", false) == true) {
                    myDayCard.userSwipedCard = true;
                }
                myDayCard.reloadUpcomingMeetings();
                this.dismissedCardsArray.add(myDayCard);
            }

            // Share screen uses the shared instance and the same boolean dismissal preference as
            // the book meeting card.
            if (isKindOfCardLicensed("ShareScreen")) {
                //then we build share screen card
                ShareScreenCard shareScreenCard = ShareScreenCard.getInstance(this);
                if (sharedPreferences.getBoolean("Share_Screen_Card_Manually_Dismissed", false) == true) {
                    shareScreenCard.dismissed = true;
                    shareScreenCard.userSwipedCard = true;
                    this.dismissedCardsArray.add(shareScreenCard);
                } else {
                    this.cardsArray.add(shareScreenCard);
                }
            }

            // Sorting here gives callers the active list in display order from the start; later
            // changes re-sort in the methods that add cards.
            reorderCardsArrayByPriority();
            return this.cardsArray;
        }
    }

    /**
     * Updates the deck in place under the lock and returns the active list. Event-based cards are
     * matched, retargeted, created or purged. Use space, book meeting, share screen and my day
     * cards are never created or removed here; only settings of active cards are reloaded.
     * Dismissed cards and their swiped flags are kept.
     */
    public ArrayList<Card> refreshDeckOfCards() {
        synchronized (this) {
            refreshingCards = true;
            //then build Meeting,Conflict, Back to back, Dial Meeting cards
            LinkedHashMap<String, Object> upcomingEventsForCards = (LinkedHashMap<String, Object>) EventManager.getUpcomingEventsToRender(this.mContext);

            SharedPreferences sharedPreferences = this.mContext.getSharedPreferences("PinPoint_Preferences", Context.MODE_PRIVATE);
            boolean isMeetingCardHiddenByUser = sharedPreferences.getBoolean("Meeting_Card_Hide_Meeting", false);
            if (upcomingEventsForCards != null && isMeetingCardHiddenByUser == false) {
                Event nextEvent = (Event) upcomingEventsForCards.get("Next_Meeting_For_Cards");

                int numberOfConflictsForNextMeeting = (Integer) upcomingEventsForCards.get("Conflicts_For_Cards");
                // With conflicts, showConflictWithEventToCompare first updates any matching
                // existing card, and a new card is built only when it returns true. With zero
                // conflicts, every conflict card is removed from both lists.
                if (numberOfConflictsForNextMeeting > 0) {
                    //show/render conflict card
                    if (showConflictWithEventToCompare(nextEvent, numberOfConflictsForNextMeeting) && isKindOfCardLicensed("Conflict")) {
                        WarningCard conflictCard = new WarningCard(this, WarningCard.WarningCardType.WarningCardTypeConflict);
                        conflictCard.eventComparedID = nextEvent.externalIdentifier;
                        conflictCard.numberOfConflicts = numberOfConflictsForNextMeeting;
                        // Same stored-identifier dismissal rule as in buildDeckOfCards. Without
                        // it, a new card for a swiped meeting would reappear on the next refresh.
                        String str = sharedPreferences.getString("Conflict_Card_Manually_Dismissed", "");
                        boolean b = false;
                        if (!TextUtils.isEmpty(str)) {
                            str = sharedPreferences.getString("Conflict_Card_Manually_Dismissed", "");
                            b = str.equals(conflictCard.eventComparedID);
                        }
                        if (b) {
                            conflictCard.dismissed = true;
                            conflictCard.userSwipedCard = true;
                            this.dismissedCardsArray.add(conflictCard);
                        } else {
                            this.cardsArray.add(conflictCard);
                        }

                    }
                } else {
                    //purge conflict cards stored in dismissed or active arrays
                    purgeAllWarningCardsFromArraysWithType(WarningCard.WarningCardType.WarningCardTypeConflict);
                }

                // Same pattern as conflicts, without a count. A value other than 1 purges every
                // back to back card.
                if (((Integer) upcomingEventsForCards.get("Back_To_Back_MeetingsForCards")) == 1) {
                    //then next meeting is a back to back meeting
                    if (showBackToBackWithEventToCompare(nextEvent) && isKindOfCardLicensed("BackToBack")) {
                        WarningCard b2bCard = new WarningCard(this, WarningCard.WarningCardType.WarningCardTypeBackToBack);
                        b2bCard.eventComparedID = nextEvent.externalIdentifier;
                        String str = sharedPreferences.getString("Back_To_Back_Card_Manually_Dismissed", "");
                        boolean b = false;
                        if (!TextUtils.isEmpty(str)) {
                            str = sharedPreferences.getString("Back_To_Back_Card_Manually_Dismissed", "");
                            b = str.equals(b2bCard.eventComparedID);
                        }
                        if (b) {
                            b2bCard.dismissed = true;
                            b2bCard.userSwipedCard = true;
                            this.dismissedCardsArray.add(b2bCard);
                        } else {
                            this.cardsArray.add(b2bCard);
                        }
                    }
                } else {
                    //purge b2b cards stored in dismissed or active arrays
                    purgeAllWarningCardsFromArraysWithType(WarningCard.WarningCardType.WarningCardTypeBackToBack);
                }
                //call method to purge Dial Meeting Cards that have their events changed or deleted
                purgeOldDialMeetingCardsFromArraysAndCreateNewCardsWithNewArray((ArrayList<HashMap>) upcomingEventsForCards.get("Dial_Information_For_Cards"));
                //call method to purge Meeting Cards that have their events changed or deleted
                purgeOldMeetingCardsFromArraysAndCreateNewCardsWithNewArray((ArrayList<Event>) upcomingEventsForCards.get("Upcoming_Meetings_For_Cards"));

            }else{
                //purge meeting, dial meeting cards, conflict, back to back
                purgeAllMeetingCardsFromArrays();
                // With no event map, or meetings hidden by the user, every event-based card is
                // removed from both lists. Cards of other kinds stay where they are.
                purgeAllWarningCardsFromArraysWithType(WarningCard.WarningCardType.WarningCardTypeConflict);
                purgeAllWarningCardsFromArraysWithType(WarningCard.WarningCardType.WarningCardTypeBackToBack);
                purgeAllDialMeetingCardsFromArrays();
            }
            // Settings reload runs only for active cards; dismissed cards keep what they last
            // loaded until they are shown again.
            for(Card card : this.cardsArray) {
                //just reload settings stored in shared preferences
                card.loadCardSettings();
                if(card instanceof MyDayCard ) {
                    MyDayCard myDayCard = (MyDayCard)card;
                    myDayCard.reloadUpcomingMeetings();
                }
            }

            this.reorderCardsArrayByPriority();
            // Cleared before returning, so dismissCard and renderCard broadcast normally again
            // once the refresh is over.
            refreshingCards = false;
            return this.cardsArray;
        }
    }

    /**
     * Moves the card at a valid index to the dismissed list and marks it swiped. An index out of
     * range or a null slot does nothing. No broadcast is sent, so the caller must update its own
     * view. For example, with three cards, index 2 removes the last one and index 3 is ignored.
     */
    public void dismissCardAtIndex(int index) {
        synchronized (this) {
            if (cardsArray != null && (index >= 0 && index < cardsArray.size()) && cardsArray.get(index) != null) {
                Card dismissedCard = cardsArray.get(index);
                dismissedCard.dismissed = true;
                dismissedCard.setUserSwipedCard(true);
                dismissedCardsArray.add(dismissedCard);
                cardsArray.remove(index);
            }
        }
    }

    /**
     * Looks the card up with indexOf, which uses equals. A card that is not active is ignored.
     * Unlike dismissCardAtIndex, it does not set userSwipedCard, so checkIfAllCardsDismissedByUser
     * still treats the card as not swiped. The reload broadcast is skipped during a refresh.
     */
    public void dismissCard(Card card) {
        synchronized (this) {
            if (cardsArray != null && cardsArray.indexOf(card) != -1) {
                int index = cardsArray.indexOf(card);
                card.dismissed = true;
                dismissedCardsArray.add(card);
                cardsArray.remove(index);
                if(refreshingCards == false) {
                    Intent intent = new Intent("Reload_Cards_Table_Notification");
                    intent.putExtra("message", cardsArray);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                }
            }
        }
    }

    /**
     * A dismissed card is moved back to the active list only if cardAlreadyExists finds no
     * equivalent active card. dismissed is cleared but userSwipedCard is left as it was. The
     * broadcast is always sent outside a refresh, so an already active card whose data changed can
     * be redrawn in place.
     */
    public void renderCard(Card card) {
        synchronized (this) {
            if (card.dismissed == true && cardAlreadyExists(card) == false) {
                card.dismissed = false;
                this.cardsArray.add(card);
                this.dismissedCardsArray.remove(card);
                reorderCardsArrayByPriority();
            }
            Integer index = null;
            // Looked up after sorting, so the position matches the sorted list. When an equivalent
            // card blocked the move, indexOf returns -1 and the updatedPosition extra is left out.
            index = this.cardsArray.indexOf(card);
            if (refreshingCards == false) {
                Intent intent = new Intent("Reload_Card_In_Table_Notification");
                intent.putExtra("message", this.cardsArray);

                if (index != null && index != -1)
                    intent.putExtra("updatedPosition", index);
                LocalBroadcastManager.getInstance(this.mContext).sendBroadcast(intent);
            }
            // Every rendered meeting card re-evaluates the use space schedule, after the broadcast
            // and still under the lock.
            if (card instanceof MeetingCard) {
                checkMeetingCardsForSchedule((MeetingCard) card);
            }
        }
    }

    /**
     * Takes no lock itself; the callers in this class hold it. The duplicate check covers only the
     * active list. A card that is already dismissed or swiped goes straight to the dismissed list,
     * and a card already present is dropped.
     */
    public void addMeetingCard(MeetingCard meetingToAdd) {
        if (cardAlreadyExists(meetingToAdd) == false) {
            if (meetingToAdd.dismissed == false && meetingToAdd.userSwipedCard == false) {
                this.cardsArray.add(meetingToAdd);
            } else {
                this.dismissedCardsArray.add(meetingToAdd);
            }
        }
    }

    /**
     * Decides from this one meeting alone whether the use space card should show it. A meeting
     * that is not in progress clears any schedule meeting set by an earlier call. When
     * "Use_Space_Card_Use_Schedule" is false (default true), the card is always cleared and
     * hidden. No lock is taken here.
     */
    public void checkMeetingCardsForSchedule(MeetingCard meetingFromSchedule) {
        SharedPreferences sharedPreferences = this.mContext.getSharedPreferences("PinPoint_Preferences", Context.MODE_PRIVATE);
        if (sharedPreferences.getBoolean("Use_Space_Card_Use_Schedule", true) == false) {
            UseSpaceCard useSpaceCard = this.getUseSpaceCard();
            if (useSpaceCard != null) {
                useSpaceCard.meetingFromSchedule = null;
                useSpaceCard.showOrDismissCard(false);
            }
            return;
        }

        UseSpaceCard useSpaceCard = this.getUseSpaceCard();
        if (useSpaceCard != null) {
            Date nowDate = new Date();
            Date startDate = DateUtils.stringDateToDate(meetingFromSchedule.localCalendarEvent.startDate);
            Date endDate = DateUtils.stringDateToDate(meetingFromSchedule.localCalendarEvent.endDate);

            // Both differences are in milliseconds from now: positive means the start or end is
            // still ahead.
            Number interval = startDate.getTime() - nowDate.getTime();
            Number endInterval = endDate.getTime() - nowDate.getTime();

            // Integer division happens before Math.ceil, so ceil leaves the truncated quotient
            // unchanged. The test below uses only whether each value is at most zero or above
            // zero. For example, 119 becomes 1, and anything from -59 to 59 becomes 0.
            double interval_minutes = Math.ceil(interval.longValue() / 60);
            double endInterval_minutes = Math.ceil(endInterval.longValue() / 60);
            boolean foundMeeting = false;
            // meeting has started and has not ended yet
            if (interval_minutes <= 0 && endInterval_minutes > 0) {
                // A meeting without a fusion room never becomes the schedule meeting. A room the
                // use space card reports as dismissed is skipped as well.
                if (meetingFromSchedule.fusionRoom != null && useSpaceCard.meetingFromScheduledHasBeenDismissed(meetingFromSchedule.fusionRoom.getRoomID()) == false) {
                    useSpaceCard.meetingFromSchedule = meetingFromSchedule;
                    useSpaceCard.showOrDismissCard(true);
                    foundMeeting = true;
                }
            }
            // Every case that did not select this meeting clears it and asks the card to hide, so
            // no stale schedule meeting stays on the card.
            if (foundMeeting == false) {
                useSpaceCard.meetingFromSchedule = null;
                useSpaceCard.showOrDismissCard(false);
            }
        }
    }

    /**
     * With refreshAll, every card in both lists refreshes its own data, and active meeting cards
     * also take updated events. The active my day card then reloads, and a nearby-rooms search
     * runs. completionBlock is called through Application.executeOn, with null when there is no
     * active book meeting card and otherwise with the search result, so it must not be null.
     */
    public void refreshCardsManually(final boolean refreshAll, final CompletionBlock completionBlock) {
        synchronized (this) {
            if (refreshAll == true) {
                // Dismissed cards only refresh their data here; none of them is moved to the
                // active list.
                for (Card dismissedCard : this.dismissedCardsArray) {
                    if (dismissedCard instanceof UseSpaceCard) {
                        UseSpaceCard card = (UseSpaceCard) dismissedCard;
                        card.refreshUseSpaceCardIfRoomRanged(null);
                    }
                    if (dismissedCard instanceof MeetingCard) {
                        MeetingCard card = (MeetingCard) dismissedCard;
                        card.retrieveMeetingAssetsFromFusion();
                    }
                    if (dismissedCard instanceof DialMeetingCard) {
                        DialMeetingCard card = (DialMeetingCard) dismissedCard;
                        card.retrieveMeetingAssetsFromFusion();
                    }
                    if (dismissedCard instanceof ShareScreenCard) {
                        ShareScreenCard card = (ShareScreenCard) dismissedCard;
                        card.initRenvoDexDiscovery();
                    }

                }

                // The event map is fetched once for the whole loop. When it is null, meeting cards
                // skip the event update but still fetch assets.
                LinkedHashMap<String, Object> upcomingMeetingsForCards = (LinkedHashMap<String, Object>) EventManager.getUpcomingEventsToRender(this.mContext);
                for (Card activeCard : this.cardsArray) {
                    if (activeCard instanceof UseSpaceCard) {
                        UseSpaceCard card = (UseSpaceCard) activeCard;
                        card.refreshUseSpaceCardIfRoomRanged(null);
                    }
                    if (activeCard instanceof MeetingCard) {
                        MeetingCard card = (MeetingCard) activeCard;
                        if(upcomingMeetingsForCards != null) {
                            // updateEvent reports whether the card's event changed. If it did,
                            // renderCard re-sorts and broadcasts the card's new position; the lock
                            // is re-entrant, so this nested call does not block.
                            boolean updateRequired = card.updateEvent((ArrayList<Event>) upcomingMeetingsForCards.get("Upcoming_Meetings_For_Cards"));
                            if (updateRequired == true) {
                                renderCard(card);
                            }
                        }
                        card.retrieveMeetingAssetsFromFusion();
                    }
                    if (activeCard instanceof DialMeetingCard) {
                        DialMeetingCard card = (DialMeetingCard) activeCard;
                        card.retrieveMeetingAssetsFromFusion();
                    }
                    if (activeCard instanceof ShareScreenCard) {
                        ShareScreenCard card = (ShareScreenCard) activeCard;
                        card.initRenvoDexDiscovery();
                    }
                }

            }
            // Only the first my day card in the active list is reloaded; a dismissed one is left
            // alone.
            for (Card card : this.cardsArray) {
                if (card instanceof MyDayCard) {
                    MyDayCard myDayCard = (MyDayCard) card;
                    myDayCard.reloadUpcomingMeetings();
                    break;
                }
            }
            // This block runs later through Application.executeOn, after the synchronized section
            // has ended. Only the first active book meeting card is used. Its previous search
            // details are cleared before the new search, and the search result is passed on
            // through another executeOn hop.
            Application.executeOn(3, new ICBlock() {
                @Override
                public void run() {
                    boolean foundBookMeetingCard = false;
                    for (Card card : cardsArray) {
                        if (card instanceof BookMeetingCard) {
                            foundBookMeetingCard = true;
                            BookMeetingCard bookMeetingCard = (BookMeetingCard) card;
                            bookMeetingCard.clearRoomSearchDetails();
                            bookMeetingCard.retrieveAvailableSpacesNearbyWithCompletionBlock(true, new CompletionBlock() {
                                @Override
                                public void onCompletion(final Object responseObject) {
                                    Application.executeOn(3, new ICBlock() {
                                        @Override
                                        public void run() {
                                            completionBlock.onCompletion(responseObject);
                                        }
                                    });
                                }
                            });
                            break;
                        }
                    }
                    if (foundBookMeetingCard == false) {
                        Application.executeOn(3, new ICBlock() {
                            @Override
                            public void run() {
                                completionBlock.onCompletion(null);
                            }
                        });
                    }
                }});
        }
    }

    /**
     * Makes every dismissed card visible again and clears both flags, so none counts as swiped
     * afterwards. The use space card's timers and cache are reset and beacon ranging restarts
     * first. The reload broadcast is sent even when nothing was dismissed.
     */
    public void bringBackDismissedCards() {
        synchronized (this) {
            UseSpaceCard useSpaceCard = getUseSpaceCard();
            if (useSpaceCard != null) {
                useSpaceCard.invalidateAllTimersAndCache();
            }
            //restart beacons
            restartBeacons();

            // An explicit iterator is used because iterator.remove is the way to remove items
            // while walking the list; removing through the list inside a for-each would throw
            // ConcurrentModificationException.
            Iterator<Card> dismissedCardsArrayIterator = this.dismissedCardsArray.iterator();

            while (dismissedCardsArrayIterator.hasNext()) {
                Card dismissedCard = dismissedCardsArrayIterator.next();
                this.cardsArray.add(dismissedCard);
                dismissedCard.setDismissed(false);
                dismissedCard.setUserSwipedCard(false);
                dismissedCardsArrayIterator.remove();
            }


            this.reorderCardsArrayByPriority();
            Intent intent = new Intent("Reload_Cards_Table_Notification");
            intent.putExtra("message", this.cardsArray);
            LocalBroadcastManager.getInstance(this.mContext).sendBroadcast(intent);
        }
    }

    /**
     * Takes no lock itself; the methods in this class that call it hold the lock. The sort is
     * ascending: first by assigned order, then by priority, then by event start date. For example,
     * two cards with order 2 and priorities 1 and 3 put the priority 1 card first.
     */
    public void reorderCardsArrayByPriority() {
        Collections.sort(this.cardsArray, new Comparator<Card>() {
            @Override
            public int compare(final Card object1, final Card object2) {
                //first order by assigned order, then by priority and then by date
                if(object1.getAssignedOrder() > object2.getAssignedOrder()) {
                    return 1;
                } else if(object1.getAssignedOrder() < object2.getAssignedOrder()) {
                    return -1;
                }
                //second order by priority
                if(object1.getPriority() > object2.getPriority()) {
                    return 1;
                } else if(object1.getPriority() < object2.getPriority()) {
                    return -1;
                }

                //third order by date (if deal with events)
                Date object1StartDate = DateUtils.stringDateToDate(object1.localCalendarEvent.startDate);
                Date object2StartDate = DateUtils.stringDateToDate(object2.localCalendarEvent.startDate);
                if(object1StartDate != null && object2StartDate != null && object1StartDate.before(object2StartDate)){
                    return -1;
                } else if(object1StartDate != null && object2StartDate != null && object1StartDate.after(object2StartDate)){
                    return 1;
                }
                return 0;
            }
        });
    }

    /**
     * Removes every meeting card from both lists and resets its flip state, so a card that is
     * later added again does not come back flipped. Removal is collected first and done with
     * removeAll, because removing inside the for-each would throw ConcurrentModificationException.
     */
    public void purgeAllMeetingCardsFromArrays() {
        ArrayList<Card> arrayToRemove = new ArrayList<Card>();
        for(Card meetCard : this.dismissedCardsArray) {
            if(meetCard instanceof MeetingCard ) {
                arrayToRemove.add(meetCard);
                ((MeetingCard)meetCard).setCardFlipped(false);
            }
        }
        this.dismissedCardsArray.removeAll(arrayToRemove);

        ArrayList<Card> cardsArrayToRemove = new ArrayList<Card>();
        for(Card meetCard : this.cardsArray) {
            if(meetCard instanceof MeetingCard ) {
                cardsArrayToRemove.add(meetCard);
                ((MeetingCard)meetCard).setCardFlipped(false);
            }
        }
        this.cardsArray.removeAll(cardsArrayToRemove);

    }

    /**
     * Same as purgeAllMeetingCardsFromArrays, for dial meeting cards only.
     */
    public void purgeAllDialMeetingCardsFromArrays() {
        ArrayList<Card> arrayToRemove = new ArrayList<Card>();
        for(Card meetCard : this.dismissedCardsArray) {
            if(meetCard instanceof DialMeetingCard ) {
                arrayToRemove.add(meetCard);
                ((DialMeetingCard)meetCard).setCardFlipped(false);
            }
        }
        this.dismissedCardsArray.removeAll(arrayToRemove);

        ArrayList<Card> cardsArrayToRemove = new ArrayList<Card>();
        for(Card meetCard : this.cardsArray) {
            if(meetCard instanceof DialMeetingCard ) {
                cardsArrayToRemove.add(meetCard);
                ((DialMeetingCard)meetCard).setCardFlipped(false);
            }
        }
        this.cardsArray.removeAll(cardsArrayToRemove);
    }

    /**
     * Reconciles meeting cards with the new event list in three passes. First, cards in either
     * list whose event identifier is missing are removed. Next, every card whose event still
     * exists takes the new event and fetches assets again. Last, a new card is built for each
     * event that had none. For example, cards for A and B with new events B and C end as B updated
     * and C created.
     */
    public void purgeOldMeetingCardsFromArraysAndCreateNewCardsWithNewArray(ArrayList<Event> newNextMeetings) {
        synchronized (this) {
            ArrayList<Card> arrayToRemove = new ArrayList<Card>();
            for (Card card : this.dismissedCardsArray) {
                if (card instanceof MeetingCard) {
                    MeetingCard meetingCard = (MeetingCard) card;
                    String currentCardEventIdentifier = meetingCard.localCalendarEvent.externalIdentifier;
                    boolean found = false;
                    // The loop has no break; found is true when any event matches, and later
                    // matches change nothing.
                    for (Event event : newNextMeetings) {
                        if (StringUtils.compareStrings(event.externalIdentifier, currentCardEventIdentifier)) {
                            found = true;
                        }
                    }
                    if (found == false) {
                        //purge card
                        arrayToRemove.add(card);
                    }
                }
            }
            this.dismissedCardsArray.removeAll(arrayToRemove);

            ArrayList<Card> cardsArrayToRemove = new ArrayList<Card>();
            for (Card card : this.cardsArray) {
                if (card instanceof MeetingCard) {
                    MeetingCard meetingCard = (MeetingCard) card;
                    String currentCardEventIdentifier = meetingCard.localCalendarEvent.externalIdentifier;
                    boolean found = false;
                    for (Event event : newNextMeetings) {
                        if (StringUtils.compareStrings(event.externalIdentifier, currentCardEventIdentifier)) {
                            found = true;
                        }
                    }
                    if (found == false) {
                        //purge card
                        cardsArrayToRemove.add(card);
                    }
                }
            }
            this.cardsArray.removeAll(cardsArrayToRemove);

            // All cards for one event are updated, which covers multi-location events that
            // produced several cards. A match in the dismissed list counts too, so a swiped
            // meeting is updated but not recreated as an active card.
            for (Event event : newNextMeetings) {
                String eventIdentifier = event.externalIdentifier;
                boolean foundCard = false;
                for (Card card : this.dismissedCardsArray) {
                    if (card instanceof MeetingCard) {
                        MeetingCard meetingCard = (MeetingCard) card;
                        if (StringUtils.compareStrings(eventIdentifier, meetingCard.localCalendarEvent.externalIdentifier)) {
                            //update card local calendar event variable
                            // then proceed to retrieve fusionCalendarEvent
                            meetingCard.setLocalCalendarEvent(event);
                            meetingCard.retrieveMeetingAssetsFromFusion();
                            foundCard = true;
                        }
                    }
                }
                for (Card card : this.cardsArray) {
                    if (card instanceof MeetingCard) {
                        MeetingCard meetingCard = (MeetingCard) card;
                        if (StringUtils.compareStrings(eventIdentifier, meetingCard.localCalendarEvent.externalIdentifier)) {
                            //update card local calendar event variable
                            // then proceed to retrieve fusionCalendarEvent
                            meetingCard.setLocalCalendarEvent(event);
                            meetingCard.retrieveMeetingAssetsFromFusion();
                            foundCard = true;
                        }
                    }
                }
                // New cards are built only when no card for the event exists in either list, and
                // only if meeting cards are licensed. Location splitting follows the same rule as
                // in buildDeckOfCards.
                if (foundCard == false && isKindOfCardLicensed("Meeting") == true) {
                    //no card for this event yet, so create it
                    SharedPreferences sharedPreferences = this.mContext.getSharedPreferences("PinPoint_Preferences", Context.MODE_PRIVATE);
                    if (!TextUtils.isEmpty(event.location) && event.location.contains(";") && !locationContainsPhoneNumbers(event.location)) { // add cards for each location if location contains ;
                        List<String> locations = Arrays.asList(event.location.split(";", -1));
                        int index = 0;
                        for (String loc : locations) {
                            if (!TextUtils.isEmpty(loc)) {
                                String newLoc = loc.trim();
                                MeetingCard meetingCard = new MeetingCard(this, event, newLoc, locations.size() > 1, locations.size() > 1 ? index : -1);
                                index++;
                                addMeetingCard(meetingCard);
                            }
                        }
                    } else {
                        MeetingCard meetingCard = new MeetingCard(this, event, null, false, -1);
                        addMeetingCard(meetingCard);
                    }
                }

            }
        }
    }

    /**
     * Same three passes as the meeting reconciliation, for dial meeting cards. Each map entry
     * supplies the event under "Dial_Information_Local_Event". Existing cards take the new event
     * but, unlike meeting cards, do not fetch assets again. Takes no lock itself;
     * refreshDeckOfCards holds it.
     */
    public void purgeOldDialMeetingCardsFromArraysAndCreateNewCardsWithNewArray(ArrayList<HashMap> newDialInfoEvents) {
        ArrayList<Card> arrayToRemove = new ArrayList<Card>();
        for(Card card : this.dismissedCardsArray) {
            if(card instanceof DialMeetingCard ) {
                DialMeetingCard dialMeetingCard = (DialMeetingCard)card;
                String currentCardEventIdentifier = dialMeetingCard.localCalendarEvent.externalIdentifier;
                boolean found = false;
                for(HashMap objDialInfoEvent : newDialInfoEvents) {
                    Event eventCard =(Event)objDialInfoEvent.get("Dial_Information_Local_Event");
                    if(StringUtils.compareStrings(eventCard.externalIdentifier, currentCardEventIdentifier)) {
                        found = true;
                    }
                }
                if(found == false) {
                    //purge card
                    arrayToRemove.add(card);
                    // Flip state is reset for every dial card that is purged, in both lists.
                    dialMeetingCard.setCardFlipped(false);
                }
            }
        }
        this.dismissedCardsArray.removeAll(arrayToRemove);

        ArrayList<Card> cardsArrayToRemove = new ArrayList<Card>();
        for(Card card : this.cardsArray) {
            if(card instanceof DialMeetingCard ) {
                DialMeetingCard dialMeetingCard = (DialMeetingCard)card;
                String currentCardEventIdentifier = dialMeetingCard.localCalendarEvent.externalIdentifier;
                boolean found = false;
                for(HashMap objDialInfoEvent : newDialInfoEvents) {
                    Event eventCard =(Event)objDialInfoEvent.get("Dial_Information_Local_Event");
                    if(StringUtils.compareStrings(eventCard.externalIdentifier, currentCardEventIdentifier)) {
                        found = true;
                    }
                }
                if(found == false) {
                    //purge card
                    cardsArrayToRemove.add(card);
                    dialMeetingCard.setCardFlipped(false);
                }
            }
        }
        this.cardsArray.removeAll(cardsArrayToRemove);

        for(HashMap objDialInfoEvent : newDialInfoEvents) {
            Event eventCard =(Event)objDialInfoEvent.get("Dial_Information_Local_Event");
            String dialInformationString = (String)objDialInfoEvent.get("Dial_Information_String");

            String eventIdentifier = eventCard.externalIdentifier;
            boolean foundCard = false;
            for(Card card : this.dismissedCardsArray) {
                if(card instanceof DialMeetingCard ) {
                    DialMeetingCard dialMeetingCard = (DialMeetingCard)card;
                    if(StringUtils.compareStrings(eventIdentifier, dialMeetingCard.localCalendarEvent.externalIdentifier )) {
                        //update card local calendar event variable
                        dialMeetingCard.setLocalCalendarEvent(eventCard);
                        foundCard = true;
                    }
                }
            }
            for(Card card : this.cardsArray) {
                if(card instanceof DialMeetingCard ) {
                    DialMeetingCard dialMeetingCard = (DialMeetingCard)card;
                    if(StringUtils.compareStrings(eventIdentifier, dialMeetingCard.localCalendarEvent.externalIdentifier)) {
                        //update card local calendar event variable
                        dialMeetingCard.setLocalCalendarEvent(eventCard);
                        foundCard = true;
                    }
                }
            }

            // New dial cards need a logged-on user and a license. Like those in buildDeckOfCards,
            // they start in the dismissed list, with the swiped flag taken from the stored JSON
            // map.
            if(foundCard == false) {
                //dial meeting card not found, so we create a new one
                if (FusionManager.getInstance().getmUserIsLoggedOn() && isKindOfCardLicensed("DialMeeting")) {
                    DialMeetingCard dialCard = new DialMeetingCard(this, dialInformationString, eventCard);
                    dialCard.dismissed = true;
                    SharedPreferences sharedPreferences = this.mContext.getSharedPreferences("PinPoint_Preferences", Context.MODE_PRIVATE);
                    String str = sharedPreferences.getString("Dial_Meeting_Card_Manually_Dismissed","");
                    HashMap dialDataMap= new HashMap<>();

                    if(str.length() > 0) {
                        Type dateDismissalDataHashMapType = new TypeToken<HashMap<String, Boolean>>(){}.getType();
                        Gson gson = new Gson();
                        try {
                            dialDataMap = gson.fromJson(str, dateDismissalDataHashMapType);
                        } catch (JsonSyntaxException e){
                            FileLog.i(TAG, "fromJson: "+e.getLocalizedMessage());
                        }
                        if(dialCard.localCalendarEvent != null && !TextUtils.isEmpty(dialCard.localCalendarEvent.externalIdentifier)) {
                            Boolean isDismissed = (Boolean) dialDataMap.get(dialCard.localCalendarEvent.externalIdentifier);
                            if(isDismissed != null && isDismissed.booleanValue()) {
                                dialCard.userSwipedCard = true;
                            }
                        }
                    }
                    this.dismissedCardsArray.add(dialCard);
                }
            }

        }
    }

    /**
     * Removes only warning cards of the given type from both lists, so purging conflicts leaves
     * back to back cards in place, and the other way round. Flip state is reset on each removed
     * card.
     */
    public void purgeAllWarningCardsFromArraysWithType(WarningCard.WarningCardType warningCardType) {
        ArrayList<Card> arrayToRemove = new ArrayList<Card>();
        for(Card meetCard : this.dismissedCardsArray) {
            if(meetCard instanceof WarningCard ) {
                WarningCard warningCard = (WarningCard)meetCard;
                if(warningCard.warningType == warningCardType) {
                    arrayToRemove.add(meetCard);
                    warningCard.setCardFlipped(false);
                }
            }
        }
        this.dismissedCardsArray.removeAll(arrayToRemove);

        ArrayList<Card> cardsArrayToRemove = new ArrayList<Card>();
        for(Card meetCard : this.cardsArray) {
            if(meetCard instanceof WarningCard ) {
                WarningCard warningCard = (WarningCard)meetCard;
                if(warningCard.warningType == warningCardType) {
                    cardsArrayToRemove.add(meetCard);
                    warningCard.setCardFlipped(false);
                }
            }
        }
        this.cardsArray.removeAll(cardsArrayToRemove);
    }

    /**
     * Returns true when a new conflict card should be built. A dismissed conflict card for the
     * same event only gets its count updated. Otherwise, the first active conflict card is
     * retargeted to this event with the new count. For example, if the dismissed list holds a card
     * for "evt-1", the next meeting is "evt-2" and no active conflict card exists, the method
     * returns true.
     */
    public boolean showConflictWithEventToCompare(Event eventToCompare, int numberOfConflicts) {
        boolean foundConflictCard = false;
        //search for conflict in dismissed array, if found update number of conflicts
        for(Card meetCard : this.dismissedCardsArray) {
            if(meetCard instanceof WarningCard ) {
                WarningCard warningCard = (WarningCard)meetCard;
                if(warningCard.warningType == WarningCard.WarningCardType.WarningCardTypeConflict && StringUtils.compareStrings(warningCard.eventComparedID, eventToCompare.externalIdentifier)) {
                    warningCard.numberOfConflicts = numberOfConflicts;
                    foundConflictCard = true;
                    break;
                }
            }
        }
        //search if conflict card is in active cards array
        if(foundConflictCard == false) {
            for(Card meetCard : this.cardsArray) {
                if(meetCard instanceof WarningCard ) {
                    WarningCard warningCard = (WarningCard)meetCard;
                    if(warningCard.warningType == WarningCard.WarningCardType.WarningCardTypeConflict) {
                        // The active card is retargeted whatever event it showed before, so an
                        // active conflict card follows the next meeting instead of being replaced.
                        warningCard.eventComparedID = eventToCompare.externalIdentifier;
                        warningCard.numberOfConflicts = numberOfConflicts;
                        foundConflictCard = true;
                        break;
                    }
                }
            }
        }

        //a new card should only be created if no conflict card was found
        return !foundConflictCard;
    }

    /**
     * Same rule as showConflictWithEventToCompare, without a count: a matching dismissed card
     * blocks a new one, and the first active back to back card is retargeted.
     */
    public boolean showBackToBackWithEventToCompare(Event eventToCompare) {
        boolean foundBackToBackCard = false;
        //search for back to back card in dismissed array
        for(Card meetCard : this.dismissedCardsArray) {
            if(meetCard instanceof WarningCard ) {
                WarningCard warningCard = (WarningCard)meetCard;
                if(warningCard.warningType == WarningCard.WarningCardType.WarningCardTypeBackToBack && StringUtils.compareStrings(warningCard.eventComparedID, eventToCompare.externalIdentifier)) {
                    foundBackToBackCard = true;
                    break;
                }
            }
        }
        //if we did not find a card, we search in the active array
        if(foundBackToBackCard == false) {
            for(Card meetCard : this.cardsArray) {
                if(meetCard instanceof WarningCard ) {
                    WarningCard warningCard = (WarningCard)meetCard;
                    if(warningCard.warningType == WarningCard.WarningCardType.WarningCardTypeBackToBack) {
                        warningCard.eventComparedID = eventToCompare.externalIdentifier;
                        foundBackToBackCard = true;
                        break;
                    }
                }
            }
        }

        return !foundBackToBackCard;
    }

    /**
     * Returns true when neither list holds a dial meeting card for this event identifier. No card
     * is changed.
     */
    public boolean showDialMeetingCardWithEventToCompare(Event eventToCompare) {
        boolean foundDialMeetingCard = false;
        //search existing card in dismissed array
        for(Card card : this.dismissedCardsArray) {
            if(card instanceof DialMeetingCard  ) {
                DialMeetingCard dialMeetingCard = (DialMeetingCard)card;
                if(StringUtils.compareStrings(dialMeetingCard.localCalendarEvent.externalIdentifier, eventToCompare.externalIdentifier)) {
                    foundDialMeetingCard = true;
                    break;
                }
            }
        }
        //if not found, search existing card in active cards array
        if(foundDialMeetingCard == false) {
            for(Card card : this.cardsArray) {
                if(card instanceof DialMeetingCard  ) {
                    DialMeetingCard dialMeetingCard = (DialMeetingCard)card;
                    if( StringUtils.compareStrings(dialMeetingCard.localCalendarEvent.externalIdentifier, eventToCompare.externalIdentifier)) {
                        foundDialMeetingCard = true;
                        break;
                    }
                }
            }
        }

        return !foundDialMeetingCard;
    }

    /**
     * Guarded by IsCardCreated, so the two getInstance calls here run only once a book meeting
     * card exists.
     */
    public void clearBookMeetingCardAvailability() {
        if(BookMeetingCard.IsCardCreated()) {
            BookMeetingCard.getInstance(this).clearAvailableRooms();
            BookMeetingCard.getInstance(this).cancelSearch();
        }
    }

    /**
     * The card getters below all search the dismissed list first and then the active list, and
     * return the first card of the requested class, or null when neither list has one.
     */
    public UseSpaceCard getUseSpaceCard() {
        synchronized (this) {
            UseSpaceCard useSpaceCard = null;
            for (Card card : this.dismissedCardsArray) {
                if (card instanceof UseSpaceCard) {
                    useSpaceCard = (UseSpaceCard) card;
                    return useSpaceCard;
                }
            }

            for (Card card : this.cardsArray) {
                if (card instanceof UseSpaceCard) {
                    useSpaceCard = (UseSpaceCard) card;
                    return useSpaceCard;
                }
            }
            return null;
        }
    }

    public BookMeetingCard getBookSpaceCard() {
        synchronized (this) {
            BookMeetingCard bookMeetingCard = null;
            for (Card card : this.dismissedCardsArray) {
                if (card instanceof BookMeetingCard) {
                    bookMeetingCard = (BookMeetingCard) card;
                    return bookMeetingCard;
                }
            }
            for (Card card : this.cardsArray) {
                if (card instanceof BookMeetingCard) {
                    bookMeetingCard = (BookMeetingCard) card;
                    return bookMeetingCard;
                }
            }
            return null;
        }
    }

    public MyDayCard getMyDayCard() {
        synchronized (this) {
            MyDayCard myDayCard = null;
            for (Card card : this.dismissedCardsArray) {
                if (card instanceof MyDayCard) {
                    myDayCard = (MyDayCard) card;
                    return myDayCard;
                }
            }
            for (Card card : this.cardsArray) {
                if (card instanceof MyDayCard) {
                    myDayCard = (MyDayCard) card;
                    return myDayCard;
                }
            }
            return null;
        }
    }

    public ShareScreenCard getShareScreenCard() {
        synchronized (this) {
            ShareScreenCard shareScreenCard = null;
            for (Card card : this.dismissedCardsArray) {
                if (card instanceof ShareScreenCard) {
                    shareScreenCard = (ShareScreenCard) card;
                    return shareScreenCard;
                }
            }
            for (Card card : this.cardsArray) {
                if (card instanceof ShareScreenCard) {
                    shareScreenCard = (ShareScreenCard) card;
                    return shareScreenCard;
                }
            }
            return null;
        }
    }

    /**
     * Returns a new list, with dismissed meeting cards first and active ones after. Callers can
     * change it without changing the deck, though the cards themselves are shared.
     */
    public ArrayList<Card> getAllMeetingCards() {
        synchronized (this) {
            ArrayList<Card> cardsToReturn = new ArrayList<Card>();
            for (Card card : this.dismissedCardsArray) {
                if (card instanceof MeetingCard) {
                    MeetingCard meetingCard = (MeetingCard) card;
                    cardsToReturn.add(meetingCard);
                }
            }

            for (Card card : this.cardsArray) {
                if (card instanceof MeetingCard) {
                    MeetingCard meetingCard = (MeetingCard) card;
                    cardsToReturn.add(meetingCard);
                }
            }
            return cardsToReturn;
        }
    }

    /**
     * A card kind is refused only when the stored "CardsLicense" JSON map is non-empty and maps
     * that kind to false. No stored value, an empty map, a missing key or an unparsable value all
     * count as licensed. For example, {"Conflict":false,"Meeting":true} refuses Conflict and
     * allows Meeting and DialMeeting.
     */
    public boolean isKindOfCardLicensed(String kindOfCard ){
        SharedPreferences sharedPreferences = this.mContext.getSharedPreferences("PinPoint_Preferences", Context.MODE_PRIVATE);
        String str = sharedPreferences.getString("CardsLicense", "");
        Gson gson = new Gson();
        Type dateDismissalDataHashMapType = new TypeToken<HashMap<String, Boolean>>(){}.getType();
        HashMap cardsLicenseHash = null;
        try {
            cardsLicenseHash = gson.fromJson(str, dateDismissalDataHashMapType);
            if (cardsLicenseHash != null && cardsLicenseHash.size() > 0) {
                Boolean licenseValue = (Boolean) cardsLicenseHash.get(kindOfCard);
                boolean isLicensed = true;
                if(licenseValue != null)
                    isLicensed = licenseValue;
                if (isLicensed == false) {
                    return false;
                }
            }
        } catch (JsonSyntaxException e) {
            FileLog.i(TAG, "fromJson: "+e.getLocalizedMessage());
        }
        return true;
    }

    /**
     * The file is decoded at full resolution with default options and then scaled to the screen
     * width by decodeSampledBitmapFromBitmap.
     */
    public Bitmap decodeSampledBitmapFromFile(File imageFile)
    {
        // decode the file into a bitmap
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        Bitmap encodedImage = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), bitmapOptions);
        return decodeSampledBitmapFromBitmap(encodedImage);
    }

    /**
     * Scales the bitmap to the screen width and keeps its aspect ratio. It returns null when
     * mContext is null, and returns the input unchanged when the computed width or height is not
     * positive.
     */
    public Bitmap decodeSampledBitmapFromBitmap(Bitmap encodedImage){
        // scale the bitmap to the screen width
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        int encodedWidth = encodedImage.getWidth();
        int encodedHeight = encodedImage.getHeight();

        if (this.mContext == null) {
            return null;
        }
        WindowManager wm = (WindowManager) this.mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        // For example, a 540x360 image on a 1080-pixel-wide screen gives scale 2.0 and a 1080x720
        // result.
        float scale = (float) screenWidth / encodedWidth;
        Float screenHeight = scale * encodedHeight;
        if (screenWidth <= 0 || screenHeight <= 0) {
            return encodedImage;
        }
        bitmapOptions.inSampleSize = calculateInSampleSize(bitmapOptions, screenWidth, screenHeight.intValue());
        bitmapOptions.inJustDecodeBounds = false;
        return Bitmap.createScaledBitmap(encodedImage, screenWidth, screenHeight.intValue(), true);
    }

    /**
     * First decodes bounds only (inJustDecodeBounds), which fills outWidth and outHeight without
     * allocating pixels. It then picks a sample size so the real decode is near screen width.
     * Returns null without a context or when the width or derived height is 0.
     */
    public Bitmap decodeSampledBitmapFromDrawable(int imageID){
        Bitmap bp = null;
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;
        if (this.mContext == null || this.mContext.getResources() == null) {
            return bp;
        }
        BitmapFactory.decodeResource(this.mContext.getResources(), imageID, bitmapOptions);

        WindowManager wm= (WindowManager) this.mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        float scale = (float) dm.widthPixels / (float) bitmapOptions.outWidth;


        float screenHeight = scale * bitmapOptions.outHeight;
        if (dm.widthPixels == 0 || screenHeight == 0) {
            return bp;
        }

        // When the screen is wider than the image, the resource is decoded at its own size with no
        // sampling, and it is not scaled up.
        if (dm.widthPixels > bitmapOptions.outWidth) {
            return BitmapFactory.decodeResource(this.mContext.getResources(), imageID);
        }

        // For example, a 4320x2880 drawable on a 1080-pixel screen gives scale 0.25 and target
        // height 720. calculateInSampleSize returns 2, so the decode yields 2160x1440.
        bitmapOptions.inSampleSize = calculateInSampleSize(bitmapOptions, dm.widthPixels, (int)screenHeight);
        bitmapOptions.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(this.mContext.getResources(), imageID, bitmapOptions);

    }

    /**
     * Follows the same steps as decodeSampledBitmapFromDrawable: bounds-only decode, full decode
     * when the screen is wider, otherwise a sampled decode near screen width.
     */
    public Bitmap decodeSampledBitmapFromDrawableNotDefault(int imageID){
        Bitmap bp = null;
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;
        if (this.mContext == null || this.mContext.getResources() == null) {
            return bp;
        }
        BitmapFactory.decodeResource(this.mContext.getResources(), imageID, bitmapOptions);

        WindowManager wm= (WindowManager) this.mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        float scale = (float) dm.widthPixels / (float) bitmapOptions.outWidth;


        float screenHeight = scale * bitmapOptions.outHeight;
        if (dm.widthPixels == 0 || screenHeight == 0) {
            return bp;
        }

        if (dm.widthPixels > bitmapOptions.outWidth) {
            return BitmapFactory.decodeResource(this.mContext.getResources(), imageID);
        }

        bitmapOptions.inSampleSize = calculateInSampleSize(bitmapOptions, dm.widthPixels, (int)screenHeight);
        bitmapOptions.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(this.mContext.getResources(), imageID, bitmapOptions);

    }

    /**
     * Returns a power of two, at least 1. It doubles while both half dimensions divided by the
     * current size stay above the request. For example, a 4000x3000 image with a 1080x810 request
     * has halves 2000x1500: size 2 passes, then 1000 is not above 1080, so the result is 2. An
     * image already within the request returns 1.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // double the sample size while both halved dimensions
            // stay larger than the requested ones
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Returns null for a key that was never stored, was removed, or was evicted to keep the cache
     * within its kilobyte budget.
     */
    public Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    // To set the memCache
    public void setBitmapToMemCache(String key, Bitmap bitmap) {
        // A null or recycled bitmap is ignored. Otherwise the bitmap passed in is stored under the
        // key and replaces any earlier entry, and the cache may evict its least recently used
        // entries to stay within budget.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        FileLog.i(TAG, "" + bitmap.getByteCount());

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
        byte[] byteArray = stream.toByteArray();
        ByteArrayInputStream inputStream = new ByteArrayInputStream(byteArray);
        Bitmap smallbitmap = BitmapFactory.decodeStream(inputStream);

        FileLog.i(TAG, bitmap.getByteCount() + ":" + smallbitmap.getByteCount());

        mMemoryCache.put(key, bitmap);
    }

    // To remove the released image form the memCache
    public void removeBitmapFromMemCache(String key) {
        mMemoryCache.remove(key);
    }



    /**
     * The volatile field is boxed on return, so the result is never null.
     */
    public Boolean getIsCardFlipping() {
        return aCardIsFlipping;
    }

    public void setIsCardFlipping(boolean isCardFlipping) {
        aCardIsFlipping = isCardFlipping;
    }



    /**
     * The beacon wrappers below forward to BeaconsManager only while the weak reference still
     * holds it; otherwise they do nothing.
     */
    public void simulateLeavingRoomWithBeacons(APIRoom apiRoom) {
        if (mBeaconsManagerWeakReference != null && mBeaconsManagerWeakReference.get() != null) {
            BeaconsManager beaconsManager = mBeaconsManagerWeakReference.get();
            beaconsManager.simulateLeavingRoomWithBeaconsArray(apiRoom);
        }
    }

    public void emptyFilteredOutRooms() {
        if (mBeaconsManagerWeakReference != null && mBeaconsManagerWeakReference.get() != null) {
            BeaconsManager beaconsManager = mBeaconsManagerWeakReference.get();
            beaconsManager.emptyFilteredOutRooms();
        }
    }

    public void emptyFilteredOutRoomWithRoomId ( String roomID) {
        if (mBeaconsManagerWeakReference != null && mBeaconsManagerWeakReference.get() != null) {
            BeaconsManager beaconsManager = mBeaconsManagerWeakReference.get();
            beaconsManager.emptyFilteredOutRoomsWithRoomID(roomID);
        }
    }

    public void restartBeacons() {
        if (mBeaconsManagerWeakReference != null && mBeaconsManagerWeakReference.get() != null) {
            BeaconsManager beaconsManager = mBeaconsManagerWeakReference.get();
            beaconsManager.restartBeacons();
        }
    }

    public void stopBeacons() {
        if (mBeaconsManagerWeakReference != null && mBeaconsManagerWeakReference.get() != null) {
            BeaconsManager beaconsManager = mBeaconsManagerWeakReference.get();
            beaconsManager.stopBeacons();
        }
    }

    /**
     * Stops ranging before shutting down, in that order, on the same manager.
     */
    public void shutDownBeacons() {
        if (mBeaconsManagerWeakReference != null && mBeaconsManagerWeakReference.get() != null) {
            BeaconsManager beaconsManager = mBeaconsManagerWeakReference.get();
            beaconsManager.stopBeacons();
            beaconsManager.shutdownBeacons();
        }
    }

    /**
     * Sets the manager's field only when both the manager and the listener are present, so a null
     * listener cannot clear an existing one.
     */
    public void setCacheTimersManagerListener(BeaconDismissedManagerInterface mDismissedBeaconsCacheTimersManager) {
        if (mBeaconsManagerWeakReference != null && mBeaconsManagerWeakReference.get() != null && mDismissedBeaconsCacheTimersManager != null) {
            mBeaconsManagerWeakReference.get().mDismissedBeaconsCacheTimersManager = mDismissedBeaconsCacheTimersManager;
        }
    }

    public void ignoreAllUpcomingBeaconEvents(Boolean ignoreBeaconEvents) {
        if (mBeaconsManagerWeakReference != null && mBeaconsManagerWeakReference.get() != null) {
            mBeaconsManagerWeakReference.get().ignoreAllUpcomingBeaconEvents(ignoreBeaconEvents);
        }
    }

    /**
     * Reports false when no beacons manager is held.
     */
    public Boolean isCompanyUsingBeacons() {
        if (this.mBeaconsManagerWeakReference != null && this.mBeaconsManagerWeakReference.get() != null) {
            return this.mBeaconsManagerWeakReference.get().isCompanyUsingBeacons();
        }
        return false;
    }

    /**
     * Duplicates are allowed, and the list is emptied by every buildDeckOfCards.
     */
    public void addChangeListener(Card.VariableChangeListener listener) {
        this.changeListeners.add(listener);
    }

    /**
     * Listeners are told when the new room is null, even when it was already null, or when it
     * differs from the current one by APIRoom.equals. Each listener receives itself as the second
     * argument. The field is assigned only after notifying, so a listener that reads detectedRoom
     * during the callback sees the old value.
     */
    public void setDetectedRoom(APIRoom detectedRoom) {
        if (detectedRoom == null || !detectedRoom.equals(this.detectedRoom)) {
            for (Card.VariableChangeListener listener : this.changeListeners) {
                if (listener != null) {
                    listener.onVariableChanged("detectedRoom", listener, detectedRoom);
                }
            }
        }
        this.detectedRoom = detectedRoom;

    }

    /**
     * Checks only the active list and takes no lock; callers hold it. A card counts as existing if
     * it equals an active card. For meeting, dial and warning cards, an active card of the same
     * class is also compared by event identifiers. Any other class counts as existing as soon as
     * one card of that class is active.
     */
    public boolean cardAlreadyExists(Card card) {
        boolean exists = false;
        for(int i = 0 ; i < this.cardsArray.size() ; i++ ) {
            if(this.cardsArray.get(i).equals(card)) {
                exists = true;
                break;
            }

            if(this.cardsArray.get(i).getClass().equals(card.getClass())) {
                //might be dealing with same kind of card, we compare them
                if(card instanceof MeetingCard) {
                    MeetingCard meetingCard1 = (MeetingCard)this.cardsArray.get(i);
                    MeetingCard meetingCard2 = (MeetingCard)card;

                    if(meetingCard1.localCalendarEvent != null && meetingCard2.localCalendarEvent != null ) {
                        if (meetingCard1.localCalendarEvent.externalIdentifier != null && meetingCard2.localCalendarEvent.externalIdentifier != null ) {
                            // Matching event identifiers count as the same card unless both cards
                            // have non-empty locations that differ. The loop breaks either way, so
                            // later active cards are not compared. For example, "Room A" and "Room
                            // B" cards of one event are separate; "Room A" and a null location are
                            // the same card.
                            if (meetingCard1.localCalendarEvent.externalIdentifier.equals(meetingCard2.localCalendarEvent.externalIdentifier)) {
                                exists = true;
                                String locationCard1 = meetingCard1.mEventLocation;
                                String locationCard2 = meetingCard2.mEventLocation;
                                if (!TextUtils.isEmpty(locationCard1) && !TextUtils.isEmpty(locationCard2)) {
                                    exists = locationCard1.equals(locationCard2);
                                }
                                break;
                            }
                        }
                        // The local calendar id is the next test, compared by its int value; it is
                        // reached only when the identifiers did not both match.
                        if (meetingCard1.localCalendarEvent.id != null && meetingCard2.localCalendarEvent.id != null
                                && meetingCard1.localCalendarEvent.id.intValue() == meetingCard2.localCalendarEvent.id.intValue()) {
                            exists  = true;
                            break;
                        }
                    }
                    // Matching non-empty fusion GW meeting ids also mean the same card, even when
                    // the local events differ.
                    if(meetingCard1.fusionCalendarEvent != null && meetingCard2.fusionCalendarEvent != null ) {
                        if (meetingCard1.fusionCalendarEvent.getGWMeetingID() != null && meetingCard2.fusionCalendarEvent.getGWMeetingID() != null) {
                            if (meetingCard1.fusionCalendarEvent.getGWMeetingID().length() > 0 && meetingCard2.fusionCalendarEvent.getGWMeetingID().length() > 0) {
                                if (meetingCard1.fusionCalendarEvent.getGWMeetingID().equals(meetingCard2.fusionCalendarEvent.getGWMeetingID())) {
                                    exists = true;
                                    break;
                                }
                            }
                        }
                    }
                } else if(card instanceof DialMeetingCard) {
                    DialMeetingCard dialMeetingCard1 = (DialMeetingCard)(this.cardsArray.get(i));
                    DialMeetingCard dialMeetingCard2 = (DialMeetingCard)card;
                    if(dialMeetingCard1.localCalendarEvent != null && dialMeetingCard2.localCalendarEvent != null ) {
                        if (dialMeetingCard1.localCalendarEvent.externalIdentifier != null && dialMeetingCard2.localCalendarEvent.externalIdentifier != null ) {
                            if (dialMeetingCard1.localCalendarEvent.externalIdentifier.equals(dialMeetingCard2.localCalendarEvent.externalIdentifier)) {
                                exists = true;
                                break;
                            }
                        }
                    }
                    if(dialMeetingCard1.fusionCalendarEvent != null && dialMeetingCard2.fusionCalendarEvent != null ) {
                        if (dialMeetingCard1.fusionCalendarEvent.getGWMeetingID() != null && dialMeetingCard2.fusionCalendarEvent.getGWMeetingID() != null) {
                            if (dialMeetingCard1.fusionCalendarEvent.getGWMeetingID().length() > 0 && dialMeetingCard2.fusionCalendarEvent.getGWMeetingID().length() > 0) {
                                if (dialMeetingCard1.fusionCalendarEvent.getGWMeetingID().equals(dialMeetingCard2.fusionCalendarEvent.getGWMeetingID())) {
                                    exists = true;
                                    break;
                                }
                            }
                        }
                    }
                } else if(card instanceof WarningCard) {
                    WarningCard warningCard1 = (WarningCard)(this.cardsArray.get(i));
                    WarningCard warningCard2 = (WarningCard)card;
                    if(warningCard1.localCalendarEvent != null && warningCard2.localCalendarEvent != null ) {
                        if (warningCard1.localCalendarEvent.externalIdentifier != null && warningCard2.localCalendarEvent.externalIdentifier != null ) {
                            if (warningCard1.localCalendarEvent.externalIdentifier.equals(warningCard2.localCalendarEvent.externalIdentifier)) {
                                exists = true;
                                break;
                            }
                        }
                    }
                    // A conflict card and a back to back card may share an eventComparedID, so the
                    // compared id makes cards equal only when the warning types also match.
                    if(warningCard1.eventComparedID != null && warningCard2.eventComparedID != null ) {
                        if (warningCard1.eventComparedID.length() > 0 && warningCard2.eventComparedID.length() > 0) {
                            if (warningCard1.eventComparedID.equals(warningCard2.eventComparedID)) {
                                //same event may have both a conflict and a b2b card
                                if(warningCard1.warningType == warningCard2.warningType) {
                                    exists = true;
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    //any other card of the same class counts as the same card
                    exists = true;
                    break;
                }
            }
        }
        return exists;
    }

    /**
     * True only when every active card and every dismissed card other than the use space card has
     * userSwipedCard set. A dismissed use space card is ignored. With both lists empty, it returns
     * true.
     */
    public boolean checkIfAllCardsDismissedByUser() {
        synchronized (this) {
            boolean allCardsDismissedByUser = true;
            for (Card dismissedCard : this.dismissedCardsArray) {
                if ((dismissedCard instanceof UseSpaceCard) == false && dismissedCard.userSwipedCard == false) {
                    allCardsDismissedByUser = false;
                    break;
                }
            }
            for (Card card : this.cardsArray) {
                if (card.userSwipedCard == false) {
                    allCardsDismissedByUser = false;
                    break;
                }
            }
            return allCardsDismissedByUser;
        }
    }

    public boolean locationContainsPhoneNumbers(String location) {
        // Finds a run of at least seven spaces, parentheses, digits or hyphens that ends in a
        // digit, optionally led by '+' and '('. For example, "+1 (555) 123-4567" matches, while
        // "Room 4;Room 5" does not.
        String regexStr = "([\\+]?[\\(]?\\b[ \\(\\)\\d\\-]{7,}\\d\\b)";
        Pattern p = Pattern.compile(regexStr,Pattern.CASE_INSENSITIVE);
        Matcher matcher = p.matcher(location);
        return matcher.find();
    }

    public void setCurrentAddress(PinPointLocation currentAddress) {
        this.currentAddress = currentAddress;
    }

    public PinPointLocation getCurrentAddress() {
        return currentAddress;
    }
}
