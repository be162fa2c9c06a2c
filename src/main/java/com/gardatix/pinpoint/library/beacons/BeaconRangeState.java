package com.gardatix.pinpoint.library.beacons;

public enum BeaconRangeState
{
    BS_UNKNOWN,
    BS_IMMEDIATE,
    BS_NEAR,
    BS_FAR,
    BS_IDLE, //region monitoring enters 'IDLE' state when it exits a region
}
