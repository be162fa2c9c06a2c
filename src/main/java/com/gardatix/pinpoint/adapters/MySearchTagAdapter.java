/*
 * Single-choice list of saved-search tags: mTagSelectedPos holds the chosen row or -1 for none,
 * and getView shows the check image only on that row. Tapping a row selects it, or clears the
 * choice if it was already selected, then tells the hosting TaggedSearchesActivity and redraws the
 * list. getSelectedItem returns the chosen entry and resetData clears the choice.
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
import com.gardatix.pinpoint.TaggedSearchesActivity;
import com.gardatix.pinpoint.model.SavedSearchesWithTag;

import java.util.List;

public class MySearchTagAdapter extends BaseAdapter {
    private Context mContext;
    private List<SavedSearchesWithTag> mSearchTagList;
    private TaggedSearchesActivity mTaggedSearchActivity;
    /**
     * -1 means no tag is selected; any other value is an index into mSearchTagList.
     */
    private int mTagSelectedPos = -1;
    private String mTagSelectedValue;
    public MySearchTagAdapter(Context c, List<SavedSearchesWithTag> bsHolders) {
        mContext = c;
        mSearchTagList = bsHolders;
        // The context must be a TaggedSearchesActivity or this cast throws ClassCastException.
        mTaggedSearchActivity = (TaggedSearchesActivity) c;
    }
    @Override
    public int getCount() {
        if (mSearchTagList != null) {
            return mSearchTagList.size();
        }
        return 0;
    }
    @Override
    public SavedSearchesWithTag getItem(int arg0) {
        return mSearchTagList.get(arg0);
    }
    /**
     * Returns null when nothing is selected, otherwise the entry at the stored position.
     */
    public SavedSearchesWithTag getSelectedItem(){
        if(mTagSelectedPos >= 0) {
            return mSearchTagList.get(mTagSelectedPos);
        }
        return null;
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }
    @Override
    public View getView(final int position, View CurrentView, ViewGroup parent) {

        SearchTagItemHolder serlistHolder;

        if (CurrentView == null) {

            CurrentView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.search_tag_row, parent, false);

            serlistHolder = new SearchTagItemHolder();
            serlistHolder.mTagSearchTxt = (TextView) CurrentView
                    .findViewById(R.id.select_tag_row_text);
            serlistHolder.mSelectedTagImage = (ImageView) CurrentView
                    .findViewById(R.id.tag_select_image);
            serlistHolder.mTagSearchLayout = (RelativeLayout) CurrentView.findViewById(R.id.tagContainer);

            CurrentView.setTag(serlistHolder);

        } else {
            serlistHolder = (SearchTagItemHolder) CurrentView.getTag();
        }

        final SavedSearchesWithTag listData = mSearchTagList.get(position);
        // Selection is kept by position, so the check image follows the index, not the item, if
        // the list order changes.
        if (position ==  mTagSelectedPos) {
            serlistHolder.mSelectedTagImage
                    .setVisibility(View.VISIBLE);
        } else {
            serlistHolder.mSelectedTagImage
                    .setVisibility(View.INVISIBLE);
        }
        if (listData != null
                && !TextUtils.isEmpty(listData.getTag())) {
            listData.getTag();
            serlistHolder.mTagSearchTxt
                    .setText(listData.getTag());
        } else {
            serlistHolder.mTagSearchTxt.setText("");
        }
        serlistHolder.mTagSearchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the selected row clears the choice and tapping any other row moves it
                // there, so at most one row is ever checked. Example: with row 2 selected, tapping
                // row 2 sets the position to -1, while tapping row 4 sets it to 4.
                if(mTagSelectedPos == position){
                    mTagSelectedPos = -1;
                    mTagSelectedValue = "";
                } else {
                    mTagSelectedPos = position;
                    mTagSelectedValue = (listData!=null)?(listData.getTag()):null;
                }
                // The activity receives the tapped position in both cases, including when the tap
                // cleared the selection.
                mTaggedSearchActivity.updateSelection(position);
                notifyDataSetChanged();
            }
        });
        return CurrentView;
    }
    public static class SearchTagItemHolder  {
        public TextView mTagSearchTxt;
        public ImageView mSelectedTagImage;
        public RelativeLayout mTagSearchLayout;
    }

    /**
     * Clears the selection without touching the tag list, then redraws so no row shows the check
     * image.
     */
    public void resetData() {
        mTagSelectedValue = "";
        mTagSelectedPos = -1;
        notifyDataSetChanged();
    }
}
