package com.gardatix.pinpoint.library.location;

import android.location.Location;

/**
 * A position with the address (or place name) that describes it.
 */
public class PinPointLocation {
    private Location mLocation;
    private String mLocationAddress;

    public PinPointLocation(Location location, String locationAddress) {
        mLocation = location;
        mLocationAddress = locationAddress;
    }

    public Location getmLocation() {
        return mLocation;
    }

    public String getmLocationAddress() {
        return mLocationAddress;
    }
}
