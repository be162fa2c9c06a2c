/*
 * Child-side endpoint. The child builds a subclass and calls startClient, which starts a service
 * in the parent app carrying this binder in the Intent. It then serves attachClient, bindService
 * and exit calls from that parent. After registering, the child links to the client's death and
 * exits with it, and any failure to reach the client also ends it with System.exit(0). storeArgs
 * and loadArgs pass arguments through system properties.
 */
package com.galsario.streamer.subprocess;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;

public abstract class SubprocessEntry extends ISubprocess.ISubprocessStub implements IBinder.DeathRecipient {

	public static final String EXTRA_SUBPROCESS = "com.galsario.streamer.subproces.EXTRA_SUBPROCESS";

	private static final String ARG_PREFIX = "com.galsario.streamer.subprocess.args.";
	private static final String TAG = "Subprocess";

	/**
	 * Each argument is stored under ARG_PREFIX plus its index; {"a","b"} become keys ending 0 and
	 * 1.
	 */
	public static void storeArgs(final String[] args) {
		for (int i = 0; i < args.length; i++) {
			System.setProperty(ARG_PREFIX + i, args[i]);
		}
	}

	public static String[] loadArgs() {
		final ArrayList<String> args = new ArrayList<>();
		// Reads indices upward until the first missing key, which rebuilds the stored array in
		// order.
		for (int i = 0; ; i++) {
			final String arg = System.getProperty(ARG_PREFIX + i, null);
			if (arg == null) {
				break;
			} else {
				args.add(arg);
			}
		}
		return args.toArray(new String[]{});
	}

	public abstract IBinder createBinder(android.content.Intent intent);

	public void startClient(final Context context, final Intent intent) {
		// -2 is the current user
		startClient(context, intent, -2);
	}

	public void startClient(final Context context, final Intent intent, final int userId) {
		final Bundle extras = new Bundle();
		extras.putBinder(EXTRA_SUBPROCESS, this);
		intent.putExtras(extras);

		ComponentName component = null;

		try {
			// The service is started through ActivityManager.getService() with "com.android.shell"
			// as calling package. Any throwable means the client cannot be reached, so the child quits.
			component = android.app.ActivityManager.getService().startService(null, intent, intent.getType(), false, "com.android.shell", null, userId);
		} catch (Throwable t) {
			Log.e(TAG, "unable to start subprocess client service", t);
			System.exit(0);
			return;
		}

		if (component == null) {
			Log.e(TAG, "cannot attach to client process, exiting");
			System.exit(0);
		}
	}

	@Override
	public void attachClient(final IBinder client) {
		try {
			ISubprocessClient.ISubprocessClientStub.asInterface(client).registerSubprocess(this);
			client.linkToDeath(this, 0);
		} catch (RemoteException e) {
			Log.e(TAG, "failed to setup client connection");
			System.exit(0);
		}
	}

	@Override
	public void bindService(final Intent intent, final IServiceConnection connection) {
		final IBinder service = createBinder(intent);

		if (service != null) {
			try {
				connection.connected(service);
			} catch (RemoteException e) {
				Log.e(TAG, "service connection link failure", e);
			}
		}
	}

	@Override
	public void exit() {
		Log.i(TAG, "exit on client request");
		System.exit(0);
	}

	@Override
	public void binderDied() {
		Log.i(TAG, "client died, exiting");
		System.exit(0);
	}

}
