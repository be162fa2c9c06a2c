/*
 * Serves the search tutorial pager: each position maps to a layout resource id. That layout is
 * inflated when the pager needs it, added to the container and returned as its own key. Tapping a
 * page advances the activity's mviewPager by one.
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

public class SearchTutorialAdapter extends PagerAdapter
{
    List<Integer> mSearchLayoutList = new ArrayList<>();
    private LayoutInflater layoutInflater ;
    private int mNextViewPage = 0;
    Context mContext ;
    SearchTutorialViewPagerActivity viewPagerActivity ;

    public SearchTutorialAdapter(Context mContext,List<Integer> mSearchLayoutList) {
        this.mContext = mContext ;
        this.mSearchLayoutList = mSearchLayoutList ;
        // Works only when constructed with a SearchTutorialViewPagerActivity; another context type
        // throws ClassCastException here.
        viewPagerActivity = (SearchTutorialViewPagerActivity) mContext ;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so attributes on the layout root that depend on a parent are
        // dropped before the view joins the pager.
        View view = layoutInflater.inflate(mSearchLayoutList.get(position),null);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // On the final page the target index equals getCount(), which ViewPager clamps
                    // back to the last page.
                    mNextViewPage = viewPagerActivity.mviewPager.getCurrentItem()+1;
                    viewPagerActivity.mviewPager.setCurrentItem(mNextViewPage);

                }
            });
            ((ViewPager) container).addView(view);
        }
        return view;
    }

    @Override
    public int getCount() {
        return mSearchLayoutList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((View)object) ;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // Matches the reference check in isViewFromObject: the key is the view itself, so removing
        // it detaches the page.
        View view = (View)object ;
        ((ViewPager) container).removeView(view);
    }
}
