/*
 * Carries one area event: area, enter or exit, and the range crossed.
 */
package com.gardatix.pinpoint.library.beacons;

public class BeaconAreaChangeEvent {

    Integer areaId;
    String areaName;
    Boolean enterState;
    BeaconRangeState targetState = BeaconRangeState.BS_IDLE;

}
