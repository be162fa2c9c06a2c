/*
 * Lets the user search rooms by name in a token autocomplete field and sends the chosen room back
 * as JSON. onCreate wires the field and calls generateData. generateData asks FusionManager,
 * inside Application.executeOn, for the beacons dictionary. It flattens the rooms of every region
 * into APIRoom objects tagged with the building name, sorts them by name and installs a filtering
 * adapter on the field. Choosing a suggestion reaches onItemSelected, which stores the room and
 * then either hides the keyboard or leaves at once, depending on the last editor action.
 * onBackPressed writes the stored room as JSON under NAME, or an empty string if none.
 */
package com.gardatix.pinpoint;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.gardatix.pinpoint.library.gcd.ICBlock;
import com.gardatix.pinpoint.library.network.FusionListener;
import com.gardatix.pinpoint.library.network.FusionManager;
import com.gardatix.pinpoint.library.tokenAutoComplete.GardatixCompletionView;
import com.gardatix.pinpoint.library.tokenAutoComplete.FilteredArrayAdapter;
import com.gardatix.pinpoint.library.utils.FileLog;
import com.gardatix.pinpoint.model.APIRoom;
import com.gardatix.pinpoint.model.BeaconConfig;
import com.gardatix.pinpoint.model.Entry;
import com.gardatix.pinpoint.model.Room;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This Class is Activity that filters the search results based on the name entered in edit text.
 */
public class SearchNameActivity extends AppCompatActivity implements GardatixCompletionView.GardatixCompletionListener {

    private static final String TAG = SearchNameActivity.class.getSimpleName();
    // Extras
    public static final String NAME = "name";

    private ImageButton mSearchNameBackbtn;
    /**
     * Rebuilt on each successful dictionary fetch, then sorted and used as the adapter's data.
     */
    ArrayList<APIRoom> rooms;
    String roomNameString;
    GardatixCompletionView roomName;
    boolean roomSelected;
    /**
     * The room last picked from the suggestions; null until a pick, which makes onBackPressed
     * return an empty NAME.
     */
    APIRoom selectedRoom;
    /**
     * True only when the last editor action was IME_ACTION_DONE; onItemSelected reads it to decide
     * whether to stay on screen.
     */
    boolean mHideKeyBoard;
    ArrayAdapter<APIRoom> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_name);
        setupSearchNameActionBar();

        mSearchNameBackbtn = (ImageButton) findViewById(R.id.search_name_back_button);
        mSearchNameBackbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        roomSelected = false;
        roomName = (GardatixCompletionView) findViewById(R.id.edt_search);
        roomName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any action other than Done clears the flag, so only an explicit Done keeps the
                // screen open after a pick.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    FileLog.d(TAG, "DoneButton True Press");
                    mHideKeyBoard = true;
                } else {
                    FileLog.d(TAG, "DoneButton false Press");
                    mHideKeyBoard = false;
                }
                // Returning false leaves the action to the field's default handling; the listener
                // only records which action occurred.
                return false;
            }
        });
        if (roomName != null) {
            // The activity is the completion listener, so a picked suggestion arrives at
            // onItemSelected below.
            roomName.setCompletionListener(this);

            roomName.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(android.view.View v, boolean hasFocus) {
                    // Gaining focus switches the window to keep the soft keyboard visible.
                    if (hasFocus)
                        getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            });
            // The adapter is attached later, in the request callback, so the field offers no
            // suggestions until the dictionary arrives.
            generateData();
            roomName.setTextSize(20);
            roomName.setTextColor(Color.BLACK);
        }
    }

    public void generateData() {
        final SearchNameActivity ctx = this;
        //GET beacons dictionary to populate filter list
        Application.executeOn(0, new ICBlock() {
            @Override
            public void run() {
                // The success path builds the data; on failure only a warning is logged, no
                // adapter is set and the field stays without suggestions.
                FusionManager.getInstance().getBeaconsDictionary(new FusionListener() {
                    @Override
                    public void onFusionRequestSuccessful(Object successObj, String responseString, int responseCode) {
                        BeaconConfig beaconsDictionary = (BeaconConfig) successObj;
                        List<Entry> regions = beaconsDictionary.getEntries();
                        FileLog.d(TAG, "Getting Beacons Dictionary Successful");

                        // Each Room becomes an APIRoom carrying its id, its name and the enclosing
                        // region's building name from getBuldingName, which the row shows as its
                        // subtitle.
                        rooms = new ArrayList<>();
                        // Populate UI
                        for (Entry region : regions) {
                            List<Room> regionRooms = region.getRooms();
                            for (Room room : regionRooms) {
                                APIRoom newroom = new APIRoom();
                                newroom.setRoomID(room.getRoomID());
                                newroom.setRoomName(room.getRoomName());
                                newroom.setRegion(region.getBuldingName());
                                rooms.add(newroom);
                            }
                        }

                        // Sorting happens before the adapter is built, so suggestions appear in
                        // name order.
                        rooms = reorderRoomsByRoomName(rooms);
                        // Set filter adapter
                        adapter = new FilteredArrayAdapter<APIRoom>(ctx, R.layout.search_name_row, rooms) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                // A row is inflated only when no recycled view is offered;
                                // otherwise the old row's two TextViews are overwritten.
                                if (convertView == null) {
                                    LayoutInflater l = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    convertView = l.inflate(R.layout.search_name_row, parent, false);
                                }

                                APIRoom p = getItem(position);
                                ((TextView) convertView.findViewById(R.id.title)).setText(p.getRoomName());
                                ((TextView) convertView.findViewById(R.id.subtitle)).setText(p.getRegion());

                                return convertView;
                            }

                            @Override
                            protected boolean keepObject(APIRoom room, String mask) {
                                // The match is a case-insensitive substring test on the room name
                                // only: the mask "LAB" keeps "Chem Lab 2" and "Laboratory" and
                                // ignores the region.
                                mask = mask.toLowerCase();
                                return room.getRoomName().toLowerCase().contains(mask);
                            }
                        };
                        roomName.setAdapter(adapter);
                    }

                    @Override
                    public void onFusionRequestFailure(String reasonString, Object fullFusionResponseObj) {
                        FileLog.w(TAG, "Getting beacons failed: " + reasonString);
                    }
                });
            }
        });
    }

    /**
     * Sorts the given list in place with compareToIgnoreCase and returns that same list, so "beta"
     * comes after "Alpha" even though plain compareTo would put uppercase first; the return type
     * is a raw ArrayList.
     */
    public ArrayList reorderRoomsByRoomName(ArrayList<APIRoom> rooms) {
        Collections.sort(rooms, (APIRoom o1, APIRoom o2) -> (o1.getRoomName().compareToIgnoreCase(o2.getRoomName())));
        return rooms;
    }

    private void setupSearchNameActionBar() {
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle("");
            ab.setDisplayShowTitleEnabled(false);
            ab.setDisplayShowCustomEnabled(true);
            ab.setDisplayHomeAsUpEnabled(false);
            LayoutInflater mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View mCustomView = mInflater.inflate(R.layout.search_name_action_bar, null);
            ab.setCustomView(mCustomView);
        }
    }

    protected void slideOutTransition() {
        overridePendingTransition(R.anim.fade_forward, R.anim.slide_out_right);
    }

    @Override
    public void onItemSelected(APIRoom room) {
        selectedRoom = room;
        // After Done the user stays on this screen and only the keyboard is hidden; any other last
        // action returns the pick right away through onBackPressed.
        if (mHideKeyBoard) {
            View view = this.getCurrentFocus();
            if (view != null) {
                // The keyboard is hidden using the token of the view that currently has focus;
                // with no focused view nothing is done.
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } else {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        if (this.selectedRoom != null) {
            Gson gson = new Gson();
            // The TypeToken gives Gson the APIRoom type, so the selection is written as a single
            // JSON object.
            Type listOfTestObject = new TypeToken<APIRoom>() {
            }.getType();
            String apiRoomStr = gson.toJson(selectedRoom, listOfTestObject);
            intent.putExtra(NAME, apiRoomStr);
        } else {
            // An empty string when nothing was picked means the caller always receives the NAME
            // extra.
            intent.putExtra(NAME, "");
        }

        // When the activity is embedded in a parent, the result is set on the parent.
        if (getParent() == null) {
            setResult(RESULT_OK, intent);
        } else {
            getParent().setResult(RESULT_OK, intent);
        }
        // The activity finishes first, and then the slide-out animation is applied.
        super.onBackPressed();
        slideOutTransition();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
