/*
 * Supplies HomeTutorialViewPagerActivity's pager with one page per layout resource id. Each page
 * is inflated on demand, and the inflated view itself serves as the page key. Tapping any page
 * advances the activity's pager by one.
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

public class HomeTutorialViewPagerAdapter extends PagerAdapter
{
    private static final String TAG = HomeTutorialViewPagerAdapter.class.getSimpleName();

    private int mNextViewPage ;
    private List<Integer> mHomeLayoutList = new ArrayList<>();
    private LayoutInflater layoutInflater ;
    private HomeTutorialViewPagerActivity activity ;
    private Context mContext ;

    public HomeTutorialViewPagerAdapter(Context mContext, List<Integer> mHomeLayoutList) {
        this.mContext = mContext;
        this.mHomeLayoutList = mHomeLayoutList;
        // The context must be a HomeTutorialViewPagerActivity; any other context makes this cast
        // throw ClassCastException.
        activity = (HomeTutorialViewPagerActivity)this.mContext ;
    }

    @Override
    public int getCount() {
        return mHomeLayoutList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((View)object) ;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates with no parent and then adds the view to the pager directly, so layout
        // attributes on the root that need a parent are not applied.
        View view = layoutInflater.inflate(mHomeLayoutList.get(position), null);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // On the last page this asks for an index one past the end, which ViewPager
                    // clamps back, so the tap leaves the page unchanged.
                    mNextViewPage = activity.mViewPager.getCurrentItem()+1;
                    activity.mViewPager.setCurrentItem(mNextViewPage);
                }
            });
            ((ViewPager) container).addView(view);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view instantiateItem returned, which isViewFromObject identifies by
        // reference.
        View view = (View)object ;
        ((ViewPager) container).removeView(view);
    }
}
