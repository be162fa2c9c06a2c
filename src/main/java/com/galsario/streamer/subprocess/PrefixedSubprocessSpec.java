/*
 * Wraps another spec and puts fixed arguments before its command line, keeping its environment.
 * Example: prefix {"p"} over {"app_process","/","a.B"} gives {"p","app_process","/","a.B"}.
 */
package com.galsario.streamer.subprocess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class PrefixedSubprocessSpec implements SubprocessSpec {

	private final SubprocessSpec inner;
	private final String[] prefixArgs;

	public PrefixedSubprocessSpec(final SubprocessSpec inner, final String... prefixArgs) {
		this.inner = inner;
		this.prefixArgs = prefixArgs;
	}

	@Override
	public String[] getArgs() {
		final ArrayList<String> args = new ArrayList<>();
		args.addAll(Arrays.asList(prefixArgs));
		args.addAll(Arrays.asList(inner.getArgs()));
		return args.toArray(new String[0]);
	}

	@Override
	public Map<String, String> getEnvironment() {
		return inner.getEnvironment();
	}

}
