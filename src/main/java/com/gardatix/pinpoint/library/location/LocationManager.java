package com.gardatix.pinpoint.library.location;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;

/**
 * Asks the fused location provider for the device position and hands each fix to its
 * {@link LocationListener}. When the location settings need a change, the listener gets the
 * resolvable status; when Play Services are missing or fail, it gets the result code.
 */
public class LocationManager {
    private static final long UPDATE_INTERVAL = 60000;

    private final Activity mActivity;
    private final LocationListener mListener;
    private FusedLocationProviderClient mClient;
    private LocationRequest mLocationRequest;

    private final LocationCallback mLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            Location location = locationResult == null ? null : locationResult.getLastLocation();
            if (location != null) {
                mListener.onLocationRetrievalSuccess(location);
            }
        }
    };

    public LocationManager(Activity activity, LocationListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    /**
     * Checks Play Services and the location settings, then starts the updates.
     */
    public void startUpdates() {
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mActivity);
        if (code != ConnectionResult.SUCCESS) {
            mListener.onLocationRetrievalFailed(GoogleApiAvailability.getInstance().getErrorString(code), code);
            return;
        }
        mClient = LocationServices.getFusedLocationProviderClient(mActivity);
        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                .setInterval(UPDATE_INTERVAL)
                .setFastestInterval(UPDATE_INTERVAL / 2);
        LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest).build();
        LocationServices.getSettingsClient(mActivity).checkLocationSettings(settingsRequest)
                .addOnSuccessListener(response -> startLocationUpdates())
                .addOnFailureListener(e -> {
                    if (e instanceof ResolvableApiException) {
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        mListener.onLocationPermissionNeedsToBeChecked(new Status(resolvable.getStatusCode(),
                                resolvable.getStatusMessage(), resolvable.getResolution()));
                    } else {
                        int status = e instanceof ApiException ? ((ApiException) e).getStatusCode() : ConnectionResult.INTERNAL_ERROR;
                        mListener.onLocationRetrievalFailed(e.getMessage(), status);
                    }
                });
    }

    /**
     * Requests updates again (after the user allowed location); without permission it does nothing.
     */
    @SuppressLint("MissingPermission")
    public void startLocationUpdates() {
        if (mClient == null || mLocationRequest == null) {
            return;
        }
        try {
            mClient.getLastLocation().addOnSuccessListener(location -> {
                if (location != null) {
                    mListener.onLocationRetrievalSuccess(location);
                }
            });
            mClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.getMainLooper());
        } catch (SecurityException e) {
            mListener.onLocationRetrievalFailed(e.getMessage(), ConnectionResult.SUCCESS);
        }
    }

    public void cleanup() {
        if (mClient != null) {
            mClient.removeLocationUpdates(mLocationCallback);
        }
    }
}
