/*
 * Feeds a list of favorite rooms. Each row shows the room name, a subtitle and a ring whose
 * elapsed time counts the minutes until the room's scheduled time or the end of its booking. When
 * the list is empty or null, getCount still reports one row, so getView can stretch a single
 * placeholder to nearly full screen. A loading flag set through isFetchingDone decides whether
 * rows show the ring or a spinner.
 */
package com.gardatix.pinpoint.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.gardatix.pinpoint.FavoritesFragment;
import com.gardatix.pinpoint.R;
import com.gardatix.pinpoint.library.CircleProgressView;
import com.gardatix.pinpoint.library.utils.DateUtils;
import com.gardatix.pinpoint.library.utils.StringUtils;
import com.gardatix.pinpoint.library.utils.UIUtils;
import com.gardatix.pinpoint.model.APIRoom;

import java.util.ArrayList;
import java.util.Date;

public class MyFavoritesListAdapter extends BaseAdapter {

    /**
     * Replaced wholesale by the constructor and by clearRooms; addFavoriteRooms appends into
     * whichever list is current.
     */
    ArrayList<APIRoom> favoriteRooms = new ArrayList<>();
    /**
     * The row currently being bound, kept so CreateBlankLayout can resize it.
     */
    private View view;
    private Context mContext;
    FavoritesFragment fragment;
    private boolean isFetchingComplete = false;

    public MyFavoritesListAdapter(Context context, ArrayList<APIRoom> rooms) {
        mContext = context;
        favoriteRooms = rooms;
    }

    /**
     * contains relies on APIRoom equality, so a room already present is skipped rather than listed
     * twice.
     */
    public void addFavoriteRooms(ArrayList<APIRoom> rooms) {
        for (APIRoom room : rooms) {
            if (!favoriteRooms.contains(room)) {
                favoriteRooms.add(room);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Does not call notifyDataSetChanged, so the list keeps showing the old rows until the next
     * refresh.
     */
    public void clearRooms() {
        favoriteRooms = new ArrayList<APIRoom>();
    }

    @Override
    public int getCount() {
        if (favoriteRooms != null && favoriteRooms.size() > 0) {
            return favoriteRooms.size();
        }
        return 1;
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Every position gets the same type at a given moment, 0 when rooms exist and 1 otherwise,
     * which keeps a stretched placeholder from being reused as a room row.
     */
    @Override
    public int getItemViewType(int i) {
        return (favoriteRooms != null && favoriteRooms.size() > 0) ? 0 : 1;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Recorded before the null check so that a recycled convertView is also available to
        // CreateBlankLayout; it is replaced below when a new row is inflated.
        this.view = view;
        FavoritesItemHolder holder;
        if (view == null) {

            view = ((Activity) mContext).getLayoutInflater().inflate(R.layout.favorite_spaces_row, viewGroup, false);
            holder = new FavoritesItemHolder();
            holder.mFavoritesTitle = (TextView) view.findViewById(R.id.favorites_title);
            holder.mFavoritesSubTitle = (TextView) view.findViewById(R.id.favorites_subTitle);
            holder.mProgressBar = (CircleProgressView) view.findViewById(R.id.favorites_progressBar);
            holder.mFavoritesProgressBar = (ProgressBar) view.findViewById(R.id.fav_list_progress);
            // Tints the spinner's indeterminate drawable with the app blue; the spinner starts
            // visible until the fetch flag says otherwise.
            holder.mFavoritesProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(mContext, R.color.BluePinPoint), PorterDuff.Mode.SRC_IN);
            holder.mFavoritesProgressBar.setVisibility(View.VISIBLE);
            view.setTag(holder);
            this.view = view;
        } else {
            holder = (FavoritesItemHolder) view.getTag();
        }

        if (favoriteRooms != null && favoriteRooms.size() > 0) {
            // The limit is one hour in the unit setElapsedTime receives, which is minutes times
            // 60, so seconds.
            holder.mProgressBar.setTimeLimit(1 * 60 * 60);
            if (favoriteRooms.size() > 0) {
                APIRoom rooms = favoriteRooms.get(i);
                holder.mFavoritesTitle.setText(rooms.getRoomName());
                boolean roomAvailability = false;
                if (rooms.getAvailability() != null) {
                    roomAvailability = rooms.getAvailability();
                }
                // Resetting the subtitle and ring first clears values left from a recycled row for
                // rooms whose branch below sets nothing.
                holder.mFavoritesSubTitle.setText("");
                holder.mProgressBar.setElapsedTime(0);
                if (roomAvailability) {
                    Date bookedUntilDate = null;
                    if (rooms.getFutureScheduledTime() != null) {
                        // Tries the fixed pattern first and falls back to the generic parser when
                        // that returns null.
                        bookedUntilDate = DateUtils.parseDateWithFormat(rooms.getFutureScheduledTime(), "yyyy-MM-dd'T'HH:mm:ss");
                        if (bookedUntilDate == null) {
                            bookedUntilDate = DateUtils.stringDateToDate(rooms.getFutureScheduledTime());
                        }
                    }

                    if (bookedUntilDate != null) {
                        // Seconds are rounded up to whole minutes and clamped at zero. For
                        // example, 89 seconds left gives ceil(1.48) = 2 minutes and an elapsed
                        // value of 120, while a time already past gives 0.
                        int minutesLeft = (int) Math.ceil(DateUtils.secondsBetweenDates(null, bookedUntilDate) / 60.0);
                        minutesLeft = minutesLeft >= 0 ? minutesLeft : 0;
                        holder.mProgressBar.setElapsedTime(minutesLeft * 60);
                        // Rooms of provider type NonBookable get the unbookable label in red
                        // instead of the green availability text.
                        if (rooms.getGroupwareProviderType().equals("NonBookable")) {
                            holder.mFavoritesSubTitle.setText(mContext.getResources().getString(R.string.UNBOOKABLE));
                            holder.mProgressBar.setProgressColor(ContextCompat.getColor(mContext, R.color.Red));
                        } else {
                            holder.mFavoritesSubTitle.setText(StringUtils.availableForStringFromMinutes(minutesLeft, mContext));
                            holder.mProgressBar.setProgressColor(ContextCompat.getColor(mContext, R.color.GreenPinPoint));
                        }
                    }

                } else {
                    // Unavailable rooms use the booked-until string first; only when it is null is
                    // the integer getBookedUntil consulted.
                    String bookedUntilTime = rooms.getBookedUntilTime();
                    if (bookedUntilTime != null) {
                        int bookedUntilMinutes = (int) Math.ceil(DateUtils.secondsBetweenDates(null, bookedUntilTime) / 60.0);
                        bookedUntilMinutes = bookedUntilMinutes >= 0 ? bookedUntilMinutes : 0;
                        holder.mFavoritesSubTitle.setText(StringUtils.bookedForStringFromMinutes(bookedUntilMinutes, mContext));
                        holder.mProgressBar.setElapsedTime(bookedUntilMinutes * 60);
                        holder.mProgressBar.setProgressColor(0xFFFF0000);
                    } else {
                        Integer bookedUntil = rooms.getBookedUntil();
                        if (bookedUntil != null) {
                            // -1 is the only value handled here, and it draws a full 100-minute
                            // grey ring, a light label colour and the could-not-retrieve message;
                            // other values keep the reset subtitle and ring.
                            if (bookedUntil == -1) {
                                holder.mProgressBar.setElapsedTime(100 * 60);
                                holder.mProgressBar.setProgressColor(Color.argb(102, 219, 219, 219));
                                holder.mProgressBar.setLabelTextColor(0xFFCCCCCC);
                                holder.mFavoritesSubTitle.setText(mContext.getResources().getString(R.string.COULD_NOT_RETRIEVE_APPOINTMENTS));
                            }
                        }

                    }
                }

                // Show the availability ring once fetching is done, otherwise the spinner
                if (isFetchingComplete) {
                    holder.mProgressBar.setVisibility(View.VISIBLE);
                    holder.mFavoritesProgressBar.setVisibility(View.INVISIBLE);
                } else {
                    holder.mFavoritesProgressBar.setVisibility(View.VISIBLE);
                    holder.mProgressBar.setVisibility(View.INVISIBLE);
                    holder.mFavoritesSubTitle.setText(mContext.getResources().getString(R.string.UPDATING_AVAILABILITY));
                    // While fetching, the owning fragment, if one was set, gets
                    // hideHeaderUI(false) for every row bound.
                    if(fragment != null) {
                        fragment.hideHeaderUI(false);
                    }
                }
            }
        } else if (favoriteRooms != null && favoriteRooms.isEmpty()) {
            CreateBlankLayout(holder);
            holder.mFavoritesTitle.setTextColor(Color.BLACK);
            holder.mFavoritesTitle.setGravity(Gravity.CENTER);
            holder.mFavoritesProgressBar.setVisibility(View.INVISIBLE);
            holder.mFavoritesTitle.setText(mContext.getResources().getString(R.string.NO_FAVORITE_SPACES));
        } else {
            CreateBlankLayout(holder);
        }

        return view;
    }

    /**
     * Stretches the row to the screen height minus 100 dp and the title to the screen width minus
     * 100 dp, then hides the subtitle, ring and spinner. On a 1920-pixel-tall screen where
     * dpToPx(100) returns 300, the row becomes 1620 pixels tall. It reads the view field, so it
     * only works when called from getView after that field is set.
     */
    private void CreateBlankLayout(FavoritesItemHolder holder) {
        ViewGroup.LayoutParams blankParams = view.getLayoutParams();
        blankParams.height = UIUtils.getScreenSize(mContext).y - UIUtils.dpToPx(100, mContext);
        view.setLayoutParams(blankParams);
        holder.mFavoritesTitle.getLayoutParams().height = UIUtils.getScreenSize(mContext).y - UIUtils.dpToPx(100, mContext);
        holder.mFavoritesTitle.getLayoutParams().width = UIUtils.getScreenSize(mContext).x - UIUtils.dpToPx(100, mContext);
        holder.mFavoritesSubTitle.setVisibility(View.INVISIBLE);
        holder.mProgressBar.setVisibility(View.INVISIBLE);
        holder.mFavoritesProgressBar.setVisibility(View.INVISIBLE);
    }

    public static class FavoritesItemHolder {
        public TextView mFavoritesTitle;
        public TextView mFavoritesSubTitle;
        public CircleProgressView mProgressBar;
        public ProgressBar mFavoritesProgressBar;
    }

    /**
     * Only stores the flag; rows change at the next getView pass, for example after
     * notifyDataSetChanged.
     */
    public void isFetchingDone(boolean isFetchingComplete) {
        this.isFetchingComplete = isFetchingComplete;
    }

    public void setFragment(FavoritesFragment fragment){
        this.fragment = fragment;
    }
}
