/*
 * Holds a beacon's uuid, major and minor with its new range state.
 */
package com.gardatix.pinpoint.library.beacons;

public class BeaconEvent
{
    String uuid;
    Integer major;
    Integer minor;
    BeaconRangeState newState = BeaconRangeState.BS_IDLE;
}
