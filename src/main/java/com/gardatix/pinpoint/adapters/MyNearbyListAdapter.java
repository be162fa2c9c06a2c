/*
 * Lists rooms in two sections, nearby and other, each led by a header row, within one
 * ArrayAdapter. Rooms and headers live in separate lists: addNearbySpaces and addOtherSpaces
 * append rooms without duplicates, and addSectionHeaderItem appends header strings. getItem maps a
 * flat position onto the sections and returns null for header positions. getItemViewType turns
 * that null into the separator type, and getView inflates the matching row, starring rooms found
 * in the cached user's favorites.
 */
package com.gardatix.pinpoint.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.gardatix.pinpoint.Application;
import com.gardatix.pinpoint.R;
import com.gardatix.pinpoint.library.CircleProgressView;
import com.gardatix.pinpoint.library.network.FusionManager;
import com.gardatix.pinpoint.library.utils.DateUtils;
import com.gardatix.pinpoint.library.utils.StringUtils;
import com.gardatix.pinpoint.model.APIRoom;
import com.gardatix.pinpoint.model.APIUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyNearbyListAdapter extends ArrayAdapter<APIRoom> {

	private final Context context;
	private List<APIRoom> nearbyRooms = new ArrayList<>();
	private List<APIRoom> otherRooms = new ArrayList<>();
	private List<String> headers = new ArrayList<>();
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SEPARATOR = 1;
	private Application mApplication = Application.getInstance();
	/**
	 * Read once from the cached user in the constructor, so favorites changed later are not
	 * reflected here.
	 */
	ArrayList<APIRoom> favRooms;

	public MyNearbyListAdapter(Context context){
		// No layout resource is passed because getView is overridden and inflates its own layouts.
		super(context, -1);
		this.context = context;
		nearbyRooms = new ArrayList<>();
		otherRooms = new ArrayList<>();
		headers = new ArrayList<>();
		APIUser apiUser = FusionManager.getInstance().getCachedUserResource();
		if( apiUser != null && apiUser.getFavoriteRoomList() != null) {
			favRooms = (ArrayList<APIRoom>) apiUser.getFavoriteRoomList();
		} else {
			favRooms = new ArrayList<>();
		}
	}

	public void addNearbySpaces(ArrayList<APIRoom> rooms){
		for(APIRoom room : rooms){
			if(!nearbyRooms.contains(room)){
				nearbyRooms.add(room);
			}
		}

		notifyDataSetChanged();
	}

	public void addOtherSpaces(ArrayList<APIRoom> rooms){
		for(APIRoom room : rooms){
			if(!otherRooms.contains(room)){
				otherRooms.add(room);
			}
		}

		notifyDataSetChanged();
	}

	/**
	 * Headers are deduplicated by string. getCount counts every stored header, so the headers
	 * added have to match the sections that hold rooms, or the count and the positions disagree.
	 */
	public void addSectionHeaderItem(final String header) {
		if(!headers.contains(header)){
			headers.add(header);
			notifyDataSetChanged();
		}
	}

	public void clearSpaces(){
		nearbyRooms = new ArrayList<>();
		otherRooms = new ArrayList<>();
		headers = new ArrayList<>();
		notifyDataSetChanged();
	}

	/**
	 * Any position that getItem maps to null, headers included, is drawn as a separator.
	 */
	public int getItemViewType(int position) {
		return (getItem(position) == null) ? TYPE_SEPARATOR : TYPE_ITEM;
	}

	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getCount(){
		int totalRooms = 0;

		totalRooms += nearbyRooms.size() + otherRooms.size();
		totalRooms += headers.size();
		return totalRooms;
	}

	/**
	 * The order is nearby header, nearby rooms, other header, other rooms, and a section without
	 * rooms has no header position. With 2 nearby and 3 other rooms, the nearby header is at 0 and
	 * the other header at 2 + 0 + 1 = 3. Positions 1 and 2 give nearby[0] and nearby[1], and
	 * position 4 gives index 4 - 1 - 1 - 2 = 0, which is other[0].
	 */
	public APIRoom getItem(int position){

		// Positions of the section headers, -1 when the section is absent
		int nearbyHeaderPosition;
		if(nearbyRooms != null && nearbyRooms.size() > 0){
			nearbyHeaderPosition = 0;
		}else{
			nearbyHeaderPosition = -1;
		}

		int otherHeaderPosition;
		if(otherRooms != null && otherRooms.size() > 0){
			// With no nearby section, nearbyHeaderPosition is -1, so this gives 0 - 1 + 1 = 0 and
			// the other header takes the first row.
			otherHeaderPosition = nearbyRooms.size() + nearbyHeaderPosition + 1;
		}else{
			otherHeaderPosition = -1;
		}

		if(position == nearbyHeaderPosition){
			return null;
		}

		if(nearbyRooms != null && nearbyRooms.size() > 0 && (position < otherHeaderPosition || otherHeaderPosition == -1)){
			int index = position - 1;
			if(index < nearbyRooms.size()){
				return nearbyRooms.get(index);
			}
			return null;
		}

		if(position == otherHeaderPosition){
			return null;
		}

		if(nearbyRooms != null && otherRooms != null){
			int index = position - 1;
			// A second header means the nearby header also comes before this section, so one more
			// position is subtracted.
			if(headers.size() > 1){
				index--;
			}

			index -= nearbyRooms.size();
			if ((index < otherRooms.size()) && index >= 0) {
				return otherRooms.get(index);
			}
		}

		return null;
	}

	public long getItemId(int position){
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){

		LayoutInflater mInflater = (LayoutInflater)
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = convertView;

		// Rows are inflated fresh on every call and convertView is not reused, so each row starts
		// from its layout's defaults.
		int rowType = getItemViewType(position);

		ViewHolder vh = new ViewHolder();

		switch (rowType) {

			case TYPE_ITEM: {
				rowView = mInflater.inflate(R.layout.nearby_spaces_row, null);
				vh.textView = (TextView)rowView.findViewById(R.id.nearby_title);
				vh.detailTextView = (TextView)rowView.findViewById(R.id.nearby_subTitle);
				vh.progressView = (CircleProgressView) rowView.findViewById(R.id.nearby_progressBar);
				vh.imageView = (ImageView) rowView.findViewById(R.id.nearby_space_image);
				APIRoom room = getItem(position);
				if(room !=null) {
					vh.textView.setText(room.getRoomName());
					vh.progressView.setTimeLimit(1 * 60 * 60);

					Date bookedUntilDate = null;
					if (room.getFutureScheduledTime() != null) {
						bookedUntilDate = DateUtils.parseDateWithFormat(room.getFutureScheduledTime(), "yyyy-MM-dd'T'HH:mm:ss");
						if (bookedUntilDate == null) {
							bookedUntilDate = DateUtils.stringDateToDate(room.getFutureScheduledTime());
						}
					}

					if (bookedUntilDate != null) {
						int minutesLeft = (int) Math.ceil(DateUtils.secondsBetweenDates(null, bookedUntilDate) / 60.0);
						minutesLeft = minutesLeft >= 0 ? minutesLeft : 0;
						vh.progressView.setElapsedTime(minutesLeft * 60);
						if (room.getGroupwareProviderType().equals("NonBookable")) {
							vh.detailTextView.setText(context.getResources().getString(R.string.UNBOOKABLE));
							vh.progressView.setProgressColor(ContextCompat.getColor(context, R.color.Red));
						} else {
							vh.detailTextView.setText(StringUtils.availableForStringFromMinutes(minutesLeft, getContext()));
							vh.progressView.setProgressColor(ContextCompat.getColor(context, R.color.GreenPinPoint));
						}
					} else {
						vh.detailTextView.setText("");
					}

					// Matching is by room ID, not object equality; only a match shows the star,
					// and every row gets black text.
					if(favRooms != null) {
						int index = -1;
						for (int i = 0; i < favRooms.size(); i++) {
							APIRoom room1 = room;
							if (room1.getRoomID().equals(favRooms.get(i).getRoomID())) {
								index = i;
							}
						}
						if (index != -1  && favRooms.size() > 0) {
							vh.textView.setTextColor(Color.BLACK);
							vh.imageView.setImageResource(R.drawable.star);
							vh.imageView.setVisibility(View.VISIBLE);
						} else {
							vh.textView.setTextColor(Color.BLACK);
						}
					} else {
						vh.textView.setTextColor(Color.BLACK);
					}

				} else {
					vh.textView.setText("Error");
					vh.detailTextView.setText("No Room Found");
				}

				break;
			}
			case TYPE_SEPARATOR: {
				rowView = mInflater.inflate(R.layout.search_type_row, null);
				vh.backgroundLayout = (RelativeLayout)rowView.findViewById(R.id.container_layout);
				vh.backgroundLayout.setBackgroundColor(Color.LTGRAY);
				vh.backgroundLayout.setMinimumHeight(25);
				vh.textView = (TextView)rowView.findViewById(R.id.select_type_row_text);
				// Position 0 always takes the first header; any other separator takes the second
				// header if there is one, otherwise it keeps the layout's text.
				if(position == 0){
					vh.textView.setText(headers.get(0));
				}else{
					if(headers.size() > 1)
						vh.textView.setText(headers.get(1));
				}
				break;
			}
		}

		rowView.setTag(vh);
		return rowView;

	}

	public class ViewHolder{
		public TextView textView;
		public TextView detailTextView;
		public CircleProgressView progressView;
		public ImageView imageView;
		public RelativeLayout backgroundLayout;
	}

}
