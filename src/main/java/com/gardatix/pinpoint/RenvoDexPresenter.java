/*
 * Declares what a presentation controller implements: commands to start and stop presenting, plus
 * handlers for connected, pausing, paused, stopping, unsupported and error states, and for
 * notification and screen-position presses.
 */
package com.gardatix.pinpoint;

import com.gardatix.renvodex.sender.RenvoDexReceiverEndpoint;

public interface RenvoDexPresenter {

	void stopPresentation();

	void startPresentation();

	void handleLoad();

	void handleDisableButtons();

	void handleConnected(final RenvoDexReceiverEndpoint connectedDevice);

	void handlePausing();

	void handlePaused();

	void handleStopping();

	void startingPresentation();

	void handleNotSupported();

	void presentationStoppedByService(boolean manual);

	void handleScreenPositionPressed();

	void handleNotificationPressed();

	void stopPresentationWithErrorMessage(String errorMessage);

}
