/*
 * Parent-side record of one child. start launches it through the SubprocessHandle and moves
 * STOPPED to STARTING. attachToSubprocess takes the child's service Intent and sends this object
 * to the child. The child then calls registerSubprocess, which checks the caller's uid and posts
 * onAttached to the Handler, giving ATTACHED and a listener callback. Child death posts markDead,
 * giving DEAD. Binder callbacks only post, so state changes run on the Handler's thread. release
 * asks the child to exit, waits for the process, and returns to STOPPED.
 */
package com.galsario.streamer.subprocess;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SubprocessConnection extends ISubprocessClient.ISubprocessClientStub implements IBinder.DeathRecipient {

	private static final int STATE_STOPPED = 0;
	private static final int STATE_STARTING = 1;
	private static final int STATE_ATTACHED = 2;
	private static final int STATE_DEAD = 3;

	private final Logger log = LoggerFactory.getLogger("ST-Streamer");
	private final SubprocessHandle handle;
	private final Handler handler;
	private final SubprocessListener launcher;

	private int state = STATE_STOPPED;
	/**
	 * Taken from Binder.getCallingPid at registration; set to -1 after death.
	 */
	public int pid;
	public ISubprocess subprocess;

	public static void handleDeath(final SubprocessConnection connection) {
		connection.markDead();
	}

	public static void handleAttach(final SubprocessConnection connection, final ISubprocess subprocess, final int pid) {
		connection.onAttached(subprocess, pid);
	}

	public SubprocessConnection(final SubprocessListener launcher, final Handler handler, final SubprocessHandle handle) {
		this.handler = handler;
		this.launcher = launcher;
		this.handle = handle;
	}

	private void onAttached(final ISubprocess subprocess, final int pid) {
		// Registrations outside STARTING, such as a second one after attach, are dropped.
		if (STATE_STARTING != this.state) {
			log.error("subprocess attach in unexpected state: " + this.state);
			return;
		}

		try {
			// Linking before storing the child means a child that died during registration is
			// reported as detached, not attached.
			subprocess.asBinder().linkToDeath(this, 0);
		} catch (RemoteException e) {
			log.error("child process seems to have already died");
			this.state = STATE_DEAD;
			launcher.onSubprocessDetached(this);
			return;
		}

		this.pid = pid;
		this.subprocess = subprocess;
		this.state = STATE_ATTACHED;

		launcher.onSubprocessAttached(this);
	}

	private void markDead() {
		subprocess = null;
		pid = -1;
		state = STATE_DEAD;
		launcher.onSubprocessDetached(this);
	}

	public final void attachToSubprocess(final Intent intent) {
		ISubprocess subprocess = ISubprocess.ISubprocessStub.asInterface(intent.getExtras().getBinder(SubprocessEntry.EXTRA_SUBPROCESS));

		try {
			subprocess.attachClient(this);
		} catch (RemoteException e) {
			log.error("failed to send subprocess client", e);
		}
	}

	@Override
	public final void registerSubprocess(final ISubprocess subprocess) {
		final int uid = Binder.getCallingUid();
		final int pid = Binder.getCallingPid();

		// Only a caller whose uid equals the handle's uid is accepted. Uid and pid must be read
		// here on the binder thread, because the calling identity is only valid during the
		// incoming transaction, not inside the posted Runnable.
		if (uid != handle.getUid()) {
			log.warn("unexpected subprocess from uid: " + uid + " pid: " + pid);
			return;
		}

		handler.post(new Runnable() {
			@Override
			public void run() {
				handleAttach(SubprocessConnection.this, subprocess, pid);
			}
		});
	}

	public boolean bindService(final Intent intent, final ServiceConnection connection) {
		final ServiceConnectionStub stub = new ServiceConnectionStub(intent.getComponent(), connection);

		try {
			subprocess.bindService(intent, stub);
		} catch (RemoteException e) {
			return false;
		}

		return true;
	}

	public final void release() {
		if (state == STATE_STOPPED) {
			log.warn("released called when subprocess not started");
			return;
		}

		if (subprocess != null) {
			subprocess.asBinder().unlinkToDeath(this, 0);
			try {
				subprocess.exit();
			} catch (RemoteException e) {
			}
			subprocess = null;
		}

		// Runs even when the child never attached or is already dead, and blocks until the process
		// exits; a failed exit call is ignored because this wait follows.
		handle.waitForExit();
		state = STATE_STOPPED;
	}

	@Override
	public final void binderDied() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				handleDeath(SubprocessConnection.this);
			}
		});
	}

	public void start() throws IOException {
		if (state != STATE_STOPPED) {
			throw new IllegalStateException("already started");
		}

		handle.start();
		state = STATE_STARTING;
	}

	public interface SubprocessListener {
		void onSubprocessAttached(SubprocessConnection conn);
		void onSubprocessDetached(SubprocessConnection conn);
	}

	public static final class ServiceConnectionStub extends IServiceConnection.IServiceConnectionStub {

		private final ComponentName component;
		private final ServiceConnection connection;

		public ServiceConnectionStub(final ComponentName component, final ServiceConnection connection) {
			this.component = component;
			this.connection = connection;
		}

		@Override
		public void connected(final IBinder service) throws RemoteException {
			connection.onServiceConnected(component, service);
		}

	}

}
