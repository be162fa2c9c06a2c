package com.gardatix.pinpoint.library.tokenAutoComplete;

import android.content.Context;

import java.util.List;

/**
 * The token-autocomplete library's filtering adapter under the name the app uses.
 */
public abstract class FilteredArrayAdapter<T> extends com.tokenautocomplete.FilteredArrayAdapter<T> {
    public FilteredArrayAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }
}
