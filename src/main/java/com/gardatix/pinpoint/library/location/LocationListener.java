package com.gardatix.pinpoint.library.location;

import com.google.android.gms.common.api.Status;

/**
 * Callbacks of {@link LocationManager}: a fix, a settings problem the user can resolve, or a failure
 * with the Play Services result code.
 */
public interface LocationListener {
    void onLocationRetrievalSuccess(Object responseObject);

    void onLocationPermissionNeedsToBeChecked(Status status);

    void onLocationRetrievalFailed(String errorObject, int errorCode);
}
