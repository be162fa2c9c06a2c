/*
 * Callbacks receiving a token on success or a message on failure.
 */
package com.gardatix.pinpoint.library.adal;

public interface AzureListener {

    void onAzureRequestSuccessful( Object source, String token, boolean isValidation );

    void onAzureRequestFailure( String message, Object source );
}
