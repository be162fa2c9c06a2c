/*
 * Receives JSON responses with the current token, failures, downloaded PNG bytes and host
 * resolution results from the request class.
 */
package com.gardatix.pinpoint.library.network;

import com.android.volley.VolleyError;

public interface NetworkRequestListener {

    void onNetworkRequestSuccess(String response, String authorizationToken);
    void onNetworkRequestFailure(VolleyError volleyError);
    void onFileDownloadSuccess(byte[] imageBuffer);
    void onHostResolution(boolean isSuccess, String hostIPAddress);
}
