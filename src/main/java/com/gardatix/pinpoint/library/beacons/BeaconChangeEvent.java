/*
 * Reports one beacon's new range within an area; both states default to idle.
 */
package com.gardatix.pinpoint.library.beacons;

public class BeaconChangeEvent
{
    Integer areaId;
    Integer beaconId;
    BeaconRangeState oldBeaconState = BeaconRangeState.BS_IDLE;
    BeaconRangeState newBeaconState = BeaconRangeState.BS_IDLE;
}
