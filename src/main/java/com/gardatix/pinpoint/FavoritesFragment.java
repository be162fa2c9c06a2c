/*
 * Shows the user's favorite rooms in a pull-to-refresh list sorted by name, and lets the user open
 * a room's details or remove it from favorites. Data starts from FusionManager's cached user and
 * is fetched again by reloadSpaces. reorderRoomsByRoomName filters and sorts it into
 * favoriteRoomsFromFusion, and refreshListView pushes that list into the adapter. Network calls
 * start inside Application.executeOn(0, ...) blocks, and their results are handled in
 * Application.executeOn(3, ...) blocks, which is where the list, adapter and HUD are touched. The
 * shared isDataFetchingInBackground flag is set when a fetch starts and blocks the remove dialog
 * until it is cleared.
 */
package com.gardatix.pinpoint;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.gardatix.pinpoint.adapters.MyFavoritesListAdapter;
import com.gardatix.pinpoint.library.GardatixProgressHUD;
import com.gardatix.pinpoint.library.gcd.ICBlock;
import com.gardatix.pinpoint.library.network.FusionListener;
import com.gardatix.pinpoint.library.network.FusionManager;
import com.gardatix.pinpoint.library.pullRequest.PullListView;
import com.gardatix.pinpoint.library.utils.FileLog;
import com.gardatix.pinpoint.model.APIRoom;
import com.gardatix.pinpoint.model.APIUser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * As the PullListView listener, a pull-to-refresh gesture reaches onRefresh and refetches the
 * user; onLoadMore has no body.
 */
public class FavoritesFragment extends Fragment implements PullListView.PullListViewListener {
    protected static final String TAG = "FavoritesFragment";

    /**
     * Set to true in initView and reloadSpaces, and cleared by refreshListView or a successful
     * removeFavorite update. While it is true, a long press opens no removal dialog. The adapter
     * receives the inverse value through isFetchingDone.
     */
    boolean isDataFetchingInBackground;
    /**
     * onActivityResult compares the request code against this value. The details screen is started
     * with request code 1, which matches, so returning from it triggers reloadSpaces.
     */
    public final static int RESULT_REFRESH = 1;
    public static final String FAV_SPACE = "favSpace";

    private PullListView mFavoritesList;

    private MyFavoritesListAdapter mFavoritesListAdapter;
    GardatixProgressHUD mProgressHUD;
    /**
     * The rows in display order, where row position p maps to index p - 1. It can be null when the
     * user's favorite room list is null, because reorderRoomsByRoomName returns that list
     * unchanged.
     */
    ArrayList<APIRoom> favoriteRoomsFromFusion;
    /**
     * The room of the last tapped or long-pressed row; removeFavorite reads it by room ID, and a
     * successful search replaces it with the room FusionManager returns.
     */
    APIRoom selectedRoom;
    private Application mApplication;

    /**
     * Redraws from the current favoriteRoomsFromFusion without fetching again. It is registered in
     * onCreateView for the "Refresh_Cards_Notification" action and unregistered in onDestroy.
     */
    private BroadcastReceiver reloadTable = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The redraw is passed to executeOn(3, ...), the same target every UI update in this
            // class uses, instead of running inside onReceive.
            Application.executeOn(3, new ICBlock() {

                @Override
                public void run() {
                    refreshListView();
                }
            });
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.favorites_listview, container, false);
        // Cleared before initView, which sets the flag again at its end; the fetch that
        // reloadSpaces starts clears it on success.
        isDataFetchingInBackground = false;
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(reloadTable, new IntentFilter("Refresh_Cards_Notification"));
        initView(v);
        // Shows the cached favorites at once, then starts a fresh user fetch.
        reloadSpaces();

        return v;
    }

    /**
     * Builds the rows from the cached user, or an empty list when no user is cached, wires the
     * adapter and both click handlers, and redraws.
     */
    private void initView(View v) {
        mApplication = Application.getInstance();
        mProgressHUD = new GardatixProgressHUD();

        mFavoritesList = (PullListView) v.findViewById(R.id.favorites_list);
        mFavoritesList.setPullRefreshEnable(true);
        mFavoritesList.setPullLoadEnable(true);

        mFavoritesList.setXListViewListener(this);
        mFavoritesList.hideFooter(true);

        APIUser finalUser = FusionManager.getInstance().getCachedUserResource();
        if (finalUser != null) {
            favoriteRoomsFromFusion = reorderRoomsByRoomName(finalUser);
        } else
            favoriteRoomsFromFusion = new ArrayList<APIRoom>();

        // Set Favorites list adapter
        mFavoritesListAdapter = new MyFavoritesListAdapter(getActivity(), favoriteRoomsFromFusion);
        mFavoritesListAdapter.setFragment(this);
        mFavoritesList.setAdapter(mFavoritesListAdapter);
        mFavoritesListAdapter.notifyDataSetChanged();


        // Passes 1 to moveHeader; hideHeaderUI passes 0 once the user fetch returns.
        showHeaderUI(false);


        // set item long clicks start
        mFavoritesList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // Position 0 is treated as the header, so row p maps to index p - 1. With 3 rooms,
                // positions 1 to 3 pass and position 4 fails the size check, which keeps get in
                // range.
                if (favoriteRoomsFromFusion != null && position > 0 && favoriteRoomsFromFusion.size() >= position) {
                    selectedRoom = favoriteRoomsFromFusion.get(position - 1);
                    final MyFavoritesListAdapter.FavoritesItemHolder holder = (MyFavoritesListAdapter.FavoritesItemHolder) view.getTag();
                    // A row without a FavoritesItemHolder tag, or a fetch that is still pending,
                    // opens no dialog.
                    if (holder != null && !isDataFetchingInBackground) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        AlertDialog dialog = builder.create();
                        dialog.setTitle(getContext().getString(R.string.REMOVE_FAVORITE));
                        dialog.setMessage(getContext().getString(R.string.REMOVE_FAVORITE_CONFIRMATION));
                        // Confirming swaps the row's two progress views before removeFavorite
                        // runs, so the row shows the favorites progress bar while the update is in
                        // flight.
                        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getActivity().getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                holder.mFavoritesProgressBar.setVisibility(View.VISIBLE);
                                holder.mProgressBar.setVisibility(View.INVISIBLE);
                                removeFavorite();
                                dialogInterface.dismiss();
                            }
                        });
                        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getResources().getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }
                // Returning true consumes every long press, including ignored ones, so the item
                // click handler does not also fire for it.
                return true;
            }
        });

        mFavoritesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (favoriteRoomsFromFusion != null && position > 0 && favoriteRoomsFromFusion.size() >= position) {
                    selectedRoom = favoriteRoomsFromFusion.get(position - 1);
                    if (selectedRoom != null && selectedRoom.getRoomID().length() > 0) {
                        // The new UUID tags this HUD session. Both callbacks compare it with the
                        // HUD's current id and do nothing when that id is null or different, so
                        // the result of a search the HUD no longer shows is dropped.
                        final UUID newUUID = UUID.randomUUID();
                        mProgressHUD.showLoadingWithStatus(getActivity().getResources().getString(R.string.SEARCHING), -1, getActivity(), newUUID, true);

                        FileLog.i(TAG, "Searching For Room with Room ID: " + selectedRoom.getRoomID());

                        Application.executeOn(0, new ICBlock() {
                            @Override
                            public void run() {
                                FusionManager.getInstance().searchForRoomWithRoomIdAndAppointmentWindow(selectedRoom.getRoomID(), null, new FusionListener() {
                                    @Override
                                    public void onFusionRequestSuccessful(Object responseObject, String statusString, int responseInt) {
                                        if (mProgressHUD.getmProgressViewID() != null && mProgressHUD.getmProgressViewID().equals(newUUID)) {
                                            final APIRoom room = (APIRoom) responseObject;
                                            Application.executeOn(3, new ICBlock() {
                                                @Override
                                                public void run() {
                                                    mProgressHUD.dismiss();

                                                    // The room FusionManager returned replaces the
                                                    // tapped one before it is serialized.
                                                    selectedRoom = room;
                                                    FileLog.d(TAG, "Room reached to UI: " + room.getRoomName());
                                                    String roomName = selectedRoom.getRoomName();

                                                    final Intent intent = new Intent(getActivity(), SpaceDetailsActivity.class);
                                                    Bundle bundle = new Bundle();

                                                    Gson gson = new Gson();
                                                    Type type = new TypeToken<APIRoom>() {}.getType();
                                                    // The room is passed as a Gson JSON string under the
                                                    // "spaceRoom" key.
                                                    bundle.putString("spaceRoom", gson.toJson(selectedRoom, type));
                                                    intent.putExtras(bundle);
                                                    // Request code 1 equals RESULT_REFRESH, so returning
                                                    // from the details screen refetches the favorites.
                                                    startActivityForResult(intent, 1);
                                                }
                                            });

                                        }
                                    }

                                    @Override
                                    public void onFusionRequestFailure(final String errorString, Object errorObject) {
                                        if (mProgressHUD.getmProgressViewID() != null && mProgressHUD.getmProgressViewID().equals(newUUID)) {

                                            // On failure the HUD switches to the error;
                                            // selectedRoom and the flag are left as they are.
                                            Application.executeOn(3, new ICBlock() {
                                                @Override
                                                public void run() {
                                                    FileLog.w(TAG, "Searching for Room failed: " + errorString);
                                                    mProgressHUD.showErrorWithStatus(errorString, -1, getActivity());

                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        });
                    }
                }
            }
        });
        // set item long clicks end

        refreshListView();

        // refreshListView has just cleared the flag, so it is set again here; the reloadSpaces
        // call in onCreateView clears it when its user search succeeds.
        if (mFavoritesListAdapter != null) {
            isDataFetchingInBackground = true;
            mFavoritesListAdapter.isFetchingDone(!isDataFetchingInBackground);
        }
    }

    /**
     * Removes selectedRoom by room ID from three lists: the cached user's room objects, the
     * displayed rows and the user's favorite room IDs. It then sends the whole user with
     * updateUserWithUser. Nothing happens when no user is cached.
     */
    public void removeFavorite() {
        APIUser finalUser = FusionManager.getInstance().getCachedUserResource();
        if (finalUser != null) {
            int favTintColor = ContextCompat.getColor(getContext(), R.color.BluePinPoint);
            int index = -1;
            // The cast requires getFavoriteRoomList to return an ArrayList.
            ArrayList<APIRoom> roomsList = (ArrayList<APIRoom>) finalUser.getFavoriteRoomList();
            // Keeps the last matching index, so only one entry is removed. For IDs [X, Y, X] with
            // X selected, index 2 goes and [X, Y] remains.
            for (int counter = 0; counter < roomsList.size(); counter++) {
                if (selectedRoom.getRoomID().equals(roomsList.get(counter).getRoomID())) {
                    index = counter;
                }
            }
            if (index != -1) {
                roomsList.remove(index);
                finalUser.setFavoriteRoomList(roomsList);
            }

            index = -1;
            for (int counter = 0; counter < favoriteRoomsFromFusion.size(); counter++) {
                if (selectedRoom.getRoomID().equals(favoriteRoomsFromFusion.get(counter).getRoomID())) {
                    index = counter;
                }
            }
            if (index != -1) {
                favoriteRoomsFromFusion.remove(index);
            }


            index = -1;
            // This list holds plain room ID strings, unlike the room objects handled above.
            ArrayList<String> favoriteRooms = (ArrayList<String>) finalUser.getFavoriteRooms();
            for (int counter = 0; counter < favoriteRooms.size(); counter++) {
                if (selectedRoom.getRoomID().equals(favoriteRooms.get(counter))) {
                    index = counter;
                }
            }
            if (index != -1) {
                favoriteRooms.remove(index);
                finalUser.setFavoriteRooms(favoriteRooms);
            }

            final UUID newUUID = UUID.randomUUID();

            Application.executeOn(0, new ICBlock() {
                @Override
                public void run() {
                    FusionManager.getInstance().updateUserWithUser(finalUser, new FusionListener() {
                        @Override
                        public void onFusionRequestSuccessful(Object responseObject, String statusString, int responseInt) {
                            Application.executeOn(3, new ICBlock() {
                                @Override
                                public void run() {
                                    FileLog.d(TAG, "Updated User With User");
                                    if (mFavoritesListAdapter != null) {
                                        // Clearing the flag lets long presses open the removal
                                        // dialog again.
                                        isDataFetchingInBackground = false;
                                        mFavoritesListAdapter.isFetchingDone(!isDataFetchingInBackground);
                                    }
                                    mFavoritesListAdapter.notifyDataSetChanged();
                                    // Reloads the adapter from favoriteRoomsFromFusion, from which
                                    // the room has already been removed.
                                    refreshListView();
                                }
                            });
                        }

                        @Override
                        public void onFusionRequestFailure(final String errorString, Object errorObject) {
                            Application.executeOn(3, new ICBlock() {
                                @Override
                                public void run() {
                                    // Only logs and shows the error. The three list edits above
                                    // stay in place, and the flag is not cleared on this path.
                                    FileLog.w(TAG, "updating user failed: " + errorString);
                                    mProgressHUD.showErrorWithStatus(errorString, -1, getActivity());
                                }
                            });
                        }
                    });
                }
            });
        }
        return;
    }


    /**
     * Works in two phases: it shows the cached user's favorites right away, then replaces them
     * with the user returned by searchForUser. Pull-to-refresh and returning from the details
     * screen also call it.
     */
    public void reloadSpaces() {
        APIUser finalUser = FusionManager.getInstance().getCachedUserResource();
        if (finalUser != null) {
            favoriteRoomsFromFusion = reorderRoomsByRoomName(finalUser);
        } else
            favoriteRoomsFromFusion = new ArrayList<APIRoom>();
        if (mFavoritesListAdapter != null) {
            // Marks a fetch as pending, so long-press removal stays off until refreshListView
            // runs.
            isDataFetchingInBackground = true;
            mFavoritesListAdapter.isFetchingDone(!isDataFetchingInBackground);
            mFavoritesListAdapter.notifyDataSetChanged();
        }
        showHeaderUI(false);

        Application.executeOn(0, new ICBlock() {

            @Override
            public void run() {
                FusionManager.getInstance().searchForUser(new FusionListener() {
                    @Override
                    public void onFusionRequestSuccessful(Object responseObject, String statusString, int responseInt) {
                        final APIUser user = (APIUser) responseObject;

                        Application.executeOn(3, new ICBlock() {
                            @Override
                            public void run() {
                                FileLog.d(TAG, "Search For User Success" + user.getUserName());
                                mFavoritesListAdapter.notifyDataSetChanged();
                                // The rows are rebuilt from the freshly returned user, not the
                                // cached one. notifyDataSetChanged above runs first, and
                                // refreshListView then loads the new list into the adapter.
                                favoriteRoomsFromFusion = reorderRoomsByRoomName(user);
                                hideHeaderUI(false);
                                refreshListView();
                            }
                        });
                    }

                    @Override
                    public void onFusionRequestFailure(final String errorString, Object errorObject) {
                        Application.executeOn(3, new ICBlock() {
                            @Override
                            public void run() {
                                FileLog.w(TAG, "Searching for User failed: " + errorString);
                                mProgressHUD.showErrorWithStatus(errorString, -1, getActivity());
                                // The flag is not cleared on this path, so long-press removal
                                // stays unavailable until a later refreshListView call.
                                hideHeaderUI(false);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Passes 1 to moveHeader. When animated is true the second argument is 0, otherwise null. Does
     * nothing until initView has found the list.
     */
    private void showHeaderUI(boolean animated) {
        if (mFavoritesList != null) {
            if (animated) {
                mFavoritesList.moveHeader(1, 0);
            } else {
                mFavoritesList.moveHeader(1, null);
            }
        }
    }

    /**
     * Passes 0 to moveHeader, choosing the second argument the same way as showHeaderUI.
     */
    public void hideHeaderUI(boolean animated) {
        if (mFavoritesList != null) {
            if (animated) {
                mFavoritesList.moveHeader(0, 0);
            } else {
                mFavoritesList.moveHeader(0, null);
            }
        }
    }

    /**
     * pull refresh
     */
    void refreshListView() {
        // mFavoritesList is used here without a null check, so this method needs initView to have
        // run first.
        mFavoritesList.stopLoadMore();
        // The adapter is updated only while the fragment is attached to an activity; when
        // detached, only the enabled state below changes.
        if (getActivity() != null) {
            if (mFavoritesListAdapter == null) {
                mFavoritesListAdapter = new MyFavoritesListAdapter(getActivity(), favoriteRoomsFromFusion);
                mFavoritesListAdapter.setFragment(this);
                mFavoritesList.setAdapter(mFavoritesListAdapter);
            }
            if (mFavoritesListAdapter != null) {
                isDataFetchingInBackground = false;
                mFavoritesListAdapter.isFetchingDone(!isDataFetchingInBackground);
                // Clears the adapter's rooms and refills them from favoriteRoomsFromFusion, so the
                // rows follow the latest reordered list.
                mFavoritesListAdapter.clearRooms();
                mFavoritesListAdapter.addFavoriteRooms(favoriteRoomsFromFusion);
            }
            mFavoritesList.stopRefresh();
        }
        // A null list disables the list view.
        if (favoriteRoomsFromFusion != null) {
            mFavoritesList.setEnabled(true);
        } else {
            mFavoritesList.setEnabled(false);
            mFavoritesList.setFocusable(true);
        }
    }

    @Override
    public void onRefresh() {
        reloadSpaces();
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Drops rooms that are no longer among the saved favorites and sorts the rest by name.
     */
    public ArrayList<APIRoom> reorderRoomsByRoomName(APIUser finalUser) {
        // Example: with rooms whose IDs are A, B and C and saved IDs [C, A], room B is dropped,
        // and the rest are sorted by name.
        ArrayList<APIRoom> roomList = (ArrayList<APIRoom>) finalUser.getFavoriteRoomList();
        ArrayList<APIRoom> removeableList = new ArrayList<APIRoom>();
        List<String> savedFavorites = finalUser.getFavoriteRooms();

        // A null or empty list is returned as is, without filtering or sorting.
        if (roomList != null && roomList.size() > 0) {
            for (APIRoom room : roomList) {
                // When rooms are present, savedFavorites must not be null, because indexOf is
                // called on it.
                int roomIndexInSavedList = savedFavorites.indexOf(room.getRoomID());
                if (roomIndexInSavedList == -1) {
                    removeableList.add(room);
                }
            }

            if (removeableList.size() > 0) {
                // Removal happens after the loop, because removing items from a list inside a
                // for-each over that same list throws ConcurrentModificationException.
                roomList.removeAll(removeableList);
            }

            // The sort ignores case, so "alpha", "Beta", "gamma" keep that order, where a
            // case-sensitive sort would put "Beta" first. Every room name must be non-null.
            Collections.sort(roomList, new Comparator<APIRoom>() {
                @Override
                public int compare(APIRoom lhs, APIRoom rhs) {
                    return lhs.getRoomName().compareToIgnoreCase(rhs.getRoomName());
                }
            });
        }
        return roomList;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESULT_REFRESH) {
            reloadSpaces();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing the HUD keeps a pending loading or error HUD from outliving the fragment.
        if (mProgressHUD != null) {
            mProgressHUD.dismiss();
        }

        // Unregisters the receiver registered in onCreateView.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(reloadTable);

    }
}
