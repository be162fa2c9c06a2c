/*
 * Drives a room-search form. Each row opens a picker activity, and onActivityResult writes the
 * answer into fields, the shared searchParameters map and the row's label. The search button turns
 * that state into a request. initVariables sets a one-hour default window, preloads asset types
 * and room categories, and restores the user's first saved search through importFromSavedSearch,
 * which parses a query string back into fields and labels. executeSearch copies searchParameters
 * into noPersistedSearchParameters and adds the window and the resolved IDs, then opens either one
 * room's detail screen or a results list. Callbacks of requests that show the progress HUD with a
 * UUID act only while the HUD still carries that UUID.
 */
package com.gardatix.pinpoint;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.gardatix.pinpoint.cards.BookMeetingCard;
import com.gardatix.pinpoint.library.GardatixProgressHUD;
import com.gardatix.pinpoint.library.gcd.ICBlock;
import com.gardatix.pinpoint.library.location.PinPointLocation;
import com.gardatix.pinpoint.library.network.FusionListener;
import com.gardatix.pinpoint.library.network.FusionManager;
import com.gardatix.pinpoint.library.utils.CompletionBlock;
import com.gardatix.pinpoint.library.utils.DateUtils;
import com.gardatix.pinpoint.library.utils.FileLog;
import com.gardatix.pinpoint.library.utils.StringUtils;
import com.gardatix.pinpoint.library.utils.UIUtils;
import com.gardatix.pinpoint.model.APIAssetType;
import com.gardatix.pinpoint.model.APIRoom;
import com.gardatix.pinpoint.model.APIRoomCategory;
import com.gardatix.pinpoint.model.APIUser;
import com.gardatix.pinpoint.model.Asset;
import com.gardatix.pinpoint.model.SavedSearchesWithTag;
import com.gardatix.pinpoint.tutorial.SearchTutorialViewPagerActivity;
import com.gardatix.pinpoint.tutorial.SharedPreference;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sjl.foreground.Foreground;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * Implements ISearchFragmentInterface so that the host activity, which receives this fragment in
 * onCreateView, can reload the form from a tagged search and read the cached user.
 */
public class SearchFragment extends Fragment implements ISearchFragmentInterface
{
    private static final String TAG = "SearchFragment";
    /**
     * Places already searched, kept as a JSON array under the PreviousLocations key of the
     * PinPoint_Preferences file. A new entry is appended only after a successful search, and only
     * when no stored entry has the same address.
     */
    ArrayList<PinPointLocation> previousSearchedLocations;
    /**
     * Raw asset types from the last successful fetch. importFromSavedSearch needs them to turn
     * saved asset IDs into names, so a saved feature selection cannot be named before this list
     * arrives.
     */
    ArrayList<APIAssetType> assetTypesObjects;
    /**
     * Maps a displayed asset name to the ID sent to the server. The PresentationGateway type is
     * listed under a substitute label that maps to itself rather than to a server ID.
     */
    HashMap<String, String> assetsNameToIDMap;
    /**
     * Categories fetched from the server. A null or empty list triggers a fetch, either in
     * initVariables or when the type row is tapped.
     */
    ArrayList<APIRoomCategory> availableRoomCategoriesArray;
    /**
     * Category name to category ID. executeSearch reads it forward to send IDs, and
     * getCategoryNameFromID scans it backward to show names.
     */
    HashMap<String, String> roomCategoriesNameToIDMap;
    /**
     * Rooms returned by the latest list search, serialized into the extras of the results screen.
     */
    ArrayList<APIRoom> roomsArray;
    /**
     * Number of 60 dp rows that fit the screen height, minus two. Computed once in initVariables
     * and passed to the results screen.
     */
    int pageSize;

    /**
     * Request codes that onActivityResult switches on. Each picker is started with its own code,
     * so the values only need to stay distinct from each other.
     */
    public static final int ACTIVITY_RESULT_AREA = 0;
    public static final int ACTIVITY_RESULT_DATE = 1;
    public static final int ACTIVITY_RESULT_NAME = 3;
    public static final int ACTIVITY_RESULT_TIME = 2;
    public static final int ACTIVITY_RESULT_CAPACITY = 4;
    public static final int ACTIVITY_RESULT_FEATURES = 5;
    public static final int ACTIVITY_RESULT_TYPE = 6;
    public static final int ACTIVITY_RESULT_SEARCH = 7;
    public static final int ACTIVITY_RESULT_TUTORIAL = 8;

    /**
     * Progress HUD shared by the whole fragment. Its view ID is compared with a request's UUID to
     * decide whether a callback still belongs to the loading view that request showed.
     */
    private GardatixProgressHUD mProgressHUD;
    /**
     * Set from the ChangeSpace argument only when the host is not BookSpaceActivity. When true, a
     * by-name search returns the room to CalendarEventsDetailsActivity, and a list search passes
     * SpaceSearchFlag to the results screen.
     */
    private boolean mChangeSpace;

    // Search Parameters

    APIRoom roomForSearchByName;
    /**
     * Region path last chosen in the area picker or read from a saved search. It is shown in the
     * area row when StringUtils.isRegionPathValid accepts it.
     */
    private String mRegionPathStr;
    /**
     * Name of the room chosen for a by-name search. When it is non-empty, executeSearch blanks
     * every other filter and searches for that room alone.
     */
    private String mNameStr;
    /**
     * Capacity as a bare count string, for example "4". Empty means no limit, and a saved value of
     * "0" is turned into empty on import.
     */
    private String mCapacityStr = null;
    /**
     * Category chosen for the search, normally as a name. If a saved search is imported before the
     * category map loads, it holds the ID until the category fetch swaps in the name.
     */
    private String mCategoryStr = null;
    /**
     * Place picked in the area picker or found by reverse geocoding a saved search's coordinates.
     * Only used for the area label; the request itself reads the RoomLocation JSON in
     * searchParameters.
     */
    PinPointLocation mSelectedLocation;

    /**
     * Start and end of the availability window. Both are set to the next whole hour and the hour
     * after in initVariables, and replaced by the date/time picker.
     */
    Date startDate;
    Date endDate;

    /**
     * Names offered in the features picker, in the order the server returned them. Each successful
     * asset-type fetch clears it and refills it rather than appending.
     */
    ArrayList<String> availableAssetsArray;
    /**
     * Feature names the user picked. executeSearch turns them into IDs through assetsNameToIDMap
     * and drops any name that is not in the map.
     */
    ArrayList<String> selectedAssets;

    //Persistent Search parameters

    HashMap<String,String> searchParameters;

    /**
     * A copy of searchParameters taken at the start of executeSearch. Blanking filters for a
     * by-name search therefore leaves the form's own parameters intact for the next search.
     */
    HashMap<String,String> noPersistedSearchParameters; //Will be edited when current search is performed

    /**
     * Value labels of the form rows. Their text comes from picker results, imported saved searches
     * and the null-date fallbacks used in initView.
     */
    private TextView mSearchAreaTxt;
    private TextView mDateTxt;
    private TextView mTimeTxt;
    private TextView mNameTxt;
    private TextView mFeatureTxt;
    private TextView mTypeTxt;

    private TextView mCapacityTxt;

    /**
     * Tappable rows. onActivityResult, importFromSavedSearch and reloadViewFromTaggedSearch cast
     * child 0 and child 1 of the area, capacity, features and type rows to TextView, so those
     * layouts must keep a label and a value label as their first two children.
     */
    private RelativeLayout mSeachArea;
    private RelativeLayout mDate;
    private RelativeLayout mTime;
    private RelativeLayout mName;
    private RelativeLayout mCapacity;
    private RelativeLayout mFeatures;
    private RelativeLayout mType;

    /**
     * Search button; each tap runs executeSearch with the current form state.
     */
    private ImageButton mSpaceSelectedBtn;
    private Application mApplication;
    /**
     * Reads and writes the tutorial flags that onResume checks.
     */
    SharedPreference mSharedPreference;

    /**
     * Time-row formats on the 12-hour clock: the start uses HH_MM with no marker, and the end uses
     * HH_MM_A with its AM or PM lowercased.
     */
    public static final String HH_MM_A = "hh:mm a";
    public static final String HH_MM = "hh:mm";
    public static final String PATTERN = "EEEE";
    /**
     * Bundle key under which the results screen receives mCapacityStr.
     */
    public static final String SEARCH_CAPACITY = "SearchCapacity";

    /**
     * Extra keys read from picker results. The name extra carries a whole room serialized as JSON,
     * not just a name.
     */
    public static final String NAME = "name";
    public static final String CAPACITY = "capacity";
    /**
     * Extra key holding the category name returned by the type picker.
     */
    public static final String SELECTED_TYPE_ITEM = "SelectedTypeItem";
    public static final String AM = "AM";
    public static final String PM = "PM";


    /**
     * Suffixes for the capacity label, with a space on both sides. executeSearch strips PEOPLE
     * from mCapacityStr before the count is sent.
     */
    public static final String PERSON = " person ";
    public static final String PEOPLE = " people ";
    /**
     * Extra keys for the window ends, sent as UTC strings from DateUtils and parsed back with
     * DateUtils.stringDateToDate.
     */
    public static final String START_DATE = "startDate";
    public static final String END_DATE = "endDate";

    /**
     * initView runs before initVariables, so the first date and time labels come from the
     * null-date fallbacks in getSearchDate, getStartTime and getEndTime. The labels are rewritten
     * with the real dates only when importFromSavedSearch or the date picker sets them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.search_fragment_layout, container, false);
        initView(view);
        initVariables();

        // The host is handed this fragment as its ISearchFragmentInterface. The ChangeSpace
        // argument is read only in the other branch, so under BookSpaceActivity mChangeSpace stays
        // false.
        if (getActivity() instanceof BookSpaceActivity) {
            ((BookSpaceActivity)getActivity()).setSearchFragmentInterface(this);
        }
        else
        {
            if (getActivity() instanceof FindASpaceActivity)
            {
                ((FindASpaceActivity)getActivity()).setSearchFragmentInterface(this);
            }

            if(getArguments() != null)
            {
                mChangeSpace = getArguments().getBoolean("ChangeSpace");
                FileLog.d(TAG,"+++++"+mChangeSpace);
            }
        }
        return view;
    }

    /**
     * Binds the views and wires each row to its picker. Every picker is started with
     * startActivityForResult, so its answer comes back to onActivityResult under the matching
     * request code.
     */
    private void initView(View view)
    {
        // The Application singleton is kept for the date/time validation dialog shown in
        // onActivityResult.
        mApplication = Application.getInstance();
        mSharedPreference = new SharedPreference();

        mSpaceSelectedBtn = (ImageButton)view.findViewById(R.id.search_btn);
        mSeachArea = (RelativeLayout)view.findViewById(R.id.search_area_layout);
        mDate = (RelativeLayout)view.findViewById(R.id.date_layout);
        mTime = (RelativeLayout)view.findViewById(R.id.time_layout);
        mName = (RelativeLayout)view.findViewById(R.id.name_layout);
        mCapacity = (RelativeLayout)view.findViewById(R.id.capacity_layout);
        mFeatures = (RelativeLayout)view.findViewById(R.id.features_layout);
        mType  = (RelativeLayout)view.findViewById(R.id.type_layout);
        mCapacityTxt = (TextView)view.findViewById(R.id.capacity_value_txt);
        mDateTxt = (TextView)view.findViewById(R.id.selected_date_value_txt);
        mTimeTxt = (TextView)view.findViewById(R.id.time_value_txt);
        mTypeTxt = (TextView)view.findViewById(R.id.type_value_txt);
        mFeatureTxt = (TextView)view.findViewById(R.id.features_value_txt);
        mSearchAreaTxt = (TextView)view.findViewById(R.id.select_search_area_txt);
        mNameTxt = (TextView)view.findViewById(R.id.name_value_txt);

        // startDate and endDate are still null here, so the fallbacks apply. At 14:37, for
        // example, the date row shows today and the time row shows "03:00 ~ 04:00 pm".
        String selectedDate = getSearchDate();
        String selectedTime = getStartTime() + " ~ "+getEndTime();
        mDateTxt.setText(selectedDate);
        mTimeTxt.setText(selectedTime);

        // The area picker returns a place, place data or a region path; onActivityResult handles
        // all three under ACTIVITY_RESULT_AREA.
        mSeachArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SearchAreaActivity.class);
                startActivityForResult(intent, ACTIVITY_RESULT_AREA);
                slideInTransition();
            }
        });
        // The date and time rows open the same picker with both window ends as UTC strings.
        // revealDate tells it which part to show, and one case in onActivityResult handles both
        // answers.
        mDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(),SearchDateTimeActivity.class);
                String startDateStr = DateUtils.getUTCDatetimeAsString(startDate);
                intent.putExtra(START_DATE,startDateStr);
                String endDateStr = DateUtils.getUTCDatetimeAsString(endDate);
                intent.putExtra(END_DATE,endDateStr);
                intent.putExtra("revealDate", true);
                startActivityForResult(intent,ACTIVITY_RESULT_DATE);
                slideInTransition();
            }
        });
        mTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SearchDateTimeActivity.class);
                String startDateStr = DateUtils.getUTCDatetimeAsString(startDate);
                intent.putExtra(START_DATE,startDateStr);
                String endDateStr = DateUtils.getUTCDatetimeAsString(endDate);
                intent.putExtra(END_DATE,endDateStr);
                intent.putExtra("revealDate", false);
                startActivityForResult(intent,ACTIVITY_RESULT_TIME);
                slideInTransition();
            }
        });
        // The name picker's answer is a room serialized as JSON, handled under
        // ACTIVITY_RESULT_NAME.
        mName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SearchNameActivity.class);
                startActivityForResult(intent,ACTIVITY_RESULT_NAME);
                slideInTransition();
            }
        });
        // The capacity picker returns a bare count under the CAPACITY extra.
        mCapacity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SpaceCapacityActivity.class);
                startActivityForResult(intent,ACTIVITY_RESULT_CAPACITY);
                slideInTransition();
            }
        });
        // The features row needs the list of asset names before it can open its picker.
        mFeatures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty list means the preload in initVariables has not filled it, so the types
                // are fetched before the picker opens. Otherwise the cached list is sent at once.
                if(availableAssetsArray == null || availableAssetsArray.size() == 0)
                {
                    // A fresh list and map are created before the fetch. The success callback
                    // clears the list again and rebuilds both from the response.
                    availableAssetsArray = new ArrayList<String>();
                    assetsNameToIDMap = new HashMap<String,String>();

                    FileLog.d(TAG,"Searching for Asset types");
                    // No HUD is shown for this fetch, so a reply is always handled, even after a
                    // later tap.
                    Application.executeOn(0, new ICBlock() {
                        @Override
                        public void run() {
                            FusionManager.getInstance().searchForAssetTypes(new FusionListener() {
                                @Override
                                public void onFusionRequestSuccessful(Object returnObject, String APIString, int totalRecords)
                                {
                                    assetTypesObjects = (ArrayList<APIAssetType>) returnObject;
                                    FileLog.d(TAG,"Search for Asset Types Successful: " + assetTypesObjects.size() + " objects");
                                    availableAssetsArray.clear();
                                    for(APIAssetType assetType : assetTypesObjects) {
                                        // PresentationGateway is listed under a substitute label
                                        // mapped to itself. The value sent for it is that label,
                                        // and getAssetNamesFromIDArray maps the label back to
                                        // itself.
                                        if(assetType.getName().equals("PresentationGateway"))
                                        {
                                            availableAssetsArray.add("RenvoDex");
                                            assetsNameToIDMap.put("RenvoDex","RenvoDex");
                                        }
                                        else {
                                            availableAssetsArray.add(assetType.getName());
                                            assetsNameToIDMap.put(assetType.getName(), assetType.getID());
                                        }
                                    }
                                    // The picker receives both lists as JSON arrays of strings.
                                    // selectedAssets is sent as it stands, so the picker can mark
                                    // the current selection.
                                    Intent intent = new Intent(getActivity(), SpaceFeaturesActivity.class);
                                    Gson gson = new Gson();
                                    Type listOfStrings = new TypeToken<ArrayList<String>>() {
                                    }.getType();
                                    String availableAssetsArrayString = gson.toJson(availableAssetsArray, listOfStrings);
                                    intent.putExtra("availableAssetsArray", availableAssetsArrayString);
                                    String selectedFeatureArrayString = gson.toJson(selectedAssets, listOfStrings);
                                    intent.putExtra("selectedAssets", selectedFeatureArrayString);

                                    startActivityForResult(intent, ACTIVITY_RESULT_FEATURES);
                                    slideInTransition();
                                }

                                @Override
                                public void onFusionRequestFailure(final String APIString, Object returnError) {
                                    // A failure only logs and shows the server message. The list
                                    // stays empty, so the next tap fetches again.
                                    Application.executeOn(3, new ICBlock() {
                                        @Override
                                        public void run() {
                                            FileLog.w(TAG,"Searching for Asset types failed: "+APIString);
                                            mProgressHUD.showErrorWithStatus(APIString,-1,getActivity());
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
                else {

                    Intent intent = new Intent(getActivity(), SpaceFeaturesActivity.class);
                    Gson gson = new Gson();
                    Type listOfStrings = new TypeToken<ArrayList<String>>() {
                    }.getType();
                    String availableAssetsArrayString = gson.toJson(availableAssetsArray, listOfStrings);
                    intent.putExtra("availableAssetsArray", availableAssetsArrayString);
                    String selectedFeatureArrayString = gson.toJson(selectedAssets, listOfStrings);
                    intent.putExtra("selectedAssets", selectedFeatureArrayString);

                    startActivityForResult(intent, ACTIVITY_RESULT_FEATURES);
                    slideInTransition();
                }
            }
        });
        // The type picker gets category names only; the chosen name comes back under
        // SELECTED_TYPE_ITEM.
        mType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent intent = new Intent(getActivity(),SpaceTypeActivity.class);
                // Categories are fetched on demand when the preload has not filled the list. A HUD
                // tagged with a new UUID covers the screen while the request runs.
                if(availableRoomCategoriesArray == null || availableRoomCategoriesArray.size() == 0) {
                    availableRoomCategoriesArray = new ArrayList<APIRoomCategory>();
                    roomCategoriesNameToIDMap = new HashMap<String,String>();

                    // This UUID ties the replies below to the loading view shown by this tap.
                    final UUID newUUID = UUID.randomUUID();
                    mProgressHUD.showLoadingWithStatus(getActivity().getResources().getString(R.string.PLEASE_WAIT), -1, getActivity(), newUUID, true);

                    FileLog.d(TAG,"Searching for Room Categories");
                    Application.executeOn(0, new ICBlock() {
                        @Override
                        public void run() {
                            FusionManager.getInstance().searchForRoomCategories(new FusionListener() {
                                @Override
                                public void onFusionRequestSuccessful(Object returnObject, String APIString, int totalRecords) {
                                    // The reply is ignored unless the HUD's view ID still equals
                                    // the UUID this tap passed to showLoadingWithStatus.
                                    if (mProgressHUD.getmProgressViewID() != null &&  mProgressHUD.getmProgressViewID().equals(newUUID))
                                    {
                                        final List<APIRoomCategory> objectAsRoomCategories = (List<APIRoomCategory>) returnObject;
                                        Application.executeOn(3, new ICBlock() {
                                            @Override
                                            public void run()
                                            {
                                                FileLog.d(TAG, "Search for Room Categories Successful: " + objectAsRoomCategories.size() + " categories");
                                                // Appends to the list that was emptied at the tap,
                                                // then builds the name list for the picker. The
                                                // current category name goes along as
                                                // selectedCategory.
                                                for (APIRoomCategory roomCategory : objectAsRoomCategories)
                                                {
                                                    availableRoomCategoriesArray.add(roomCategory);
                                                    roomCategoriesNameToIDMap.put(roomCategory.getCategoryName(), roomCategory.getCategoryID());
                                                }
                                                mProgressHUD.dismiss();
                                                Gson gson = new Gson();
                                                Type listOfStrings = new TypeToken<ArrayList<String>>() {
                                                }.getType();
                                                ArrayList<String> availableRoomCatsStrArray = new ArrayList<String>();
                                                for (APIRoomCategory cat : availableRoomCategoriesArray)
                                                {
                                                    availableRoomCatsStrArray.add(cat.getCategoryName());
                                                }
                                                String availableRoomCategoriesArrayString = gson.toJson(availableRoomCatsStrArray, listOfStrings);
                                                intent.putExtra("availableRoomCategoriesArray", availableRoomCategoriesArrayString);
                                                intent.putExtra("selectedCategory", mCategoryStr);

                                                startActivityForResult(intent, ACTIVITY_RESULT_TYPE);
                                                slideInTransition();
                                            }
                                        });
                                    }

                                }

                                @Override
                                public void onFusionRequestFailure(final String APIString, Object returnError) {
                                    // A failure is handled under the same UUID check, and the HUD
                                    // switches to the error message instead of being dismissed.
                                    if (mProgressHUD.getmProgressViewID() != null &&  mProgressHUD.getmProgressViewID().equals(newUUID))
                                    {

                                        Application.executeOn(3, new ICBlock() {
                                            @Override
                                            public void run() {
                                                FileLog.w(TAG, "Searching for Room Categories failed: " + APIString);
                                                mProgressHUD.showErrorWithStatus(APIString,-1,getActivity());
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    });
                }
                else {
                    // Categories are already cached, so the picker opens without a request.
                    Gson gson = new Gson();
                    Type listOfStrings = new TypeToken<ArrayList<String>>() {
                    }.getType();
                    ArrayList<String> availableRoomCatsStrArray = new ArrayList<String>();
                    for (APIRoomCategory cat : availableRoomCategoriesArray)
                    {
                        availableRoomCatsStrArray.add(cat.getCategoryName());
                    }
                    String availableRoomCategoriesArrayString = gson.toJson(availableRoomCatsStrArray, listOfStrings);
                    intent.putExtra("availableRoomCategoriesArray", availableRoomCategoriesArrayString);
                    intent.putExtra("selectedCategory", mCategoryStr);

                    startActivityForResult(intent, ACTIVITY_RESULT_TYPE);
                    slideInTransition();
                }
            }
        });

        // The search runs with whatever the fields hold at tap time, including defaults from
        // initVariables.
        mSpaceSelectedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                executeSearch();
            }
        });
    }

    /**
     * Sets defaults, starts background fetches and restores saved state. It must run after
     * initView because refreshUser and the fetch callbacks write to the views. refreshUser comes
     * after searchParameters and mProgressHUD are created because it uses both.
     */
    void initVariables()
    {
        // With a 1920 px screen and a 180 px row, 1920 / 180 = 10 by integer division, so pageSize
        // is 8.
        int spacePixelHeight = UIUtils.getScreenSize(getContext()).y;
        int rowHeight = UIUtils.dpToPx(60,getContext());
        pageSize = spacePixelHeight / rowHeight - 2;

        // Calendar.HOUR is the 12-hour field, and a lenient calendar carries an increment past its
        // range into the next hour. At 14:37 HOUR is 2; setting 3 gives 15:37, and zeroing minutes
        // and seconds gives a 15:00 start.
        Calendar gc = GregorianCalendar.getInstance();
        if(gc.get(Calendar.HOUR) == 23)
        {
            gc.set(Calendar.HOUR,0);
            gc.set(Calendar.DAY_OF_YEAR,gc.get(Calendar.DAY_OF_YEAR)+1);
        }
        else
        {
            gc.set(Calendar.HOUR,gc.get(Calendar.HOUR)+1);
        }
        gc.set(Calendar.MINUTE, 0);
        gc.set(Calendar.SECOND, 0);

        startDate = gc.getTime();

        // The same step from 15:00 gives a 16:00 end, so the default window is one hour long.
        if(gc.get(Calendar.HOUR) == 23)
        {
            gc.set(Calendar.HOUR,0);
            gc.set(Calendar.DAY_OF_YEAR,gc.get(Calendar.DAY_OF_YEAR)+1);
        }
        else
        {
            gc.set(Calendar.HOUR,gc.get(Calendar.HOUR)+1);
        }

        endDate = gc.getTime();

        // Every key starts as an empty string, meaning the filter is unused. executeSearch and
        // titleForNextScreenFromParameters test the length of these values rather than null.
        searchParameters = new HashMap<String, String>();

        searchParameters.put("RoomLocation", "");
        searchParameters.put("RoomName", "");
        searchParameters.put("Capacity", "");
        searchParameters.put("AssetTypes", "");
        searchParameters.put("EndPointType", "");
        searchParameters.put("RoomCategory", "");
        searchParameters.put("RegionPath","");



        availableAssetsArray = new ArrayList<String>();
        assetsNameToIDMap = new HashMap<String,String>();
        // The HUD must exist before refreshUser, which shows it.
        mProgressHUD = new GardatixProgressHUD();
        refreshUser();
        //Get Assets first to populate this array before Search Space Clicked
        FileLog.d(TAG,"Searching for Asset types");
        // Both preloads run in one block: asset types always, and categories only when none are
        // cached.
        Application.executeOn(0, new ICBlock() {
            @Override
            public void run() {

                FusionManager.getInstance().searchForAssetTypes(new FusionListener() {
                    @Override
                    public void onFusionRequestSuccessful(Object returnObject, String APIString, int totalRecords)
                    {
                        // Rebuilds the names and the name-to-ID map from the response, the same
                        // way the features tap does.
                        assetTypesObjects = (ArrayList<APIAssetType>) returnObject;
                        FileLog.d(TAG,"Search for Asset Types Successful: " + assetTypesObjects.size() + " objects");
                        availableAssetsArray.clear();
                        for(APIAssetType assetType : assetTypesObjects) {
                            if(assetType.getName().equals("PresentationGateway"))
                            {
                                availableAssetsArray.add("RenvoDex");
                                assetsNameToIDMap.put("RenvoDex","RenvoDex");
                            }
                            else {
                                availableAssetsArray.add(assetType.getName());
                                assetsNameToIDMap.put(assetType.getName(), assetType.getID());
                            }

                        }
                        // the saved search was imported before the asset types came: import it again to name its features
                        APIUser currentUser = FusionManager.getInstance().getCachedUserResource();
                        // Only the first saved search is imported, the same entry refreshUser
                        // imports.
                        if (currentUser != null && currentUser.getSavedSearches() != null && currentUser.getSavedSearches().size() > 0)
                            importFromSavedSearch(currentUser.getSavedSearches().get(0));
                    }

                    @Override
                    public void onFusionRequestFailure(String APIString, Object returnError) {
                        FileLog.w(TAG, "Searching for Assets failed: " + APIString);
                    }
                });

                // The list and map are replaced before the request, and the reply appends to them.
                if(availableRoomCategoriesArray == null || availableRoomCategoriesArray.size() == 0) {
                    availableRoomCategoriesArray = new ArrayList<APIRoomCategory>();
                    roomCategoriesNameToIDMap = new HashMap<String,String>();
                    FusionManager.getInstance().searchForRoomCategories(new FusionListener() {
                        @Override
                        public void onFusionRequestSuccessful(Object returnObject, String APIString, int totalRecords) {
                            List<APIRoomCategory> roomCategories = (List<APIRoomCategory>) returnObject;
                            FileLog.d(TAG, "Search for Room Categories Successful: " + roomCategories.size() + " categories");
                            for (APIRoomCategory roomCategory : roomCategories)
                            {
                                availableRoomCategoriesArray.add(roomCategory);
                                roomCategoriesNameToIDMap.put(roomCategory.getCategoryName(), roomCategory.getCategoryID());
                            }
                            // An imported saved search may have left a category ID in
                            // mCategoryStr. Once the map is filled, that ID is swapped for its
                            // name. A name already there comes back unchanged unless it equals
                            // some category's ID.
                            mCategoryStr =  getCategoryNameFromID(mCategoryStr);
                            mTypeTxt.setText(mCategoryStr);
                        }

                        @Override
                        public void onFusionRequestFailure(String APIString, Object returnError) {
                            FileLog.w(TAG, "Searching for Room categories failed: " + APIString);
                        }
                    });
                }

            }
        });

        // A missing key yields the empty default, which Gson reads as null, while unreadable JSON
        // is only logged. In both cases an empty list is created and written back so later reads
        // find a valid array.
        SharedPreferences preferences = getContext().getSharedPreferences("PinPoint_Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        Type locationsList = new TypeToken<ArrayList<PinPointLocation>>() {}.getType();
        String jsonPreviousLocations = preferences.getString("PreviousLocations", "");
        try
        {
            previousSearchedLocations = gson.fromJson(jsonPreviousLocations, locationsList);
        }
        catch (JsonSyntaxException ex)
        {
            FileLog.i(TAG,"fromJson: "+ex.getLocalizedMessage());
        }
        if(previousSearchedLocations == null)
        {
            previousSearchedLocations = new ArrayList<PinPointLocation>();
            String jsonLocationsArray = gson.toJson(previousSearchedLocations, locationsList);
            editor.putString("PreviousLocations", jsonLocationsArray);
            editor.commit();
        }

    }
    /**
     * Shows the loading HUD and restores the form from the cached user's first saved search. The
     * HUD is dismissed here when there is nothing to import; otherwise importFromSavedSearch
     * dismisses it, directly or after reverse geocoding.
     */
    void refreshUser()
    {
        final UUID newUUID = UUID.randomUUID();
        mProgressHUD.showLoadingWithStatus(getActivity().getResources().getString(R.string.PLEASE_WAIT), -1, getActivity(), newUUID,true);

        APIUser currentUser = FusionManager.getInstance().getCachedUserResource();
        List<String> savedSearches = null;
        if(currentUser != null)
        {
            savedSearches = currentUser.getSavedSearches();
        }

        // A null user or an empty list falls through to the no-import branch.
        if(savedSearches != null && savedSearches.size() > 0)
        {
            String searchText = savedSearches.get(0);
            importFromSavedSearch(searchText);
        }
        else {
            // Without a saved search, AssetTypes and RoomCategory still hold their empty defaults,
            // so selectedAssets ends up null and mCategoryStr empty.
            Gson gson = new Gson();
            Type currentFeaturesType = new TypeToken<ArrayList<String>>() {}.getType();
            try
            {
                selectedAssets = gson.fromJson(searchParameters.get("AssetTypes"), currentFeaturesType);
            }
            catch (JsonSyntaxException ex)
            {
                FileLog.i(TAG,"fromJson: "+ex.getLocalizedMessage());
            }
            mCategoryStr = searchParameters.get("RoomCategory");
            Application.executeOn(3, new ICBlock() {
                @Override
                public void run() {
                    mProgressHUD.dismiss();
                }
            });
        }
    }

    /**
     * Pauses BookMeetingCard's search, builds the request and sends it. Every failure path resumes
     * that search, and onActivityResult resumes it when the results screen returns.
     */
    void executeSearch()
    {
        BookMeetingCard.getInstance(null).pauseSearch();

        // Each search gets its own UUID, so replies for an older search no longer match once a
        // newer one has shown the HUD.
        final UUID newUUID = UUID.randomUUID();
        mProgressHUD.showLoadingWithStatus(getActivity().getResources().getString(R.string.SEARCHING), -1, getActivity(), newUUID, true);

        // Working on a copy keeps the form's searchParameters unchanged, so blanking filters for a
        // by-name search does not lose the user's other choices.
        noPersistedSearchParameters = new HashMap<String,String>(searchParameters);

        // The window is captured in final locals, so the callbacks pass on the dates this search
        // used even if the pickers change startDate and endDate meanwhile.
        final Date searchDate = startDate;
        final Date searchEndDate = endDate;
        String availabilityStartUTCStr = DateUtils.getUTCDatetimeAsString(searchDate);
        String availabilityEndUTCStr = DateUtils.getUTCDatetimeAsString(searchEndDate);

        noPersistedSearchParameters.put("AvailibilityStart", availabilityStartUTCStr);
        noPersistedSearchParameters.put("AvailibilityEnd", availabilityEndUTCStr);

        // A chosen room name overrides every other filter. The serialized room goes into both
        // RoomName and RoomID, and all other filters are blanked.
        if(mNameStr != null && mNameStr.length() > 0)
        {
            Gson gson = new Gson();
            Type roomType = new TypeToken<APIRoom>() {}.getType();

            noPersistedSearchParameters.put("RoomName", gson.toJson(roomForSearchByName, roomType));
            noPersistedSearchParameters.put("RoomID", gson.toJson(roomForSearchByName, roomType));

            noPersistedSearchParameters.put("RoomLocation", "");
            noPersistedSearchParameters.put("Capacity", "");
            noPersistedSearchParameters.put("AssetTypes","");
            noPersistedSearchParameters.put("EndPointType","");
            noPersistedSearchParameters.put("RoomCategory","");
            noPersistedSearchParameters.put("RegionPath","");
        }
        else
        {
            noPersistedSearchParameters.put("RoomName", "");
            // The category is sent as its ID. If the name is not in the map, for example before
            // categories load, the stored string is sent as it stands, which after a saved-search
            // import may already be the ID.
            if(mCategoryStr != null && mCategoryStr.length() > 0) {
                String categoryID = roomCategoriesNameToIDMap != null ? roomCategoriesNameToIDMap.get(mCategoryStr) : null;
                if (categoryID == null || categoryID.length() == 0) {
                    categoryID = mCategoryStr;
                }
                noPersistedSearchParameters.put("RoomCategory", categoryID);
            }
            else
                noPersistedSearchParameters.put("RoomCategory", "");

            // mCapacityStr normally holds a bare count. Any PEOPLE suffix is removed, so "6 people
            // " becomes "6".
            if (mCapacityStr != null && mCapacityStr.length() > 0)
            {
                noPersistedSearchParameters.put("Capacity", mCapacityStr.replace(PEOPLE,""));
            } else
            {
                noPersistedSearchParameters.put("Capacity", "");
            }

            // Names become IDs joined by commas, skipping names missing from the map. Two known
            // names with IDs a and b build "a,b,", and the final character is then cut to give
            // "a,b".
            if (selectedAssets != null && selectedAssets.size() > 0)
            {
                String selectionParameters = "";
                for(String assetName : selectedAssets)
                {
                    if(assetsNameToIDMap.containsKey(assetName))
                        selectionParameters = selectionParameters + assetsNameToIDMap.get(assetName)+",";
                }
                //remove last comma
                selectionParameters = selectionParameters.substring(0,selectionParameters.length()-1);
                noPersistedSearchParameters.put("AssetTypes", selectionParameters);
            }
            else
            {
                noPersistedSearchParameters.put("AssetTypes", "");
            }
        }

        FileLog.i(TAG,"Searching for Rooms With Parameters");
        // The request runs in a block handed to Application.executeOn; its replies are checked
        // against this search's UUID before anything changes.
        Application.executeOn(0, new ICBlock() {
            @Override
            public void run() {
        FusionManager.getInstance().searchForRoomsWithParameters(noPersistedSearchParameters, true, null, 1, 1, null, null, new FusionListener() {
            @Override
            public void onFusionRequestSuccessful(Object returnObject, String APIString, final int totalRecords) {
                // The reply's totalRecords is kept so it can be forwarded to the results screen.
                if (mProgressHUD.getmProgressViewID() != null &&  mProgressHUD.getmProgressViewID().equals(newUUID)) {
                    final ArrayList<APIRoom> objectAsRooms = (ArrayList<APIRoom>) returnObject;
                    FileLog.d(TAG, "Search for Rooms Successful: " + objectAsRooms.size() + " rooms");

                    // After a successful search, the area from the form's own searchParameters is
                    // added to the stored places if its address is new, and the whole list is
                    // rewritten to preferences.
                    SharedPreferences preferences = getContext().getSharedPreferences("PinPoint_Preferences", Context.MODE_PRIVATE);
                    final SharedPreferences.Editor editor = preferences.edit();
                    Gson gson = new Gson();
                    Type pinPointType = new TypeToken<PinPointLocation>() {
                    }.getType();
                    try {
                        PinPointLocation pointLocation = gson.fromJson(searchParameters.get("RoomLocation"), pinPointType);
                        if (pointLocation != null && !isPinPointLocationAddedToPrevious(pointLocation)) {
                            previousSearchedLocations.add(pointLocation);
                            Gson gsonLocations = new Gson();
                            Type locationsType = new TypeToken<ArrayList<PinPointLocation>>() {
                            }.getType();
                            String jsonLocationsArray = gsonLocations.toJson(previousSearchedLocations, locationsType);
                            editor.putString("PreviousLocations", jsonLocationsArray);
                            editor.commit();
                        }
                    } catch (JsonSyntaxException ex) {
                        FileLog.i(TAG, "fromJson: " + ex.getLocalizedMessage());
                    }

                    Gson gson2 = new Gson();
                    Type roomType2 = new TypeToken<APIRoom>() {
                    }.getType();
                    APIRoom room = null;
                    try {
                        // RoomName holds a serialized room only in the by-name case. In the other
                        // case it was set blank, Gson reads that as null, and the list screen
                        // opens.
                        room = gson2.fromJson(noPersistedSearchParameters.get("RoomName"), roomType2);

                    } catch (JsonSyntaxException ex) {
                        FileLog.i(TAG, "fromJson: " + ex.getLocalizedMessage());
                    }
                    if (room != null) {

                        //Redirect to Space Details Activity
                        final APIRoom searchedRoomWithName = objectAsRooms.isEmpty() ? null : objectAsRooms.get(0);

                        // The by-name search succeeds only if the first returned room has the
                        // chosen room's ID. An empty result or a different first room shows the
                        // space-not-available error.
                        String roomID = room.getRoomID();
                        if (searchedRoomWithName != null && searchedRoomWithName.getRoomID().equals(roomID)) {
                            FileLog.i(TAG, "Searching for Rooms With Room ID: " + searchedRoomWithName.getRoomID());
                            // A second request loads the room's details, with null as its
                            // appointment-window argument, before any screen opens.
                            FusionManager.getInstance().searchForRoomWithRoomIdAndAppointmentWindow(searchedRoomWithName.getRoomID(), null, new FusionListener() {
                                @Override
                                public void onFusionRequestSuccessful(Object returnObject, String APIString, int totalRecords) {
                                    if (mProgressHUD.getmProgressViewID() != null &&  mProgressHUD.getmProgressViewID().equals(newUUID)) {

                                        final APIRoom room = (APIRoom) returnObject;
                                        FileLog.d(TAG, "Room reached to UI: " + room.getRoomName());
                                        // In change-space mode the room goes back to
                                        // CalendarEventsDetailsActivity. SINGLE_TOP together with
                                        // CLEAR_TOP reuses an existing instance of that activity
                                        // in the task and closes the activities above it.
                                        if (mChangeSpace) {
                                            Intent intent = new Intent(getActivity(), CalendarEventsDetailsActivity.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                            Gson gson = new Gson();
                                            Type roomType = new TypeToken<APIRoom>() {
                                            }.getType();
                                            roomForSearchByName = room;
                                            String roomDetails = gson.toJson(roomForSearchByName, roomType);
                                            intent.putExtra("SpaceSelectedRoom", roomDetails);
                                            startActivity(intent);
                                            slideInTransition();
                                        } else {
                                            // Otherwise SpaceDetailsActivity receives the room and
                                            // the window twice: once as the requested dates and
                                            // once as the dates already checked.
                                            Application.executeOn(3, new ICBlock() {
                                                @Override
                                                public void run() {

                                                    mProgressHUD.dismiss();
                                                    roomForSearchByName = room;
                                                    Gson gson = new Gson();
                                                    Type roomType = new TypeToken<APIRoom>() {
                                                    }.getType();
                                                    Intent intent = new Intent(getActivity(), SpaceDetailsActivity.class);
                                                    intent.putExtra("spaceRoom", gson.toJson(room, roomType));
                                                    intent.putExtra("startDate", searchDate.getTime());
                                                    intent.putExtra("endDate", searchEndDate.getTime());
                                                    intent.putExtra("previouslyCheckedStartDate", searchDate.getTime());
                                                    intent.putExtra("previouslyCheckedEndDate", searchEndDate.getTime());

                                                    startActivity(intent);
                                                    slideInTransition();
                                                }
                                            });
                                        }
                                    }
                                }

                                @Override
                                public void onFusionRequestFailure(final String APIString, Object returnError) {

                                    if (mProgressHUD.getmProgressViewID() != null &&  mProgressHUD.getmProgressViewID().equals(newUUID)) {
                                        Application.executeOn(3, new ICBlock() {
                                            @Override
                                            public void run() {
                                                BookMeetingCard.getInstance(null).resumeSearch();

                                                FileLog.w(TAG, "Searching for Room failed: " + APIString);
                                                mProgressHUD.showErrorWithStatus(APIString, -1, getActivity());
                                            }
                                        });
                                    }
                                }
                            });
                        } else {

                            if (mProgressHUD.getmProgressViewID() != null &&  mProgressHUD.getmProgressViewID().equals(newUUID)) {
                                Application.executeOn(3, new ICBlock() {
                                    @Override
                                    public void run() {
                                        BookMeetingCard.getInstance(null).resumeSearch();

                                        FileLog.w(TAG, getActivity().getResources().getString(R.string.SPACE_NOT_AVAILABLE));
                                        mProgressHUD.showErrorWithStatus(getActivity().getResources().getString(R.string.SPACE_NOT_AVAILABLE), -1, getActivity());
                                    }
                                });
                            }

                        }

                    } else {


                        // The list screen receives the rooms, the parameters actually sent,
                        // pageSize, a header title, the window, the total count, the user's tagged
                        // searches and the capacity. Its result returns under
                        // ACTIVITY_RESULT_SEARCH.
                        roomsArray = objectAsRooms;
                        FileLog.i(TAG, "Rooms reached to UI: " + roomsArray);
                        mProgressHUD.dismiss();
                        // The header is built from noPersistedSearchParameters, so it must be
                        // built after this search's parameters are complete.
                        String headerTitle = titleForNextScreenFromParameters();
                        Bundle bundle = new Bundle();
                        Type listOfObjects = new TypeToken<ArrayList<APIRoom>>() {
                        }.getType();
                        String searchResultsArrayString = gson.toJson(roomsArray, listOfObjects);
                        bundle.putString("searchResults", searchResultsArrayString);
                        Type searchParametersType = new TypeToken<HashMap<String, String>>() {
                        }.getType();
                        String searchParametersString = gson2.toJson(noPersistedSearchParameters, searchParametersType);
                        bundle.putString("searchParameters", searchParametersString);
                        bundle.putInt("pageSize", pageSize);

                        bundle.putString("headerTitle", headerTitle);
                        bundle.putLong("startDate", searchDate.getTime());
                        bundle.putLong("endDate", searchEndDate.getTime());
                        bundle.putInt("totalRecords", totalRecords);

                        // Tagged searches are added only when the cached user has them, serialized
                        // as a JSON list.
                        if (FusionManager.getInstance().getCachedUserResource() != null) {
                            Gson userGson = new Gson();
                            Type listOfSearches = new TypeToken<List<SavedSearchesWithTag>>() {
                            }.getType();
                            APIUser currentUser = FusionManager.getInstance().getCachedUserResource();
                            if (currentUser != null && currentUser.getSavedSearchesWithTags() != null) {
                                String userString = userGson.toJson(currentUser.getSavedSearchesWithTags(), listOfSearches);
                                bundle.putString("availableTaggedSearches", userString);
                            }
                        }

                        bundle.putString(SEARCH_CAPACITY, mCapacityStr);
                        // SpaceSearchFlag is put only when it is true, so its absence means a
                        // normal search.
                        if (mChangeSpace) {
                            bundle.putBoolean("SpaceSearchFlag", mChangeSpace);
                        }
                        Intent intent = new Intent(getActivity(), SearchSpaceSelect.class);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, ACTIVITY_RESULT_SEARCH);
                        slideInTransition();

                        // The user is fetched again in the background after the list opens.
                        // Success only logs; a failure dismisses the HUD if it still carries this
                        // search's UUID.
                        Application.executeOn(0, new ICBlock() {
                            @Override
                            public void run() {
                                FusionManager.getInstance().searchForUser(new FusionListener() {
                                    @Override
                                    public void onFusionRequestSuccessful(Object returnObject, String APIString, int totalRecords) {
                                        if (mProgressHUD.getmProgressViewID() != null &&  mProgressHUD.getmProgressViewID().equals(newUUID)) {
                                            FileLog.d(TAG, "User search successful");
                                        }
                                    }

                                    @Override
                                    public void onFusionRequestFailure(final String APIString, Object returnError) {
                                        if (mProgressHUD.getmProgressViewID() != null &&  mProgressHUD.getmProgressViewID().equals(newUUID)) {
                                            Application.executeOn(3, new ICBlock() {
                                                @Override
                                                public void run() {

                                                    FileLog.w(TAG, "Searching for User failed: " + APIString);
                                                    mProgressHUD.dismiss();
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

            @Override
            public void onFusionRequestFailure(final String APIString, Object returnError) {
                // A failed room search resumes BookMeetingCard's search and shows the server
                // message, but only for the search that still owns the HUD.
                if (mProgressHUD.getmProgressViewID() != null &&  mProgressHUD.getmProgressViewID().equals(newUUID)) {
                    Application.executeOn(3, new ICBlock() {
                        @Override
                        public void run() {
                            BookMeetingCard.getInstance(null).resumeSearch();

                            FileLog.w(TAG, "Searching for Room failed: " + APIString);
                            mProgressHUD.showErrorWithStatus(APIString, -1, getActivity());
                        }
                    });
                }
            }
        });
           }
        });
    }
    /**
     * overridePendingTransition applies to the transition just requested, so this is called right
     * after each startActivity or startActivityForResult.
     */
    protected void slideInTransition()
    {
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.fade_black);
    }

    /**
     * The reverse pair of animations, for leaving a screen; it follows the same call-order rule.
     */
    protected void slideOutTransition()
    {
        getActivity().overridePendingTransition(R.anim.fade_forward, R.anim.slide_out_right);
    }

    /**
     * Formats the start as hh:mm with no AM/PM marker. Without a start date it uses the current
     * time plus one hour with minutes zeroed, so 14:37 gives "03:00".
     */
    private String getStartTime() {

        final Calendar c = Calendar.getInstance();
        if (startDate != null) {
            c.setTime(startDate);

        } else {        // getInstance gives current time and date of device.
            c.add(Calendar.HOUR_OF_DAY, 1);
            c.set(Calendar.MINUTE, 0);
        }


        SimpleDateFormat sdf = new SimpleDateFormat(HH_MM);

        return sdf.format(c.getTime());
    }

    /**
     * Formats the end with its marker lowercased. Without an end date it adds two hours and zeroes
     * the minutes, so 14:37 gives "04:00 pm". The replace calls only change markers the locale
     * prints as AM and PM.
     */
    private String getEndTime() {

        final Calendar c = Calendar.getInstance();
        if (endDate != null) {
            c.setTime(endDate);
        } else {
            c.add(Calendar.HOUR_OF_DAY, 2);
            c.set(Calendar.MINUTE, 0);
        }

        SimpleDateFormat sdf = new SimpleDateFormat(HH_MM_A);
        String endTimeStr = sdf.format(c.getTime()).replace(AM, "am").replace(PM, "pm");

        return endTimeStr;
    }

    /**
     * Handles each picker's answer only when it returned RESULT_OK with data, so a cancelled
     * picker changes nothing. Each case updates fields, searchParameters where the filter is
     * persisted, and the row's label.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null)
        {
            String titleText = "";
            switch (requestCode) {
                case ACTIVITY_RESULT_AREA:
                    // The picker can return a chosen place (RoomLocation), place data (PlaceData)
                    // or a region path (SelectedLocation). A place clears RegionPath and a region
                    // clears RoomLocation, so at most one of the two is set.
                    mRegionPathStr = data.getStringExtra("SelectedLocation");
                    String regionPathStr = mRegionPathStr;

                    if(data.getStringExtra("RoomLocation") != null)
                    {
                        searchParameters.put("RoomLocation",data.getStringExtra("RoomLocation"));
                        searchParameters.put("RegionPath","");
                        Gson gson = new Gson();
                        Type pinPointType = new TypeToken<PinPointLocation>(){}.getType();
                        try
                        {
                            // Only this branch keeps the parsed place in mSelectedLocation. If
                            // parsing fails, the title is built by stringFromLocation from the
                            // previous value.
                            PinPointLocation pointLocation = gson.fromJson(data.getStringExtra("RoomLocation"), pinPointType);
                            mSelectedLocation = pointLocation;

                        }
                        catch (JsonSyntaxException ex)
                        {
                            FileLog.i(TAG,"fromJson: "+ex.getLocalizedMessage());
                        }
                        titleText = stringFromLocation(mSelectedLocation);
                    }
                    else if (data.getStringExtra("PlaceData") != null)
                    {
                        searchParameters.put("RoomLocation",data.getStringExtra("PlaceData"));
                        searchParameters.put("RegionPath","");
                        Gson gson = new Gson();
                        Type pinPointType = new TypeToken<PinPointLocation>(){}.getType();
                        try
                        {
                            // Place data sets the title from its address but leaves
                            // mSelectedLocation unchanged. If parsing fails, the title falls back
                            // to the SelectedLocation path.
                            PinPointLocation pointLocation = gson.fromJson(data.getStringExtra("PlaceData"), pinPointType);
                            String stringFromLoc = stringFromLocation(pointLocation);
                            regionPathStr = stringFromLoc;

                        }
                        catch (JsonSyntaxException ex)
                        {
                            FileLog.i(TAG,"fromJson: "+ex.getLocalizedMessage());
                        }
                        titleText = regionPathStr;
                    }
                    else if(regionPathStr == null || regionPathStr.length() == 0)
                    {
                        // With neither a place nor a path, both filters are cleared and the area
                        // label is set to the empty title.
                        searchParameters.put("RoomLocation", "");
                        searchParameters.put("RegionPath", "");
                    }
                    else
                    {
                        searchParameters.put("RoomLocation", "");
                        searchParameters.put("RegionPath", regionPathStr);
                        titleText = regionPathStr;
                    }
                    mSearchAreaTxt.setText(titleText);
                    break;
                case ACTIVITY_RESULT_DATE:
                case ACTIVITY_RESULT_TIME:
                    // The date label updates at once. The time label updates only if the new start
                    // is more than ten minutes ahead of now. Otherwise a validation dialog appears
                    // and the old time label stays, while startDate and endDate keep the new
                    // values.
                    startDate = DateUtils.stringDateToDate(data.getStringExtra(START_DATE));
                    endDate =   DateUtils.stringDateToDate(data.getStringExtra(END_DATE));
                    SimpleDateFormat sdfDateDisplay = new SimpleDateFormat("EEEE, MMMM dd, yyyy");
                    String selectedStartDateStr = sdfDateDisplay.format(startDate);
                    mDateTxt.setText(selectedStartDateStr);


                    // At 14:00 the limit is 13:50, so a 13:45 start is rejected and a 13:55 start
                    // is accepted.
                    long gmtDateAsTimeZone = new Date().getTime() - (1000 * 60 * 10); //10 minutes gap added.
                    long startDateEndTime = startDate.getTime();
                    if(gmtDateAsTimeZone >= startDateEndTime)
                    {
                        mApplication.dateTimeValidationDialog(getActivity());
                    } else {
                        SimpleDateFormat sdfTimeDisplay;
                        Calendar calendarStart = new GregorianCalendar();
                        calendarStart.setTime(startDate);
                        Calendar calendarEnd = new GregorianCalendar();
                        calendarEnd.setTime(endDate);
                        // When both ends fall in the same half of the day, the start drops its
                        // marker, giving "03:00 ~ 04:00 PM". Across noon or midnight, both ends
                        // show it.
                        if (calendarStart.get(Calendar.AM_PM) == (calendarEnd.get(Calendar.AM_PM))) {

                            sdfTimeDisplay = new SimpleDateFormat("hh:mm");
                        } else {
                            sdfTimeDisplay = new SimpleDateFormat("hh:mm a");
                        }

                        SimpleDateFormat sdfAMTimeDisplay = new SimpleDateFormat("hh:mm a");

                        //Beginning of the day of the end date
                        Calendar calendarGMTZone = DateUtils.dateAtBeginningOfDayForDate(endDate.getTime());

                        // Counts the days the window crosses: minutes from the start to the first
                        // moment of the end's day, divided by 1440 and rounded up. A 23:00 start
                        // with a 01:00 end the next day gives 60 minutes; 60/1440 rounds up to 1,
                        // so "(+1)" is appended. On the same day the difference is negative and no
                        // suffix appears.
                        long diff = calendarGMTZone.getTime().getTime() - startDate.getTime();
                        int diffInt = (int) TimeUnit.MILLISECONDS.toSeconds(diff);
                        diffInt = diffInt / 60;
                        double diffFInt = ((float) diffInt) / 1440.0f;
                        diffFInt = Math.ceil(diffFInt);
                        String timeTitle = "";
                        if (diffFInt > 0.0) {
                            int daysFinal = (int) diffFInt;
                            timeTitle = sdfTimeDisplay.format(startDate) + " ~ " + sdfAMTimeDisplay.format(endDate) + " (+" + daysFinal + ")";
                        }
                        else
                            timeTitle = sdfTimeDisplay.format(startDate) + " ~ " + sdfAMTimeDisplay.format(endDate);
                        mTimeTxt.setText(timeTitle);
                    }
                    break;
                case ACTIVITY_RESULT_TUTORIAL:
                    // Reports the activity as started to the Foreground tracker when the tutorial
                    // returns. This runs only if the tutorial finished with RESULT_OK and data.
                    Foreground.get(getActivity().getApplication()).onActivityStarted(getActivity());
                    break;
                case ACTIVITY_RESULT_NAME:
                    // The name extra holds a room as JSON. An empty value clears the by-name
                    // search and restores the normal colours of the other rows.
                    mNameStr = data.getStringExtra(NAME);
                    if(mNameStr == null || mNameStr.length() == 0)
                    {
                        mNameStr = "";
                        roomForSearchByName = null;
                        mSeachArea.setEnabled(true);
                        mCapacity.setEnabled(true);
                        mFeatures.setEnabled(true);
                        mType.setEnabled(true);
                        ((TextView) mSeachArea.getChildAt(0)).setTextColor(Color.BLACK);
                        ((TextView) mSeachArea.getChildAt(1)).setTextColor(ContextCompat.getColor(getContext(), R.color.BluePinPoint));
                        ((TextView) mCapacity.getChildAt(0)).setTextColor(Color.BLACK);
                        ((TextView) mCapacity.getChildAt(1)).setTextColor(ContextCompat.getColor(getContext(), R.color.BluePinPoint));
                        ((TextView) mFeatures.getChildAt(0)).setTextColor(Color.BLACK);
                        ((TextView) mFeatures.getChildAt(1)).setTextColor(ContextCompat.getColor(getContext(), R.color.BluePinPoint));
                        ((TextView) mType.getChildAt(0)).setTextColor(Color.BLACK);
                        ((TextView) mType.getChildAt(1)).setTextColor(ContextCompat.getColor(getContext(), R.color.BluePinPoint));
                    }
                    else
                    {
                        Gson gson = new Gson();
                        Type roomType = new TypeToken<APIRoom>(){}.getType();
                        try
                        {
                            // A non-empty value is parsed into roomForSearchByName, and only its
                            // name is kept for display. The other filter rows are disabled and
                            // greyed because executeSearch blanks their filters in this mode.
                            roomForSearchByName = gson.fromJson(mNameStr, roomType);

                        }
                        catch (JsonSyntaxException ex)
                        {
                            FileLog.i(TAG,"fromJson: "+ex.getLocalizedMessage());
                        }
                        mNameStr = roomForSearchByName.getRoomName();

                        //disable all the layouts
                        mSeachArea.setEnabled(false);
                        mCapacity.setEnabled(false);
                        mFeatures.setEnabled(false);
                        mType.setEnabled(false);
                        ((TextView) mSeachArea.getChildAt(0)).setTextColor(Color.GRAY);
                        ((TextView) mSeachArea.getChildAt(1)).setTextColor(Color.GRAY);
                        ((TextView) mCapacity.getChildAt(0)).setTextColor(Color.GRAY);
                        ((TextView) mCapacity.getChildAt(1)).setTextColor(Color.GRAY);
                        ((TextView) mFeatures.getChildAt(0)).setTextColor(Color.GRAY);
                        ((TextView) mFeatures.getChildAt(1)).setTextColor(Color.GRAY);
                        ((TextView) mType.getChildAt(0)).setTextColor(Color.GRAY);
                        ((TextView) mType.getChildAt(1)).setTextColor(Color.GRAY);
                    }
                    mNameTxt.setText(mNameStr);
                    break;
                case ACTIVITY_RESULT_CAPACITY:
                    // A missing extra counts as no limit. The label takes the singular suffix only
                    // for exactly "1", so "4" shows as "4 people ".
                    mCapacityStr = data.getStringExtra(CAPACITY);
                    if(mCapacityStr == null)
                    {
                        mCapacityStr = "";
                    }
                    if(mCapacityStr.equals(""))
                        mCapacityTxt.setText(mCapacityStr.toString());
                    else if(mCapacityStr.equals("1"))
                        mCapacityTxt.setText(mCapacityStr.toString()+PERSON);
                    else
                        mCapacityTxt.setText(mCapacityStr.toString()+PEOPLE);
                    break;
                case ACTIVITY_RESULT_FEATURES:
                    // The picker returns the chosen names as a JSON array, shown joined by ", ".
                    // Unreadable JSON is only logged, and the previous selection is shown again.
                    Gson gson = new Gson();
                    Type listOfStrings = new TypeToken<ArrayList<String>>(){}.getType();
                    String selectedFeatureArrayString = data.getStringExtra("selectedAssets");
                    try
                    {
                        selectedAssets = gson.fromJson(selectedFeatureArrayString, listOfStrings);
                    }
                    catch (JsonSyntaxException ex)
                    {
                        FileLog.i(TAG,"fromJson: "+ex.getLocalizedMessage());
                    }

                    if(selectedAssets != null)
                    {
                        StringBuilder assetsString = new StringBuilder("");
                        for (int i = 0; i < selectedAssets.size(); i++) {
                            assetsString.append(selectedAssets.get(i));
                            if (i != selectedAssets.size() - 1) {
                                assetsString.append(", ");
                            }
                        }
                        FileLog.i(TAG, assetsString.toString());
                        mFeatureTxt.setText(assetsString.toString());
                    }
                    break;
                case ACTIVITY_RESULT_TYPE:
                    // Stores the category name as chosen; executeSearch maps it to an ID at search
                    // time.
                    String category = data.getStringExtra(SELECTED_TYPE_ITEM);
                    mCategoryStr = category;
                    mTypeTxt.setText(category);
                    break;
                case ACTIVITY_RESULT_SEARCH:
                    // Returning from the results screen resumes the BookMeetingCard search paused
                    // in executeSearch. An UpdateUser flag reloads the user's saved searches
                    // through refreshTagSearchData.
                    BookMeetingCard.getInstance(null).resumeSearch();

                    Boolean shouldUpdateUser = data.getBooleanExtra("UpdateUser",false);
                    if(shouldUpdateUser)
                    {
                        refreshTagSearchData();
                    }
                    break;
            }

        }
    }

    /**
     * Compares by address text only, so two places with the same address count as one entry. An
     * unset list counts as having no match.
     */
    private boolean isPinPointLocationAddedToPrevious(PinPointLocation pointLocation)
    {
        if(previousSearchedLocations != null)
        {
            for(PinPointLocation prevLoc : previousSearchedLocations)
            {
                if(prevLoc.getmLocationAddress().equals(pointLocation.getmLocationAddress()))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses startDate or, while it is null, the current date. The text is the weekday, then " , ",
     * then the locale's long date.
     */
    private String getSearchDate() {
        final Calendar c = Calendar.getInstance();

        Date stDate = c.getTime();
        if (startDate != null) {
            stDate = startDate;
        }

        DateFormat date = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
        String dateStr = date.format(stDate);
        SimpleDateFormat sdf = new SimpleDateFormat(PATTERN);
        dateStr = sdf.format(stDate) + " , " + dateStr;
        return dateStr;

    }

    /**
     * Builds the results header from noPersistedSearchParameters, so executeSearch must fill that
     * map first. A by-name search gives the room name in single quotes. Otherwise the set filters
     * are joined by ", " in this order: address, capacity, end point type, category, region path,
     * features.
     */
    String titleForNextScreenFromParameters()
    {
        APIRoom roomApi = null;
        Gson gson1 = new Gson();
        Type roomType1 = new TypeToken<APIRoom>(){}.getType();
        try
        {
            roomApi = gson1.fromJson(noPersistedSearchParameters.get("RoomName"), roomType1);
        }
        catch (JsonSyntaxException ex)
        {
            FileLog.i(TAG,"fromJson: "+ex.getLocalizedMessage());
        }
        String titleString = "";
        // A room named Atrium gives the title "'Atrium'", and no other filter is added.
        if(roomApi != null)
        {
            String roomName = roomApi.getRoomName();
            titleString = "'"+roomName+"'";
        }
        else {
            Gson gson = new Gson();
            Type roomType = new TypeToken<PinPointLocation>() {
            }.getType();
            PinPointLocation roomLoc = null;
            try
            {
                roomLoc = gson.fromJson(noPersistedSearchParameters.get("RoomLocation"), roomType);
            }
            catch (JsonSyntaxException ex)
            {
                FileLog.i(TAG,"fromJson: "+ex.getLocalizedMessage());
            }
            boolean conditionsAdded = false;
            if (roomLoc != null) {
                try {
                    // Values are URL-decoded before display. A decoding failure skips that part,
                    // and conditionsAdded tracks whether a separator is needed before the next
                    // part.
                    String encodedFinal = URLDecoder.decode(roomLoc.getmLocationAddress(), "UTF-8");
                    titleString = titleString + encodedFinal;
                    conditionsAdded = true;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            String roomCapacityStr = noPersistedSearchParameters.get("Capacity");
            if (roomCapacityStr != null && roomCapacityStr.length() > 0)
                if (Integer.parseInt(roomCapacityStr) > 0) {
                    if (conditionsAdded) {
                        titleString = titleString + ", ";
                    }
                    try {
                        roomCapacityStr = (roomCapacityStr.equals("1") ? URLDecoder.decode(roomCapacityStr, "UTF-8") + " " + getActivity().getResources().getString(R.string.PERSON) : URLDecoder.decode(roomCapacityStr, "UTF-8") + " " + getActivity().getResources().getString(R.string.PEOPLE));
                        titleString = titleString + roomCapacityStr;
                        conditionsAdded = true;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                }
            String roomDisplayTypeStr = noPersistedSearchParameters.get("EndPointType");
            if (roomDisplayTypeStr != null && roomDisplayTypeStr.length() > 0) {
                if (conditionsAdded) {
                    titleString = titleString + ", ";
                }
                try {
                    roomDisplayTypeStr = URLDecoder.decode(roomDisplayTypeStr, "UTF-8");
                    titleString = titleString + roomDisplayTypeStr;
                    conditionsAdded = true;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            String roomCategoryStr = noPersistedSearchParameters.get("RoomCategory");
            // The category is stored as an ID but shown by name. An ID that is not in the map is
            // shown as it stands.
            roomCategoryStr = getCategoryNameFromID(roomCategoryStr);

            if (roomCategoryStr != null && roomCategoryStr.length() > 0) {
                if (conditionsAdded) {
                    titleString = titleString + ", ";
                }
                try {
                    roomCategoryStr = URLDecoder.decode(roomCategoryStr, "UTF-8");
                    titleString = titleString + roomCategoryStr;
                    conditionsAdded = true;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            String regionPathStr = noPersistedSearchParameters.get("RegionPath");
            if (regionPathStr != null && regionPathStr.length() > 0) {
                if (conditionsAdded) {
                    titleString = titleString + ", ";
                }
                try {
                    regionPathStr = URLDecoder.decode(regionPathStr, "UTF-8");
                    titleString = titleString + regionPathStr;
                    conditionsAdded = true;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            String searchParametersAssetTypesString = noPersistedSearchParameters.get("AssetTypes");
            if (searchParametersAssetTypesString != null && searchParametersAssetTypesString.length() > 0) {
                // Feature IDs are turned back into names, and the helper's trailing comma is cut.
                // IDs a,b with names X and Y give "X,Y".
                String assetTypesString = getAssetNamesFromIDArray(searchParametersAssetTypesString);
                if (assetTypesString.length() > 0) {
                    if (assetTypesString.length() > 0)
                        assetTypesString = assetTypesString.substring(0, assetTypesString.length() - 1);
                    if (conditionsAdded) {
                        titleString = titleString + ", ";
                    }
                    titleString = titleString + assetTypesString;
                }
            }

            // With no filter set, the header uses the NO_SEARCH_CRITERIA string.
            if(titleString == null || titleString.length() == 0)
            {
                titleString = getActivity().getResources().getString(R.string.NO_SEARCH_CRITERIA);
            }
        }
        return titleString;
    }
    /**
     * Reverse lookup over the name-to-ID map: returns the first name whose ID equals the argument.
     * It returns the argument itself when the map or the ID is null, or when no entry matches. If
     * two names share an ID, HashMap iteration order decides which one is returned.
     */
    public String getCategoryNameFromID(String categoryID)
    {
        String categoryName = categoryID;
        if(roomCategoriesNameToIDMap != null && categoryID != null)
        {
            Set keySet = roomCategoriesNameToIDMap.entrySet();
            Iterator mapIterator = keySet.iterator();
            while (mapIterator.hasNext())
            {
                Map.Entry entry = (Map.Entry) mapIterator.next();
                if(categoryID.equals(entry.getValue()))
                {
                    categoryName = (String) entry.getKey();
                    break;
                }
            }
        }
        return categoryName;
    }

    /**
     * Splits the comma list and, for each ID, appends every name mapped to it followed by a comma.
     * IDs with no name add nothing. The result keeps a trailing comma, which the caller strips.
     */
    public String getAssetNamesFromIDArray(String selectedAssetsIDString)
    {
        String selectedAssetsNameString = "";
        String[] selectedAssetsArray = selectedAssetsIDString.split(",");
        for(String assetID : selectedAssetsArray)
        {
            Set keySet = assetsNameToIDMap.entrySet();
            Iterator mapIterator = keySet.iterator();
            while (mapIterator.hasNext())
            {
                Map.Entry entry = (Map.Entry) mapIterator.next();
                if(assetID.equals(entry.getValue()))
                {
                    selectedAssetsNameString = selectedAssetsNameString + entry.getKey()+",";
                }
            }
        }
        return selectedAssetsNameString;
    }

    /**
     * Restores the form from a saved search held as a URL-style string. The text after the first
     * "?" is split on "&", and each piece is matched by its key prefix. It fills fields,
     * searchParameters and labels, and starts a reverse-geocoding lookup when the search carries
     * coordinates.
     */
    public void importFromSavedSearch(String search)
    {
        FileLog.i(TAG, "Importing Saved Search: " + search);

        String latitude = "",longitude = "";
        APIRoom searchRoom = null;
        searchRoom = new APIRoom();

        String[] searchString = search.split(Pattern.quote("?"));
        if(searchString.length > 1)
        {
            String searchString2 = searchString[1];

            // Each value is the text after the first "=", up to any further "=". Every value is
            // URL-decoded except Latitude and Longitude.
            String[] parts = searchString2.split(Pattern.quote("&"));
            for (String part : parts) {
                if (part.startsWith("RoomID"))
                {
                    String[] roomIDStringArray = part.split(Pattern.quote("="));
                    if (roomIDStringArray.length > 1) {
                        String roomIDString = roomIDStringArray[1];
                        try {
                            roomIDString = URLDecoder.decode(roomIDString, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        searchRoom.setRoomID(roomIDString);
                    }
                }
                else if (part.startsWith("InternalRoomName"))
                {
                    String[] roomNameStringArray = part.split(Pattern.quote("="));
                    if(roomNameStringArray.length > 1)
                    {
                        String roomNameString = roomNameStringArray[1];
                        try {
                            roomNameString = URLDecoder.decode(roomNameString,"UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // A room name other than the literal "null" switches the form to a by-name
                        // search and greys out the other rows, as the name picker does.
                        if(!roomNameString.equals("null"))
                        {
                            searchRoom.setRoomName(roomNameString);
                            mNameStr = roomNameString;
                            //disable all the layouts
                            mSeachArea.setEnabled(false);
                            mCapacity.setEnabled(false);
                            mFeatures.setEnabled(false);
                            mType.setEnabled(false);
                            ((TextView) mSeachArea.getChildAt(0)).setTextColor(Color.GRAY);
                            ((TextView) mSeachArea.getChildAt(1)).setTextColor(Color.GRAY);
                            ((TextView) mCapacity.getChildAt(0)).setTextColor(Color.GRAY);
                            ((TextView) mCapacity.getChildAt(1)).setTextColor(Color.GRAY);
                            ((TextView) mFeatures.getChildAt(0)).setTextColor(Color.GRAY);
                            ((TextView) mFeatures.getChildAt(1)).setTextColor(Color.GRAY);
                            ((TextView) mType.getChildAt(0)).setTextColor(Color.GRAY);
                            ((TextView) mType.getChildAt(1)).setTextColor(Color.GRAY);

                        }
                    }
                }
                else if (part.startsWith("RegionPath"))
                {
                    String[] locationStringArray = part.split(Pattern.quote("="));
                    if(locationStringArray.length > 1)
                    {
                        String locationString = locationStringArray[1];
                        try {
                            mRegionPathStr = URLDecoder.decode(locationString,"UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // The region path goes into searchParameters only if
                        // StringUtils.isRegionPathValid accepts it, though mRegionPathStr keeps
                        // the decoded value either way.
                        if(StringUtils.isRegionPathValid(mRegionPathStr))
                        {

                            searchParameters.put("RegionPath", mRegionPathStr);
                        }
                    }
                }
                else if (part.startsWith("Capacity"))
                {
                    String[] capacityStringArray = part.split(Pattern.quote("="));
                    if(capacityStringArray.length > 1)
                    {
                        String capacityString = capacityStringArray[1];
                        try {
                            capacityString = URLDecoder.decode(capacityString,"UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        mCapacityStr = capacityString;
                        // A saved capacity of "0" means no limit and becomes empty.
                        if(mCapacityStr.equals("0"))
                        {
                            mCapacityStr = "";
                        }
                        searchParameters.put("Capacity", mCapacityStr);
                    }
                }
                else if (part.startsWith("RoomCategory"))
                {
                    String[] categoryStringArray = part.split(Pattern.quote("="));
                    if(categoryStringArray.length > 1)
                    {
                        String categoryString = categoryStringArray[1];
                        try {
                            categoryString = URLDecoder.decode(categoryString,"UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // searchParameters keeps the ID, while mCategoryStr gets the name if the
                        // category map has loaded, or the ID otherwise.
                        String categoryName = getCategoryNameFromID(categoryString);
                        mCategoryStr = categoryName;
                        searchParameters.put("RoomCategory", categoryString);
                    }
                }
                else if(part.startsWith("Latitude"))
                {
                    String[] latitudeStringArray = part.split(Pattern.quote("="));
                    if(latitudeStringArray.length > 1)
                    {
                        latitude = latitudeStringArray[1];
                    }
                }
                else if(part.startsWith("Longitude"))
                {
                    String[] longitudeStringArray = part.split(Pattern.quote("="));
                    if(longitudeStringArray.length > 1)
                    {
                        longitude = longitudeStringArray[1];
                    }
                }
                else if(part.startsWith("AssetTypes"))
                {
                    String[] assetsTypesStringArray = part.split(Pattern.quote("="));
                    if(assetsTypesStringArray.length > 1)
                    {
                        String assetString = assetsTypesStringArray[1];
                        try {
                            assetString = URLDecoder.decode(assetString,"UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        String[] singleAssetIDStringArray = assetString.split(",");
                        ArrayList<String> selectedAssetsNameArray = new ArrayList<String>();
                        // IDs become names through assetTypesObjects, with the same substitute
                        // label for PresentationGateway. Before the asset types load, no names are
                        // found and selectedAssets and AssetTypes are left untouched.
                        if(assetTypesObjects != null && singleAssetIDStringArray.length > 0)
                        {
                            for(String key : singleAssetIDStringArray)
                            {
                                for(APIAssetType assetType : assetTypesObjects)
                                {
                                    if(assetType.getID().equals(key))
                                    {
                                        if(assetType.getName().equals("PresentationGateway"))
                                            selectedAssetsNameArray.add("RenvoDex");
                                        else
                                        selectedAssetsNameArray.add(assetType.getName());
                                    }
                                }
                            }
                        }

                        if(selectedAssetsNameArray.size() > 0) {
                            Gson gson = new Gson();
                            Type listOfStrings = new TypeToken<ArrayList<String>>() {
                            }.getType();
                            selectedAssets = selectedAssetsNameArray;
                            String selectedAssetsJsonString = gson.toJson(selectedAssetsNameArray, listOfStrings);
                            // AssetTypes here holds a JSON array of names, the same shape that
                            // refreshUser and refreshTagSearchData read back into selectedAssets.
                            searchParameters.put("AssetTypes", selectedAssetsJsonString);
                        }
                    }
                }
            }
        }

        Gson gson = new Gson();
        Type roomType = new TypeToken<APIRoom>(){}.getType();

        // The room built from RoomID and InternalRoomName is stored even when both were absent.
        // executeSearch sends it only if mNameStr is non-empty.
        roomForSearchByName = searchRoom;
        searchParameters.put("RoomName", gson.toJson(searchRoom, roomType));

        if(selectedAssets == null)
        {
            Gson gson2 = new Gson();
            Type currentFeaturesType = new TypeToken<ArrayList<Asset>>(){}.getType();
            try
            {
                selectedAssets = gson2.fromJson(searchParameters.get("AssetTypes"), currentFeaturesType);
            }
            catch (JsonSyntaxException ex)
            {
                FileLog.i(TAG,"fromJson: "+ex.getLocalizedMessage());
            }
        }

        if(mCategoryStr == null)
        {
            mCategoryStr = searchParameters.get("RoomCategory");
        }

        // Coordinates are reverse-geocoded through Application.getAddressFromLocation. The
        // callback stores the place as RoomLocation JSON, sets the area label and dismisses the
        // HUD. Without both coordinates, the HUD is dismissed at once.
        if(longitude.length() > 0 && latitude.length() > 0) {
            Location pointLocation = new Location("");

            pointLocation.setLatitude(Double.parseDouble(latitude));
            pointLocation.setLongitude(Double.parseDouble(longitude));
            Application.getInstance().getAddressFromLocation(pointLocation,new CompletionBlock()
            {
                @Override
                public void onCompletion(Object placeLocation)
                {
                    PinPointLocation finalPlaceLocation = (PinPointLocation)placeLocation;

                    mSelectedLocation = finalPlaceLocation;

                    Gson gson = new Gson();
                    Type locationPinPointType = new TypeToken<PinPointLocation>(){}.getType();
                    searchParameters.put("RoomLocation", gson.toJson(finalPlaceLocation, locationPinPointType));
                    mProgressHUD.dismiss();

                    if (mSelectedLocation != null) {
                        mSearchAreaTxt.setText(stringFromLocation(mSelectedLocation));
                    }
                }

            });

        }
        else
        {
            mProgressHUD.dismiss();
        }


        // A null or empty capacity leaves the capacity label as it was.
        if(mCapacityStr != null && mCapacityStr.length() > 0)
        {
                if (mCapacityStr.equals("1")) {
                    mCapacityTxt.setText(mCapacityStr + PERSON);
                } else
                    mCapacityTxt.setText(mCapacityStr + PEOPLE);
        }

        // The labels are rewritten from the fields, so the date and time rows now show startDate
        // and endDate instead of the initView fallbacks.
        mDateTxt.setText(getSearchDate());
        mTimeTxt.setText(getStartTime() + " ~ " + getEndTime());
        mTypeTxt.setText(mCategoryStr);//category

        // A valid region path takes precedence over a place in the area label. The geocoding
        // callback may later replace it with the place's address.
        if(StringUtils.isRegionPathValid(mRegionPathStr))
        {
            mSearchAreaTxt.setText(mRegionPathStr);
        }
        else if (mSelectedLocation != null) {
            mSearchAreaTxt.setText(stringFromLocation(mSelectedLocation));
        }
        mNameTxt.setText(searchRoom.getRoomName());


        if (selectedAssets != null)
        {
            StringBuilder assetsString = new StringBuilder("");
            for (int i = 0; i < selectedAssets.size(); i++)
            {
                assetsString.append(selectedAssets.get(i));
                if (i != selectedAssets.size() - 1)
                {
                    assetsString.append(", ");
                }
            }
            FileLog.i(TAG, assetsString.toString());
            mFeatureTxt.setText(assetsString.toString()); // Features
        }
    }

    /**
     * Resets the filter fields, labels and searchParameters to their empty state and re-enables
     * the rows, then imports the tagged search's description. The window dates are kept, and
     * selectedAssets is reset only when there is no description.
     */
    @Override
    public void reloadViewFromTaggedSearch(SavedSearchesWithTag savedSearch)
    {
        searchParameters = new HashMap<String, String>();

        searchParameters.put("RoomLocation", "");
        searchParameters.put("RoomName", "");
        searchParameters.put("Capacity", "");
        searchParameters.put("AssetTypes", "");
        searchParameters.put("EndPointType", "");
        searchParameters.put("RoomCategory", "");
        searchParameters.put("RegionPath","");

        mCapacityStr = "";
        mRegionPathStr = "";
        mNameStr = "";
        mCategoryStr = "";
        mCapacityTxt.setText("");
        mSelectedLocation = null;
        mFeatureTxt.setText("");
        mTypeTxt.setText("");
        mSearchAreaTxt.setText("");
        mNameTxt.setText("");

        mSeachArea.setEnabled(true);
        mCapacity.setEnabled(true);
        mFeatures.setEnabled(true);
        mType.setEnabled(true);
        ((TextView) mSeachArea.getChildAt(0)).setTextColor(Color.BLACK);
        ((TextView) mSeachArea.getChildAt(1)).setTextColor(ContextCompat.getColor(getContext(), R.color.BluePinPoint));
        ((TextView) mCapacity.getChildAt(0)).setTextColor(Color.BLACK);
        ((TextView) mCapacity.getChildAt(1)).setTextColor(ContextCompat.getColor(getContext(), R.color.BluePinPoint));
        ((TextView) mFeatures.getChildAt(0)).setTextColor(Color.BLACK);
        ((TextView) mFeatures.getChildAt(1)).setTextColor(ContextCompat.getColor(getContext(), R.color.BluePinPoint));
        ((TextView) mType.getChildAt(0)).setTextColor(Color.BLACK);
        ((TextView) mType.getChildAt(1)).setTextColor(ContextCompat.getColor(getContext(), R.color.BluePinPoint));

        if(savedSearch != null && savedSearch.getDescription() != null)
        {
            importFromSavedSearch(savedSearch.getDescription());
        }
        else
        {
            selectedAssets = new ArrayList<String>();
        }
    }

    /**
     * Prefers the place's address, then its coordinates through Location.toString. For a null
     * place, or one with neither, it returns the CURRENT_LOCATION_UNAVAILABLE string.
     */
    protected String stringFromLocation(PinPointLocation location) {
        if (location != null) {
            String stringFromLocation = null;
            if (location.getmLocationAddress() != null) {
                stringFromLocation = location.getmLocationAddress();
                return stringFromLocation;
            } else {
                if (location.getmLocation() != null) {
                    stringFromLocation = location.getmLocation().toString();
                    return stringFromLocation;
                }
            }
        }

        return getContext().getResources().getString(R.string.CURRENT_LOCATION_UNAVAILABLE);
    }

    /**
     * Returns the cached user without a request; callers elsewhere in the fragment treat it as
     * possibly null.
     */
    @Override
    public APIUser getUser() {
        return FusionManager.getInstance().getCachedUserResource();
    }

    /**
     * Shows the search tutorial when the stored SEARCH_ACTIVITY flag is true and the tutorial is
     * not in remind-me mode. The HUD is dismissed first so it does not cover the tutorial, and
     * false is written under the search_activity key before the tutorial starts.
     */
    @Override
    public void onResume() {
        super.onResume();

        boolean isSearchTutorialDone = mSharedPreference.getValue(getActivity(), SharedPreference.Tutorial.SEARCH_ACTIVITY.getName());
        boolean mRemindMe = SharedPreference.Tutorial.SEARCH_ACTIVITY.isRemindMe();
        FileLog.i(TAG," Search VAL onResume ="+isSearchTutorialDone);
        FileLog.i(TAG," Search VAL onResume = "+mRemindMe);
        if(isSearchTutorialDone && !mRemindMe)
        {
            mProgressHUD.dismiss();
            mSharedPreference.save(getActivity(),"search_activity",false);
            FileLog.d(TAG," Search VAL onResume"+mSharedPreference.getValue(getActivity(),"search_activity"));
            Intent intent = new Intent(getActivity(), SearchTutorialViewPagerActivity.class);
            startActivityForResult(intent, ACTIVITY_RESULT_TUTORIAL);
            // Fades the current screen out with no enter animation for the tutorial; its result
            // returns under ACTIVITY_RESULT_TUTORIAL.
            getActivity().overridePendingTransition(0,R.anim.fade_out);
        }

    }
    /**
     * Dismisses the HUD when the fragment is destroyed so it is not left showing.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if(mProgressHUD != null)
        {
            mProgressHUD.dismiss();
        }

    }

    /**
     * Refetches the user and re-imports its first saved search, like refreshUser but without
     * showing a HUD first. With no saved search, or when the request fails, selectedAssets and
     * mCategoryStr are reread from searchParameters instead.
     */
    void refreshTagSearchData()
    {
        Application.executeOn(0, new ICBlock() {
            @Override
            public void run() {
                FusionManager.getInstance().searchForUser(new FusionListener() {
                    @Override
                    public void onFusionRequestSuccessful(Object returnObject, String APIString, int totalRecords) {
                        APIUser currentUser = FusionManager.getInstance().getCachedUserResource();



                        FileLog.d(TAG, "Search For User Successful");
                        if(currentUser != null && currentUser.getSavedSearches() != null && currentUser.getSavedSearches().size() > 0)
                        {
                            String searchText = currentUser.getSavedSearches().get(0);
                            importFromSavedSearch(searchText);
                        }
                        else {
                            Gson gson = new Gson();
                            Type currentFeaturesType = new TypeToken<ArrayList<String>>() {
                            }.getType();
                            try
                            {
                                selectedAssets = gson.fromJson(searchParameters.get("AssetTypes"), currentFeaturesType);
                            }
                            catch (JsonSyntaxException ex)
                            {
                                FileLog.i(TAG,"fromJson: "+ex.getLocalizedMessage());
                            }
                            // mCategoryStr takes whatever RoomCategory holds, which after an
                            // earlier import is the category ID rather than its name.
                            mCategoryStr = searchParameters.get("RoomCategory");
                            Application.executeOn(3, new ICBlock() {
                                @Override
                                public void run() {
                                }
                            });
                        }
                    }

                    @Override
                    public void onFusionRequestFailure(final String APIString, Object returnError) {
                        // A failed user request keeps the form as it is, apart from rereading the
                        // feature and category values from searchParameters.
                        Gson gson = new Gson();
                        Type currentFeaturesType = new TypeToken<ArrayList<String>>(){}.getType();
                        try
                        {
                            selectedAssets = gson.fromJson(searchParameters.get("AssetTypes"), currentFeaturesType);
                        }
                        catch (JsonSyntaxException ex)
                        {
                            FileLog.i(TAG,"fromJson: "+ex.getLocalizedMessage());
                        }
                        mCategoryStr = searchParameters.get("RoomCategory");
                        Application.executeOn(3, new ICBlock() {
                            @Override
                            public void run() {
                                FileLog.w(TAG,"Searching for User failed: "+APIString);
                            }
                        });
                    }
                });
            }
        });
    }
}
