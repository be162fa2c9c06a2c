package com.gardatix.pinpoint.library.gal;

import android.os.AsyncTask;

import java.io.IOException;

/**
 * Searches the directory for a name in the background; the manager's list then holds the people
 * found, and the listener is told how many on the main thread.
 */
public class GALSearch extends AsyncTask<String, Void, Integer> {

    public interface OnSearchCompletedListener {
        void OnSearchCompleted(int searchCount, GALSearch galSearch);
    }

    public OnSearchCompletedListener onSearchCompletedListener;
    private final ActiveSyncManager mManager;

    public GALSearch(ActiveSyncManager manager) {
        mManager = manager;
    }

    @Override
    protected Integer doInBackground(String... names) {
        try {
            return mManager.searchGAL(names[0]);
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    @Override
    protected void onPostExecute(Integer count) {
        if (onSearchCompletedListener != null) {
            onSearchCompletedListener.OnSearchCompleted(count, this);
        }
    }
}
