package com.gardatix.pinpoint.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.gardatix.renvodex.sender.RenvoDexReceiverEndpoint;
import com.gardatix.pinpoint.R;
import com.gardatix.pinpoint.ShareMyScreenActivity;
import com.gardatix.pinpoint.library.utils.FileLog;

import java.util.List;

/**
 * This class adapts the Air Media URL list to the layout
 */
public class RenvoDexListOfDevicesAdapter extends BaseAdapter {

    private static final String TAG = RenvoDexListOfDevicesAdapter.class.getSimpleName();

    Context mContext;
    ShareMyScreenActivity mShareMyScreenActivity;
    private List<RenvoDexReceiverEndpoint> mRenvoDexURLList;

    /**
     * constructor for the adapter
     * @param context
     * @param inRenvoDexURLList
     */
    public RenvoDexListOfDevicesAdapter(Context context, List<RenvoDexReceiverEndpoint> inRenvoDexURLList) {

        super();

        mContext = context;
        mRenvoDexURLList = inRenvoDexURLList;
        mShareMyScreenActivity = (ShareMyScreenActivity) mContext;
    }


    @Override
    public int getCount() {

        if (mRenvoDexURLList != null) {
            return mRenvoDexURLList.size();
        } else {
            return 0;
        }
    }


    @Override
    public Object getItem(int position) {
        return mRenvoDexURLList.get(position);
    }


    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        View v;
        RenvoDexItemHolder itemHolder;

        // keep view
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            v = inflater.inflate(R.layout.air_media_url_renvodex_row, parent, false);

            // set renvodex holder
            itemHolder = new RenvoDexItemHolder();

            // fav btn
            itemHolder.mRenvoDexFavBtn = (ImageButton) v.findViewById(R.id.air_media_favorite_button);

            // air media URL
            itemHolder.mRenvoDexURLTxt = (TextView) v.findViewById(R.id.air_media_row_text);

            // info btn
            itemHolder.mRenvoDexInfoBtn = (ImageButton) v.findViewById(R.id.air_media_info_button);

            // quad img
            itemHolder.mRenvoDexQuadImg = (ImageView) v.findViewById(R.id.air_media_quad_image);

            // lock/login img
            itemHolder.mRenvoDexLoginImg = (ImageView) v.findViewById(R.id.air_media_login_image);

            // store the holder
            v.setTag(itemHolder);

        }
        else {
            v = convertView;

            // recall the hold from the view
            itemHolder = (RenvoDexItemHolder) v.getTag();
        }

        // reset every view property
        if (mRenvoDexURLList != null) {

            itemHolder.mRenvoDexQuadImg.setVisibility(View.GONE);
            itemHolder.mRenvoDexLoginImg.setVisibility(View.GONE);

            // air media data
            RenvoDexReceiverEndpoint renvoDexURL =  mRenvoDexURLList.get(position);

            // air media text
            itemHolder.mRenvoDexURLTxt.setText(renvoDexURL.hostname());


            // check if fav btn should be set or unset
            if (mShareMyScreenActivity.favoritesContain(renvoDexURL)) {
                // set to orange
                itemHolder.mRenvoDexFavBtn.setColorFilter(ContextCompat.getColor(mContext, R.color.OrangePinPoint), PorterDuff.Mode.SRC_ATOP);
            }
            else {
                // set to gray
                itemHolder.mRenvoDexFavBtn.setColorFilter(ContextCompat.getColor(mContext, R.color.LightGrayPinPoint), PorterDuff.Mode.SRC_ATOP);
            }


            // on click listener for the fav btn
            itemHolder.mRenvoDexFavBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    ImageButton favButton = (ImageButton) view.findViewById(R.id.air_media_favorite_button);
                    if (favoritePressed(position)) {
                        // set to orange
                        favButton.setColorFilter(ContextCompat.getColor(mContext, R.color.OrangePinPoint), PorterDuff.Mode.SRC_ATOP);
                    } else {
                        // set to gray
                        favButton.setColorFilter(ContextCompat.getColor(mContext, R.color.LightGrayPinPoint), PorterDuff.Mode.SRC_ATOP);
                    }
                }
            });


            // on click listener for the info button
            itemHolder.mRenvoDexInfoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    infoPressed(position);
                }
            });

        }


        // return the view - populated with the correct data
        return v;
    }


    /**
     * action for the favorite button
     * @param in_currentPosition
     * @return true if the endpoint is now a favorite
     */
    public boolean favoritePressed(int in_currentPosition) {

        FileLog.v(TAG, "favoritePressed: " + in_currentPosition);

        boolean out_shouldUpdateFirstLoad = false;

        // current air media URL
        RenvoDexReceiverEndpoint currentRenvoDexURL = mRenvoDexURLList.get(in_currentPosition);

        if (currentRenvoDexURL != null) {
            out_shouldUpdateFirstLoad = mShareMyScreenActivity.favoritesChanged(currentRenvoDexURL);
        }

        return out_shouldUpdateFirstLoad;
    }


    /**
     * Action for the info button
     * @param in_currentPosition
     * @return bool if successful
     */
    public boolean infoPressed(int in_currentPosition) {

        FileLog.v(TAG, "infoPressed: " + in_currentPosition);

        boolean out_success = false;

        // current air media URL
        RenvoDexReceiverEndpoint currentRenvoDexURL = mRenvoDexURLList.get(in_currentPosition);

        if (currentRenvoDexURL != null) {
            out_success = true;

            // show dialog
            deviceInfoDialog(currentRenvoDexURL);
        }

        return out_success;
    }


    /**
     * Holder for air media data
     */
    public static class RenvoDexItemHolder {
        public ImageButton mRenvoDexFavBtn;
        public TextView mRenvoDexURLTxt;
        public ImageButton mRenvoDexInfoBtn;
        public ImageView mRenvoDexQuadImg;
        public ImageView mRenvoDexLoginImg;
    }


    /**
     * display device info alert dialog
     */
    private void deviceInfoDialog(RenvoDexReceiverEndpoint receiverEndpoint) {

        FileLog.v(TAG, "deviceInfoDialog");

        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.air_media_details_dialog);

        dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.search_tag_rounded_corners));

        // ok button
        Button okButton = (Button) dialog.findViewById(R.id.renvodex_ok_btn);

        // details text view
        TextView detailsTxtView = (TextView) dialog.findViewById(R.id.renvodex_subtitle_txt);

        // title text view
        TextView titleTxtView = (TextView) dialog.findViewById(R.id.renvodex_title);


        // extract device info string
        String deviceInfoString = "";
        String infoTitle =  receiverEndpoint.hostname();


        if (receiverEndpoint.address() != null) {
            deviceInfoString = deviceInfoString + mContext.getResources().getString(R.string.ADDRESS) + ": " + receiverEndpoint.address() + "\n";
        }
        if (receiverEndpoint.version() != null) {
            deviceInfoString = deviceInfoString + mContext.getResources().getString(R.string.VERSION) + ": " + receiverEndpoint.version() + "\n";
        }


        // set text view strings
        titleTxtView.setText(infoTitle);
        detailsTxtView.setText(deviceInfoString);


        // build and show dialog
        dialog.show();

        // set canceled false
        dialog.setCanceledOnTouchOutside(false);

        // on click listeners ok button
        if (okButton != null) {
            okButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // dismissing dialog
                    dialog.dismiss();
                }
            });
        }
    }
}
