/*
 * Process-wide holder for the beacon configuration and for the list of building names taken from
 * its entries. getInstance(Context) creates the instance on the first call, and later calls ignore
 * their context. The no-argument getInstance throws IllegalStateException until then. cleanup
 * clears the fields and the instance, so the next getInstance(Context) builds a fresh one.
 */
package com.gardatix.pinpoint.library.beacons;

import android.content.Context;

import com.gardatix.pinpoint.model.BeaconConfig;
import com.gardatix.pinpoint.model.Entry;

import java.util.ArrayList;
import java.util.List;

public class BeaconConfigHolder {

    private BeaconConfig mConfiguration;
    private List<String> mRegions;
    private static BeaconConfigHolder instance;
    private Context mContext;

    public BeaconConfig getmConfiguration() {
        return mConfiguration;
    }

    /**
     * Building names that are null or empty are skipped, and an empty result is stored as null, so
     * getmRegions can return null.
     */
    public void setmConfiguration(BeaconConfig mConfiguration) {
        this.mConfiguration = mConfiguration;
        List<String> regions = new ArrayList<>();
        for( Entry entry : mConfiguration.getEntries() ) {
            String region = entry.getBuldingName();
            if( region != null && region.length() > 0 )
                regions.add(region);
        }
        if( regions.size() > 0 )
            mRegions = regions;
        else
            mRegions = null;
    }

    public List<String> getmRegions() {
        return mRegions;
    }

    /**
     * Stores the list as given, without the filtering done by setmConfiguration.
     */
    public void setmRegions(List<String> mRegions) {
        this.mRegions = mRegions;
    }

    private BeaconConfigHolder( Context context) {
        mContext = context;
    }

    public synchronized static BeaconConfigHolder getInstance(Context context) {
        if( instance == null)
            instance = new BeaconConfigHolder(context);
        return instance;
    }

    public synchronized static BeaconConfigHolder getInstance() {
        if( instance != null)
            return instance;
        throw new IllegalStateException(BeaconConfigHolder.class.getSimpleName()+" is not initialized, call getInstance(..) method first.");
    }

    public void cleanup() {
        mContext = null;
        mConfiguration = null;
        mRegions = null;
        instance = null;
    }
}
