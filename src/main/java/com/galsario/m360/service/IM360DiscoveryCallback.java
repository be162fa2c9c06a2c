package com.galsario.m360.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receivers that the engine's discovery resolves or loses.
 */
public interface IM360DiscoveryCallback extends IInterface {

    void onResolved(AirplayBean bean) throws RemoteException;

    void onRemoved(String name, String type, String deviceId) throws RemoteException;

    abstract class Stub extends Binder implements IM360DiscoveryCallback {
        private static final String DESCRIPTOR = "com.galsario.m360.service.IM360DiscoveryCallback";
        public static final int TRANSACTION_onResolved = IBinder.FIRST_CALL_TRANSACTION + 0;
        public static final int TRANSACTION_onRemoved = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IM360DiscoveryCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IM360DiscoveryCallback))) {
                return ((IM360DiscoveryCallback) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onResolved: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onResolved(data.readInt() != 0 ? AirplayBean.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onRemoved: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onRemoved(data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        public static class Proxy implements IM360DiscoveryCallback {
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onResolved(AirplayBean bean) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (bean != null) {
                        _data.writeInt(1);
                        bean.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onResolved, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onRemoved(String name, String type, String deviceId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(name);
                    _data.writeString(type);
                    _data.writeString(deviceId);
                    mRemote.transact(Stub.TRANSACTION_onRemoved, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
