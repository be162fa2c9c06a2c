/*
 * Binder interface the parent exposes so the child can register its ISubprocess. Unlike the other
 * two interfaces, registerSubprocess is a two-way call. The proxy blocks for a reply, and the stub
 * writes writeNoException after the method returns so the proxy's readException finds a clean
 * status.
 */
package com.galsario.streamer.subprocess;

import android.os.IBinder;

public interface ISubprocessClient extends android.os.IInterface {

	public void registerSubprocess(com.galsario.streamer.subprocess.ISubprocess subprocess) throws android.os.RemoteException;

	public static abstract class ISubprocessClientStub extends android.os.Binder implements com.galsario.streamer.subprocess.ISubprocessClient {

		private static final String DESCRIPTOR = "com.galsario.streamer.subprocess.ISubprocessClient";

		public ISubprocessClientStub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static com.galsario.streamer.subprocess.ISubprocessClient asInterface(android.os.IBinder obj) {
		if ((obj==null)) {
		return null;
		}
		android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (((iin!=null)&&(iin instanceof com.galsario.streamer.subprocess.ISubprocessClient))) {
		return ((com.galsario.streamer.subprocess.ISubprocessClient)iin);
		}
			return new ISubprocessClientProxy(obj);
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
		case TRANSACTION_registerSubprocess:
		{
		data.enforceInterface(DESCRIPTOR);
		com.galsario.streamer.subprocess.ISubprocess _arg0;
		// The child's binder is wrapped as an ISubprocess, as a local object or a proxy.
		_arg0 = com.galsario.streamer.subprocess.ISubprocess.ISubprocessStub.asInterface(data.readStrongBinder());
		this.registerSubprocess(_arg0);
		// This must follow the call, because the proxy reads this status before it returns.
		reply.writeNoException();
		return true;
		}
		}
		return super.onTransact(code, data, reply, flags);
		}

		public static final int TRANSACTION_registerSubprocess = (IBinder.FIRST_CALL_TRANSACTION + 0);

		public static class ISubprocessClientProxy implements ISubprocessClient {
			private android.os.IBinder remote;
			public ISubprocessClientProxy(android.os.IBinder remote)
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
			@Override public void registerSubprocess(com.galsario.streamer.subprocess.ISubprocess subprocess) throws android.os.RemoteException
			{
			android.os.Parcel _data = android.os.Parcel.obtain();
			// A reply parcel is needed because the call is synchronous (flags 0). Both parcels are
			// recycled in finally, even when transact throws.
			android.os.Parcel _reply = android.os.Parcel.obtain();
			try {
			_data.writeInterfaceToken(DESCRIPTOR);
			_data.writeStrongBinder((((subprocess!=null))?(subprocess.asBinder()):(null)));
				// Blocks until the parent's registerSubprocess returns; SubprocessConnection's
				// version only posts work to a Handler, so the wait is short.
				remote.transact(ISubprocessClientStub.TRANSACTION_registerSubprocess, _data, _reply, 0);
			_reply.readException();
			}
			finally {
			_reply.recycle();
			_data.recycle();
			}
			}

		}
	}

}
