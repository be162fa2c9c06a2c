/*
 * Drives a dismissable card that lists bookable rooms: it builds search criteria from the detected
 * room, a saved default location or the device position, then runs a paged search through a
 * RoomSearchHandler. The handler reports rooms one at a time through foundNewRoom and ends with
 * searchFinished; both merge results into availableRooms and re-render the card on the
 * Application.executeOn queue. Shared mutable state (loadingRooms, clearRooms, moreResults,
 * roomSearchDetails) links a search request to its callbacks and to the status strings shown by
 * getSearchLocationStr. Card options, the assigned order and the flipped/dismissed state are kept
 * in the "PinPoint_Preferences" SharedPreferences file and in Application.mFlippedCards.
 */
package com.gardatix.pinpoint.cards;

import android.content.Context;
import android.content.SharedPreferences;

import com.gardatix.pinpoint.Application;
import com.gardatix.pinpoint.R;
import com.gardatix.pinpoint.library.RoomSearchHandler;
import com.gardatix.pinpoint.library.gcd.ICBlock;
import com.gardatix.pinpoint.library.location.PinPointLocation;
import com.gardatix.pinpoint.library.utils.CompletionBlock;
import com.gardatix.pinpoint.library.utils.FileLog;
import com.gardatix.pinpoint.library.utils.StringUtils;
import com.gardatix.pinpoint.library.utils.UIUtils;
import com.gardatix.pinpoint.model.APIRoom;
import com.gardatix.pinpoint.model.AvailableSpacesSearchDetails;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Acts as both the change listener for its own Card properties and the room listener of the
 * handler it creates, so callbacks from the current search land back here.
 */
public class BookMeetingCard extends Card implements Card.VariableChangeListener, RoomSearchHandler.NewRoomListener {
    protected static final String TAG = "BookMeetingCard";

    // Singleton stuff
    private static BookMeetingCard instance;

    /**
     * Lazily creates one shared card; the CardsManager passed on later calls is ignored once the
     * instance exists, and only destroy resets it.
     */
    public static synchronized BookMeetingCard getInstance(CardsManager cardManager) {
        if (instance == null) {
            instance = new BookMeetingCard(cardManager);
        }

        return instance;
    }

    /**
     * Reads the static field without the lock that getInstance takes.
     */
    public static boolean IsCardCreated() {
        return (instance != null);
    }

    /**
     * User options loaded from and saved to preferences; availableNowSetting and
     * availableFifteenSetting are also passed to every search.
     */
    public Boolean fifteenMinutesSetting;
    public Boolean tenMinutesSetting;
    public Boolean fiveMinutesSetting;
    public Boolean favoritesSetting;
    public Boolean nearbySetting;
    public Boolean searchSetting;
    public Boolean availableNowSetting;
    public Boolean availableFifteenSetting;
    public Boolean availableThirtySetting;
    /**
     * Criteria of the current or last search: a detected room, a region path, or
     * "Current_Location"; replaced by the details returned in searchFinished.
     */
    private AvailableSpacesSearchDetails roomSearchDetails;
    private PinPointLocation roomSearchLocation;
    /**
     * Accumulated results across pages; may become null, which getAvailableSpacesNearby reports as
     * -1.
     */
    private ArrayList<APIRoom> availableRooms;
    RoomSearchHandler roomSearchHandler;
    /**
     * True between starting a search and its searchFinished callback; setters for search criteria
     * are ignored while it is set.
     */
    private Boolean loadingRooms;
    private Boolean moreResults;
    /**
     * Set when a first page is requested so that the next arriving room empties the old list
     * before being added, keeping stale rooms on screen until new ones arrive.
     */
    boolean clearRooms;
    /**
     * Number of rooms requested per page, sized to fill the screen; stays 0 when no CardsManager
     * is given.
     */
    int pageSize;

    private RoomSearchHandler.NewRoomListener searchListener;

    public BookMeetingCard(CardsManager cm) {
        super(cm);
        dismissable = true;
        priority = 7;
        id = 3;
        availableRooms = new ArrayList<>();
        // Every Boolean wrapper must be non-null before loadCardSettings and
        // saveCardSettingsAndExecuteChanges unbox them.
        fifteenMinutesSetting = fiveMinutesSetting = tenMinutesSetting = favoritesSetting = nearbySetting = searchSetting = loadingRooms = moreResults = availableNowSetting = availableFifteenSetting = availableThirtySetting =false;

        // The card starts expanded only if its flip key was stored in the application-wide map by
        // setCardFlipped.
        if (Application.getInstance().mFlippedCards.containsKey(getCardFlipKey())) {
            expanded = true;
        }
        else {
            expanded = false;
        }

        // These three property names are the ones onVariableChanged reacts to.
        addChangeListener("expanded", this);
        addChangeListener("assignedOrder", this);
        addChangeListener("userSwipedCard", this);

        clearRooms = false;
        // Creates the first RoomSearchHandler and registers this card as its listener.
        cancelSearch();

        // Rows of 60dp fitting the screen height, less two; e.g. 1920 px height with 60dp = 180 px
        // gives 1920/180 = 10 by integer division, minus 2 = 8 rooms per page.
        if (cm != null)
            pageSize = UIUtils.getScreenSize(cm.mContext).y / UIUtils.dpToPx(60, cm.mContext) - 2;

        // Queues the first search and then reads preferences at once, so the options are already
        // loaded when the queued search starts from the same thread.
        initBookMeetingCard();
        loadCardSettings();
    }

    /**
     * Unregisters the listeners added in the constructor and clears the singleton so the next
     * getInstance builds a fresh card.
     */
    public void destroy() {
        removeChangeListener("expanded");
        removeChangeListener("assignedOrder");
        removeChangeListener("userSwipedCard");
        instance = null;

        FileLog.d(TAG, "BookMeetingCard destroy called");
    }

    /**
     * Drops any old criteria and requests the first page; the returned details are kept only when
     * the search produced some.
     */
    public void initBookMeetingCard() {
        Application.executeOn(3, new ICBlock() {
            @Override
            public void run() {
                clearRoomSearchDetails();
                retrieveAvailableSpacesNearbyWithCompletionBlock(true, new CompletionBlock() {
                    @Override
                    public void onCompletion(Object parameter) {
                        if (parameter != null)
                            roomSearchDetails = (AvailableSpacesSearchDetails) parameter;
                    }
                });
            }
        });
    }

    /**
     * A second listener that receives every room and finish event after the card has updated
     * itself.
     */
    public void setBookMeetingCardListener(RoomSearchHandler.NewRoomListener listener) {
        searchListener = listener;
    }

    /**
     * Starts a search for one page of rooms and always ends by calling completionBlock, either
     * through the handler or on the queue with null; page bounds are pageNum to pageNum + pageSize
     * - 1.
     */
    public void retrieveAvailableSpacesNearbyWithCompletionBlock(boolean firstPage, final CompletionBlock completionBlock) {
        // Replaces the handler so rooms from an earlier, unfinished search can no longer reach
        // this card.
        cancelSearch();
        int pageNum = 0;
        String roomID = null;
        if (loadingRooms) {
            Application.executeOn(3, new ICBlock() {
                @Override
                public void run() {
                    completionBlock.onCompletion(null);
                }
            });
            return;
        }
        else {
            if (firstPage) {
                clearRooms = true;
                moreResults = false;
                // First page starts at 1 and the old results are cleared lazily by foundNewRoom.
                pageNum = 1;

                // Update our room search details if needed
                if (!isBusySearching() && roomSearchDetails == null && mCardManager != null) {
                    SharedPreferences pinpointPref = mCardManager.mContext.getSharedPreferences("PinPoint_Preferences", Context.MODE_PRIVATE);
                    String defaultLoc = pinpointPref.getString("Default_Location", "");
                    PinPointLocation userLoc = mCardManager.getCurrentAddress();

                    setDetectedRoom(mCardManager.detectedRoom);
                    setDefaultLocation(defaultLoc);
                    setRoomSearchLocation(userLoc);

                    // Stamps when the criteria were built.
                    if (roomSearchDetails != null)
                        roomSearchDetails.searchTimeStamp = new Date();
                }
            }
            else {
                // Next page continues after the rooms already held; e.g. with 8 rooms and pageSize
                // 8 the request covers 9 to 16, starting after the last room's ID.
                pageNum = availableRooms.size() + 1;

                // Get the starting room id
                if (availableRooms.size() > 0) {
                    roomID = availableRooms.get(availableRooms.size()-1).getRoomID();
                }
            }
        }

        // Redraw the card to show the new available rooms (loadingRooms==true)
        Application.executeOn(3, new ICBlock() {
            @Override
            public void run() {
                if (!userSwipedCard && mCardManager != null)
                    mCardManager.renderCard(BookMeetingCard.this);
            }
        });

        // If roomSearchDetails is still null here, nothing is started and completionBlock is not
        // called.
        if (roomSearchDetails != null) {
            // Check what type of search we want to perform
            if (roomSearchDetails.detectedRoom != null) {
                // Search the detected room's region
                if (roomSearchDetails.detectedRoom.getRoomID().length() > 0 && !StringUtils.compareStrings(roomSearchDetails.detectedRoom.getRegion(), "///")) {
                    String path = roomSearchDetails.detectedRoom.getRegion();
                    // Drops one trailing slash, e.g. "Campus/Building/Floor/" becomes
                    // "Campus/Building/Floor", which is also stored as the search region.
                    if (path != null && path.endsWith("/"))
                        path = path.substring(0, path.length()-1);
                    roomSearchDetails.regionPath = path;
                    if (roomSearchHandler != null) {
                        loadingRooms = true;
                        roomSearchHandler.initializeSearch(this.TAG, roomSearchDetails.detectedRoom, availableNowSetting, availableFifteenSetting, completionBlock);
                        roomSearchHandler.searchForRoomRecursively(path, roomID, pageNum, pageNum + pageSize - 1);
                    }
                } else if (roomSearchDetails != null && roomSearchDetails.detectedRoom != null){
                    // Check for first page
                    if (roomID == null)
                        roomID = roomSearchDetails.detectedRoom.getRoomID();

                    if (roomSearchHandler != null) {
                        loadingRooms = true;
                        roomSearchHandler.initializeSearch(this.TAG, roomSearchDetails.detectedRoom, availableNowSetting, availableFifteenSetting, completionBlock);
                        roomSearchHandler.searchForRoomsAdjacentRecursively(roomID, pageNum, pageNum + pageSize - 1);
                    }
                } else {
                    // No detected room
                    Application.executeOn(3, new ICBlock() {
                        @Override
                        public void run() {

                            // Setting the list to null makes getSearchLocationStr show the failure
                            // string.
                            availableRooms = null;
                            if (!userSwipedCard && mCardManager != null)
                                mCardManager.renderCard(BookMeetingCard.this);

                            loadingRooms = false;
                            if (roomSearchHandler != null) {
                                completionBlock.onCompletion(roomSearchHandler.createSearchDetails(null, null, 1, 0));
                            }
                        }
                    });
                }
            } else if (roomSearchDetails.regionPath != null && roomSearchDetails.regionPath.length() > 0) { // Search region
                // The special region "Current_Location" means search around the device position.
                if (StringUtils.compareStrings(roomSearchDetails.regionPath, "Current_Location")) {
                    // Searching with our location
                    if (roomSearchLocation != null && roomSearchLocation.getmLocation() != null && roomSearchLocation.getmLocation().getLatitude() != 0 && roomSearchLocation.getmLocation().getLongitude() != 0) {
                        HashMap<String, Object> searchParams = new HashMap<String, Object>();
                        Gson gson = new Gson();
                        Type locationType = new TypeToken<PinPointLocation>() {
                        }.getType();
                        // The location is sent as a Gson JSON string under the "RoomLocation"
                        // parameter.
                        searchParams.put("RoomLocation", gson.toJson(roomSearchLocation, locationType));
                        if (roomSearchHandler != null) {
                            loadingRooms = true;
                            roomSearchHandler.initializeSearch(this.TAG, null, availableNowSetting, availableFifteenSetting, completionBlock);
                            roomSearchHandler.searchForRoomsParametersRecursively(roomID, searchParams, pageNum, pageNum + pageSize - 1);
                        }
                    } else {
                        // No location yet!
                        loadingRooms = false;
                        Application.executeOn(3, new ICBlock() {
                            @Override
                            public void run() {
                                completionBlock.onCompletion(null);
                            }
                        });
                    }
                } else { // Specified location
                    // Any other region path is searched directly as stored, e.g. a saved default
                    // location.
                    if (roomSearchHandler != null) {
                        loadingRooms = true;
                        roomSearchHandler.initializeSearch(this.TAG, null, availableNowSetting, availableFifteenSetting, completionBlock);
                        roomSearchHandler.searchForRoomRecursively(roomSearchDetails.regionPath, roomID, pageNum, pageNum + pageSize - 1);
                    }
                }
            } else {
                // Nothing to search for
                loadingRooms = false;
                Application.executeOn(3, new ICBlock() {
                    @Override
                    public void run() {
                        completionBlock.onCompletion(null);
                    }
                });
            }
        }
    }

    @Override
    public void foundNewRoom(final APIRoom apiRoom) {
        Application.executeOn(3, new ICBlock() {
            @Override
            public void run() {
                // First room of a new first-page search empties the previous results exactly once.
                if (clearRooms && availableRooms != null) {
                    availableRooms.clear();
                    clearRooms = false;
                }

                if (availableRooms != null) {
                    boolean roomExists = false;

                    // Rooms are matched by ID, so a room reported again replaces its old entry
                    // instead of creating a duplicate.
                    for (int i = 0; i < availableRooms.size(); i++) {
                        if (availableRooms.get(i).getRoomID().equals(apiRoom.getRoomID())) {
                            availableRooms.set(i, apiRoom);
                            roomExists = true;
                        }
                    }

                    if (!roomExists)
                        availableRooms.add(apiRoom);
                }

                // Rendering is skipped once the user swiped the card away, but the external
                // listener is still told.
                if (!userSwipedCard && mCardManager != null) {
                    mCardManager.renderCard(BookMeetingCard.this);
                }

                if (searchListener != null) {
                    searchListener.foundNewRoom(apiRoom);
                }
            }
        });
    }

    @Override
    public void searchFinished(final AvailableSpacesSearchDetails details) {
        Application.executeOn(3, new ICBlock() {
            @Override
            public void run() {
                // A total of -1 from the handler empties the result list.
                if (details.totalRecords == -1)
                    availableRooms.clear();

                loadingRooms = false;
                roomSearchDetails = details;

                if (details != null && availableRooms != null) {
                    // More pages exist while fewer rooms are held than the reported total, e.g. 8
                    // held of 20 gives true.
                    moreResults = availableRooms.size() < details.totalRecords;
                }
                else {
                    moreResults = true;
                }

                if (!userSwipedCard && mCardManager != null) {
                    mCardManager.renderCard(BookMeetingCard.this);
                }

                if (searchListener != null) {
                    searchListener.searchFinished(details);
                }
            }
        });
    }

    /**
     * Stops the current handler and detaches it before creating a new one, so late callbacks from
     * the old search are dropped; needs mCardManager to build the replacement.
     */
    public void cancelSearch() {
        loadingRooms = false;
        if (roomSearchHandler != null) {
            roomSearchHandler.cancelSearch();
            roomSearchHandler.setNewRoomListener(null);
        }

        if (mCardManager != null) {
            roomSearchHandler = new RoomSearchHandler(mCardManager.mContext);
            roomSearchHandler.setNewRoomListener(this);
        }
    }

    /**
     * Pause and resume act on the current handler only; a handler replaced by cancelSearch is not
     * affected.
     */
    public void pauseSearch() {
        if (roomSearchHandler != null)
            roomSearchHandler.pauseSearch();
    }

    public void resumeSearch() {
        if (roomSearchHandler != null)
            roomSearchHandler.resumeSearch();
    }

    /**
     * Returns the live list, not a copy; it may be null.
     */
    public ArrayList<APIRoom> getAvailableRooms() {
        return availableRooms;
    }

    /**
     * Defers clearing until the next room arrives, as a first-page search does.
     */
    public void clearAvailableRooms() {
        clearRooms = true;
    }

    /**
     * Counts rooms flagged nearby; -1 signals that the list is null.
     */
    public int getAvailableSpacesNearby() {
        if (availableRooms == null)
            return -1;

        ArrayList<APIRoom> nearbyRooms = new ArrayList<>();
        for (APIRoom curr : availableRooms) {
            if (curr.getNearby())
                nearbyRooms.add(curr);
        }

        return nearbyRooms.size();
    }

    /**
     * Nearby and other rooms split the list by getNearby; these two require a non-null list.
     */
    public ArrayList<APIRoom> getNearbyRooms() {
        ArrayList<APIRoom> nearbyRooms = new ArrayList<>();
        for (APIRoom curr : availableRooms) {
            if (curr.getNearby())
                nearbyRooms.add(curr);
        }

        return nearbyRooms;
    }

    public ArrayList<APIRoom> getOtherRooms() {
        ArrayList<APIRoom> otherRooms = new ArrayList<>();
        for (APIRoom curr : availableRooms) {
            if (!curr.getNearby())
                otherRooms.add(curr);
        }

        return otherRooms;
    }

    /**
     * Also guards setDetectedRoom, setDefaultLocation and setRoomSearchLocation.
     */
    public boolean isBusySearching() {
        return loadingRooms;
    }

    public boolean moreResultsAvailable() {
        return moreResults;
    }

    public AvailableSpacesSearchDetails getRoomSearchDetails() {
        return roomSearchDetails;
    }

    public PinPointLocation getRoomLocation() {
        return roomSearchLocation;
    }

    /**
     * Forces the next first-page search to rebuild its criteria from the card manager.
     */
    public void clearRoomSearchDetails() {
        roomSearchDetails = null;
        roomSearchLocation = null;
    }

    public boolean getShouldClearRooms() {return this.clearRooms;}

    /**
     * Ignored while a search is running so criteria do not change under an active search; creates
     * the details object when needed.
     */
    public void setDetectedRoom(APIRoom detectedRoom) {
        if (!isBusySearching() ) {
            if (roomSearchDetails == null)
                roomSearchDetails = new AvailableSpacesSearchDetails();
            roomSearchDetails.detectedRoom = detectedRoom;
        }
    }

    public void setDefaultLocation(String defaultLocation) {
        if (!isBusySearching()) {
            if (roomSearchDetails == null)
                roomSearchDetails = new AvailableSpacesSearchDetails();
            roomSearchDetails.regionPath = defaultLocation;
        }
    }

    /**
     * A location without an address is stored as null, which later shows the
     * location-not-retrieved text.
     */
    public void setRoomSearchLocation(PinPointLocation location) {
        if (!isBusySearching()) {
            if (location == null || location.getmLocationAddress() == null)
                roomSearchLocation = null;
            else
                roomSearchLocation = location;
        }
    }

    /**
     * Builds the card's status text from the same three search kinds the search uses: detected
     * room, current location, or named region. With nearMeStr it returns the "near" text;
     * otherwise it returns the failure text when the list is null, the searching text while
     * loading, and the result text afterwards.
     */
    public String getSearchLocationStr(boolean nearMeStr) {
        String searchingAvailableSpacesStr = "";
        String availableSpacesStr = "";
        String nearLocationStr = "";

        if (roomSearchDetails != null) {
            if (roomSearchDetails.detectedRoom != null) {
                // String = SEARCHING_AVAILABLE_ROOMS_NEAR + " " + detectedRoom
                // String = #availablespaces + " " + AVAILABLE_SPACES + " " + detectedRoom
                // String = NEAR + detectedRoom;

                if (mCardManager != null) {
                    searchingAvailableSpacesStr = mCardManager.mContext.getResources().getString(R.string.SEARCHING_AVAILABLE_ROOMS_NEAR) + " " + roomSearchDetails.detectedRoom.getRoomName();
                    // The count shown is only of rooms flagged nearby, not of all rooms held.
                    availableSpacesStr = getAvailableSpacesNearby() + " " + mCardManager.mContext.getResources().getString(R.string.AVAILABLE_SPACES) + " " + roomSearchDetails.detectedRoom.getRoomName();
                    nearLocationStr = mCardManager.mContext.getResources().getString(R.string.NEAR) + " " + roomSearchDetails.detectedRoom.getRoomName();
                }
            } else if (roomSearchDetails.regionPath != null && roomSearchDetails.regionPath.length() > 0) {
                // Uses contains here, while the search compares for equality with
                // "Current_Location".
                if (roomSearchDetails.regionPath.contains("Current_Location")) {
                    // String = SEARCHING_AVAILABLE_ROOMS_NEAR_GPS (Current location)
                    // String = #availablespaces + AVAILABLE_SPACES_NEAR_GPS
                    // nearLocationStr = "Near YOUR_GPS_LOC (currentAdress)"

                    if (mCardManager != null) {
                        searchingAvailableSpacesStr = mCardManager.mContext.getResources().getString(R.string.SEARCHING_AVAILABLE_ROOMS_NEAR_GPS);
                        availableSpacesStr = getAvailableSpacesNearby() + " " + mCardManager.mContext.getResources().getString(R.string.AVAILABLE_SPACES_NEAR_GPS);

                        if (roomSearchLocation == null || roomSearchLocation.getmLocationAddress() == null) {
                            if (mCardManager.mContext.getResources() != null)
                                nearLocationStr = mCardManager.mContext.getResources().getString(R.string.LOCATION_NOT_RETRIEVED);
                        } else {
                            if (mCardManager.mContext.getResources() != null)
                                nearLocationStr = mCardManager.mContext.getResources().getString(R.string.NEAR_YOUR_GPS_LOC) + " " + roomSearchLocation.getmLocationAddress();
                        }
                    }
                } else {
                    // String = SEARCHING_AVAILABLE_ROOMS_NEAR + " " + regionPath
                    // String = #availablespaces + " " + AVAILABLE_SPACES + " " + regionPath
                    // String = NEAR + regionPath
                    if (mCardManager != null) {
                        searchingAvailableSpacesStr = mCardManager.mContext.getResources().getString(R.string.SEARCHING_AVAILABLE_ROOMS_NEAR) + " " + getReadableAddressFromRegionPath(roomSearchDetails.regionPath);
                        availableSpacesStr = getAvailableSpacesNearby() + " " + mCardManager.mContext.getResources().getString(R.string.AVAILABLE_SPACES) + " " + getReadableAddressFromRegionPath(roomSearchDetails.regionPath);
                        if (mCardManager.mContext.getResources() != null)
                            nearLocationStr = mCardManager.mContext.getResources().getString(R.string.NEAR) + " " + getReadableAddressFromRegionPath(roomSearchDetails.regionPath);
                    }
                }
            }
        }

        String returnStr = "";
        if(nearMeStr) {
            returnStr = nearLocationStr;
        } else {
            // Failure is chosen by the null list, so a zero count still shows the normal result
            // text.
            int availableSpacesNearby = getAvailableSpacesNearby();
            if (availableSpacesNearby == -1) {
                if (mCardManager != null)
                    returnStr = mCardManager.mContext.getResources().getString(R.string.FAILED_AVAILABLE_ROOMS);
            } else {
                returnStr = isBusySearching() ? searchingAvailableSpacesStr : availableSpacesStr;
            }
        }

        return returnStr;
    }

    /**
     * Reverses a slash-separated path into a comma list, e.g. "Campus/Building/Floor" becomes
     * "Floor, Building, Campus"; only the first component gets no trailing comma.
     */
    String getReadableAddressFromRegionPath(String substring) {
        StringBuilder stringBuilder = new StringBuilder();
        String[] components = substring.split("/");
        for (int i = components.length - 1; i >= 0; --i) {
            String part;
            if (i == 0)
                part = components[i];
            else
                part = components[i] + ", ";

            stringBuilder.append(part);
        }

        return stringBuilder.toString();

    }

    // Card options ///////////////////////////////////////////////
    @Override
    public void loadCardSettings() {
        if (mCardManager != null) {
            Context context = mCardManager.mContext;

            SharedPreferences pinpointPref = context.getSharedPreferences("PinPoint_Preferences", Context.MODE_PRIVATE);
            this.assignedOrder = pinpointPref.getInt("Book_Space_Card_Assigned_Order", 10000);
            FileLog.d(TAG, "Book Meeting Card assigned order : " + this.assignedOrder);
            this.fifteenMinutesSetting = pinpointPref.getBoolean("Book_Space_Card_Fifteen_Min", true);
            this.tenMinutesSetting = pinpointPref.getBoolean("Book_Space_Card_Ten_Min", false);
            this.fiveMinutesSetting = pinpointPref.getBoolean("Book_Space_Card_Five_Min", false);
            this.favoritesSetting = pinpointPref.getBoolean("Book_Space_Card_Favorites", false);
            this.nearbySetting = pinpointPref.getBoolean("Book_Space_Card_Nearby", true);
            this.searchSetting = pinpointPref.getBoolean("Book_Space_Card_Search", false);
            this.availableNowSetting = pinpointPref.getBoolean("Book_Space_Card_Available_Now", true);
            this.availableFifteenSetting = pinpointPref.getBoolean("Book_Space_Card_Available_Fifteen", false);
            this.availableThirtySetting = pinpointPref.getBoolean("Book_Space_Card_Available_Thirty", false);
        }
    }

    @Override
    public void saveCardSettingsAndExecuteChanges() {
        if (mCardManager != null) {
            Context context = mCardManager.mContext;

            SharedPreferences pinpointPref = context.getSharedPreferences("PinPoint_Preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefEditor = pinpointPref.edit();

            prefEditor.putBoolean("Book_Space_Card_Fifteen_Min", this.fifteenMinutesSetting);
            prefEditor.putBoolean("Book_Space_Card_Ten_Min", this.tenMinutesSetting);
            prefEditor.putBoolean("Book_Space_Card_Five_Min", this.fiveMinutesSetting);
            prefEditor.putBoolean("Book_Space_Card_Favorites", this.favoritesSetting);
            prefEditor.putBoolean("Book_Space_Card_Nearby", this.nearbySetting);
            prefEditor.putBoolean("Book_Space_Card_Search", this.searchSetting);
            prefEditor.putBoolean("Book_Space_Card_Available_Now", this.availableNowSetting);
            prefEditor.putBoolean("Book_Space_Card_Available_Fifteen", this.availableFifteenSetting);
            prefEditor.putBoolean("Book_Space_Card_Available_Thirty", this.availableThirtySetting);
            prefEditor.commit();
        }
    }

    /**
     * The shared map entry is what the constructor checks to restore the expanded state.
     */
    public void setCardFlipped(boolean flipped) {
        if (flipped)
            Application.getInstance().mFlippedCards.put(getCardFlipKey(), true);
        else
            Application.getInstance().mFlippedCards.remove(getCardFlipKey());
    }

    /**
     * The same string is used as the preference key for a manually dismissed card.
     */
    public String getCardFlipKey() {
        return "Book_Space_Card_Manually_Dismissed";
    }

    @Override
    public void onVariableChanged(String variableName, Object sender, Object newValue) {
        // Persists a new order immediately so loadCardSettings restores it.
        if (sender == this && StringUtils.compareStrings(variableName,"assignedOrder")) {
            if (mCardManager != null) {
                Context context = mCardManager.mContext;

                SharedPreferences pinpointPref = context.getSharedPreferences("PinPoint_Preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor prefEditor = pinpointPref.edit();

                prefEditor.putInt("Book_Space_Card_Assigned_Order", assignedOrder);
                prefEditor.commit();
            }
        }

        // A swipe away unflips the card and records the dismissal in preferences.
        if (sender == this && StringUtils.compareStrings(variableName, "userSwipedCard") && (boolean)newValue) {
            setCardFlipped(false);
            if (mCardManager != null) {
                Context context = mCardManager.mContext;

                SharedPreferences pinpointPref = context.getSharedPreferences("PinPoint_Preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor prefEditor = pinpointPref.edit();

                prefEditor.putBoolean("Book_Space_Card_Manually_Dismissed", true);
                prefEditor.commit();
            }
        }

        // Mirrors the expanded state into the application-wide flipped map.
        if (sender == this && StringUtils.compareStrings(variableName, "expanded")) {
            setCardFlipped((Boolean)newValue);
        }
    }
    // End Card Options
}
