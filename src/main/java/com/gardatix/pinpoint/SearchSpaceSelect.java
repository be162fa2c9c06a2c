/*
 * Shows a paged list of room search results, split into nearby and other spaces, starting from the
 * JSON rooms, search parameters and tagged searches that the caller passes as intent extras.
 * Further pages come from a RoomSearchHandler. It reports each room through foundNewRoom and the
 * end of a page through searchFinished, and both update the shared room lists, the lastRoomID
 * cursor, and the moreResults and loadingRooms flags that drive the pull list's header and footer.
 * Tapping a row fetches that room through FusionManager and opens either a calendar details screen
 * or a space details screen. The action bar's button lets the user save the current search under a
 * tag. Most UI work is posted through Application.executeOn on queue 3, and server replies tagged
 * with a random UUID act only while the progress HUD still holds that ID.
 */
package com.gardatix.pinpoint;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.gardatix.pinpoint.adapters.SearchAdapter;
import com.gardatix.pinpoint.library.GardatixProgressHUD;
import com.gardatix.pinpoint.library.RoomSearchHandler;
import com.gardatix.pinpoint.library.gcd.ICBlock;
import com.gardatix.pinpoint.library.network.FusionListener;
import com.gardatix.pinpoint.library.network.FusionManager;
import com.gardatix.pinpoint.library.pullRequest.PullListView;
import com.gardatix.pinpoint.library.utils.DateUtils;
import com.gardatix.pinpoint.library.utils.FileLog;
import com.gardatix.pinpoint.library.utils.UIUtils;
import com.gardatix.pinpoint.model.APIRoom;
import com.gardatix.pinpoint.model.AvailableSpacesSearchDetails;
import com.gardatix.pinpoint.model.SavedSearchesWithTag;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Serves as the pull list's listener for pull-to-refresh and load-more, and as the search
 * handler's listener for streamed rooms and finished pages.
 */
public class SearchSpaceSelect extends AppCompatActivity implements PullListView.PullListViewListener, RoomSearchHandler.NewRoomListener {

    /**
     * Extra key for the capacity text put in the title view; initView replaces that text with
     * headerTitle later in onCreate.
     */
    public static final String SEARCH_CAPACITY = "SearchCapacity";
    /**
     * Serves as the request code when opening SpaceDetailsActivity; onActivityResult reloads
     * everything when that screen returns refreshTable set to true.
     */
    public static final int RESULT_REFRESH = 1;
    private static final String TAG = "SearchSpaceSelect";
    /**
     * Rooms whose getNearby is true are listed under their own section ahead of otherSpaces; the
     * combined size of both lists is the paging offset.
     */
    ArrayList<APIRoom> nearbySpaces = new ArrayList<>();
    ArrayList<APIRoom> otherSpaces = new ArrayList<>();
    RoomSearchHandler roomSearchHandler;
    HashMap<String, String> searchParameters;
    /**
     * Room ID of the last room added, passed to the search handler as the cursor for the next
     * page; it is set to null in reloadSpaces so paging restarts from the beginning.
     */
    String lastRoomID;
    /**
     * True while the server may hold more rooms; searchFinished sets it from totalRecords, and it
     * gates the load-more footer and onLoadMore.
     */
    boolean moreResults = true;
    /**
     * Set while a page is being fetched, so onLoadMore does not start a second page and
     * hideHeaderUI leaves the header in place.
     */
    boolean loadingRooms;
    /**
     * Becomes true once a tag save succeeds, and is returned to the caller as UpdateUser.
     */
    boolean searchWasTagged;
    /**
     * Rooms per page, computed in onCreate as the screen height divided by a 60dp row, minus two:
     * a height of 1920 px with rows of 180 px gives 1920 / 180 = 10 by integer division, so 8.
     */
    int pageSize;
    /**
     * Search window taken from the extras; startDate decides whether cells are plain, and both
     * dates are forwarded to SpaceDetailsActivity.
     */
    Date startDate, endDate;
    String headerTitle;
    GardatixProgressHUD progressHUD;
    private ImageButton mSpaceSearchBackbtn;
    private ImageButton mTagSearchButton;
    private TextView mCapacityFeaturesValue;
    private PullListView mListView;
    private SearchAdapter mPullListViewAdapter;
    /**
     * Chooses which screen a tapped room opens: calendar event details when true, space details
     * otherwise.
     */
    private boolean mSearchSpaceFlag;
    /**
     * Tags already in use, checked before a new tag is saved; null when the extra is missing or is
     * not valid JSON.
     */
    List<SavedSearchesWithTag> availableTaggedSearches;
    //BroadcastReceivers
    @SuppressWarnings("FieldCanBeLocal")
    private BroadcastReceiver reloadTable = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshListView();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.space_search_layout);

        progressHUD = new GardatixProgressHUD();

        // Runs before the extras are read, so mTagSearchButton already exists when they decide
        // whether to hide it; without an action bar the button stays null and the hide step is
        // skipped.
        setupSearchNameActionBar();

        mCapacityFeaturesValue = findViewById(R.id.cap_features_title);

        mListView = findViewById(R.id.location_list);

        // List setup, extras parsing and receiver registration all happen only when the layout
        // contains the list view.
        if (mListView != null) {
            mListView.setPullRefreshEnable(true);
            mListView.setPullLoadEnable(true);
            mListView.setXListViewListener(this);

            // Calculate how many cells are visible and set the page size accordingly
            pageSize = UIUtils.getScreenSize(this).y / (UIUtils.dpToPx(60, this)) - 2;

            nearbySpaces = new ArrayList<>();
            otherSpaces = new ArrayList<>();
            ArrayList<APIRoom> rooms = new ArrayList<>();

            Bundle extras = getIntent().getExtras();

            // Read the search data passed in by the caller
            if (extras != null) {
                String capFeatureValue = extras.getString(SEARCH_CAPACITY);
                mSearchSpaceFlag = extras.getBoolean("SpaceSearchFlag");
                // This capacity text is overwritten by headerTitle once initView runs at the end
                // of this block.
                mCapacityFeaturesValue.setText(capFeatureValue);
                headerTitle = extras.getString("headerTitle");
                // A search whose title matches the no-criteria string, ignoring case, gets no tag
                // button.
                if (headerTitle != null && headerTitle.equalsIgnoreCase(getString(R.string.NO_SEARCH_CRITERIA)) && mTagSearchButton != null) {
                    mTagSearchButton.setVisibility(View.GONE);
                }

                // Rooms arrive as a JSON array of APIRoom; bad JSON is logged, and a missing
                // string makes Gson return null, so both cases fall back to an empty list below.
                String searchResults = extras.getString("searchResults");
                Gson gson = new Gson();
                Type type = new TypeToken< ArrayList <APIRoom> >() {}.getType();
                try {
                    rooms = gson.fromJson(searchResults, type);
                } catch (JsonSyntaxException j) {
                    FileLog.i(TAG, "fromJson: " + j.getLocalizedMessage());
                }
                if (rooms == null) { rooms = new ArrayList<>(); }

                Gson gson2 = new Gson();
                // The parameters are reused for every later page request and for the tag save; on
                // bad JSON the field keeps its previous value.
                String searchParameters1 = extras.getString("searchParameters");
                Type type2 = new TypeToken<HashMap<String, String>>() {}.getType();
                try {
                    searchParameters = gson2.fromJson(searchParameters1, type2);
                } catch (JsonSyntaxException j) {
                    FileLog.i(TAG, "fromJson: " + j.getLocalizedMessage());
                }

                // Bundle.getLong returns 0 for a missing key, so an absent date becomes the epoch.
                startDate = new Date(extras.getLong("startDate"));
                endDate = new Date(extras.getLong("endDate"));

                // Sorts the initial rooms by getNearby and leaves lastRoomID on the last room, so
                // the next page continues after it.
                for (APIRoom r : rooms) {
                    if (r.getNearby()) {
                        nearbySpaces.add(r);
                    } else {
                        otherSpaces.add(r);
                    }
                    lastRoomID = r.getRoomID();
                }

                // With more than one total record, a fresh handler is created, the next page is
                // requested right away and the list header is shown; a totalRecords of 1 or none
                // skips this step.
                if (extras.containsKey("totalRecords") &&
                        extras.getInt("totalRecords") > 1) {
                    cancelSearch();
                    loadMoreResults();
                    showHeaderUI(false);
                }

                Gson gson3 = new Gson();
                String taggedJson = extras.getString("availableTaggedSearches");
                Type t = new TypeToken<List<SavedSearchesWithTag>>() {}.getType();
                try {
                    availableTaggedSearches = gson3.fromJson(taggedJson, t);
                } catch (JsonSyntaxException j) {
                    FileLog.i(TAG, "fromJson: " + j.getLocalizedMessage());
                }
            } else {
                // Without extras the screen starts empty, with both dates set to now.
                headerTitle = "";
                startDate = new Date();
                endDate = new Date();
                rooms = new ArrayList<>();
            }

            searchWasTagged = false;
            loadingRooms = false;
            // Load-more is enabled only when the first batch filled a page: with pageSize 8, seven
            // rooms disable it and eight enable it.
            moreResults = rooms.size() >= pageSize;

            mListView.setPullLoadEnable(moreResults);

            LocalBroadcastManager.getInstance(this).registerReceiver(reloadTable,
                    new IntentFilter("Refresh_Cards_Notification"));

            initView();
            refreshListView();
            mListView.invalidateViews();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the handler's streaming while the screen is hidden; onResume resumes it.
        pauseSearch();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeSearch();

        // Setting the adapter to null makes refreshListView build a new one, so plainTable is
        // recomputed against the current time and the rows are rebuilt from both lists.
        Application.executeOn(3, new ICBlock() {
            @Override
            public void run() {
                mPullListViewAdapter = null;
                refreshListView();
                if (moreResults) {
                    showFooterUI();
                } else {
                    hideFooterUI();
                }

                hideHeaderUI(false);
            }
        });
    }

    /**
     * Wires the back button, the title and the row click handler; a tap fetches the full room
     * before this screen is left.
     */
    private void initView() {

        mSpaceSearchBackbtn = findViewById(R.id.space_search_back_button);

        mSpaceSearchBackbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mCapacityFeaturesValue.setText(headerTitle);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view,
                                    int position,
                                    long id)
            {

                // List positions count the list's header row, so the adapter item is one position
                // lower than the tapped position.
                final APIRoom roomToInspect = mPullListViewAdapter.getItem(position - 1);

                // A fresh UUID tags this request in the HUD; the replies below act only while the
                // HUD's current view ID equals it, so a reply to an earlier tap, whose ID has been
                // replaced, is ignored.
                final UUID newUUID = UUID.randomUUID();

                progressHUD.showLoadingWithStatus(getResources().getString(R.string.SEARCHING), -1, SearchSpaceSelect.this, newUUID, true);

                FileLog.i(TAG, "Searching for Rooms With Room ID: " + roomToInspect.getRoomID());

                // The room lookup starts on queue 0, and its replies post UI work back through
                // queue 3.
                Application.executeOn(0, new ICBlock() {
                    @Override
                    public void run() {

                        FusionManager.getInstance().searchForRoomWithRoomIdAndAppointmentWindow(roomToInspect.getRoomID(), null, new FusionListener() {
                            @Override
                            public void onFusionRequestSuccessful(Object response,
                                                                  String responseString,
                                                                  int responseCode)
                            {
                                if (progressHUD.getmProgressViewID() != null && progressHUD.getmProgressViewID().equals(newUUID)) {
                                    final APIRoom room = (APIRoom) response;

                                    FileLog.d(TAG, "Room reached to UI: " + room.getRoomID());
                                    // CLEAR_TOP with SINGLE_TOP reuses an existing calendar
                                    // details screen in the task, finishing the activities above
                                    // it and handing it the room as a new intent instead of
                                    // stacking another copy.
                                    if (mSearchSpaceFlag) {
                                        Intent calendarDetailsPage = new Intent(getApplicationContext(), CalendarEventsDetailsActivity.class);

                                        calendarDetailsPage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                                        // The room travels as JSON under SpaceRoomSelect.
                                        calendarDetailsPage.putExtra("SpaceRoomSelect", new Gson().toJson(room, new TypeToken<APIRoom>(){}.getType()));

                                        startActivity(calendarDetailsPage);
                                        slideInTransition();
                                    } else {
                                        // Space details is started for a result under
                                        // RESULT_REFRESH, so that onActivityResult can reload the
                                        // list when that screen returns refreshTable.
                                        Application.executeOn(3, new ICBlock() {
                                            @Override
                                            public void run() {
                                                progressHUD.dismiss();

                                                FileLog.i(TAG, "Room reached to UI: " + String.valueOf(room));
                                                Intent locationsDetailPageIntent = new Intent(getApplicationContext(), SpaceDetailsActivity.class);
                                                Bundle b = new Bundle();

                                                b.putString("spaceRoom", new Gson().toJson(room, new TypeToken<APIRoom>(){}.getType()));
                                                b.putLong("startDate", startDate.getTime());
                                                b.putLong("endDate", endDate.getTime());
                                                locationsDetailPageIntent.putExtras(b);
                                                startActivityForResult(locationsDetailPageIntent, RESULT_REFRESH);
                                                slideInTransition();
                                            }
                                        });
                                    }
                                }
                            }

                            @Override
                            public void onFusionRequestFailure(final String responseString,
                                                               Object response) {
                                // A failure shows the server's response string in the HUD, again
                                // only for the request the HUD is still tracking.
                                if (progressHUD.getmProgressViewID() != null
                                        && progressHUD.getmProgressViewID().equals(newUUID)) {
                                    // Jump back to main thread
                                    Application.executeOn(3, new ICBlock() {
                                        @Override
                                        public void run() {
                                            FileLog.w(TAG, "Searching for Room failed: " + responseString);
                                            progressHUD.showErrorWithStatus(responseString, -1, SearchSpaceSelect.this);

                                        }
                                    });
                                }
                            }
                        });
                    }
                });
                //wipeout previous selection
                mListView.clearChoices();
                mListView.requestLayout();
            }
        });
    }

    protected void slideInTransition() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.fade_black);
    }

    /**
     * Rebuilds the adapter contents from nearbySpaces and otherSpaces on queue 3; it does nothing
     * while the progress HUD is showing, and callers such as searchFinished and onActivityResult
     * run it again later.
     */
    void refreshListView() {
        Application.executeOn(3, new ICBlock() {
            @Override
            public void run() {
                if (!progressHUD.isShowing()) {
                    // The adapter is created lazily, only when the reference is null, which
                    // onResume forces.
                    if (mPullListViewAdapter == null) {
                        mPullListViewAdapter = new SearchAdapter(SearchSpaceSelect.this);
                        mListView.setAdapter(mPullListViewAdapter);
                        mPullListViewAdapter.plainTable = false;

                        // Set cell colors based on start time of the search
                        if (startDate != null) {
                            String localTimeUTCISODate = DateUtils.getUTCDatetimeAsString(startDate);
                            long seconds = DateUtils.secondsBetweenDates(null, localTimeUTCISODate);

                            // Start times more than 30 minutes away from now get plain cells
                            if (Math.abs(seconds) > (300 * 6)) {
                                // The threshold is 300 * 6 = 1800 seconds. A search starting 45
                                // minutes from now gives 2700, which is above it, so the cells are
                                // plain; one that started 10 minutes ago gives 600 after Math.abs
                                // and keeps the coloured cells.
                                mPullListViewAdapter.plainTable = true;
                            }
                        }
                    }

                    // If we have results, reset the adapter.
                    if (nearbySpaces != null && otherSpaces != null && nearbySpaces.size() + otherSpaces.size() > 0) {
                        // With no rooms the adapter keeps whatever it already shows; otherwise it
                        // is cleared and refilled, nearby section first, each section only when it
                        // is not empty.
                        mPullListViewAdapter.clearSpaces();

                        if (nearbySpaces.size() > 0) {
                            mPullListViewAdapter.addSectionHeaderItem(getResources().getString(R.string.NEARBY_SPACES_FOUND));
                            mPullListViewAdapter.addNearbySpaces(nearbySpaces);
                        }
                        if (otherSpaces.size() > 0) {
                            mPullListViewAdapter.addSectionHeaderItem(getResources().getString(R.string.OTHER_SPACES_FOUND));
                            mPullListViewAdapter.addOtherSpaces(otherSpaces);
                        }

                        mPullListViewAdapter.notifyDataSetChanged();

                        // Showing the footer needs more results and a full page of adapter rows;
                        // showFooterUI also checks the room count against pageSize.
                        if (moreResults && mPullListViewAdapter.getCount() >= pageSize) {
                            showFooterUI();
                        } else {
                            hideFooterUI();
                        }
                    }
                }
            }
        });
    }

    /**
     * Restarts the search from the first page: both lists and lastRoomID are cleared, so
     * loadMoreResults computes a start of 1 and an end of pageSize, for example 1 to 8.
     */
    void reloadSpaces() {
        loadingRooms = false;
        moreResults = true;
        showHeaderUI(false);
        hideFooterUI();
        refreshListView();
        nearbySpaces.clear();
        otherSpaces.clear();
        lastRoomID = null;
        loadMoreResults();
    }

    void loadMoreResults() {
        Application.executeOn(3, new ICBlock() {
            @Override
            public void run() {
                // Start and end are one-based and inclusive: with 8 rooms loaded and pageSize 8,
                // this asks for rooms 9 to 16 after lastRoomID.
                int start = nearbySpaces.size() + otherSpaces.size() + 1;
                // cancelSearch replaces the handler, so each page runs on a new handler whose
                // listener is this activity; moreResults stays false until searchFinished
                // recomputes it.
                cancelSearch();
                moreResults = false;
                loadingRooms = true;
                if (roomSearchHandler != null) {
                    roomSearchHandler.initializeSearch("SearchTab", null, false, false, null);
                    roomSearchHandler.searchForRoomsParametersRecursively(lastRoomID, searchParameters, start, start + pageSize - 1);
                }
            }
        });
    }

    @Override
    public void foundNewRoom(final APIRoom foundRoom) {
        Application.executeOn(3, new ICBlock() {
            @Override
            public void run() {
                if (mPullListViewAdapter != null) {
                     if (foundRoom.getNearby()) {
                         nearbySpaces.add(foundRoom);
                     } else {
                         otherSpaces.add(foundRoom);
                     }

                     // When this is the first room in an empty list, old rows are cleared and the
                     // footer is hidden.
                     if (nearbySpaces.size() + otherSpaces.size() == 1) {
                         mPullListViewAdapter.clearSpaces();
                         hideFooterUI();
                     }

                     if (foundRoom != null) {
                         lastRoomID = foundRoom.getRoomID();
                         mPullListViewAdapter.clearSpaces();
                         if (nearbySpaces.size() > 0) {
                             mPullListViewAdapter.addSectionHeaderItem(getResources().getString(R.string.NEARBY_SPACES_FOUND));
                             mPullListViewAdapter.addNearbySpaces(nearbySpaces);
                         }
                         if (otherSpaces.size() > 0) {
                             mPullListViewAdapter.addSectionHeaderItem(getResources().getString(R.string.OTHER_SPACES_FOUND));
                             mPullListViewAdapter.addOtherSpaces(otherSpaces);
                         }
                     }
                }
            }
        });
    }

    @Override
    public void searchFinished(final AvailableSpacesSearchDetails searchDetails) {
        Application.executeOn(3, new ICBlock() {
            @Override
            public void run() {
                mListView.stopLoadMore();
                loadingRooms = false;

                if (searchDetails != null && nearbySpaces != null && otherSpaces != null) {
                    // Holding 16 rooms out of 20 totalRecords gives true, and 20 out of 20 gives
                    // false; without details, moreResults stays true.
                    moreResults = nearbySpaces.size() + otherSpaces.size() < searchDetails.totalRecords;
                } else {
                    moreResults = true;
                }

                if (moreResults) {
                    showFooterUI();
                } else {
                    hideFooterUI();
                }

                // The header is hidden only if the list has rows, because hideHeaderUI skips an
                // empty list.
                hideHeaderUI(false);
                refreshListView();
            }
        });
    }

    /**
     * Stops and detaches the current handler so late callbacks from the old search no longer reach
     * this screen, then creates a new handler wired to this activity, which every page request
     * relies on.
     */
    public void cancelSearch() {
        loadingRooms = false;
        if (roomSearchHandler != null) {
            roomSearchHandler.cancelSearch();
            roomSearchHandler.setNewRoomListener(null);
        }
        if (getApplicationContext() != null) {
            roomSearchHandler = new RoomSearchHandler(getApplicationContext());
            roomSearchHandler.setNewRoomListener(this);
        }
    }

    /**
     * Forwarded from onPause and onResume; nothing happens before a handler exists.
     */
    public void pauseSearch() {
        if (roomSearchHandler != null) {
            roomSearchHandler.pauseSearch();
        }
    }

    public void resumeSearch() {
        if (roomSearchHandler != null) {
            roomSearchHandler.resumeSearch();
        }
    }

    /**
     * Shows the list header and re-enables pull-to-refresh; the animated flag only changes the
     * second argument given to moveHeader, 0 versus null.
     */
    private void showHeaderUI (boolean animated) {
        if (mListView != null) {

            if (animated) {
                mListView.moveHeader(1, 0);
            } else {
                mListView.moveHeader(1, null);
            }
            mListView.setPullRefreshEnable(true);
        }
    }

    private void hideHeaderUI (boolean delayed) {
        // The header stays while rooms are loading or while the list is empty, so it is hidden
        // only after a page has finished and rows exist.
        if (mListView != null && mListView.getCount() > 0 && !loadingRooms) {
            if (mListView != null) {

                if (delayed) {
                    mListView.moveHeader(0, 0);
                } else {
                    mListView.moveHeader(0, null);
                }
                mListView.setPullRefreshEnable(true);
            }

        }
    }

    private void showFooterUI () {
        // Shown only when more results may exist and at least one page of rooms is held; with
        // pageSize 8 and 5 rooms the footer is left as it is.
        if (mListView != null && moreResults && (nearbySpaces.size() + otherSpaces.size() >= pageSize)) {
            mListView.hideFooter(false);
            mListView.setPullLoadEnable(true);
        }
    }

    private void hideFooterUI () {
        // This will force the list to stop loading
        if (mListView != null) {
            // Hiding also disables load-more, so onLoadMore does not fire until showFooterUI
            // enables it again.
            mListView.hideFooter(true);
            mListView.setPullLoadEnable(false);
        }
    }

    /**
     * Replaces the action bar title with a custom view holding the tag button, whose dialog saves
     * the current search under a new tag.
     */
    private void setupSearchNameActionBar(){

        ActionBar actionBar = this.getSupportActionBar();

        if(actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);

            LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflator.inflate(R.layout.space_search_action_bar, null);

            mTagSearchButton = v.findViewById(R.id.space_search_button);

            mTagSearchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FileLog.i(TAG, "Tage Search Button Pressed");
                    final Dialog dialog = new Dialog(SearchSpaceSelect.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.space_search_tag_dialog);
                    dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.search_tag_rounded_corners));

                    final EditText mTagEdtTxt = dialog.findViewById(R.id.tag_editText);
                    final Button okBtn = dialog.findViewById(R.id.ok_tag_btn);
                    final Button cancelBtn = dialog.findViewById(R.id.cancel_tag_btn);

                    dialog.show();
                    dialog.setCanceledOnTouchOutside(false);
                    // OK tags the current search, unless the tag is already in use
                    okBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String tagForSearch = mTagEdtTxt.getText().toString();
                            // The duplicate check is an exact, case-sensitive match against the
                            // tags in use; with no known tags any text is accepted, including an
                            // empty one.
                            if (availableTaggedSearches != null && availableTaggedSearches.size() > 0) {
                                for (SavedSearchesWithTag taggedSearch : availableTaggedSearches) {

                                    if (taggedSearch.getTag().equals(tagForSearch)) {
                                        // This string is already used as a tag
                                        FileLog.w(TAG, getResources().getString(R.string.ALREADY_USED));
                                        progressHUD.showErrorWithStatus(getResources().getString(R.string.ALREADY_USED), -1, SearchSpaceSelect.this);
                                        dialog.dismiss();
                                        return;
                                    }
                                }
                            }
                            dialog.dismiss();
                            // A new UUID ties the HUD to this save; the dialog is already closed
                            // at this point.
                            final UUID newUUID = UUID.randomUUID();
                            progressHUD.showLoadingWithStatus(getResources().getString(R.string.PLEASE_WAIT), -1, SearchSpaceSelect.this, newUUID, false);

                            FileLog.i(TAG, "Searching for Rooms With Parameters");
                            Application.executeOn(0, new ICBlock() {
                                @Override
                                public void run() {

                                    // The search is sent again with the current parameters and the
                                    // tag text; the two 1 arguments and the nulls are passed as
                                    // they stand.
                                    FusionManager.getInstance().searchForRoomsWithParameters(searchParameters, true, tagForSearch, 1, 1, null, null, new FusionListener() {
                                        @Override
                                        public void onFusionRequestSuccessful(Object response,
                                                                              String responseString,
                                                                              int responseCode) {
                                            // The tag counts as saved once this call succeeds,
                                            // before the user lookup that follows, whose success
                                            // only dismisses the HUD.
                                            searchWasTagged = true;
                                            dialog.dismiss();
                                            FileLog.d(TAG, "Searching for Rooms With Parameters Successful");
                                            FileLog.i(TAG, "Searching for User");
                                            Application.executeOn(0, new ICBlock() {
                                                @Override
                                                public void run() {
                                                    // The user is fetched again after tagging; if that
                                                    // fails, the HUD shows the error but searchWasTagged
                                                    // stays true.
                                                    FusionManager.getInstance().searchForUser(new FusionListener() {
                                                        @Override
                                                        public void onFusionRequestSuccessful(Object response,
                                                                                              String responseString,
                                                                                              int responseCode
                                                        ) {
                                                            if (progressHUD.getmProgressViewID() != null && progressHUD.getmProgressViewID().equals(newUUID)) {
                                                                Application.executeOn(3, new ICBlock() {
                                                                    @Override
                                                                    public void run() {

                                                                        FileLog.d(TAG, "Searching for User Success");
                                                                        progressHUD.dismiss();
                                                                    }
                                                                });
                                                            }
                                                        }
                                                        @Override
                                                        public void onFusionRequestFailure(
                                                                final String responseString,
                                                                Object data) {
                                                            if (progressHUD.getmProgressViewID() != null && progressHUD.getmProgressViewID().equals(newUUID)) {

                                                                Application.executeOn(3, new ICBlock() {
                                                                    @Override
                                                                    public void run() {
                                                                        FileLog.w(TAG, "Searching for User failed: " + responseString);
                                                                        progressHUD.showErrorWithStatus(responseString, -1, SearchSpaceSelect.this);
                                                                    }
                                                                });
                                                            }
                                                        }
                                                    });
                                                }
                                            });
                                        }

                                        @Override
                                        public void onFusionRequestFailure(final String responseString,
                                                                           Object data) {

                                            if (progressHUD.getmProgressViewID() != null && progressHUD.getmProgressViewID().equals(newUUID)) {
                                                // Jump back to main thread
                                                Application.executeOn(3, new ICBlock() {
                                                    @Override
                                                    public void run() {
                                                        FileLog.w(TAG, "Searching for Room failed: " + responseString);
                                                        progressHUD.showErrorWithStatus(responseString, -1, SearchSpaceSelect.this);
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    });
                    cancelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            });
            actionBar.setCustomView(v);
        }
    }

    /**
     * setResult runs before super.onBackPressed finishes the activity, because a result set after
     * finishing would not reach the caller.
     */
    @Override
    public void onBackPressed(){
        // Tell the caller whether the search was tagged
        Intent returnIntent = new Intent();
        returnIntent.putExtra("UpdateUser", searchWasTagged);
        setResult(RESULT_OK, returnIntent);

        super.onBackPressed();
        slideOutTransition();
    }

    protected void slideOutTransition() {
        overridePendingTransition(R.anim.fade_forward, R.anim.slide_out_right);
    }

    /**
     * The Up action behaves like back and returns the same result.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * While a page is loading, the header is shown animated instead of refreshing the list; a
     * RESULT_REFRESH reply carrying refreshTable as true then reloads all rooms from the first
     * page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (!loadingRooms) {
            refreshListView();
        } else {
            showHeaderUI(true);
        }

        if (requestCode == RESULT_REFRESH && data.getBooleanExtra("refreshTable", false)) {
            reloadSpaces();
        }
    }

    /**
     * Pull-to-refresh restarts paging from the first page.
     */
    @Override
    public void onRefresh() {
        reloadSpaces();
    }

    @Override
    public void onLoadMore() {
        // The two flags allow only one page at a time, and no further page once searchFinished has
        // found every record.
        if (!loadingRooms && moreResults) {
            loadingRooms = true;
            loadMoreResults();
        }
    }

    /**
     * Cancels the search, which also detaches the old handler's listener, and unregisters the
     * receiver added in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        hideHeaderUI(false);
        cancelSearch();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(reloadTable);
    }
}
