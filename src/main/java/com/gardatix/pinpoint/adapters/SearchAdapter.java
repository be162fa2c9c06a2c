/*
 * Backs a two-section room search list, with nearby rooms first and other rooms after them. Rooms
 * come in through addNearbySpaces and addOtherSpaces, and section titles come in through
 * addSectionHeaderItem. getItem maps a flat position to a room, or to null for a header row, and
 * getItemViewType turns that null into the separator type. getView builds each row from the room's
 * schedule and the cached user's favourites. Titles must be added in the same order as the
 * non-empty sections, because they are counted and shown by position and not matched to a section.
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

public class SearchAdapter extends ArrayAdapter<APIRoom> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;
    /**
     * When true, room rows show only the name, and the availability subtitle and progress ring are
     * hidden.
     */
    public boolean plainTable;
    private final Context context;
    /**
     * The section lists are swapped for new empty lists by clearSpaces rather than cleared in
     * place.
     */
    private List<APIRoom> nearbyRooms;
    private List<APIRoom> otherRooms;
    /**
     * Section titles in display order. Index 0 is drawn on the separator at position 0 and index 1
     * on any other separator, and duplicate strings are dropped.
     */
    private List<String> headers;
    Application mApplication;

    /**
     * Favourites of the cached user, read once in the constructor and kept by clearSpaces. The
     * list is empty when there is no cached user or favourite list.
     */
    List<APIRoom> favRooms;

    public SearchAdapter(Context context) {
        // The row resource is -1 because getView inflates its own layouts and never calls the base
        // implementation.
        super(context, -1);
        this.context = context;
        nearbyRooms = new ArrayList<>();
        otherRooms = new ArrayList<>();
        headers = new ArrayList<>();
        mApplication = Application.getInstance();
        APIUser user = FusionManager.getInstance().getCachedUserResource();
        if(user == null || user.getFavoriteRoomList() == null) {
           favRooms = new ArrayList<>();
        } else {
           favRooms = user.getFavoriteRoomList();
        }
    }

    public void addNearbySpaces(ArrayList<APIRoom> r) {
        for (APIRoom scheduledRoom : r) {
            // Skips rooms already present by equals and rooms not flagged nearby, so one mixed
            // list passed to both add methods splits between the sections.
            if (!nearbyRooms.contains(scheduledRoom) && scheduledRoom.getNearby() ) {
                nearbyRooms.add(scheduledRoom);
            }
        }
        notifyDataSetChanged();
    }

    public void addOtherSpaces(List<APIRoom> r) {
        for (APIRoom scheduledRoom : r) {
            // Mirror of addNearbySpaces: it keeps only rooms not flagged nearby.
            if (!otherRooms.contains(scheduledRoom) && !scheduledRoom.getNearby() ) {
                otherRooms.add(scheduledRoom);
            }
        }
        notifyDataSetChanged();
    }

    public void addSectionHeaderItem(String header) {
        // A redraw is triggered only when the title is new.
        if(!headers.contains(header)) {
            headers.add(header);
            notifyDataSetChanged();
        }
    }

    public void clearSpaces() {
        nearbyRooms = new ArrayList<>();
        otherRooms = new ArrayList<>();
        headers = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Header positions resolve to null in getItem, so null marks a separator, and a position
        // that maps to no room also renders as one.
        return getItem(position)==null ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        // There is one row per title, so if the number of titles differs from the number of
        // non-empty sections, positions drift from what getItem expects.
        return headers.size() + nearbyRooms.size() + otherRooms.size();
    }

    @Override
    public APIRoom getItem(int position) {
        // A header index stays -1 while its section is empty. With 3 nearby and 2 other rooms,
        // headerIndex1 is 0 and headerIndex2 is 4, so positions 1 to 3 give nearby rooms 0 to 2.
        // With no nearby rooms, headerIndex2 is -1 + 1 + 0 = 0.
        int headerIndex1 = -1;
        int headerIndex2 = -1;
        if(nearbyRooms != null && nearbyRooms.size() > 0 ) {
            headerIndex1 = 0;
        }
        if(otherRooms != null && otherRooms.size() > 0 ) {
            headerIndex2 = headerIndex1 + 1 + nearbyRooms.size();
        }
        if(position == headerIndex1) {
           return null;
        } else if(  nearbyRooms != null && nearbyRooms.size() > 0 && ( position < headerIndex2 || headerIndex2 == -1) ) {
            if((position - 1)  < nearbyRooms.size()) {
                return nearbyRooms.get(position - 1);
            } else {
                return null;
            }
        } else if(position == headerIndex2){
           return null;
        } else if(nearbyRooms != null && otherRooms != null ) {
            // Removes one header row always, and a second when two titles exist. With 3 nearby
            // rooms and two titles, position 5 gives 5 - 2 - 3 = otherRooms index 0.
            int headersIndex = position -1 ;
            if(headers.size() > 1 ) {
                headersIndex -= 1;
            }
            int otherRoomIndex = headersIndex - nearbyRooms.size();
            if(otherRoomIndex < otherRooms.size() && otherRoomIndex >=0 ) {
               return otherRooms.get(otherRoomIndex);
            }else {
                return null;
            }
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id names a row slot and not a room.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A fresh row is inflated on every call and convertView is never reused, so nothing
        // carries over between rows.
        int type = getItemViewType(position);
        ViewHolder holder = new ViewHolder();
        View rowView = null;
        switch (type) {
            case TYPE_ITEM:
                APIRoom space = getItem(position);
                if(space != null) {
                    rowView = inflater.inflate(R.layout.nearby_spaces_row, null);
                    holder.textView = (TextView) rowView.findViewById(R.id.nearby_title);
                    holder.detailTextView = (TextView) rowView.findViewById(R.id.nearby_subTitle);
                    holder.progressView = (CircleProgressView) rowView.findViewById(R.id.nearby_progressBar);
                    holder.imageView = (ImageView) rowView.findViewById(R.id.nearby_space_image);
                    // Set the data to be displayed
                    holder.textView.setText(space.getRoomName());
                    if (!plainTable) {
                        // The ring spans one hour, which is 3600 seconds.
                        holder.progressView.setTimeLimit(3600);
                        Date date = null;
                        if(space.getFutureScheduledTime() !=null){
                            // The fixed pattern is tried first and the general parser second. If
                            // both give null, the subtitle is blanked and the ring hidden.
                            date = DateUtils.parseDateWithFormat(space.getFutureScheduledTime(), "yyyy-MM-dd'T'HH:mm:ss");
                            if(date == null) {
                                date = DateUtils.stringDateToDate(space.getFutureScheduledTime());
                            }

                        }
                        if (date != null) {
                            // Seconds from the first argument, passed as null, to the scheduled
                            // time are rounded up to minutes, and negatives are clamped to 0. For
                            // example, 125 seconds gives ceil(2.08) = 3 minutes, so the ring shows
                            // 180 seconds.
                            int minutes = (int) Math.ceil(DateUtils.secondsBetweenDates(null, date) / 60.0) ;
                            if(minutes < 0) { minutes = 0; }
                            holder.progressView.setElapsedTime(minutes * 60);
                            // A provider type of "NonBookable" gets the unbookable text in red,
                            // and any other type gets the availability text in green.
                            if( space.getGroupwareProviderType().equals("NonBookable")){
                                holder.detailTextView.setText(context.getResources().getString(R.string.UNBOOKABLE));
                                holder.progressView.setProgressColor(ContextCompat.getColor(context,R.color.Red));
                            }else {
                                holder.detailTextView.setText(StringUtils.availableForStringFromMinutes(minutes, getContext()));
                                holder.progressView.setProgressColor(ContextCompat.getColor(context,R.color.GreenPinPoint));
                            }
                        } else {
                            holder.detailTextView.setText("");
                            holder.progressView.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        holder.detailTextView.setText("");
                        holder.progressView.setVisibility(View.INVISIBLE);
                    }
                    if(favRooms != null) {
                        int favIndex = favRooms.indexOf(space.getRoomID());
                        // Matches by room ID against each favourite, and the loop leaves favIndex
                        // at the last match.
                        for(int i=0; i < favRooms.size(); i++) {
                            if(space.getRoomID().equals(favRooms.get(i).getRoomID())) {
                                favIndex = i;
                            }
                        }
                        // Favourites get a visible star, and the title is black in every branch.
                        if(favIndex != -1 && favRooms.size() > 0) {
                            holder.textView.setTextColor(Color.BLACK);
                            holder.imageView.setImageResource(R.drawable.star);
                            holder.imageView.setVisibility(View.VISIBLE);
                        } else {
                            holder.textView.setTextColor(Color.BLACK);
                        }
                    } else {
                        holder.textView.setTextColor(Color.BLACK);
                    }

                } else {
                    rowView = inflater.inflate(R.layout.nearby_spaces_row2, null);
                }
                break;
            case TYPE_SEPARATOR:
                // Separators get a light grey background with a minimum height of 25 pixels.
                rowView = inflater.inflate(R.layout.search_type_row,null);
                holder.backgroundLayout = (RelativeLayout) rowView.findViewById(R.id.container_layout);
                holder.backgroundLayout.setBackgroundColor(Color.LTGRAY);
                holder.backgroundLayout.setMinimumHeight(25);
                holder.textView = (TextView) rowView.findViewById(R.id.select_type_row_text);
                // The title is chosen by position, not by section: position 0 shows the first
                // title and any other separator shows the second.
                if(position ==0 ) {
                    if (headers.size() > 0) {
                        holder.textView.setText(headers.get(0));
                    }
                } else {
                    if (headers.size() > 1) {
                        holder.textView.setText(headers.get(1));
                    }
                }
                break;
            default:
                rowView = inflater.inflate(R.layout.nearby_spaces_row, null);
                break;
        }


        // Store the holder with the view.
        rowView.setTag(holder);

        return rowView;
    }


    /**
     * Holds the child views of one row. backgroundLayout is set only for separators and the other
     * views only for room rows, and getView stores the holder as the row's tag without reading it
     * back.
     */
    public class ViewHolder {
        public TextView textView;
        public CircleProgressView progressView;
        public TextView detailTextView;
        public ImageView imageView;
        public RelativeLayout backgroundLayout;
    }
}
