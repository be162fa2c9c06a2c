/*
 * Callback by which subscribers receive area enter and exit events.
 */
package com.gardatix.pinpoint.library.beacons;

public interface BeaconAreaChangeInterface
{
    void handleAreaChangeEvent(BeaconAreaChangeEvent eventInfo);
}
