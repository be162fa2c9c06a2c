/*
 * Shows the home-screen tutorial as swipeable slides, with a dot row that marks the current one.
 * onCreate builds the layout list: three fixed slides, plus one more when the "MyDay" card kind is
 * licensed. It gives that list to HomeTutorialViewPagerAdapter, then creates one dot per adapter
 * page. The page-change listener recolors the dots and unlocks Got It on the last slide. Both
 * buttons store a flag under "home_activity", open the class held in
 * Application.getInstance().homeActivityClass and finish this screen.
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

import com.gardatix.pinpoint.Application;
import com.gardatix.pinpoint.R;
import com.gardatix.pinpoint.Util;
import com.gardatix.pinpoint.library.utils.FileLog;

import java.util.ArrayList;
import java.util.List;

public class HomeTutorialViewPagerActivity extends Activity {

    private static final String TAG = HomeTutorialViewPagerActivity.class.getSimpleName();

    private HomeTutorialViewPagerAdapter mHomeTutorialViewPagerAdapter ;
    /**
     * Public so HomeTutorialViewPagerAdapter can move to the next slide when a page is tapped.
     */
    public ViewPager mViewPager;
    private LinearLayout dotsLayout;
    private TextView[] dots;
    public static final String SOURCE = "&#8226;";
    private int dotsCount;
    public Button mGotItBtn;
    public Button mRemindLaterBtn;

    /**
     * Refers to the same list as mHomeTutorialLayoutList after onCreate, because
     * addHomeTutorialSlides returns that field itself.
     */
    private List<Integer> mHomeTutorialList = new ArrayList<>();

    SharedPreference mSharedPreference;
    private Util util;

    /*Layouts of the home tutorial slides*/
    private List<Integer> mHomeTutorialLayoutList;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewpager_layout);

        mSharedPreference = new SharedPreference();
        util = new Util();

        mHomeTutorialLayoutList = new ArrayList<>();
        // Runs after util and mHomeTutorialLayoutList exist, since addHomeTutorialSlides queries
        // util and appends to that list.
        mHomeTutorialList = addHomeTutorialSlides();

        mGotItBtn = (Button) findViewById(R.id.got_it_btn);
        mRemindLaterBtn = (Button) findViewById(R.id.remind_later_btn);
        mGotItBtn.setClickable(false);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        // The buttons are looked up first because this call disables mGotItBtn, and the adapter it
        // creates must exist before setUiPageViewController asks for the page count.
        setViewPagerItemwithAdapter();
        setUiPageViewController();

        mGotItBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Got It saves false under "home_activity"; Remind Later saves true and
                // additionally sets remind on the HOME_ACTIVITY tutorial entry.
                mSharedPreference.save(HomeTutorialViewPagerActivity.this,"home_activity",false);
                FileLog.i(TAG,"Got_It Btn ::::Inside Got_it Button");
                Intent i = new Intent(getApplicationContext(), Application.getInstance().homeActivityClass);
                // CLEAR_TOP plus SINGLE_TOP returns to an existing home activity instance in the
                // task and closes anything above it, instead of starting a second one.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
                overridePendingTransition(0, R.anim.fade_out);
                finish();
            }
        });

        mRemindLaterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSharedPreference.save(HomeTutorialViewPagerActivity.this,"home_activity",true);
                FileLog.i(TAG,"RemindLater Btn ::::Inside RemindLater Button");
                SharedPreference.Tutorial.HOME_ACTIVITY.setRemind(true);
                Intent intent = new Intent(getApplicationContext(), Application.getInstance().homeActivityClass);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                overridePendingTransition(0, R.anim.fade_out);
                finish();
            }
        });
    }

    /**
     * The empty override swallows Back, so the tutorial can only be left with Got It or Remind
     * Later.
     */
    @Override
    public void onBackPressed()
    {
    }

    private void setViewPagerItemwithAdapter()
    {
        mHomeTutorialViewPagerAdapter = new HomeTutorialViewPagerAdapter(HomeTutorialViewPagerActivity.this,mHomeTutorialList);
        mViewPager.setPageTransformer(false, new GardatixPageTransformer());
        mViewPager.setAdapter(mHomeTutorialViewPagerAdapter);
        mViewPager.setCurrentItem(0);
        mGotItBtn.setEnabled(false);
        mGotItBtn.setClickable(false);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position)
            {
                dotsCount = mHomeTutorialViewPagerAdapter.getCount();
                FileLog.i(TAG,"DotCountValue:::"+dotsCount);
                // The last slide is dotsCount - 1: index 2 with three slides, or 3 when the
                // licensed fourth slide is present. Reaching it enables Got It for the rest of
                // this screen's life.
                if (position == dotsCount - 1) {
                    mGotItBtn.setEnabled(true);
                    mGotItBtn.setClickable(true);
                    mGotItBtn.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.OrangePinPoint));
                }

                // All dots go gray, then the selected one turns white; dots was sized from the
                // same adapter count, so position always indexes inside it.
                for (int i = 0; i < dotsCount; i++) {
                    dots[i].setTextColor(ContextCompat.getColor(HomeTutorialViewPagerActivity.this, android.R.color.darker_gray));
                }
                dots[position].setTextColor(ContextCompat.getColor(HomeTutorialViewPagerActivity.this, android.R.color.darker_gray));
                dots[position].setTextColor(ContextCompat.getColor(HomeTutorialViewPagerActivity.this, R.color.white));
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mHomeTutorialViewPagerAdapter.notifyDataSetChanged();
    }


    private void setUiPageViewController()
    {
        // dotsLayout is null on the first call, so nothing is removed then; a later call would
        // clear the old dots before rebuilding them.
        if(dotsLayout !=null)
            dotsLayout.removeAllViews();
        dotsLayout = (LinearLayout) findViewById(R.id.viewPagerCountDots);
        dotsCount = mHomeTutorialViewPagerAdapter.getCount();
        dots = new TextView[dotsCount];
        for (int i = 0; i < dotsCount; i++)
        {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml(SOURCE));
            dots[i].setTextSize(30);

            dots[i].setTextColor(ContextCompat.getColor(this, android.R.color.darker_gray));
            dotsLayout.addView(dots[i]);
        }

        if (dots.length > 0)
        {
            // Highlights page 0 up front, since the listener never reports the page that was
            // current before it was added.
            dots[0].setTextColor(ContextCompat.getColor(this, R.color.white));
        }
        mHomeTutorialViewPagerAdapter.notifyDataSetChanged();
    }


    /*Home Page Tutorial Function*/
    public List<Integer> addHomeTutorialSlides()
    {
        // The three base slides are always added; the calendar help slide is appended only when
        // the "MyDay" card kind is licensed, so the list has three or four entries.
        boolean mLicensedFlag = util.isKindOfCardLicensed(HomeTutorialViewPagerActivity.this,"MyDay");
        FileLog.i(TAG,"mLicensedFlag ::::"+mLicensedFlag);

        mHomeTutorialLayoutList.add(R.layout.home_tutorial_slider_page);
        mHomeTutorialLayoutList.add(R.layout.home_tutorial_card_setting1);
        mHomeTutorialLayoutList.add(R.layout.card_swipe_layout);
        if (mLicensedFlag)
        {
            mHomeTutorialLayoutList.add(R.layout.home_my_cal_help_layout);
        }
        return mHomeTutorialLayoutList;
    }
}
