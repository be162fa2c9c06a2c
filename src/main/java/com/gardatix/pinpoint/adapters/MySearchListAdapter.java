/*
 * Read-only list adapter that shows each SearchModel's name and value in the two text views of a
 * row, reusing recycled rows through a cached holder.
 */
package com.gardatix.pinpoint.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardatix.pinpoint.R;
import com.gardatix.pinpoint.model.SearchModel;

import java.util.List;

public class MySearchListAdapter extends BaseAdapter{

    private Context mContext;
    private List<SearchModel> mSearchList;
    /**
     * The context must be an Activity, since getView casts it to get the layout inflater.
     */
    public MySearchListAdapter(Context c, List<SearchModel> list_Search){
        mContext = c;
        mSearchList = list_Search;
    }
    @Override
    public int getCount() {
        if(mSearchList != null)
            return mSearchList.size();
        else
            return 0;
    }
    @Override
    public Object getItem(int arg0) {
        return null;
    }
    @Override
    public long getItemId(int arg0) {
        return 0;
    }
    @Override
    public View getView(int position, View CurrentView, ViewGroup parent) {

        SearchItemHolder serlistHolder;
        if (CurrentView == null) {

            CurrentView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.search_row_layout, parent, false);

            serlistHolder = new SearchItemHolder();
            serlistHolder.mSearchTile = (TextView) CurrentView
                    .findViewById(R.id.search_row_text);
            serlistHolder.mSearchData = (TextView) CurrentView
                    .findViewById(R.id.search_row_update_txt);

            CurrentView.setTag(serlistHolder);

        } else {
            serlistHolder = (SearchItemHolder) CurrentView.getTag();
        }
        SearchModel list_data = mSearchList.get(position);
        // Both texts are cleared first because a recycled row still holds the previous item's
        // text.
        serlistHolder.mSearchTile.setText("");
        serlistHolder.mSearchData.setText("");
        // The value is shown only when the name is non-empty, and it gets one trailing space; a
        // null item or an empty name leaves both texts blank.
        if(list_data!=null && !TextUtils.isEmpty(list_data.getName())){
            serlistHolder.mSearchTile.setText(list_data.getName());
            if(!TextUtils.isEmpty(list_data.getValue())) {
                serlistHolder.mSearchData.setText(list_data.getValue()+" ");
            }
        }
        return CurrentView;
    }
    /**
     * Holds the two text views, found once per inflated row and stored as the row's tag.
     */
    public static class SearchItemHolder  {
        public TextView mSearchTile;
        public TextView mSearchData;
    }
}
