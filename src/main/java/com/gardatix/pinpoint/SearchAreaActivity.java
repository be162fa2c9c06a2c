/*
 * Lets the user choose a search area in one of three ways and returns the choice to the calling
 * activity as a result. The three ways are a path in a location tree, the device's current
 * address, or a place picked in Google's fullscreen place autocomplete. The tree path and the GPS
 * choice share mSelectedLocation. A non-empty path makes the done button return
 * "SelectedLocation"; clearing it makes the button fall back to the current address as
 * "RoomLocation" JSON. An autocomplete pick is stored in selectedPlace and returned as "PlaceData"
 * JSON through onBackPressed, which the back button, the up button and the autocomplete result all
 * route through.
 */
package com.gardatix.pinpoint;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.gardatix.pinpoint.cards.CardsManager;
import com.gardatix.pinpoint.library.gcd.ICBlock;
import com.gardatix.pinpoint.library.location.PinPointLocation;
import com.gardatix.pinpoint.library.treeView.model.TreeNode;
import com.gardatix.pinpoint.library.utils.FileLog;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * activity class to search area
 */
public class SearchAreaActivity extends AppCompatActivity {

    private static final String TAG = SearchAreaActivity.class.getSimpleName();
    RelativeLayout mCurrentLocationButton;
    ScrollView mTreeViewLayout;
    RelativeLayout mGPSLocationLayout;
    RelativeLayout mSpecificLocationLayout;
    /**
     * Filled in onCreate from the "PreviousLocations" preference; it stays null when that string
     * is empty, since Gson returns null for empty input, or when the JSON is malformed.
     */
    ArrayList<PinPointLocation> previousUsedLocations;
    String defaultLocation;
    private ImageButton mSearchAreaBackbtn;
    private TextView mSearchTxt;
    private Button mSelectSearchLocationDoneBtn;
    private TextView mCurrentSelectionTxt;
    /**
     * Holds the path of the tapped tree node; it is empty until a node is tapped and set to null
     * by the GPS option. Its non-empty state alone decides which extra the done button returns.
     */
    private String mSelectedLocation = "";
    private String mAreaString;
    PinPointLocation mGPSLocation;
    CurrentLocation currentLocation;
    /**
     * Set only from a successful autocomplete result; onBackPressed turns it into the "PlaceData"
     * extra when it is non-null.
     */
    Place selectedPlace = null;
    /**
     * Matched in onActivityResult to recognise the autocomplete activity's reply.
     */
    private static final int REQUEST_CODE_AUTOCOMPLETE = 0;

    /**
     * onCreate Stage
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_area_activity);
        setupSearchAreaActionBar();

        mSelectSearchLocationDoneBtn = findViewById(R.id.select_search_location_done_button);
        // The done button starts disabled and gray and is enabled only once a tree node or the GPS
        // option has been chosen.
        mSelectSearchLocationDoneBtn.setEnabled(false);
        mSelectSearchLocationDoneBtn.setTextColor(Color.GRAY);
        mTreeViewLayout = findViewById(R.id.search_city_name_container);
        mGPSLocationLayout = findViewById(R.id.GPS_location_layout);
        mSpecificLocationLayout = findViewById(R.id.specific_location_layout);
        mCurrentSelectionTxt = findViewById(R.id.current_selection_txt);
        mSpecificLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tree stays hidden until the specific-location row is tapped; the GPS option
                // hides it again.
                mTreeViewLayout.setVisibility(View.VISIBLE);
            }
        });

        currentLocation = new CurrentLocation();
        // The context is assigned before createTreeStructure, which runs on the next line and may
        // rely on it.
        currentLocation.ctx = this;

        currentLocation.createTreeStructure(this, mTreeViewLayout, new TreeNode.TreeNodeClickListener() {
            @Override
            public void onClick(TreeNode node, Object value) {
                mSelectSearchLocationDoneBtn.setVisibility(View.VISIBLE);
                // The node's path string becomes the selection, so a tree tap made after the GPS
                // option wins at the done button.
                mSelectedLocation = node.getPathStr();
                mCurrentSelectionTxt.setText(mSelectedLocation);
                mSelectSearchLocationDoneBtn.setEnabled(true);
                mSelectSearchLocationDoneBtn.setTextColor(ContextCompat.getColor(SearchAreaActivity.this, R.color.BluePinPoint));
                FileLog.d(TAG, "mSelectedLocation::::::" + mSelectedLocation);
            }
        });
        mSelectSearchLocationDoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the result-building block through Application.executeOn with the argument
                // 3.
                Application.executeOn(3, new ICBlock() {
                    @Override
                    public void run() {

                        // The current address is read when done is pressed, not when the GPS
                        // option was tapped, so it may differ from the address shown then.
                        PinPointLocation currentLocation = CardsManager.getInstance().getCurrentAddress();

                        Intent intent = new Intent();
                        // Precedence: a non-empty tree path is returned as "SelectedLocation";
                        // otherwise the current address, if any, is returned as "RoomLocation"
                        // JSON.
                        if ((mSelectedLocation != null) && (mSelectedLocation.length() > 0)) {

                            intent.putExtra("SelectedLocation", mSelectedLocation);
                        } else {
                            if (currentLocation != null) {
                                //save current location
                                Type type = new TypeToken<PinPointLocation>() {
                                }.getType();
                                String jsonData = new Gson().toJson(currentLocation, type);

                                intent.putExtra("RoomLocation", jsonData);
                            }
                        }

                        // The result is RESULT_OK even when neither extra was added, for example
                        // with no path and no current address.
                        setResult(RESULT_OK, intent);
                        slideOutTransition();
                        finish(); // close this activity and return to the previous activity (if there is any)
                    }

                });
            }
        });
        mSearchTxt = findViewById(R.id.searchText);
        mSearchTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAutocompleteActivity();
            }
        });
        mSearchAreaBackbtn = findViewById(R.id.search_area_back_button);
        mSearchAreaBackbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        SharedPreferences sharedPreferences = getSharedPreferences("PinPoint_Preferences", Context.MODE_PRIVATE);
        defaultLocation = sharedPreferences.getString("Default_Location", "");
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<PinPointLocation>>() {
        }.getType();
        try {
            // Parses the stored JSON array into PinPointLocation objects using the generic
            // TypeToken type captured on the previous lines.
            previousUsedLocations = gson.fromJson(sharedPreferences.getString("PreviousLocations", ""), type);
        } catch (JsonSyntaxException e) {
            // A malformed stored string is only logged, and previousUsedLocations is left null.
            FileLog.i(TAG, "fromJson: " + e.getLocalizedMessage());
        }

        // snap the tree view height to a whole number of node rows
        if (mTreeViewLayout.getLayoutParams() != null) {
            String rootPath = "";
            // An empty path is passed to fetch the root, whose first child is used as the sample
            // row for measuring.
            TreeNode rootNode = currentLocation.getTreeNodeAtPath(rootPath);
            if (rootNode.getChildren() != null && rootNode.getChildren().size() > 0) {
                TreeNode firstChildNode = rootNode.getChildren().get(0);
                if (firstChildNode.getViewHolder() != null) {
                    final View v = firstChildNode.getViewHolder().getView(firstChildNode);
                    if (v != null) {
                        ViewGroup vg = (ViewGroup) v;
                        if (vg.getChildCount() > 0) {
                            final View childView1 = vg.getChildAt(0);
                            if (vg.getChildCount() > 0) {
                                ViewGroup childView = (ViewGroup) childView1;
                                final View foundViewToCalcheight = childView.getChildAt(0);
                                // Row heights are zero until layout has run, so the measuring is
                                // deferred to a global layout listener on the row's container. The
                                // listener is never removed, so the snap is redone on every layout
                                // pass.
                                ViewTreeObserver vto = childView1.getViewTreeObserver();
                                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                                {
                                    @Override
                                    public void onGlobalLayout()
                                    {
                                        int scrollHeight = mTreeViewLayout.getLayoutParams().height;
                                        int singleNodeHeight = foundViewToCalcheight.getHeight();
                                        // Rounds the visible row count to the nearest whole row.
                                        // For a height of 300 and rows of 80, 3.75 rows gives nRet
                                        // 3 and a fraction of 0.75, which is at least 0.5, so nRet
                                        // becomes 4 and the height becomes 320.
                                        float fDiv = (float) scrollHeight / singleNodeHeight;
                                        int nRet = (int) fDiv;
                                        float comparisonValue = fDiv-nRet;
                                        if(comparisonValue>= 0.5f)
                                        {
                                            nRet++;
                                        }
                                        mTreeViewLayout.getLayoutParams().height = nRet*singleNodeHeight;
                                    }
                                });
                            }

                        }
                    }
                }

            }
        }

        mGPSLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                Application.executeOn(3, new ICBlock() {
                    @Override
                    public void run() {

                        // Clearing the tree path makes the done button fall back to the current
                        // address; the tree is hidden and done is enabled even if no address turns
                        // out to be available.
                        mSelectedLocation = null;
                        mTreeViewLayout.setVisibility(View.INVISIBLE);
                        mSelectSearchLocationDoneBtn.setEnabled(true);
                        PinPointLocation currentLocation = CardsManager.getInstance().getCurrentAddress();
                        // With an address, the selection label shows it through
                        // stringFromLocation. Without one, a dialog built from the clicked view's
                        // context says the location is unavailable.
                        if (currentLocation != null) {
                            mGPSLocation = currentLocation;
                            mAreaString = stringFromLocation(mGPSLocation);
                            FileLog.d(TAG, "gpsLocation :::::" + mAreaString);
                            mCurrentSelectionTxt.setText(mAreaString);
                            mSelectSearchLocationDoneBtn.setTextColor(ContextCompat.getColor(SearchAreaActivity.this, R.color.BluePinPoint));
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                            builder.setMessage(v.getContext().getResources().getString(R.string.CURRENT_LOCATION_UNAVAILABLE));
                            builder.setNeutralButton(v.getContext().getResources().getString(R.string.OK), null);
                            builder.show();
                        }

                    }

                });
            }
        });
    }

    /**
     * setup search area action bar
     */
    private void setupSearchAreaActionBar() {

        // Replaces the title with the custom search_area_action_bar layout; nothing happens if the
        // activity has no support action bar.
        ActionBar ab = getSupportActionBar();
        if (ab != null) {


            ab.setTitle("");
            ab.setDisplayShowTitleEnabled(false);
            ab.setDisplayShowCustomEnabled(true);
            ab.setDisplayHomeAsUpEnabled(false);
            LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View mCustomView = mInflater.inflate(R.layout.search_area_action_bar, null);
            ab.setCustomView(mCustomView);
        }
    }

    /**
     * code to perform similar functionality of back button
     */
    public void onBackPressed() {

        // Overrides back without calling the superclass. It always finishes with RESULT_OK and
        // adds "PlaceData" only when an autocomplete place was chosen.
        Intent intent = new Intent();

        if (selectedPlace != null) {
            String ssid = selectedPlace.getName().toString();
            FileLog.i(TAG, "*****Place Selected: " + selectedPlace.getName());
            FileLog.i(TAG, "******:::" + ssid);

            String mSSID = selectedPlace.getName().toString();
            // Builds a Location with the place's latitude and longitude and pairs it with the
            // place name to form the PinPointLocation that is serialised.
            Location newLocation = new Location("Google Services");
            newLocation.setLatitude(selectedPlace.getLatLng().latitude);
            newLocation.setLongitude(selectedPlace.getLatLng().longitude);
            PinPointLocation placeLocation = new PinPointLocation(newLocation, mSSID);

            //save place
            Type type = new TypeToken<PinPointLocation>() {
            }.getType();
            String jsonData = new Gson().toJson(placeLocation, type);

            intent.putExtra("PlaceData", jsonData);
        }
        setResult(RESULT_OK, intent);
        finish();
        slideOutTransition();
    }

    /**
     * up button code
     */
    public boolean onSupportNavigateUp() {
        // Up navigation goes through the same result path as back.
        onBackPressed();
        return true;
    }

    /**
     * animation while leaving this activity
     */
    protected void slideOutTransition() {
        // Replaces the default exit animation with a fade and a slide to the right.
        overridePendingTransition(R.anim.fade_forward, R.anim.slide_out_right);

    }

    /**
     * autocomplete activity to resolve auto complete query
     */
    private void openAutocompleteActivity() {
        try {
            // The autocomplete activity requires Google Play Services to be available. The intent
            // builder checks this and throws an exception if it is not the case.
            Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                    .build(this);
            // The reply arrives in onActivityResult under REQUEST_CODE_AUTOCOMPLETE.
            startActivityForResult(intent, REQUEST_CODE_AUTOCOMPLETE);
        } catch (GooglePlayServicesRepairableException e) {
            // Indicates that Google Play Services is either not installed or not up to date. Prompt
            // the user to correct the issue.
            GoogleApiAvailability.getInstance().getErrorDialog(this, e.getConnectionStatusCode(),
                    0 /* requestCode */).show();
        } catch (GooglePlayServicesNotAvailableException e) {
            // Indicates that Google Play Services is not available and the problem is not easily
            // resolvable.
            String message = "Google Play Services is not available: " +
                    GoogleApiAvailability.getInstance().getErrorString(e.errorCode);

            FileLog.e(TAG, message);
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * method for autocomplete service
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_AUTOCOMPLETE) {
            if (resultCode == RESULT_OK) {
                // Get the user's selected place from the Intent.
                Place place = PlaceAutocomplete.getPlace(this, data);
                // Stores the pick and leaves the activity at once, so onBackPressed returns it as
                // "PlaceData".
                selectedPlace = place;
                onBackPressed();

            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                // An autocomplete error is only logged; the activity stays open and selectedPlace
                // keeps its previous value.
                Status status = PlaceAutocomplete.getStatus(this, data);
                FileLog.e(TAG, "Error: Status = " + status.toString());

            }
        }

    }

    /**
     * method to return string from location
     */
    protected String stringFromLocation(PinPointLocation location) {
        // Prefers the stored address text, then the Location's toString, and otherwise returns the
        // CURRENT_LOCATION_UNAVAILABLE string, including when location is null.
        if (location != null) {
            if (location.getmLocationAddress() != null)
                return location.getmLocationAddress();
            else if (location.getmLocation() != null)
                return location.getmLocation().toString();
        }
        return getResources().getString(R.string.CURRENT_LOCATION_UNAVAILABLE);
    }
}
