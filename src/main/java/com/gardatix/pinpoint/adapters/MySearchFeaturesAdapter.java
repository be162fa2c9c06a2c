/*
 * Shows a list of FeatureModel rows where tapping a row toggles it. Choices are tracked twice: as
 * each model's selected flag and as the feature value strings in mSelectedList. Each tap updates
 * both, passes mSelectedList to the hosting SpaceFeaturesActivity and redraws the list; reset
 * clears both.
 */
package com.gardatix.pinpoint.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardatix.pinpoint.R;
import com.gardatix.pinpoint.SpaceFeaturesActivity;
import com.gardatix.pinpoint.model.FeatureModel;

import java.util.ArrayList;
import java.util.List;

public class MySearchFeaturesAdapter extends BaseAdapter {

    private Context mContext;
    private List<FeatureModel> mFeatureSearchList;
    private SpaceFeaturesActivity mFeatureTypeActivity;

    /**
     * Feature value strings currently picked; this same list object is passed to the activity on
     * every tap.
     */
    public List<String> mSelectedList;

    public MySearchFeaturesAdapter(Context mContext, List<FeatureModel> bsHolders) {
        this.mContext = mContext;
        this.mFeatureSearchList = bsHolders;
        // The context must be a SpaceFeaturesActivity or this cast throws ClassCastException;
        // getView also casts it to Activity to reach its layout inflater.
        this.mFeatureTypeActivity = (SpaceFeaturesActivity) mContext;
        mSelectedList = new ArrayList<String>();
    }

    @Override
    public int getCount() {

        if (mFeatureSearchList != null) {

            return mFeatureSearchList.size();
        }
        return 0;
    }
    @Override
    public View getView(int position, View CurrentView, ViewGroup parent) {

        SearchFeatureItemHolder serlistHolder;

        // Rows are recycled: the holder caches the child views on first inflation so later binds
        // skip findViewById.
        if (CurrentView == null) {

            CurrentView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.feature_search_row, parent, false);

            serlistHolder = new SearchFeatureItemHolder();
            serlistHolder.mFeatureSearchTxt = (TextView) CurrentView
                    .findViewById(R.id.feature_row_text);
            serlistHolder.mFeatureSelectedImage = (ImageView) CurrentView
                    .findViewById(R.id.feature_select_image);
            serlistHolder.mContainerFeatureLayout = (RelativeLayout) CurrentView.findViewById(R.id.containerFeatureLayout);

            CurrentView.setTag(serlistHolder);

        } else {
            serlistHolder = (SearchFeatureItemHolder) CurrentView.getTag();
        }

        final FeatureModel listData = mFeatureSearchList.get(position);
        // The check image uses INVISIBLE rather than GONE, so the row keeps its layout whether or
        // not it is selected.
        if (listData.isSelected()) {
            serlistHolder.mFeatureSelectedImage
                    .setVisibility(View.VISIBLE);
        } else {
            serlistHolder.mFeatureSelectedImage
                    .setVisibility(View.INVISIBLE);
        }
        if (listData != null
                && !TextUtils.isEmpty(listData.getmFeatureValue())) {
            serlistHolder.mFeatureSearchTxt
                    .setText(listData.getmFeatureValue());
        } else {
            serlistHolder.mFeatureSearchTxt.setText("");
        }
        // A value already in mSelectedList marks its model selected when displayed; this only ever
        // sets the flag to true, and clearing happens in the click handler or reset.
        if (mSelectedList.contains(listData.getmFeatureValue())) {
            listData.setSelected(true);
            CurrentView.setSelected(true);
        }
        // A new listener is set on every bind so that it captures the model for the current
        // position, not the one a recycled row showed before.
        serlistHolder.mContainerFeatureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listData.isSelected()) {
                    listData.setSelected(false);
                } else {
                    listData.setSelected(true);
                }
                String featureValue = listData.getmFeatureValue();
                // An empty value flips the model's flag but is never added to mSelectedList.
                // Example: tapping a row whose value is "Parking" adds "Parking", and tapping it
                // again removes it.
                if(!TextUtils.isEmpty(featureValue)) {

                    if(mSelectedList.contains(featureValue)) {
                        mSelectedList.remove(featureValue);
                    } else {
                        mSelectedList.add(featureValue);
                    }
                }
                mFeatureTypeActivity.updateSelection(mSelectedList);
                notifyDataSetChanged();
            }
        });
        return CurrentView;
    }
    @Override
    public Object getItem(int position) {

        return null;
    }
    @Override
    public long getItemId(int position) {

        return 0;
    }
    public static class SearchFeatureItemHolder  {

        public TextView mFeatureSearchTxt;
        public ImageView mFeatureSelectedImage;
        public RelativeLayout mContainerFeatureLayout;

    }

    /**
     * Clears both selection records, so after the redraw no row shows the check image.
     */
    public void reset() {
        if(mSelectedList != null) {
            mSelectedList.clear();
        }
        for (FeatureModel list_data: mFeatureSearchList) {
            list_data.setSelected(false);
        }
        notifyDataSetChanged();
    }
}
