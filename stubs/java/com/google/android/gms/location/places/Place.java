/*
 * Stand-in for Play Services places (not served; README, "Stand-ins"): a place the stand-in picker
 * (ui.PlaceAutocomplete) found, with the members the workplace app reads.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    CharSequence getName();

    CharSequence getAddress();

    LatLng getLatLng();
}
