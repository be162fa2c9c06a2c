/*
 * Command line and extra environment a launcher uses to start a child.
 */
package com.galsario.streamer.subprocess;

import java.util.Map;

public interface SubprocessSpec {
	public String[] getArgs();
	public Map<String, String> getEnvironment();
}
