/*
 * Shows a multi-select list of calendars, each with its name, a colour dot and a checkmark when
 * selected. A tap flips the calendar's selected flag, adds or removes its id in the stored id
 * list, passes both lists to the hosting SettingsCalendars and redraws. The calendar list is
 * sorted in place with SortCalendarAlphabeticallyOrder each time a row is bound, so positions
 * always refer to the sorted order.
 */
package com.gardatix.pinpoint.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.gardatix.pinpoint.R;
import com.gardatix.pinpoint.SettingsCalendars;
import com.gardatix.pinpoint.SortCalendarAlphabeticallyOrder;
import com.gardatix.pinpoint.library.calendar.Calendar;

import java.util.Collections;
import java.util.List;

public class MySettingsCalAdapter extends BaseAdapter {

	private Context mContext;
	private List<Calendar> mList;
	/**
	 * This list is held by reference and changed in place on each tap, so the caller's list
	 * changes with it.
	 */
	private List<Integer> mStoredCalendarIds;
	private SettingsCalendars settingsCalendars;
	String selectedData;
	private static final String TAG = MySettingsCalAdapter.class.getSimpleName();

	public MySettingsCalAdapter(Context context, List<Calendar> lists , List<Integer> storedList) {
		mContext = context;
		mList = lists;
		// The context must be SettingsCalendars, otherwise this cast throws at construction.
		settingsCalendars=(SettingsCalendars) mContext;
		mStoredCalendarIds = storedList;
	}


	@Override
	public int getCount() {
		if (null != mList) {
			return mList.size();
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
		SettingsCalTypeItemHolder settingsCalTypeItemHolder = null;

		if (convertView == null) {
			LayoutInflater mLayoutInflater = ((Activity) mContext).getLayoutInflater();

			convertView = mLayoutInflater.inflate(R.layout.settings_cal_list_row, parent, false);

			settingsCalTypeItemHolder = new SettingsCalTypeItemHolder();
			//Find the widget Ids
			settingsCalTypeItemHolder.mCalendarTxt = (TextView) convertView.findViewById(R.id.settings_select_type_row_text);
			settingsCalTypeItemHolder.mCalendarSelectedImage = (ImageView) convertView.findViewById(R.id.setting_type_select_image);
			settingsCalTypeItemHolder.mCalendarColorIcon = (ImageView) convertView.findViewById(R.id.cal_image);
			// The tint is applied once, when the row is inflated, and recycled rows keep it.
			settingsCalTypeItemHolder.mCalendarSelectedImage.setColorFilter(ContextCompat.getColor(parent.getContext().getApplicationContext(), R.color.LightBluePinPoint));
			settingsCalTypeItemHolder.mSettingContainerLayout = (RelativeLayout) convertView.findViewById(R.id.settings_cal_container_layout);
			convertView.setTag(settingsCalTypeItemHolder);
		}
		else{
			settingsCalTypeItemHolder = (SettingsCalTypeItemHolder) convertView.getTag();
		}
		// sort calendar data in mlist;
		Collections.sort(mList, new SortCalendarAlphabeticallyOrder());

		final Calendar listData = mList.get(position);

		settingsCalTypeItemHolder.mCalendarSelectedImage.setVisibility(View.VISIBLE);
		// The checkmark shows only for a non-null calendar whose flag is set; every other row
		// hides it, including recycled ones.
		if(listData != null && listData.isSelected()){
			settingsCalTypeItemHolder.mCalendarSelectedImage.setVisibility(View.VISIBLE);
		}
		else{
			settingsCalTypeItemHolder.mCalendarSelectedImage.setVisibility(View.INVISIBLE);
		}

		if(listData != null){
			if(!TextUtils.isEmpty(listData.displayName)){
				settingsCalTypeItemHolder.mCalendarTxt.setText(listData.displayName);
			}
		}
		if(listData != null){
			// The colour is rebuilt with alpha 255, so a translucent calendar colour is drawn
			// opaque: 0x80FF0000 becomes 0xFFFF0000. SRC_IN tints only the background's own shape.
			settingsCalTypeItemHolder.mCalendarColorIcon.getBackground().setColorFilter(Color.argb(255, Color.red(listData.color), Color.green(listData.color), Color.blue(listData.color)), PorterDuff.Mode.SRC_IN);
		}

		settingsCalTypeItemHolder.mSettingContainerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listData != null){
					// A tap inverts the selected flag.
					if(listData.isSelected()){
						listData.setIsSelected(false);
					}
					else{
						listData.setIsSelected(true);
					}
					selectedData = listData.displayName;
					// The id list branch depends only on whether it already contains the id, not
					// on the flag just flipped, so the two agree only if they agreed beforehand.
					if(mStoredCalendarIds.contains(listData.id)){
						mStoredCalendarIds.remove(listData.id);
					}else
					{
						mStoredCalendarIds.add(listData.id);
					}
				}
				// The host receives the updated ids and the whole sorted list, then the rows are
				// redrawn.
				settingsCalendars.updateSelection(mStoredCalendarIds,mList) ;
				notifyDataSetChanged();
			}
		});
		return convertView;

	}


	public static class SettingsCalTypeItemHolder {
		public TextView mCalendarTxt;
		public ImageView mCalendarSelectedImage;
		public ImageView mCalendarColorIcon;
		public RelativeLayout mSettingContainerLayout;
	}


}
