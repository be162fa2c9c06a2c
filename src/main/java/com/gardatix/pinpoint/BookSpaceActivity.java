/*
 * Hosts a three-tab screen (favorites, nearby, search) in a FragmentTabHost, picks the starting
 * tab from saved preferences, and swaps in a custom action bar whenever the tab changes. Tab
 * colours go through two shared fields, mTabTitle and mTabIcon, which are pointed at a tab's views
 * first and then painted by setTabChangeColor. Action bar buttons call into the tab fragments
 * through the two interface fields, once their setters have been called. The search tag button
 * opens TaggedSearchesActivity with request code 1, and onActivityResult passes the chosen tag
 * back to the search fragment.
 */
package com.gardatix.pinpoint;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTabHost;

import com.gardatix.pinpoint.library.GardatixProgressHUD;
import com.gardatix.pinpoint.library.network.FusionManager;
import com.gardatix.pinpoint.library.utils.FileLog;
import com.gardatix.pinpoint.model.APIUser;
import com.gardatix.pinpoint.model.SavedSearchesWithTag;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class BookSpaceActivity extends AppCompatActivity
{
    protected static final String TAG = "BookSpaceActivity";
    private FragmentTabHost mTabHost;
    /**
     * Shared working references: whichever tab views were assigned last are the ones
     * setTabChangeColor paints, so every assignment must come before painting.
     */
    private TextView mTabTitle;
    private ImageView mTabIcon;
    /**
     * Colour for the selected tab; TABCANGECOLOR below is the colour for unselected tabs.
     */
    public static final String TABCOLOR = "#57b0e9";
    public static final String TABCANGECOLOR = "#d0d2d3";
    /**
     * Only setupLocationActionBar assigns this button; the other action bar setups hide it if it
     * exists.
     */
    public Button mMoreButton;
    private GardatixProgressHUD mProgressHUD;

    public final static String FAVORITES = "favorites";
    public final static String NEARBY = "nearby";
    public final static String SEARCH = "search";

    public final static int RESULT_REFRESH = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabhost_layout);

        mProgressHUD = new GardatixProgressHUD();

        // The index follows the addTab order below: 0 favorites, 1 nearby, 2 search. Favorites is
        // checked first, so it wins if both flags are set, and nearby is used when neither is set.
        int tabNumber = 0;
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences preferences = getSharedPreferences("PinPoint_Preferences", 0);
        if (preferences.getBoolean("Book_Space_Card_Favorites", false)) {
            setupFavoritesActionBar();
        }
        else if (preferences.getBoolean("Book_Space_Card_Search", false)) {
            tabNumber = 2;
            setupSearchActionBar();
        }
        else
        {
            tabNumber = 1;
            setupLocationActionBar();
        }

        LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must run before any addTab call; fragments are placed in the realtabcontent
        // container.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        mTabHost.addTab(
                mTabHost.newTabSpec(FAVORITES).setIndicator(
                        createTabIndicator(inflater, mTabHost, R.string.FAVORITES, R.drawable.star)
                ),
                FavoritesFragment.class,
                null);
        mTabHost.addTab(
                mTabHost.newTabSpec(NEARBY).setIndicator(
                        createTabIndicator(inflater, mTabHost, R.string.DEFAULT_NEARBY, R.drawable.location)
                ),
                NearbyFragment.class,
                null);
        mTabHost.addTab(
                mTabHost.newTabSpec(SEARCH).setIndicator(
                        createTabIndicator(inflater, mTabHost, R.string.DEFAULT_SEARCH, R.drawable.search)
                ),
                SearchFragment.class,
                null);

        // The change listener is attached only further down, so it does not fire here; the
        // preference branch above already set up the action bar for this starting tab.
        mTabHost.setCurrentTab(tabNumber);
        int color = Color.parseColor(TABCOLOR);
        // Only the selected tab is painted at start; the other tabs keep the tab_indicator layout
        // colours until the first tab change.
        setCurrentTabColor();
        setTabChangeColor(color);

        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
        {
            @Override
            public void onTabChanged(String arg0)
            {
                // Paints every tab grey by pointing the shared fields at each tab in turn, then
                // repaints the selected tab blue. For example, switching to search with three tabs
                // greys tabs 0 to 2, then paints tab 2 blue.
                for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++)
                {
                    int tabColor = Color.parseColor(TABCANGECOLOR);

                    mTabTitle = (TextView) mTabHost.getTabWidget().getChildAt(i)
                            .findViewById(android.R.id.title);
                    mTabIcon = (ImageView) mTabHost.getTabWidget().getChildAt(i)
                            .findViewById(android.R.id.icon);

                    setTabChangeColor(tabColor);
                }
                int tabColor = Color.parseColor(TABCOLOR);
                setCurrentTabColor();

                setTabChangeColor(tabColor);

                // arg0 is the tab tag given to newTabSpec, compared without regard to case.
                if (arg0.equalsIgnoreCase(FAVORITES)) {
                    setupFavoritesActionBar();
                } else if (arg0.equalsIgnoreCase(NEARBY)) {
                    setupLocationActionBar();
                } else if (arg0.equalsIgnoreCase(SEARCH)) {
                    setupSearchActionBar();
                }
            }
        });
    }

    /**
     * Paints whatever mTabTitle and mTabIcon currently point at, so the caller must point them at
     * the right tab first.
     */
    private void setTabChangeColor(int tabColor) {

        mTabIcon.setColorFilter(tabColor);
        mTabTitle.setTextColor(tabColor);
    }

    private void setCurrentTabColor() {
        mTabTitle = (TextView) mTabHost.getCurrentTabView().findViewById(android.R.id.title);
        mTabIcon = (ImageView) mTabHost.getCurrentTabView().findViewById(android.R.id.icon);
    }

    /**
     * The view is inflated against the tab widget for its layout params but not attached, because
     * addTab attaches it. As a side effect the shared fields are left pointing at this indicator's
     * views.
     */
    public View createTabIndicator(LayoutInflater inflater, TabHost tabHost, int stringId, int icon) {

        View tabIndicator = inflater.inflate(R.layout.tab_indicator,tabHost.getTabWidget(), false);

        //get view elements
        mTabTitle = (TextView) tabIndicator.findViewById(android.R.id.title);
        mTabTitle.setText(stringId);

        mTabIcon = (ImageView) tabIndicator.findViewById(android.R.id.icon);
        mTabIcon.setImageResource(icon);

        return tabIndicator;
    }

    /**
     * The favorites bar has only a back button.
     */
    private void setupFavoritesActionBar() {
        if (mMoreButton != null) {
            mMoreButton.setVisibility(View.GONE);
        }
        ActionBar bar = setActionBarProperties();
        LayoutInflater actionBarInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new view is inflated on every call, so each tab change replaces the whole custom view.
        View customView = actionBarInflater.inflate(R.layout.favorites_action_bar, null);
        ImageButton backButton = (ImageButton) customView.findViewById(R.id.favorites_back_button);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        bar.setCustomView(customView);
    }

    private void setupLocationActionBar() {
        ActionBar bar = setActionBarProperties();
        LayoutInflater actionBarInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = actionBarInflater.inflate(R.layout.location_action_bar, null);
        ImageButton backButton = (ImageButton) customView.findViewById(R.id.location_back_button);
        // Reassigned on every call to the calendar button in the newly inflated view.
        mMoreButton = (Button) customView.findViewById(R.id.location_calendar_button);
        mMoreButton.setVisibility(View.VISIBLE);

        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mMoreButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {

                // If no nearby fragment interface has been set, the press is ignored.
                if (nearbyFragInterface != null) {
                    nearbyFragInterface.OnMoreButtonPressed();
                }
            }
        });

        bar.setCustomView(customView);
    }

    private void setupSearchActionBar() {

        if (mMoreButton != null) {
            mMoreButton.setVisibility(View.GONE);
        }

        ActionBar bar = setActionBarProperties();
        LayoutInflater actionBarInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = actionBarInflater.inflate(R.layout.search_action_bar, null);
        ImageButton backButton = (ImageButton) customView.findViewById(R.id.search_back_button);
        ImageButton moreButton = (ImageButton) customView.findViewById(R.id.search_tag_button);

        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {

                // Nothing happens unless a search fragment interface is set and it has a loaded
                // user.
                if (searchFragInterface != null && searchFragInterface.getUser() != null) {

                    APIUser loadedUser = searchFragInterface.getUser();

                    // The check uses the fragment's user, but the extra is built from the
                    // FusionManager cached user. If that cache or its list is null, the activity
                    // starts without the extra.
                    if(loadedUser.getSavedSearchesWithTags() != null && loadedUser.getSavedSearchesWithTags().size() != 0) {

                        slideOutTransition();
                        Intent intent = new Intent(getApplicationContext(), TaggedSearchesActivity.class);
                        Gson gson = new Gson();
                        // The TypeToken keeps the List element type so Gson writes each entry as a
                        // SavedSearchesWithTag.
                        Type type = new TypeToken<List<SavedSearchesWithTag>>() {}.getType();
                        APIUser loadedUser2 = FusionManager.getInstance().getCachedUserResource();
                        if ((loadedUser2 != null) && (loadedUser2.getSavedSearchesWithTags() != null)) {
                            intent.putExtra("availableTaggedSearches", gson.toJson(loadedUser2.getSavedSearchesWithTags(), type));
                        }
                        // Request code 1 is matched by case 1 in onActivityResult.
                        startActivityForResult(intent, 1);
                        // Called right after the start so the slide-in animation applies to
                        // opening TaggedSearchesActivity.
                        slideInTransition();
                    }
                    else {
                        showError(getString(R.string.NO_TAGGED_SEARCHES));
                    }
                }
            }
        });

        bar.setCustomView(customView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            // resultCode is not checked, so any return that carries data is processed.
            case 1:
                if (data != null && searchFragInterface != null) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<SavedSearchesWithTag>(){}.getType();
                    String resultSine = data.getStringExtra("selectedTag");
                    // Both a missing extra and the literal text "null" are skipped.
                    if (resultSine != null && !resultSine.equals("null")) {
                        try {
                            SavedSearchesWithTag tag = gson.fromJson(resultSine, type);
                            searchFragInterface.reloadViewFromTaggedSearch(tag);
                        } catch (JsonSyntaxException exc) {
                            FileLog.i(TAG, "fromJson: " + exc.getLocalizedMessage());
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stays null until setSearchFragmentInterface is called; the search bar's tag button checks
     * for that.
     */
    ISearchFragmentInterface searchFragInterface;
    public void setSearchFragmentInterface(ISearchFragmentInterface frag) {
        searchFragInterface = frag;
    }

    INearbyFragmentInterface nearbyFragInterface;
    public void setNearbyFragmentInterface(INearbyFragmentInterface frag) {
        nearbyFragInterface = frag;
    }

    /**
     * Configures the bar to show only the custom view, with no title and no up arrow. Returns null
     * if the activity has no support action bar.
     */
    private ActionBar setActionBarProperties() {
        ActionBar bar = getSupportActionBar();

        if (bar != null) {
            bar.setTitle("");
            bar.setDisplayShowTitleEnabled(false);
            bar.setDisplayShowCustomEnabled(true);
            bar.setDisplayHomeAsUpEnabled(false);
        }

        return bar;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after the back handling so the slide-out animation applies to closing this
        // activity.
        slideOutTransition();
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation goes through the same back path, so it gets the same animation and finish.
        onBackPressed();
        return true;
    }

    protected void slideInTransition() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.fade_black);
    }

    protected void slideOutTransition() {
        overridePendingTransition(R.anim.fade_forward, R.anim.slide_out_right);
    }

    /**
     * Any HUD already showing is dismissed first; a null or empty message does nothing more.
     * Otherwise the error is logged and shown for 3000 ms.
     */
    public void showError(final String error) {

        if(mProgressHUD != null) {
            mProgressHUD.dismiss();
        }

        if (error != null && error.length() > 0) {
            ImageView v2 = new ImageView(this);
            v2.setImageResource(R.drawable.info);
            v2.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            FileLog.w(TAG, error);
            mProgressHUD.showErrorWithStatus(error, Color.WHITE, BookSpaceActivity.this);

            // A Handler created with no looper uses the current thread's looper, so this must run
            // on a thread that has one, such as the main thread.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run() {
                    mProgressHUD.dismiss();
                }
            }, 3000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismisses the HUD so it does not stay up after the activity; a delayed dismiss already
        // posted by showError can still run later.
        if(mProgressHUD != null) {
            mProgressHUD.dismiss();
        }
    }

}
