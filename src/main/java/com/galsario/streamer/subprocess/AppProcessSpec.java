/*
 * Describes a child process that runs a Java main class through app_process, with the app's
 * installed code file on CLASSPATH so that class can be loaded. Both the argument array and the
 * environment map are rebuilt on every call.
 */
package com.galsario.streamer.subprocess;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class AppProcessSpec implements SubprocessSpec {

	private final Context context;
	private final Class<?> mainClass;
	private final String[] extraArgs;

	public AppProcessSpec(Context context, Class<?> mainClass) {
		this(context, mainClass, new String[0]);
	}

	public AppProcessSpec(Context context, Class<?> mainClass, final String... extraArgs) {
		this.context = context;
		this.mainClass = mainClass;
		this.extraArgs = extraArgs;
	}

	@Override
	public String[] getArgs() {
		// Example: mainClass a.B with extra args "x" gives app_process / a.B x.
		ArrayList<String> args = new ArrayList<>();
		args.add("app_process");
		args.add("/");
		args.add(mainClass.getName());
		args.addAll(Arrays.asList(extraArgs));

		return args.toArray(new String[]{});
	}

	@Override
	public Map<String, String> getEnvironment() {
		Map<String, String> env = new HashMap<>();
		env.put("CLASSPATH", context.getApplicationInfo().publicSourceDir);
		return env;
	}

}
