/*
 * Callback taking a beacon's uuid and whether it is out of reach.
 */
package com.gardatix.pinpoint.library.beacons;

public interface BeaconDismissedManagerInterface {
    void dismissedBeaconWithinReach(String beaconUuid,Boolean outOfReach);
}
