/*
 * Callback contract reporting either a successful response with its URL and status, or a failure.
 */
package com.gardatix.pinpoint.library.network;

public interface FusionListener {
	
	public void onFusionRequestSuccessful(Object response, String requestURL, int status);
	public void onFusionRequestFailure(String errorMessage, Object request);
	
}
