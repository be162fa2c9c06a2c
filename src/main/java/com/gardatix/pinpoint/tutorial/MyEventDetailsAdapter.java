/*
 * Feeds EventDetailsTutorialActivity's pager one page for each layout resource id in the list it
 * receives. Pages are inflated as the pager requests them, and each view is returned as its own
 * key. A tap on any page moves the pager to the following slide.
 */
package com.gardatix.pinpoint.tutorial;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class MyEventDetailsAdapter extends PagerAdapter
{
    private static final String TAG = MyEventDetailsAdapter.class.getSimpleName();
    private int mNextViewPage = 0 ;
    List<Integer> mList = new ArrayList<>();
    private LayoutInflater layoutInflater ;
    private EventDetailsTutorialActivity eventDetailsTutorialActivity ;
    private Context mContext ;

    public MyEventDetailsAdapter(Context mContext, List<Integer> mList)
    {
        this.mContext = mContext ;
        this.mList = mList ;
        // Construction requires an EventDetailsTutorialActivity as context, or this cast fails
        // with ClassCastException.
        eventDetailsTutorialActivity = (EventDetailsTutorialActivity)mContext ;
    }

    @Override
    public int getCount() {
        // Zero when the "Meeting" card kind is unlicensed, in which case the pager shows no pages
        // at all.
        return mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == ((View)object) ;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(mList.get(position), null);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Tapping the last slide requests an index equal to the page count; ViewPager
                    // clamps that to the final page, so nothing moves.
                    mNextViewPage = eventDetailsTutorialActivity.mViewPager.getCurrentItem()+1;
                    eventDetailsTutorialActivity.mViewPager.setCurrentItem(mNextViewPage);

                }
            });
            ((ViewPager) container).addView(view);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view returned by instantiateItem, so it can be removed from the pager
        // directly.
        View view = (View)object ;
        ((ViewPager) container).removeView(view);
    }
}
