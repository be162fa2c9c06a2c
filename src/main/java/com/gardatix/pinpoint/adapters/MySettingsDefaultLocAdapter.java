/*
 * Binds one row per default-location entry, each showing the entry's location text. The first row
 * also gets the current-location icon. Rows are recycled through a view holder stored as the
 * view's tag.
 */
package com.gardatix.pinpoint.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardatix.pinpoint.R;
import com.gardatix.pinpoint.model.DefaultLocationModel;

import java.util.List;

public class MySettingsDefaultLocAdapter extends BaseAdapter {

	private Context mContext;
	private List<DefaultLocationModel> mDefaultLocList;
	/**
	 * Holds the row being bound in the current getView call.
	 */
	private View view;

	public MySettingsDefaultLocAdapter(Context context, List<DefaultLocationModel> getcurrnecyList) {
		mContext = context;
		mDefaultLocList = getcurrnecyList;

	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		if (null != mDefaultLocList) {
			return mDefaultLocList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		DefaultLocationItemHolder defaultLocationItemHolder = null;
		view=convertView;

		// A new row and holder are created only when there is no view to recycle.
		if (view == null) {
			LayoutInflater mLayoutInflater = ((Activity) mContext).getLayoutInflater();

			view = mLayoutInflater.inflate(R.layout.settings_default_location_row, parent, false);
			defaultLocationItemHolder = new DefaultLocationItemHolder();

			defaultLocationItemHolder.mCurrentCityImage = (ImageView) view.findViewById(R.id.setings_currentlocation_img);
			defaultLocationItemHolder.mCountryTitle = (TextView) view.findViewById(R.id.country_name_txt);

			view.setTag(defaultLocationItemHolder);

		}
		else{
			defaultLocationItemHolder = (DefaultLocationItemHolder) view.getTag();
		}

		final DefaultLocationModel currencyModel = mDefaultLocList.get(position);

		// Only positions 0 to 3 have a case. Each sets the title, and only position 0 also sets
		// the icon.
		switch (position) {

		case 0:
			defaultLocationItemHolder.mCountryTitle.setText(currencyModel.getmDefaultLocation());
			defaultLocationItemHolder.mCurrentCityImage.setImageResource(R.drawable.location_current);
			break;
		case 1:
			defaultLocationItemHolder.mCountryTitle.setText(currencyModel.getmDefaultLocation());
			break;
		case 2:
			defaultLocationItemHolder.mCountryTitle.setText(currencyModel.getmDefaultLocation());
			break;	
		case 3:
			defaultLocationItemHolder.mCountryTitle.setText(currencyModel.getmDefaultLocation());
			break;

		}

		return view;
	}

	/**
	 * Caches the row's title and icon views so recycled rows skip findViewById.
	 */
	static class DefaultLocationItemHolder {
		public TextView mCountryTitle;
		public ImageView mCurrentCityImage;
	}

}
