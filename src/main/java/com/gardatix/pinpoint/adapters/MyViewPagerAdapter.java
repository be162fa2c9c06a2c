/*
 * Pages through a fixed set of bitmaps, one ImageView per page. The constructor copies the given
 * bitmaps into the adapter's own list. Tapping a page puts that bitmap in the CardsManager memory
 * cache under "imageTemp" and starts FullImageViewActivity. Each page view is both added to the
 * pager and returned as its key object, and the same object is later removed in destroyItem.
 */
package com.gardatix.pinpoint.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.gardatix.pinpoint.FullImageViewActivity;
import com.gardatix.pinpoint.R;
import com.gardatix.pinpoint.cards.CardsManager;

import java.util.ArrayList;

public class MyViewPagerAdapter  extends PagerAdapter {

	private LayoutInflater layoutInflater;

	public static final String IMAGE_DATA = "ImageData";
	private ArrayList<Bitmap> items;
	Context mContext;

	public MyViewPagerAdapter(ArrayList<Bitmap> items,Context act) {
		this.mContext = act;
		// items has no initializer, so a new list is always created here. The caller's later
		// changes to its own list do not reach the adapter, though the Bitmap objects are shared.
		if(null == this.items){
			this.items = new ArrayList<Bitmap>();
		}

		this.items.clear();
		// addAll throws NullPointerException if the given list is null.
		this.items.addAll(items);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		layoutInflater = (LayoutInflater )mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.view_pager_item, container, false);
		ImageView imageFill = (ImageView) view.findViewById(R.id.img_fillView);
		imageFill.setImageBitmap(items.get(position));

		imageFill.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,FullImageViewActivity.class);
				// hand the bitmap to the full image screen through the cache
				CardsManager.getInstance().setBitmapToMemCache("imageTemp",items.get(position));
				mContext.startActivity(intent);
			}
		});
		
		
		ViewPager pager = (ViewPager) container;
		// The page must be attached to the container here; the returned view is what
		// isViewFromObject matches against.
		pager.addView(view);
		return view;
	}

	@Override
	public int getCount() {

		// The list is filled only in the constructor, so the page count does not change
		// afterwards.
		return items.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages match their key objects by identity, because each key is the page view itself.
		return view == ((View) object);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		ViewPager pager = (ViewPager) container;
		// Detaches the page view when the pager discards it.
		pager.removeView(view);
	}
}
