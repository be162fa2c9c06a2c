/*
 * Shows a swipeable, dot-indexed tutorial of search help slides and records whether the user wants
 * to see it again. onCreate builds the slide list from a license check, hands it to
 * SearchTutorialAdapter, then builds one indicator dot per slide. A page-change listener keeps the
 * dots in step with the pager and unlocks the "got it" button on the last slide. Each button
 * writes a flag under the search_activity key through SharedPreference, returns a result of -1 and
 * closes with a fade-out.
 */
package com.gardatix.pinpoint.tutorial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.gardatix.pinpoint.R;
import com.gardatix.pinpoint.Util;
import com.gardatix.pinpoint.library.utils.FileLog;

import java.util.ArrayList;
import java.util.List;

public class SearchTutorialViewPagerActivity extends Activity {
    private static final String TAG = SearchTutorialViewPagerActivity.class.getSimpleName();
    /**
     * HTML entity rendered through Html.fromHtml as the text of every indicator dot.
     */
    public static final String SOURCE = "&#8226;";
    /**
     * Set from the adapter count in setUiPageViewController and reread on every page selection, so
     * it always matches the slide list.
     */
    private int dotsCount;
    private TextView[] dots;
    public Button mGotItBtn;
    public Button mRemindLaterBtn;
    private SharedPreference mSharedPreference;
    /**
     * addSearchSpaceTutorialSlides fills this list and returns the same object, which is then
     * stored in mSpaceSearchList, so after onCreate both fields refer to one list.
     */
    List<Integer> mSearchList;
    List<Integer> mSpaceSearchList = new ArrayList();
    public ViewPager mviewPager;
    private LinearLayout pager_indicator;
    private SearchTutorialAdapter mySpaceSearchAdapter;
    private Util util;

    /**
     * Order matters: the slide list must exist before the adapter is built, and
     * setUiPageViewController reads the adapter count, so it must run after
     * setViewPagerItemwithAdapter.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView((int) R.layout.viewpager_layout);
        this.mSharedPreference = new SharedPreference();
        this.util = new Util();
        // Must be created before addSearchSpaceTutorialSlides runs on the next line, which adds
        // straight into it.
        this.mSearchList = new ArrayList();
        this.mSpaceSearchList = addSearchSpaceTutorialSlides();
        this.mGotItBtn = (Button) findViewById(R.id.got_it_btn);
        this.mRemindLaterBtn = (Button) findViewById(R.id.remind_later_btn);
        this.mviewPager = (ViewPager) findViewById(R.id.viewPager);
        setViewPagerItemwithAdapter();
        setUiPageViewController();
        this.mGotItBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Storing false under the search key records that the tutorial was acknowledged;
                // the result code -1 goes back to whichever activity started this one.
                SearchTutorialViewPagerActivity.this.mSharedPreference.save(SearchTutorialViewPagerActivity.this, SharedPreference.SEARCH_ACTIVITY, false);
                Intent returnIntent = new Intent();
                SearchTutorialViewPagerActivity.this.setResult(-1, returnIntent);
                SearchTutorialViewPagerActivity.this.finish();
                SearchTutorialViewPagerActivity.this.overridePendingTransition(0, R.anim.fade_out);
            }
        });
        this.mRemindLaterBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Besides the stored true, the in-memory flag on the enum constant is set; it
                // lives only as long as the process and is cleared by SharedPreference.reset.
                SearchTutorialViewPagerActivity.this.mSharedPreference.save(SearchTutorialViewPagerActivity.this, SharedPreference.SEARCH_ACTIVITY, true);
                SharedPreference.Tutorial.SEARCH_ACTIVITY.setRemind(true);
                Intent returnIntent = new Intent();
                SearchTutorialViewPagerActivity.this.setResult(-1, returnIntent);
                SearchTutorialViewPagerActivity.this.finish();
                SearchTutorialViewPagerActivity.this.overridePendingTransition(0, R.anim.fade_out);
            }
        });
    }

    /**
     * Empty on purpose: back presses are swallowed, so the tutorial can only be left through the
     * two buttons.
     */
    public void onBackPressed() {
    }

    private void setViewPagerItemwithAdapter() {
        this.mySpaceSearchAdapter = new SearchTutorialAdapter(this, this.mSpaceSearchList);
        this.mviewPager.setPageTransformer(false, new GardatixPageTransformer());
        this.mviewPager.setAdapter(this.mySpaceSearchAdapter);
        this.mviewPager.setCurrentItem(0);
        // Got it starts disabled. The listener is added after setCurrentItem(0), so it is not
        // called for the first page, and with a single slide the button stays disabled.
        this.mGotItBtn.setEnabled(false);
        this.mGotItBtn.setClickable(false);
        this.mviewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int i, float v, int i1) {
            }

            // Example: with 5 slides, positions run 0 to 4 and selecting 4 enables Got it. Nothing
            // disables it again when the user swipes back.
            public void onPageSelected(int position) {
                SearchTutorialViewPagerActivity searchTutorialViewPagerActivity = SearchTutorialViewPagerActivity.this;
                searchTutorialViewPagerActivity.dotsCount = searchTutorialViewPagerActivity.mySpaceSearchAdapter.getCount();
                if (position == SearchTutorialViewPagerActivity.this.dotsCount - 1) {
                    SearchTutorialViewPagerActivity.this.mGotItBtn.setEnabled(true);
                    SearchTutorialViewPagerActivity.this.mGotItBtn.setClickable(true);
                    SearchTutorialViewPagerActivity.this.mGotItBtn.setTextColor(ContextCompat.getColor(SearchTutorialViewPagerActivity.this.getApplicationContext(), R.color.OrangePinPoint));
                }
                // Every dot is first reset to the base colour, then the selected one is painted
                // white, so exactly one dot stands out.
                for (int i = 0; i < SearchTutorialViewPagerActivity.this.dotsCount; i++) {
                    SearchTutorialViewPagerActivity.this.dots[i].setTextColor(ContextCompat.getColor(SearchTutorialViewPagerActivity.this, 17170432));
                }
                SearchTutorialViewPagerActivity.this.dots[position].setTextColor(ContextCompat.getColor(SearchTutorialViewPagerActivity.this, 17170432));
                SearchTutorialViewPagerActivity.this.dots[position].setTextColor(ContextCompat.getColor(SearchTutorialViewPagerActivity.this, R.color.white));
            }

            public void onPageScrollStateChanged(int i) {
            }
        });
        this.mySpaceSearchAdapter.notifyDataSetChanged();
    }

    /**
     * The null check covers the first call, when pager_indicator has not yet been looked up; on
     * later calls the old dots are removed before new ones are added.
     */
    private void setUiPageViewController() {
        LinearLayout linearLayout = this.pager_indicator;
        if (linearLayout != null) {
            linearLayout.removeAllViews();
        }
        this.pager_indicator = (LinearLayout) findViewById(R.id.viewPagerCountDots);
        int count = this.mySpaceSearchAdapter.getCount();
        this.dotsCount = count;
        this.dots = new TextView[count];
        for (int i = 0; i < this.dotsCount; i++) {
            this.dots[i] = new TextView(this);
            this.dots[i].setText(Html.fromHtml(SOURCE));
            this.dots[i].setTextSize(30.0f);
            this.dots[i].setTextColor(ContextCompat.getColor(this, 17170432));
            this.pager_indicator.addView(this.dots[i]);
        }
        TextView[] textViewArr = this.dots;
        // The guard is needed because an unlicensed user gets an empty slide list and therefore a
        // zero-length dot array.
        if (textViewArr.length > 0) {
            textViewArr[0].setTextColor(ContextCompat.getColor(this, R.color.white));
        }
        this.mySpaceSearchAdapter.notifyDataSetChanged();
    }

    /**
     * Builds five slides in a fixed order only when the BookMeeting license check passes;
     * otherwise the list stays empty, the pager has no pages and no dots are drawn.
     */
    public List<Integer> addSearchSpaceTutorialSlides() {
        boolean searchLicensedFlag = this.util.isKindOfCardLicensed(this, "BookMeeting");
        FileLog.i(TAG, "Value of  search Licensed Flag ::: " + searchLicensedFlag);
        if (searchLicensedFlag) {
            this.mSearchList.add(Integer.valueOf(R.layout.help_layout));
            this.mSearchList.add(Integer.valueOf(R.layout.search_area_help));
            this.mSearchList.add(Integer.valueOf(R.layout.search_area_name_help));
            this.mSearchList.add(Integer.valueOf(R.layout.kind_of_room_help_layout));
            this.mSearchList.add(Integer.valueOf(R.layout.start_search_help_layout));
        }
        return this.mSearchList;
    }
}
