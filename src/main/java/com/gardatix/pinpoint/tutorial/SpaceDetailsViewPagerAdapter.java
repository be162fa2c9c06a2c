/*
 * Supplies the space-details tutorial pages to a ViewPager by inflating one layout resource per
 * position from a list of layout ids. Tapping any page moves the owning activity's pager forward
 * one page. Each inflated view is its own key object: it is added to the container on creation and
 * removed on destruction.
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

public class SpaceDetailsViewPagerAdapter extends PagerAdapter {
    private static final String TAG = SpaceDetailsViewPagerAdapter.class.getSimpleName();
    private LayoutInflater layoutInflater;
    private Context mContext;
    /**
     * Holds only the most recent target index computed in the tap handler; it is not read anywhere
     * else.
     */
    private int mNextViewPage = 0;
    private SpaceDetailsViewPagerActivity spaceDetailsViewPagerActivity;
    List<Integer> mBookSpaceLayoutList = new ArrayList();

    /**
     * The context must be a SpaceDetailsViewPagerActivity, or the cast throws ClassCastException.
     * The list is kept by reference, so getCount always reflects the activity's list.
     */
    public SpaceDetailsViewPagerAdapter(Context context, List<Integer> mTutorialList) {
        this.mContext = context;
        this.mBookSpaceLayoutList = mTutorialList;
        this.spaceDetailsViewPagerActivity = (SpaceDetailsViewPagerActivity) this.mContext;
    }

    public int getCount() {
        return this.mBookSpaceLayoutList.size();
    }

    /**
     * Inflates with no parent, adds the view to the pager and returns that same view, which
     * isViewFromObject later matches by identity.
     */
    public Object instantiateItem(ViewGroup container, int position) {
        this.layoutInflater = (LayoutInflater) this.mContext.getSystemService("layout_inflater");
        View view = this.layoutInflater.inflate(this.mBookSpaceLayoutList.get(position).intValue(), (ViewGroup) null);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Example: tapping page 1 selects page 2. On the last page the requested index
                    // equals getCount.
                    SpaceDetailsViewPagerAdapter.this.mNextViewPage = SpaceDetailsViewPagerAdapter.this.spaceDetailsViewPagerActivity.mviewPager.getCurrentItem() + 1;
                    SpaceDetailsViewPagerAdapter.this.spaceDetailsViewPagerActivity.mviewPager.setCurrentItem(SpaceDetailsViewPagerAdapter.this.mNextViewPage);
                }
            });
            ((ViewPager) container).addView(view);
        }
        return view;
    }

    public boolean isViewFromObject(View view, Object object) {
        return view == ((View) object);
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }
}
