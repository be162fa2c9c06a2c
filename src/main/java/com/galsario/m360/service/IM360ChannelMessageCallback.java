package com.galsario.m360.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The message channel's client side: its state ({@link IM360ServiceConst.MessageChannelConnState}
 * ordinal), the peer's certificates (PEM) to accept or refuse, and the messages the peer sends.
 */
public interface IM360ChannelMessageCallback extends IInterface {

    void onChannelConnectStatusChanged(int state) throws RemoteException;

    boolean onChannelVerifyCertificate(byte[] cert) throws RemoteException;

    void onChannelMessage(int type, byte[] body) throws RemoteException;

    abstract class Stub extends Binder implements IM360ChannelMessageCallback {
        private static final String DESCRIPTOR = "com.galsario.m360.service.IM360ChannelMessageCallback";
        public static final int TRANSACTION_onChannelConnectStatusChanged = IBinder.FIRST_CALL_TRANSACTION + 0;
        public static final int TRANSACTION_onChannelVerifyCertificate = IBinder.FIRST_CALL_TRANSACTION + 1;
        public static final int TRANSACTION_onChannelMessage = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IM360ChannelMessageCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IM360ChannelMessageCallback))) {
                return ((IM360ChannelMessageCallback) iin);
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
                case TRANSACTION_onChannelConnectStatusChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onChannelConnectStatusChanged(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onChannelVerifyCertificate: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.onChannelVerifyCertificate(data.createByteArray());
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_onChannelMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onChannelMessage(data.readInt(), data.createByteArray());
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        public static class Proxy implements IM360ChannelMessageCallback {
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
            public void onChannelConnectStatusChanged(int state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(state);
                    mRemote.transact(Stub.TRANSACTION_onChannelConnectStatusChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean onChannelVerifyCertificate(byte[] cert) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(cert);
                    mRemote.transact(Stub.TRANSACTION_onChannelVerifyCertificate, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onChannelMessage(int type, byte[] body) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    _data.writeByteArray(body);
                    mRemote.transact(Stub.TRANSACTION_onChannelMessage, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
