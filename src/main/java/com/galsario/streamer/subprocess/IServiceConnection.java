/*
 * Binder interface through which one process hands another an IBinder for a service. The Stub is
 * the receiving side: onTransact checks the interface token, reads the binder and calls connected.
 * The Proxy is the sending side: it writes the same token and binder in a one-way transaction, so
 * the caller never waits and gets no reply or remote exception.
 */
package com.galsario.streamer.subprocess;

import android.os.IBinder;

public interface IServiceConnection extends android.os.IInterface {

	public void connected(android.os.IBinder service) throws android.os.RemoteException;

	public static abstract class IServiceConnectionStub extends android.os.Binder implements IServiceConnection {

		private static final String DESCRIPTOR = "com.galsario.streamer.subprocess.IServiceConnection";

		public IServiceConnectionStub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns the object itself when the binder lives in this process, otherwise wraps it in a
		 * proxy; null in gives null out.
		 */
		public static com.galsario.streamer.subprocess.IServiceConnection asInterface(android.os.IBinder obj) {
		if ((obj==null)) {
		return null;
		}
		android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (((iin!=null)&&(iin instanceof com.galsario.streamer.subprocess.IServiceConnection))) {
		return ((com.galsario.streamer.subprocess.IServiceConnection)iin);
		}
			return new IServiceConnectionProxy(obj);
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
		case TRANSACTION_connected:
		{
		// Rejects parcels whose interface token differs from DESCRIPTOR.
		data.enforceInterface(DESCRIPTOR);
		android.os.IBinder _arg0;
		_arg0 = data.readStrongBinder();
		this.connected(_arg0);
		return true;
		}
		}
		return super.onTransact(code, data, reply, flags);
		}

		public static final int TRANSACTION_connected = (IBinder.FIRST_CALL_TRANSACTION + 0);

		public static class IServiceConnectionProxy implements IServiceConnection {
			private android.os.IBinder remote;
			public IServiceConnectionProxy(android.os.IBinder remote)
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
			@Override public void connected(android.os.IBinder service) throws android.os.RemoteException
			{
			android.os.Parcel _data = android.os.Parcel.obtain();
			try {
			_data.writeInterfaceToken(DESCRIPTOR);
			_data.writeStrongBinder(service);
			remote.transact(IServiceConnection.IServiceConnectionStub.TRANSACTION_connected, _data, null, android.os.IBinder.FLAG_ONEWAY);
			}
			finally {
			_data.recycle();
			}
			}

		}
	}

}
