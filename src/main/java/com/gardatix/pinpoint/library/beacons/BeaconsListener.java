/*
 * Callbacks for Bluetooth LE being unsupported or switched off.
 */
package com.gardatix.pinpoint.library.beacons;

public interface BeaconsListener {
    public void onBluetoothLENotSupported();

    public void onBluetoothTurnedOff();
}
