/*
 * Turns the current process into an app process for a package. It prepares the main Looper and
 * saves args for SubprocessEntry.loadArgs. It then attaches the object from
 * hiddenapi.SystemServices.activityThread() and binds it with the package's ApplicationInfo and a
 * locale-only Configuration. Finally it runs the Looper, so run does not return while the loop
 * runs.
 */
package com.galsario.streamer.subprocess;

import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;

import java.util.Locale;

public abstract class SubprocessStarter {

	public ApplicationInfo getAppInfo(final String packageName) throws Throwable {
		return hiddenapi.SystemServices.packageManager().getApplicationInfo(packageName, 0, 0);
	}

	public Configuration createConfiguration() {
		final Configuration config = new Configuration();
		config.locale = Locale.getDefault();
		return config;
	}

	public void run(final String packageName, final String processName, final String[] args) throws Throwable {
		Looper.prepareMainLooper();

		SubprocessEntry.storeArgs(args);

		final runtime.AppThread ctl = hiddenapi.SystemServices.activityThread();
		ctl.attach(false);

		final ApplicationInfo appInfo = getAppInfo(packageName);
		final Configuration config = createConfiguration();

		// A null processName falls back to the package name.
		ctl.bindApplication(processName!=null?processName:appInfo.packageName, appInfo, config, new Bundle());

		Looper.loop();
	}

}
