/*
 * Shows a swipeable event-details tutorial with a row of dots that marks the current slide; its
 * slides exist only when the "Meeting" card kind is licensed. onCreate builds the slide list and
 * hands it to MyEventDetailsAdapter, then builds one dot per adapter page. The page-change
 * listener keeps the dots and the Got It button in step with the selected slide. Both buttons
 * store a flag under "event_activity", open CalendarEventsDetailsActivity and finish this screen.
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

import com.gardatix.pinpoint.CalendarEventsDetailsActivity;
import com.gardatix.pinpoint.R;
import com.gardatix.pinpoint.Util;
import com.gardatix.pinpoint.library.utils.FileLog;

import java.util.ArrayList;
import java.util.List;

public class EventDetailsTutorialActivity extends Activity {

    private static final String TAG = EventDetailsTutorialActivity.class.getSimpleName();

    private MyEventDetailsAdapter mEventDetailsAdapter;
    /**
     * Public so MyEventDetailsAdapter can advance the pager when a slide is tapped.
     */
    public ViewPager mViewPager;
    private LinearLayout dotsLayout;
    private TextView[] dots;
    /**
     * HTML entity that Html.fromHtml turns into the text of each indicator dot.
     */
    public static final String SOURCE = "&#8226;";
    private int dotsCount;
    public Button mGotItBtn;
    public Button mRemindLaterBtn;

    /**
     * Ends up as the same list object as list, because addCalEventTutorialSlides returns that
     * field.
     */
    List<Integer> mCalEventList = new ArrayList<>();

    SharedPreference mSharedPreference;
    private Util util;

    List<Integer> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewpager_layout);

        mSharedPreference = new SharedPreference();
        util = new Util();

        list = new ArrayList<>();

        // Must run after util and list are created, since addCalEventTutorialSlides uses both; the
        // result is either three layouts or empty.
        mCalEventList = addCalEventTutorialSlides();

        mGotItBtn = (Button) findViewById(R.id.got_it_btn);
        mRemindLaterBtn = (Button) findViewById(R.id.remind_later_btn);

        mGotItBtn.setClickable(false);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        // The buttons must be found first because this step disables mGotItBtn, and the adapter
        // must exist before setUiPageViewController reads its count.
        setViewPagerItemwithAdapter();
        setUiPageViewController();

        mGotItBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Got It stores false for "event_activity"; Remind Later below stores true and
                // also marks the EVENT_ACTIVITY tutorial for reminding.
                mSharedPreference.save(EventDetailsTutorialActivity.this,"event_activity",false);
                Intent intent = new Intent(getApplicationContext(), CalendarEventsDetailsActivity.class);
                // CLEAR_TOP with SINGLE_TOP brings back an existing CalendarEventsDetailsActivity
                // in the task and drops whatever sits above it, rather than stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                overridePendingTransition(0, R.anim.fade_out);
                finish();
            }
        });

        mRemindLaterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSharedPreference.save(EventDetailsTutorialActivity.this,"event_activity",true);
                SharedPreference.Tutorial.EVENT_ACTIVITY.setRemind(true);
                Intent i = new Intent(getApplicationContext(), CalendarEventsDetailsActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
                overridePendingTransition(0, R.anim.fade_out);
                finish();
            }
        });
    }

    /**
     * Left empty so Back does nothing; the user can leave only through one of the two buttons.
     */
    @Override
    public void onBackPressed() {
    }

    private void setViewPagerItemwithAdapter() {
        mEventDetailsAdapter = new MyEventDetailsAdapter(EventDetailsTutorialActivity.this, mCalEventList);
        mViewPager.setPageTransformer(false, new GardatixPageTransformer());
        mViewPager.setAdapter(mEventDetailsAdapter);
        mViewPager.setCurrentItem(0);
        mGotItBtn.setEnabled(false);
        mGotItBtn.setClickable(false);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Got It unlocks once the last slide is selected, for example position 2 of 3, and
                // is never locked again. With no slides it stays disabled, which leaves Remind
                // Later as the only exit.
                dotsCount = mEventDetailsAdapter.getCount();
                if (position == dotsCount - 1) {
                    mGotItBtn.setEnabled(true);
                    mGotItBtn.setClickable(true);
                    mGotItBtn.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.OrangePinPoint));
                }
                // Every dot is reset to gray, then the selected one turns white, so exactly one is
                // highlighted; dots holds one entry per adapter page, so position is in range.
                for (int i = 0; i < dotsCount; i++) {
                    dots[i].setTextColor(ContextCompat.getColor(EventDetailsTutorialActivity.this, android.R.color.darker_gray));
                }
                dots[position].setTextColor(ContextCompat.getColor(EventDetailsTutorialActivity.this, android.R.color.darker_gray));
                dots[position].setTextColor(ContextCompat.getColor(EventDetailsTutorialActivity.this, R.color.white));
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });
        mEventDetailsAdapter.notifyDataSetChanged();
    }


    private void setUiPageViewController() {

        if (dotsLayout != null)
            dotsLayout.removeAllViews();
        dotsLayout = (LinearLayout) findViewById(R.id.viewPagerCountDots);
        // One dot per slide; with zero slides the array is empty and the length check below skips
        // the highlight.
        dotsCount = mEventDetailsAdapter.getCount();
        dots = new TextView[dotsCount];
        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml(SOURCE));
            dots[i].setTextSize(30);
            dots[i].setTextColor(ContextCompat.getColor(this, android.R.color.darker_gray));
            dotsLayout.addView(dots[i]);
        }

        if (dots.length > 0) {
            // The first dot starts white here because page 0 is already current before the
            // listener could report any selection.
            dots[0].setTextColor(ContextCompat.getColor(this, R.color.white));
        }
        mEventDetailsAdapter.notifyDataSetChanged();
    }

    public List<Integer> addCalEventTutorialSlides() {
        // Only a licensed "Meeting" card kind adds the three event-detail slides; otherwise the
        // returned list stays empty.
        boolean mLicensedFlag = util.isKindOfCardLicensed(EventDetailsTutorialActivity.this, "Meeting");
        FileLog.i(TAG,"Value of ::: "+mLicensedFlag);
        if (mLicensedFlag) {
            list.add(R.layout.event_details_tutorial_page1);
            list.add(R.layout.event_details_tutorial_page2);
            list.add(R.layout.event_details_tutorial_page3);

        }
        return list;
    }
}
