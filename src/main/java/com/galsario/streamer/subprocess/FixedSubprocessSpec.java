/*
 * Spec holding a fixed argument array and environment map. The varargs constructor leaves the
 * environment null, and SubprocessLauncher.start then adds nothing to the inherited environment.
 */
package com.galsario.streamer.subprocess;

import java.util.Map;

public class FixedSubprocessSpec implements SubprocessSpec {

	private final String[] args;
	private final Map<String, String> environment;

	public FixedSubprocessSpec(final String... args) {
		this(args, null);
	}

	public FixedSubprocessSpec(final String[] args, final Map<String, String> environment) {
		this.args = args;
		this.environment = environment;
	}

	@Override
	public String[] getArgs() {
		return args;
	}

	@Override
	public Map<String, String> getEnvironment() {
		return environment;
	}

}
