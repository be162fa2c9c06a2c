/*
 * Shows the rooms found by the shared BookMeetingCard search as a pull-to-refresh list, split into
 * a nearby section and an other section, and opens a details screen for a tapped room. The
 * fragment reads search state from the BookMeetingCard singleton, registers itself as that card's
 * listener to receive rooms one at a time, and listens for two local broadcasts that rebuild the
 * list. Pulling down restarts the search, pulling up loads the next page, and the host activity's
 * more button moves the region path one level up and searches again. Almost all UI work is queued
 * through Application.executeOn, and the receivers and listener set up in onCreateView are removed
 * in onDestroy.
 */
package com.gardatix.pinpoint;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.gardatix.pinpoint.adapters.MyNearbyListAdapter;
import com.gardatix.pinpoint.cards.BookMeetingCard;
import com.gardatix.pinpoint.cards.CardsManager;
import com.gardatix.pinpoint.library.GardatixProgressHUD;
import com.gardatix.pinpoint.library.RoomSearchHandler;
import com.gardatix.pinpoint.library.gcd.ICBlock;
import com.gardatix.pinpoint.library.location.PinPointLocation;
import com.gardatix.pinpoint.library.network.FusionListener;
import com.gardatix.pinpoint.library.network.FusionManager;
import com.gardatix.pinpoint.library.pullRequest.PullListView;
import com.gardatix.pinpoint.library.utils.CompletionBlock;
import com.gardatix.pinpoint.library.utils.DateUtils;
import com.gardatix.pinpoint.library.utils.FileLog;
import com.gardatix.pinpoint.library.utils.StringUtils;
import com.gardatix.pinpoint.library.utils.UIUtils;
import com.gardatix.pinpoint.model.APIRoom;
import com.gardatix.pinpoint.model.AvailableSpacesSearchDetails;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.UUID;

public class NearbyFragment extends Fragment implements PullListView.PullListViewListener, INearbyFragmentInterface, RoomSearchHandler.NewRoomListener {

    private static final String TAG = "NearbyFragment";
    public static final String FAV_SPACE = "favSpace";
    /**
     * Rows that fit on screen at 60dp each, minus 2, used as the threshold for showing the
     * load-more footer. Example: a 1920px-high screen with 60dp = 180px gives 1920 / 180 = 10 by
     * integer division, so pageSize is 8.
     */
    int pageSize;
    String mReadablePath = "";
    TextView CurrentLocationTitle, CurrentLocationSubtitle;
    String availableNowTitle;

    Context ctx;

    boolean shouldRefresh;

    /**
     * Host activity, cast in onCreateView; its mMoreButton is the button that showMoreButton and
     * setMoreButtonEnabled drive.
     */
    BookSpaceActivity bookSpaceActivity;
    private MyNearbyListAdapter mNearbyListAdapter;
    private PullListView mListView;
    /**
     * Also acts as a gate: refreshListView does not rebuild while it is showing, and its progress
     * view ID ties each room-detail response to the tap that started it.
     */
    GardatixProgressHUD mProgressHUD;

    APIRoom selectedRoom;

    /**
     * Compared with requestCode in onActivityResult; the details activity is started with the
     * literal 1, which matches it.
     */
    public static final int RESULT_REFRESH = 1;

    //Receives a broadcast that the list should be refreshed from scratch.
    private BroadcastReceiver reloadTable = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //Busy Searching Logic
            if (!BookMeetingCard.getInstance(null).isBusySearching()) {
                // While the background search runs, rows arrive one at a time through
                // foundNewRoom, so a full rebuild is skipped to avoid clearing them mid-search.
                refreshListView();
            }
        }
    };

    //Receives a broadcast that the details of the current search have been updated.
    private BroadcastReceiver searchResultsUpdated = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Application.executeOn(3, new ICBlock() {
                @Override
                public void run() {
                    // pageSize is recomputed with the same formula as onCreateView before
                    // rebuilding, so the footer threshold matches the current screen size.
                    Point screenSize = UIUtils.getScreenSize(ctx);
                    pageSize = (screenSize.y / UIUtils.dpToPx(60, getContext())) - 2;
                    refreshListView();
                    mListView.setPullRefreshEnable(true);
                }
            });

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nearby_fragment, container, false);
        // The cast requires the host to be BookSpaceActivity; any other host throws
        // ClassCastException. Registering this fragment lets the activity call back into it, such
        // as OnMoreButtonPressed.
        bookSpaceActivity = (BookSpaceActivity) getActivity();
        bookSpaceActivity.setNearbyFragmentInterface(this);

        this.ctx = getContext();

        Point screenSize = UIUtils.getScreenSize(ctx);
        pageSize = (screenSize.y / UIUtils.dpToPx(60, getContext())) - 2;

        // Both receivers are unregistered in onDestroy; registering them again without that
        // pairing would deliver each broadcast twice.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(reloadTable,
                new IntentFilter("Refresh_Cards_Notification"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(searchResultsUpdated,
                new IntentFilter("Search_Details_Updated_Notification"));

        mProgressHUD = new GardatixProgressHUD();

        // initView must run before refreshListView, because the queued rebuild uses mListView.
        initView(view);

        refreshListView();
        // From here on, the search delivers foundNewRoom and searchFinished to this fragment until
        // onDestroy clears the listener.
        BookMeetingCard.getInstance(null).setBookMeetingCardListener(this);
        setHeaderTitles();

        //Reload when the last search is older than 5 minutes or nothing was found
        if(BookMeetingCard.getInstance(CardsManager.getInstance()).getRoomSearchDetails() != null&&
                ((int) Math.ceil(DateUtils.secondsBetweenDates(DateUtils.getUTCDatetimeAsString(BookMeetingCard.getInstance(CardsManager.getInstance()).getRoomSearchDetails().searchTimeStamp),
                        DateUtils.getUTCDatetimeAsString()) / 60L) > 5 || BookMeetingCard.getInstance(null).getAvailableRooms().size() ==0)){
            reloadSpacesManually();
        }

        return view;
    }

    //initialize xml views for nearby fragment inside rootView
    private void initView(View rootView) {
        CurrentLocationTitle = (TextView) rootView.findViewById(R.id.current_location_title);
        CurrentLocationSubtitle = (TextView) rootView.findViewById(R.id.current_location_sub_title);

        mListView = (PullListView) rootView.findViewById(R.id.location_list);
        mListView.setPullRefreshEnable(true);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {

                //Pause Busy Search
                BookMeetingCard.getInstance(null).pauseSearch();

                //Space was selected, set up space details and go to details activity
                final APIRoom roomToInspect = mNearbyListAdapter.getItem(i - 1);
                // A fresh ID is shown with the HUD. Both callbacks check that the HUD still
                // carries this ID, so if a later tap has replaced it, the stale response is
                // ignored.
                final UUID newUUID = UUID.randomUUID();
                if (getActivity() != null && getActivity().getResources() != null) {
                    mProgressHUD.showLoadingWithStatus(getActivity().getResources().getString(R.string.SEARCHING), -1, getActivity(), newUUID, true);
                }

                FileLog.i(TAG, "Searching for room with ID: " + roomToInspect.getRoomID());
                Application.executeOn(0, new ICBlock() {
                    @Override
                    public void run() {
                        // Looks up the room by its ID alone; the appointment window is passed as
                        // null.
                        FusionManager.getInstance().searchForRoomWithRoomIdAndAppointmentWindow(roomToInspect.getRoomID(), null, new FusionListener() {
                            @Override
                            public void onFusionRequestSuccessful(Object object, String responseString, int code) {
                                if (mProgressHUD.getmProgressViewID() != null && mProgressHUD.getmProgressViewID().equals(newUUID)) {
                                    // The success object is cast directly, so the request must
                                    // return an APIRoom.
                                    final APIRoom room = (APIRoom) object;
                                    Application.executeOn(3, new ICBlock() {
                                        @Override
                                        public void run() {
                                            if (getActivity() != null) {
                                                mProgressHUD.dismiss();
                                                selectedRoom = room;
                                                FileLog.d(TAG, "Room reached to UI: " + room.toString());
                                                Intent detailsActivity = new Intent(getActivity(), SpaceDetailsActivity.class);

                                                Bundle b = new Bundle();
                                                Gson gson = new Gson();
                                                Type ref = new TypeToken<APIRoom>() {
                                                }.getType();
                                                // The room travels as JSON under the key
                                                // "spaceRoom", and the details activity has to read
                                                // it back with the same key and type.
                                                b.putString("spaceRoom", gson.toJson(selectedRoom, ref));
                                                detailsActivity.putExtras(b);

                                                // The request code 1 equals RESULT_REFRESH, so
                                                // onActivityResult can react when the details screen
                                                // asks for a reload.
                                                startActivityForResult(detailsActivity, 1);
                                                slideInTransition();
                                            }
                                            else {
                                                // If the fragment has been detached, the HUD is only
                                                // dismissed and no screen is opened.
                                                mProgressHUD.dismiss();
                                            }
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onFusionRequestFailure(final String response, Object o) {
                                if (mProgressHUD.getmProgressViewID() != null && mProgressHUD.getmProgressViewID().equals(newUUID)) {
                                    Application.executeOn(3, new ICBlock() {
                                        @Override
                                        public void run() {
                                            FileLog.w(TAG, "Searching for Room failed: " + response);
                                            // On failure the HUD switches to an error message and
                                            // no navigation happens.
                                            mProgressHUD.showErrorWithStatus(response, -1, getActivity());
                                        }
                                    });
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * overridePendingTransition only affects the launch that was just requested, so this has to be
     * called immediately after startActivityForResult.
     */
    protected void slideInTransition() {
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.fade_black);
    }

    protected void slideOutTransition() {
        getActivity().overridePendingTransition(R.anim.fade_forward, R.anim.slide_out_right);
    }

    //method called on swipe down of the view
    public void reloadSpacesManually() {
        //Use current screen size to determine when to show footer (load more) button
        Point screenSize = UIUtils.getScreenSize(ctx);
        pageSize = (screenSize.y / UIUtils.dpToPx(60, getContext())) - 2;

        // A current-location search is handed off by broadcasting "RefreshSpacesAndLocation". Any
        // other search has its details cleared, so shouldGetSpaces falls back to CardsManager and
        // the saved default location.
        if (BookMeetingCard.getInstance(null).getRoomSearchDetails() != null &&
                BookMeetingCard.getInstance(null).getRoomSearchDetails().regionPath != null &&
                BookMeetingCard.getInstance(null).getRoomSearchDetails().regionPath.equals("Current_Location")) {
            Intent tabDataChanged = new Intent("RefreshSpacesAndLocation");
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(tabDataChanged);
        } else {
            BookMeetingCard.getInstance(null).clearRoomSearchDetails();
            reloadSpaces();
        }
    }

    //method used to handle the place to show
    //all spaces availalbe in default location
    void reloadSpaces() {
        // Restarts the search from the first page and resets the header, footer and titles.
        Application.executeOn(3, new ICBlock() {
            @Override
            public void run() {
                // Runs only when shouldRefresh is set and the list exists, then resets the flag so
                // the extra rebuild happens once.
                if (getActivity() != null && mListView != null && shouldRefresh) {
                    refreshListView();
                    shouldRefresh = false;
                }
                // The more button is enabled only when no search starts, so it cannot be pressed
                // while a new search is running.
                boolean triggerSearch = shouldGetSpaces();
                setMoreButtonEnabled(!triggerSearch);

                if (triggerSearch) {
                    // Passes true here and false in loadMoreResultsScrollingToTop. The completion
                    // block is empty, so the list only changes through the listener callbacks and
                    // the broadcasts.
                    BookMeetingCard.getInstance(null).retrieveAvailableSpacesNearbyWithCompletionBlock(true, new CompletionBlock() {
                        @Override
                        public void onCompletion(Object object) {
                        }
                    });
                }
                showHeaderUI(false);
                // The footer stays hidden until searchFinished or refreshListView finds enough
                // rows and more results.
                hideFooterUI();

                setHeaderTitles();
            }
        });
    }

    //method used to handle the place to show
    //all most spaces availalbe in default location
    void loadMoreResultsScrollingToTop(final boolean scrollListToTop) {
        // Unlike reloadSpaces, this does not touch the header or footer and passes false to the
        // search, so existing rows are kept.
        Application.executeOn(3, new ICBlock() {
            @Override
            public void run() {
                boolean triggerSearch = shouldGetSpaces();
                setMoreButtonEnabled(!triggerSearch);

                if (triggerSearch) {
                    BookMeetingCard.getInstance(null).retrieveAvailableSpacesNearbyWithCompletionBlock(false, new CompletionBlock() {
                        @Override
                        public void onCompletion(Object object) {

                        }
                    });
                }
                setHeaderTitles();
            }
        });
    }

    //method to check if should get available spaces
    boolean shouldGetSpaces() {
        // Defaults to true, so a search runs unless a current-location search has no usable
        // position.
        boolean triggerSearch = true;
        APIRoom detectedRoom = null;;
        String regionPath;
        PinPointLocation locationPath = null;

        // Once search details exist, the room, region and location come from them. Otherwise they
        // come from CardsManager and the "Default_Location" preference, where a missing preference
        // reads as "".
        if(BookMeetingCard.getInstance(null).getRoomSearchDetails()!=null){
            detectedRoom = BookMeetingCard.getInstance(null).getRoomSearchDetails().detectedRoom;
            regionPath = BookMeetingCard.getInstance(null).getRoomSearchDetails().regionPath;
            locationPath = BookMeetingCard.getInstance(null).getRoomLocation();
        }else {
            detectedRoom = CardsManager.getInstance().detectedRoom;
            regionPath = getContext().getSharedPreferences("PinPoint_Preferences", 0).getString("Default_Location", "");
            locationPath = CardsManager.getInstance().getCurrentAddress();
        }

        // The more button is hidden first and shown again only when no room was detected and the
        // region is not the current location.
        showMoreButton(false);

        if (detectedRoom == null) {
            if (regionPath != null && regionPath.equals("Current_Location")) {
                // A latitude or longitude of exactly 0.0 counts as no fix. Example: a location of
                // (0.0, 12.5) blocks the search and shows the error.
                if (locationPath == null || locationPath.getmLocation() == null ||
                        locationPath.getmLocation().getLatitude() == 0.0 || locationPath.getmLocation().getLongitude() == 0.0) {
                    setMoreButtonEnabled(true);
                    if (getActivity() != null && getActivity().getResources() != null) {
                        hideHeaderUI(false);
                        FileLog.w(TAG, getActivity().getResources().getString(R.string.LOCATION_NOT_RETRIEVED));
                        mProgressHUD.showErrorWithStatus(getActivity().getResources().getString(R.string.LOCATION_NOT_RETRIEVED), -1, getActivity());
                    }
                    triggerSearch = false;
                }
            } else {
                showMoreButton(true);
            }
        }

        return triggerSearch;
    }

    //method to reload all spaces available at particual location
    void refreshListView() {
        Application.executeOn(3, new ICBlock() {
            @Override
            public void run() {
                // No rebuild while the HUD is up or after detach. When that happens,
                // mNearbyListAdapter can stay null after onResume clears it.
                if (!mProgressHUD.isShowing() && getActivity() != null) {
                    // The adapter is created lazily on the first rebuild and attached to the list
                    // at the same time.
                    if (mNearbyListAdapter == null) {
                        mNearbyListAdapter = new MyNearbyListAdapter(getActivity());
                        mListView.setAdapter(mNearbyListAdapter);
                    }
                    // A null or empty room list leaves the current rows as they are, and does not
                    // change the footer.
                    if (BookMeetingCard.getInstance(null).getAvailableRooms() != null && BookMeetingCard.getInstance(null).getAvailableRooms().size() > 0) {
                        mNearbyListAdapter.clearSpaces();
                        ArrayList<APIRoom> nearbyRooms = BookMeetingCard.getInstance(null).getNearbyRooms();
                        if (nearbyRooms.size() > 0) {
                            if (getActivity() != null && getActivity().getResources() != null) {
                                mNearbyListAdapter.addSectionHeaderItem(getActivity().getResources().getString(R.string.NEARBY_SPACES_FOUND));
                            }
                            mNearbyListAdapter.addNearbySpaces(nearbyRooms);
                        }
                        ArrayList<APIRoom> otherRooms = BookMeetingCard.getInstance(null).getOtherRooms();
                        if (otherRooms.size() > 0) {
                            if (getActivity() != null && getActivity().getResources() != null) {
                                mNearbyListAdapter.addSectionHeaderItem(getActivity().getResources().getString(R.string.OTHER_SPACES_FOUND));
                            }
                            mNearbyListAdapter.addOtherSpaces(otherRooms);
                        }

                        mNearbyListAdapter.notifyDataSetChanged();

                        // The count includes section headers. Example: with pageSize 8, one header
                        // plus 6 nearby rooms plus one header plus 2 others gives 10 rows, so the
                        // footer shows if more results exist.
                        if (BookMeetingCard.getInstance(null).moreResultsAvailable() && mNearbyListAdapter.getCount() >= pageSize) {
                            showFooterUI();
                        } else {
                            hideFooterUI();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void OnMoreButtonPressed() {
        // Only starts a new search when the region path could be moved one level up.
        boolean triggerSearch = setParentNodeFromRegionPath();

        if (triggerSearch) {

            //Cancel Background Thread Busy Search
            BookMeetingCard.getInstance(null).cancelSearch();
            refreshListView();
            reloadSpaces();
        } else { //reached root
            setMoreButtonEnabled(false);
        }
    }

    //UI functionality to handle showing of the "pull to refresh" part of the listview header
    private void showHeaderUI(boolean shouldAnimate) {
        // The header is pulled open only when nothing has been found yet or a search is still
        // running; otherwise the call does nothing.
        if (mListView != null && (BookMeetingCard.getInstance(null).getAvailableRooms().size() == 0 ||
                BookMeetingCard.getInstance(null).isBusySearching())) {

            if (shouldAnimate) {
                // A second argument of 0 is used for the animated case and null for the immediate
                // one.
                mListView.moveHeader(1, 0);
            } else {
                mListView.moveHeader(1, null);
            }
            mListView.setPullRefreshEnable(true);
            setMoreButtonEnabled(false);
        }
    }

    //UI functionality to hide  the "pull to refresh" part of the listview header
    private void hideHeaderUI(boolean shouldAnimate) {
        // While a search runs the header stays open, so this call has no effect then.
        if (mListView != null && !BookMeetingCard.getInstance(null).isBusySearching()) {
            if (mListView != null) {
                if (shouldAnimate) {
                    mListView.moveHeader(0, 0);
                } else {
                    mListView.moveHeader(0, null);
                }
                mListView.setPullRefreshEnable(true);
                setMoreButtonEnabled(true);
            }
        }
    }

    //UI functionality to show footer to enable "grab for more" functionality (loads next page of spaces)
    private void showFooterUI() {
        // Uses the same rule as refreshListView: more results must exist and the row count must
        // reach pageSize.
        if (mListView != null && mNearbyListAdapter != null && (BookMeetingCard.getInstance(null).moreResultsAvailable() && mNearbyListAdapter != null && mNearbyListAdapter.getCount() >= pageSize)) {
            mListView.hideFooter(false);
            mListView.setPullLoadEnable(true);
            setMoreButtonEnabled(true);
        }
    }

    //UI functionality to disable footer
    private void hideFooterUI() {
        if (mListView != null) {
            mListView.hideFooter(true);
            // Turning off pull-load means onLoadMore cannot fire while the footer is hidden.
            mListView.setPullLoadEnable(false);
            setMoreButtonEnabled(false);
        }
    }

    //UI functionality to show "more" button (to go up locations tree)
    private void showMoreButton(boolean show) {
        // INVISIBLE keeps the button's layout space, so surrounding views do not shift when it
        // toggles.
        if (bookSpaceActivity != null && bookSpaceActivity.mMoreButton != null) {
            if (show) {
                bookSpaceActivity.mMoreButton.setVisibility(View.VISIBLE);
            } else {
                bookSpaceActivity.mMoreButton.setVisibility(View.INVISIBLE);
            }
        }
    }
    //UI functionality to enable/disable "more" button (to go up locations tree)
    private void setMoreButtonEnabled(boolean enable) {
        // The text colour follows the enabled state: light blue when enabled, light gray when
        // disabled.
        if (bookSpaceActivity != null && bookSpaceActivity.mMoreButton != null) {
            if (bookSpaceActivity != null && bookSpaceActivity.mMoreButton != null) {
                bookSpaceActivity.mMoreButton.setEnabled(enable);
                if (enable) {
                    bookSpaceActivity.mMoreButton.setTextColor(ContextCompat.getColor(getContext(), R.color.LightBluePinPoint));
                } else {
                    bookSpaceActivity.mMoreButton.setTextColor(ContextCompat.getColor(getContext(), R.color.LightGrayPinPoint));
                }
            }
        }
    }

    //UI functionality to set location headers (e.g. floor, building name etc)
    void setHeaderTitles() {
        // The title describes the search location as the card reports it.
        availableNowTitle = BookMeetingCard.getInstance(null).getSearchLocationStr(true);

        CurrentLocationTitle.setText(availableNowTitle);
        // set the last update timestamp
        if (BookMeetingCard.getInstance(null).getRoomSearchDetails() != null) {
            String timeStamp = DateUtils.getUTCDatetimeAsString(BookMeetingCard.getInstance(null).getRoomSearchDetails().searchTimeStamp);
            // Seconds are divided by 60 with integer division, so 125 seconds shows as 2 minutes.
            long timeDiffMinutes = DateUtils.secondsBetweenDates(timeStamp, null) / 60;
            CurrentLocationSubtitle.setText(StringUtils.asOfStringFromMinutes((int) timeDiffMinutes, getContext()));
        } else {
            // With no search details there is no timestamp, so the subtitle is left blank.
            CurrentLocationSubtitle.setText("");
        }
    }

    /**
     * Moves the shared region path up one level in place and reports whether a search should
     * follow. Example: "A/B/C" becomes "A/B" and returns true. Both "A" (index -1) and "/A" (index
     * 0) return false, which the caller treats as reaching the root.
     */
    private boolean setParentNodeFromRegionPath() {
        boolean triggerSearch = false;
        if (BookMeetingCard.getInstance(null).getRoomSearchDetails() != null &&
                StringUtils.isRegionPathValid(BookMeetingCard.getInstance(null).getRoomSearchDetails().regionPath)) {
            int lastSeperatorIndex = BookMeetingCard.getInstance(null).getRoomSearchDetails().regionPath.lastIndexOf("/");
            if (lastSeperatorIndex > 0) {
                String newPath = BookMeetingCard.getInstance(null).getRoomSearchDetails().regionPath.substring(0, lastSeperatorIndex);
                if (newPath != null) {
                    BookMeetingCard.getInstance(null).getRoomSearchDetails().regionPath = newPath;
                }
                triggerSearch = true;
            }
        }
        return triggerSearch;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from the details screen rebuilds the list unless a search is running.
        if (!BookMeetingCard.getInstance(null).isBusySearching()) {
            refreshListView();
        }

        // A full reload happens only when the details screen returned a "refreshTable" extra set
        // to true.
        if ((requestCode == RESULT_REFRESH) && data != null) {
            if (data.getBooleanExtra("refreshTable", false)) {
                reloadSpacesManually();
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The more button is hidden, then shown only when a non-current-location search has no
        // detected room, which matches the rule in shouldGetSpaces.
        showMoreButton(false);
        if ((BookMeetingCard.getInstance(null).getRoomSearchDetails() != null &&
                BookMeetingCard.getInstance(null).getRoomSearchDetails().detectedRoom == null &&
                !"Current_Location".equalsIgnoreCase(BookMeetingCard.getInstance(null).getRoomSearchDetails().regionPath))) {
            showMoreButton(true);
        }
        // Resumes the search that the item tap paused.
        BookMeetingCard.getInstance(null).resumeSearch();

        Application.executeOn(3, new ICBlock() {
            @Override
            public void run() {
                // Clearing the adapter makes refreshListView create and attach a new one. If the
                // HUD is showing, that rebuild is skipped and the adapter stays null, so
                // foundNewRoom and searchFinished do nothing until a later rebuild.
                mNearbyListAdapter = null;
                refreshListView();

                if (BookMeetingCard.getInstance(null).isBusySearching()) {
                    // During a search, a page's worth of rooms that is not about to be cleared
                    // gets the footer; otherwise the header stays open to show progress.
                    if (BookMeetingCard.getInstance(null).getAvailableRooms() != null && BookMeetingCard.getInstance(null).getAvailableRooms().size() >= pageSize && !BookMeetingCard.getInstance(null).getShouldClearRooms()) {
                        hideHeaderUI(false);
                        showFooterUI();
                    } else {
                        showHeaderUI(false);
                        hideFooterUI();
                    }
                } else {
                    hideHeaderUI(true);
                    // With no search running, the footer is offered once the room count reaches
                    // pageSize; showFooterUI still checks for more results.
                    if (BookMeetingCard.getInstance(null).getAvailableRooms() != null && BookMeetingCard.getInstance(null).getAvailableRooms().size() >= pageSize) {
                        showFooterUI();
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The HUD is dismissed so it does not outlive the fragment. The listener and receivers are
        // removed so later searches and broadcasts no longer reach this fragment.
        if (mProgressHUD != null) {
            mProgressHUD.dismiss();
        }
        BookMeetingCard.getInstance(null).setBookMeetingCardListener(null);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(reloadTable);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(searchResultsUpdated);
    }

    @Override
    public void onRefresh() {
        reloadSpacesManually();
    }

    @Override
    public void onLoadMore() {
        // Paging is ignored during a running search or when the card reports no further results.
        if (!BookMeetingCard.getInstance(null).isBusySearching() && BookMeetingCard.getInstance(null).moreResultsAvailable()) {
            loadMoreResultsScrollingToTop(false);
        }
    }

    @Override
    public void foundNewRoom(final APIRoom room) {
        Application.executeOn(3, new ICBlock() {
            @Override
            public void run() {
                if (mNearbyListAdapter != null) {
                    // A room count of exactly 1 means this is the first result of a new search, so
                    // the old rows and the footer are cleared before it is added.
                    if (BookMeetingCard.getInstance(null).getAvailableRooms().size() == 1) {
                        mNearbyListAdapter.clearSpaces();
                        hideFooterUI();
                    }
                    if (room != null) {

                        ArrayList<APIRoom> aPIRoomTmpList = new ArrayList<>();
                        aPIRoomTmpList.add(room);
                        // Each incoming room goes into the nearby or other section according to
                        // its own flag, and the section title is added before it.
                        if (room.getNearby()) {
                            if (getActivity() != null && getActivity().getResources() != null) {
                                mNearbyListAdapter.addSectionHeaderItem(getActivity().getResources().getString(R.string.NEARBY_SPACES_FOUND));
                            }
                            mNearbyListAdapter.addNearbySpaces(aPIRoomTmpList);
                        } else {
                            if (getActivity() != null && getActivity().getResources() != null) {
                                mNearbyListAdapter.addSectionHeaderItem(getActivity().getResources().getString(R.string.OTHER_SPACES_FOUND));
                            }
                            mNearbyListAdapter.addOtherSpaces(aPIRoomTmpList);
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
                // A total of -1 clears every row.
                if (searchDetails.totalRecords == -1 && mNearbyListAdapter != null) {
                    mNearbyListAdapter.clearSpaces();
                }
                if (mListView != null && mNearbyListAdapter != null) {
                    hideHeaderUI(false);

                    // The footer rule is applied again to the final rows, and both pull indicators
                    // are stopped so the list leaves its loading state.
                    if (BookMeetingCard.getInstance(null).moreResultsAvailable() && mNearbyListAdapter.getCount() >= pageSize) {
                        showFooterUI();
                    } else {
                        hideFooterUI();
                    }
                    mListView.stopLoadMore();
                    mListView.stopRefresh();
                }
            }
        });
    }
}
