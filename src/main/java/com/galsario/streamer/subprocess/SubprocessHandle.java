/*
 * Start, owning uid and blocking wait for a launched child process.
 */
package com.galsario.streamer.subprocess;

import java.io.IOException;

public interface SubprocessHandle {
	void start() throws IOException;
	int getUid();
	void waitForExit();
}
