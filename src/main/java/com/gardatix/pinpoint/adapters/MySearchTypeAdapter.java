/*
 * Shows a single-choice list of type names, with a checkmark on the chosen row. Tapping a row
 * selects it, or clears the choice if it was already selected. The result is sent to the hosting
 * SpaceTypeActivity as the type name, or "" when cleared, and the list is redrawn so only one
 * checkmark shows. The context must be a SpaceTypeActivity.
 */
package com.gardatix.pinpoint.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardatix.pinpoint.R;
import com.gardatix.pinpoint.SpaceTypeActivity;
import com.gardatix.pinpoint.model.TypeModel;

import java.util.List;

public class MySearchTypeAdapter extends BaseAdapter {

	private Context mContext;
	private List<TypeModel> mSearchTypeList;
	/**
	 * -1 means no row is selected; the field is public, so code outside the adapter can read or
	 * preset it.
	 */
	public int selectedPos = -1;
	private String selectedValue;
	private SpaceTypeActivity spaceTypeActivity;


	public MySearchTypeAdapter(Context context, List<TypeModel> cityLists) {
		mContext = context;
		mSearchTypeList = cityLists;
		// The cast throws ClassCastException if the context is not a SpaceTypeActivity.
		spaceTypeActivity = (SpaceTypeActivity) mContext;

	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are drawn.
		if (null != mSearchTypeList) {
			return mSearchTypeList.size();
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
		SearchTypeItemHolder searchTypeItemHolder = null;

		// Row views are recycled, with their child views cached in a holder stored as the view's
		// tag.
		if (convertView == null) {
			LayoutInflater mLayoutInflater = ((Activity) mContext).getLayoutInflater();

			convertView = mLayoutInflater.inflate(R.layout.search_type_row, parent, false);
			searchTypeItemHolder = new SearchTypeItemHolder();

			searchTypeItemHolder.mTypeSearchTxt = (TextView) convertView.findViewById(R.id.select_type_row_text);
			searchTypeItemHolder.mSelectedImage = (ImageView) convertView.findViewById(R.id.type_select_image);
			searchTypeItemHolder.mContainerLayout = (RelativeLayout) convertView.findViewById(R.id.container_layout);

			convertView.setTag(searchTypeItemHolder);
		}
		else{
			searchTypeItemHolder = (SearchTypeItemHolder) convertView.getTag();
		}

		final TypeModel listData = mSearchTypeList.get(position);

		// Both branches are needed because a recycled row may still show the checkmark from its
		// last position.
		if (position == selectedPos) {
			// Show the selected image
			searchTypeItemHolder.mSelectedImage.setVisibility(View.VISIBLE);
		}
		else {
			// Hide the selected image 
			searchTypeItemHolder.mSelectedImage.setVisibility(View.INVISIBLE);
		}
		
		if(listData != null){
			// The text is set only when the name is non-empty.
			if(!TextUtils.isEmpty(listData.getmTypeName())){
				searchTypeItemHolder.mTypeSearchTxt.setText(listData.getmTypeName());
			}	
		}

		if (position == selectedPos) {
			convertView.setSelected(true);
		}
		
		
		// The listener is bound again on each call so it captures this row's position and item.
		searchTypeItemHolder.mContainerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the selected row again clears the choice and sends "". Tapping another
				// row moves the choice there, and sends null if that item is null.
				if(selectedPos == position){
					// clicked again 
					selectedPos = -1;
					selectedValue = "";
				}
				else{
					// diff  position 
					selectedPos = position;
					selectedValue = listData != null ? listData.getmTypeName() : null;
				}
				spaceTypeActivity.updateSelection(selectedValue) ;
				// The redraw hides the checkmark on the previously selected row.
				notifyDataSetChanged();
			}
		});
		return convertView;

	}

	public static class SearchTypeItemHolder {
		public TextView mTypeSearchTxt;
		public ImageView mSelectedImage;
		public RelativeLayout mContainerLayout;
	}

}
