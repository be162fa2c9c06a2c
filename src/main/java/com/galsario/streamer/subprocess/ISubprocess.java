/*
 * Binder interface exposed by the child process, with three one-way calls. attachClient gives the
 * child the parent's client binder, exit asks it to quit, and bindService asks it to build a
 * service binder for an Intent and return it through an IServiceConnection. The stub decodes each
 * transaction code to its method and the proxy encodes it. Codes and parcel layout must match on
 * both sides, since fields are read in the order they were written.
 */
package com.galsario.streamer.subprocess;

import android.os.IBinder;
import android.os.RemoteException;

public interface ISubprocess extends android.os.IInterface {

	public void attachClient(android.os.IBinder client) throws android.os.RemoteException;

	public void exit() throws RemoteException;

	public void bindService(android.content.Intent intent, com.galsario.streamer.subprocess.IServiceConnection connection) throws android.os.RemoteException;

	public static abstract class ISubprocessStub extends android.os.Binder implements com.galsario.streamer.subprocess.ISubprocess {

		private static final String DESCRIPTOR = "com.galsario.streamer.subprocess.ISubprocess";

		public ISubprocessStub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static com.galsario.streamer.subprocess.ISubprocess asInterface(android.os.IBinder obj) {
		if ((obj==null)) {
		return null;
		}
		android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (((iin!=null)&&(iin instanceof com.galsario.streamer.subprocess.ISubprocess))) {
		return ((com.galsario.streamer.subprocess.ISubprocess)iin);
		}
			return new ISubprocessProxy(obj);
		}
		@Override public android.os.IBinder asBinder()
		{
		return this;
		}
		@Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
		{
		switch (code)
		{
		case INTERFACE_TRANSACTION:
		{
		reply.writeString(DESCRIPTOR);
		return true;
		}
		case TRANSACTION_attachClient:
		{
		data.enforceInterface(DESCRIPTOR);
		android.os.IBinder _arg0;
		_arg0 = data.readStrongBinder();
		this.attachClient(_arg0);
		return true;
		}
		case TRANSACTION_exit:
		{
		data.enforceInterface(DESCRIPTOR);
		this.exit();
		return true;
		}
		case TRANSACTION_bindService:
		{
		data.enforceInterface(DESCRIPTOR);
		android.content.Intent _arg0;
		// A nullable Intent travels as a flag int, either 1 followed by the Intent or 0 alone;
		// this read mirrors the proxy's write.
		if ((0!=data.readInt())) {
		_arg0 = android.content.Intent.CREATOR.createFromParcel(data);
		}
		else {
		_arg0 = null;
		}
		com.galsario.streamer.subprocess.IServiceConnection _arg1;
		// The connection binder is wrapped as an IServiceConnection, as a local object or a proxy;
		// a null binder gives a null connection.
		_arg1 = com.galsario.streamer.subprocess.IServiceConnection.IServiceConnectionStub.asInterface(data.readStrongBinder());
		this.bindService(_arg0, _arg1);
		return true;
		}
		}
		return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Stub and proxy both use these offsets from FIRST_CALL_TRANSACTION, so renumbering one
		 * changes both.
		 */
		public static final int TRANSACTION_attachClient = (IBinder.FIRST_CALL_TRANSACTION + 0);
		public static final int TRANSACTION_exit = (IBinder.FIRST_CALL_TRANSACTION + 1);
		public static final int TRANSACTION_bindService = (IBinder.FIRST_CALL_TRANSACTION + 2);

		public static class ISubprocessProxy implements ISubprocess {
			private android.os.IBinder remote;
			public ISubprocessProxy(android.os.IBinder remote)
			{
				this.remote = remote;
			}
			@Override public android.os.IBinder asBinder()
			{
			return remote;
			}
			public String getInterfaceDescriptor()
			{
			return DESCRIPTOR;
			}
			@Override public void attachClient(android.os.IBinder client) throws android.os.RemoteException
			{
			android.os.Parcel _data = android.os.Parcel.obtain();
			try {
			_data.writeInterfaceToken(DESCRIPTOR);
			_data.writeStrongBinder(client);
			// FLAG_ONEWAY makes transact return without waiting for the child, so no reply parcel
			// is passed and failures inside attachClient never reach this caller.
			remote.transact(ISubprocessStub.TRANSACTION_attachClient, _data, null, IBinder.FLAG_ONEWAY);
			}
			finally {
			_data.recycle();
			}
			}
			@Override public void exit() throws RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Sent one-way, so this returns before the child is gone;
					// SubprocessConnection.release relies on waitForExit afterwards to know it
					// ended.
					remote.transact(ISubprocessStub.TRANSACTION_exit, _data, null, IBinder.FLAG_ONEWAY);
				}
				finally {
					_data.recycle();
				}
			}
			@Override public void bindService(android.content.Intent intent, com.galsario.streamer.subprocess.IServiceConnection connection) throws android.os.RemoteException
			{
			android.os.Parcel _data = android.os.Parcel.obtain();
			try {
			_data.writeInterfaceToken(DESCRIPTOR);
			if ((intent!=null)) {
			_data.writeInt(1);
			intent.writeToParcel(_data, 0);
			}
			else {
			_data.writeInt(0);
			}
			// A null connection is written as a null binder.
			_data.writeStrongBinder((((connection!=null))?(connection.asBinder()):(null)));
			remote.transact(ISubprocessStub.TRANSACTION_bindService, _data, null, IBinder.FLAG_ONEWAY);
			}
			finally {
			_data.recycle();
			}
			}

		}
	}

}
