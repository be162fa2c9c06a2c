/*
 * Feeds a list of TypeModel calendar types into business_calendar_row views and keeps at most one
 * row marked as chosen, tracked by index in selectedPos. Each time the chosen row is drawn, and
 * after each tap, its type name and calendar id go to the owning NewEventActivity through
 * updateSelection. A tap either picks a new row or clears the choice, then notifyDataSetChanged
 * redraws the rows so the check image follows selectedPos.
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

import com.gardatix.pinpoint.NewEventActivity;
import com.gardatix.pinpoint.R;
import com.gardatix.pinpoint.model.TypeModel;

import java.util.List;

/**
 * This Class adapts the Type calendar list to the layout.
 */

public class BusinessCalendarsDialogAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Index of the chosen row, -1 when none; the default 0 preselects the first row. It is public,
     * so callers can set it before drawing.
     */
    public int selectedPos = 0;
    private List<TypeModel> mCalendarTypeList;
    private NewEventActivity mNewEventActivity;
    /**
     * Values last sent to updateSelection: null when the model or its field is null, empty strings
     * after the choice is cleared.
     */
    private String selectedValue,SelectedCalId;

    /**
     * constructor for BusinessCalendarsDialogAdapter
     * @param contex
     * @param mSelectCalType
     */
    public BusinessCalendarsDialogAdapter(Context contex, List<TypeModel> mSelectCalType) {
        super();
        mContext = contex;
        mCalendarTypeList = mSelectCalType;
        // The cast throws ClassCastException unless the context is a NewEventActivity; getView
        // also casts it to Activity to get the inflater.
        mNewEventActivity=(NewEventActivity) mContext;


    }

    @Override
    public int getCount() {

        if (mCalendarTypeList != null) {
            return mCalendarTypeList.size();
        } else {
            return 0;
        }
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
    public View getView(int position, View convertView, ViewGroup parent) {
        final View v;
        BusinessCalenderTypeItemHolder BusinessCalenderItemHolder;
        // keep view
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            v = inflater.inflate(R.layout.business_calendar_row, parent, false);

            // set item holder
            BusinessCalenderItemHolder = new BusinessCalenderTypeItemHolder();


            BusinessCalenderItemHolder.mTypeCalTxt = (TextView) v.findViewById(R.id.select_type_row_text);
            BusinessCalenderItemHolder.mSelectedImage = (ImageView) v.findViewById(R.id.type_select_image);
            BusinessCalenderItemHolder.mContainerLayout = (RelativeLayout)v.findViewById(R.id.container_layout);


            // store the holder
            v.setTag(BusinessCalenderItemHolder);


        } else {
            v = convertView;
            // recall the hold from the view
            BusinessCalenderItemHolder = (BusinessCalenderTypeItemHolder) v.getTag();

        }

        final TypeModel listData = mCalendarTypeList.get(position);

        // Drawing the chosen row re-sends its values, so the first type is reported as soon as its
        // row appears, without a tap.
        if (position == selectedPos) {

            selectedValue = (listData != null && listData.getmTypeName() != null) ? listData.getmTypeName() : null;
            SelectedCalId=(listData != null && listData.getmSelectedCalId() != null) ? listData.getmSelectedCalId() : null;
            mNewEventActivity.updateSelection(selectedValue,SelectedCalId);
            BusinessCalenderItemHolder.mSelectedImage.setVisibility(View.VISIBLE);

        } else {

            // A recycled view may still show another row's check, so it is hidden here explicitly.
            BusinessCalenderItemHolder.mSelectedImage.setVisibility(View.INVISIBLE);

        }

        if (listData != null) {
            if (!TextUtils.isEmpty((listData.getmTypeName()))) {
                BusinessCalenderItemHolder.mTypeCalTxt.setText(listData.getmTypeName());
            }
        }


        if (position == selectedPos) {
            v.setSelected(true);
        }
        BusinessCalenderItemHolder.mContainerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Tapping the chosen row clears it: with selectedPos 2, tapping row 2 gives -1 and
                // empty strings, and no row shows a check; tapping row 3 instead sets 3 and sends
                // row 3's name and id.
                if (selectedPos == position) {

                    selectedPos = -1;
                    selectedValue = "";
                    SelectedCalId ="";
                } else {
                    selectedPos = position;

                    selectedValue = (listData != null && listData.getmTypeName() != null) ? listData.getmTypeName() : null;
                    SelectedCalId=(listData != null && listData.getmSelectedCalId() != null) ? listData.getmSelectedCalId() : null;
                }
                mNewEventActivity.updateSelection(selectedValue,SelectedCalId);
                // The redraw moves the check, and the newly chosen row's getView calls
                // updateSelection again with the same values.
                notifyDataSetChanged();

            }
        });

        // return the view - populated with the correct data
        return v;
    }


    /**
     * Holder for data
     */
    public static class BusinessCalenderTypeItemHolder {

        public TextView mTypeCalTxt;
        public ImageView mSelectedImage;
        public RelativeLayout mContainerLayout;
    }


}
