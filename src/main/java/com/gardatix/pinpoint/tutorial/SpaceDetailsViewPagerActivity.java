/*
 * Shows a swipeable, dot-indexed tutorial of space-details help slides, then reopens
 * SpaceDetailsActivity. onCreate picks the slides from three license checks, gives the list to
 * SpaceDetailsViewPagerAdapter and builds one dot per slide. A page-change listener repaints the
 * dots and unlocks "got it" on the last slide. Both buttons write a flag under the book_activity
 * key, start SpaceDetailsActivity with two intent flags, fade out and finish.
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
import com.gardatix.pinpoint.SpaceDetailsActivity;
import com.gardatix.pinpoint.Util;
import com.gardatix.pinpoint.library.utils.FileLog;

import java.util.ArrayList;
import java.util.List;

public class SpaceDetailsViewPagerActivity extends Activity {
    private static final String TAG = SpaceDetailsViewPagerActivity.class.getSimpleName();
    /**
     * HTML entity rendered through Html.fromHtml as the text of each indicator dot.
     */
    public static final String SOURCE = "&#8226;";
    /**
     * Kept equal to the adapter count; written in setUiPageViewController and refreshed on each
     * page selection.
     */
    private int dotsCount;
    private TextView[] dots;
    public Button mGotItBtn;
    public Button mRemindLaterBtn;
    private SharedPreference mSharedPreference;
    /**
     * addBookSpaceTutorialSlides fills this list and returns it, and the result is stored in
     * mBookSpaceList, so both fields end up as the same list object.
     */
    List<Integer> mBookSpaceLayoutList;
    List<Integer> mBookSpaceList = new ArrayList();
    public ViewPager mviewPager;
    private LinearLayout pager_indicator;
    private SpaceDetailsViewPagerAdapter mySpaceDetailsViewPagerAdapter;
    private Util util;

    /**
     * Order matters: slides are built before the adapter that takes them, and the dots are built
     * after the adapter because their count comes from it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView((int) R.layout.viewpager_layout);
        this.mSharedPreference = new SharedPreference();
        this.util = new Util();
        // Has to exist before addBookSpaceTutorialSlides, which appends to it directly.
        this.mBookSpaceLayoutList = new ArrayList();
        this.mBookSpaceList = addBookSpaceTutorialSlides();
        this.mGotItBtn = (Button) findViewById(R.id.got_it_btn);
        this.mRemindLaterBtn = (Button) findViewById(R.id.remind_later_btn);
        this.mviewPager = (ViewPager) findViewById(R.id.viewPager);
        setViewPagerItemwithAdapter();
        setUiPageViewController();
        this.mGotItBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // False under the book-space key records the tutorial as acknowledged. Unlike the
                // search tutorial, this handler does not set a result; it launches
                // SpaceDetailsActivity itself.
                SpaceDetailsViewPagerActivity.this.mSharedPreference.save(SpaceDetailsViewPagerActivity.this, SharedPreference.BOOK_SPACE_ACTIVITY, false);
                FileLog.i(SpaceDetailsViewPagerActivity.TAG, "Inside Got_it Button");
                Intent returnIntent = new Intent(SpaceDetailsViewPagerActivity.this, SpaceDetailsActivity.class);
                // The two flags added here control how SpaceDetailsActivity is brought up relative
                // to existing instances in the task; both handlers use the same pair.
                returnIntent.addFlags(67108864);
                returnIntent.addFlags(536870912);
                SpaceDetailsViewPagerActivity.this.startActivity(returnIntent);
                SpaceDetailsViewPagerActivity.this.overridePendingTransition(0, R.anim.fade_out);
                SpaceDetailsViewPagerActivity.this.finish();
            }
        });
        this.mRemindLaterBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FileLog.i(SpaceDetailsViewPagerActivity.TAG, " Inside Remind_Later Button");
                // Persists true and also sets the in-memory remind flag on
                // Tutorial.BOOK_SPACE_ACTIVITY, which only SharedPreference.reset clears again.
                SpaceDetailsViewPagerActivity.this.mSharedPreference.save(SpaceDetailsViewPagerActivity.this, SharedPreference.BOOK_SPACE_ACTIVITY, true);
                SharedPreference.Tutorial.BOOK_SPACE_ACTIVITY.setRemind(true);
                Intent returnIntent = new Intent(SpaceDetailsViewPagerActivity.this, SpaceDetailsActivity.class);
                returnIntent.addFlags(67108864);
                returnIntent.addFlags(536870912);
                SpaceDetailsViewPagerActivity.this.startActivity(returnIntent);
                SpaceDetailsViewPagerActivity.this.overridePendingTransition(0, R.anim.fade_out);
                SpaceDetailsViewPagerActivity.this.finish();
            }
        });
    }

    /**
     * Back presses do nothing, so leaving the tutorial requires one of the two buttons.
     */
    public void onBackPressed() {
    }

    private void setViewPagerItemwithAdapter() {
        this.mySpaceDetailsViewPagerAdapter = new SpaceDetailsViewPagerAdapter(this, this.mBookSpaceList);
        this.mviewPager.setPageTransformer(false, new GardatixPageTransformer());
        this.mviewPager.setAdapter(this.mySpaceDetailsViewPagerAdapter);
        this.mviewPager.setCurrentItem(0);
        // Disabled until the last slide is selected. The listener is registered after
        // setCurrentItem(0), so with only one slide it never fires and Got it stays disabled.
        this.mGotItBtn.setEnabled(false);
        this.mGotItBtn.setClickable(false);
        this.mviewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int i, float v, int i1) {
            }

            // Example: with 4 slides, selecting position 3 enables Got it and turns its text
            // orange; swiping back to an earlier slide leaves it enabled.
            public void onPageSelected(int position) {
                SpaceDetailsViewPagerActivity spaceDetailsViewPagerActivity = SpaceDetailsViewPagerActivity.this;
                spaceDetailsViewPagerActivity.dotsCount = spaceDetailsViewPagerActivity.mySpaceDetailsViewPagerAdapter.getCount();
                FileLog.i(SpaceDetailsViewPagerActivity.TAG, "DotCountValue:::" + SpaceDetailsViewPagerActivity.this.dotsCount);
                if (position == SpaceDetailsViewPagerActivity.this.dotsCount - 1) {
                    SpaceDetailsViewPagerActivity.this.mGotItBtn.setEnabled(true);
                    SpaceDetailsViewPagerActivity.this.mGotItBtn.setClickable(true);
                    SpaceDetailsViewPagerActivity.this.mGotItBtn.setTextColor(ContextCompat.getColor(SpaceDetailsViewPagerActivity.this.getApplicationContext(), R.color.OrangePinPoint));
                }
                // All dots go back to the base colour first, so only the newly selected dot ends
                // up white.
                for (int i = 0; i < SpaceDetailsViewPagerActivity.this.dotsCount; i++) {
                    SpaceDetailsViewPagerActivity.this.dots[i].setTextColor(ContextCompat.getColor(SpaceDetailsViewPagerActivity.this, 17170432));
                }
                SpaceDetailsViewPagerActivity.this.dots[position].setTextColor(ContextCompat.getColor(SpaceDetailsViewPagerActivity.this, 17170432));
                SpaceDetailsViewPagerActivity.this.dots[position].setTextColor(ContextCompat.getColor(SpaceDetailsViewPagerActivity.this, R.color.white));
            }

            public void onPageScrollStateChanged(int i) {
            }
        });
        this.mySpaceDetailsViewPagerAdapter.notifyDataSetChanged();
    }

    /**
     * The null check is for the first call, when pager_indicator is not yet set; on a repeat call
     * the old dots are removed so they are not doubled.
     */
    private void setUiPageViewController() {
        LinearLayout linearLayout = this.pager_indicator;
        if (linearLayout != null) {
            linearLayout.removeAllViews();
        }
        this.pager_indicator = (LinearLayout) findViewById(R.id.viewPagerCountDots);
        int count = this.mySpaceDetailsViewPagerAdapter.getCount();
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
        // An empty slide list gives a zero-length array, so the first dot is only highlighted when
        // one exists.
        if (textViewArr.length > 0) {
            textViewArr[0].setTextColor(ContextCompat.getColor(this, R.color.white));
        }
        this.mySpaceDetailsViewPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Example: UseSpace licensed, BookMeeting not, RoomControl licensed gives four slides (image,
     * layouts, renvodex, book this space); without RoomControl it gives three. If neither UseSpace
     * nor BookMeeting passes, the list is empty.
     */
    public List<Integer> addBookSpaceTutorialSlides() {
        boolean useSpaceLicensedFlag = this.util.isKindOfCardLicensed(this, "UseSpace");
        boolean bookSpaceLicensedFlag = this.util.isKindOfCardLicensed(this, "BookMeeting");
        boolean renvoDexLicensedFlag = this.util.isKindOfCardLicensed(this, "RoomControl");
        // Only the RoomControl result is logged, despite the message text.
        FileLog.i(TAG, "mLicensedFlag ::::" + renvoDexLicensedFlag);
        if (useSpaceLicensedFlag || bookSpaceLicensedFlag) {
            this.mBookSpaceLayoutList.add(Integer.valueOf(R.layout.space_details_image_layout));
            this.mBookSpaceLayoutList.add(Integer.valueOf(R.layout.space_details_layouts));
            if (renvoDexLicensedFlag) {
                this.mBookSpaceLayoutList.add(Integer.valueOf(R.layout.space_details_renvodex));
            }
            this.mBookSpaceLayoutList.add(Integer.valueOf(R.layout.space_details_book_this_space));
        }
        return this.mBookSpaceLayoutList;
    }
}
