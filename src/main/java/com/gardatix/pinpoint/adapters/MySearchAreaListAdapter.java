/*
 * Shows one text row per location, filled with the location's address plus a trailing space. Rows
 * are recycled through a LocationItemHolder tag, so a reused view only has its text reset. The
 * context has to be an Activity, because its layout inflater is used.
 */
package com.gardatix.pinpoint.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardatix.pinpoint.R;
import com.gardatix.pinpoint.library.location.PinPointLocation;

import java.util.List;

public class MySearchAreaListAdapter extends BaseAdapter {

	Context context;
	List<PinPointLocation> locationItems;
	
	public MySearchAreaListAdapter(Context context, List<PinPointLocation> rowItems){
		this.context = context;
		locationItems = rowItems;
	}
	
	@Override
	public int getCount(){
		// A null list yields no rows rather than failing.
		if (locationItems != null) {
			return locationItems.size();
		}
		return 0;
	}
	
	@Override
	public Object getItem(int position){
		return null;
	}
	
	@Override
	public long getItemId(int position){
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		if(convertView == null){			
			LayoutInflater mInflater = (LayoutInflater)((Activity)context).getLayoutInflater();			
			convertView = mInflater.inflate(R.layout.search_row_layout, parent, false);
			// Minimum height in pixels, applied once when the row is first inflated.
			convertView.setMinimumHeight(35);			
			LocationItemHolder holder = new LocationItemHolder();			
			holder.mLocationStr = (TextView) convertView.findViewById(R.id.search_row_text);
			holder.mLocationStr.setText(locationItems.get(position).getmLocationAddress() + " ");
			convertView.setTag(holder);
		} else {
			LocationItemHolder holder = (LocationItemHolder) convertView.getTag();
			holder.mLocationStr.setText(locationItems.get(position).getmLocationAddress() + " ");
		}
		
		return convertView;
	}

	public static class LocationItemHolder {		
		public TextView mLocationStr;
	}	
}
