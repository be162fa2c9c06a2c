package com.galsario.m360.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * The engine's service ({@code com.galsario.m360.AppService}, bound with action
 * {@code com.galsario.m360.service.external.BIND}): server start and stop, options, discovery,
 * endpoint query, the message channel, mirroring and mirror assist.
 */
public interface IM360Service extends IInterface {

    class _Parcel {
        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T val, int parcelableFlags) {
            if (val != null) {
                parcel.writeInt(1);
                val.writeToParcel(parcel, parcelableFlags);
                return;
            }
            parcel.writeInt(0);
        }

        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> c) {
            if (parcel.readInt() != 0) {
                return c.createFromParcel(parcel);
            }
            return null;
        }
    }
    String getServerName() throws RemoteException;
    String getVersion() throws RemoteException;
    void serverStart() throws RemoteException;
    void serverStop() throws RemoteException;
    void setOption(int index, int intValue, String strValue) throws RemoteException;
    AirplayBean queryEndpoint(String address, int port, boolean secured, IM360ChannelMessageCallback cb) throws RemoteException;
    MetricsBean queryQuality() throws RemoteException;
    void registerServiceCallback(IM360Callback callback) throws RemoteException;
    void unregisterServiceCallback(IM360Callback callback) throws RemoteException;
    void registerSessionCallback(IM360Callback callback) throws RemoteException;
    void unregisterSessionCallback(IM360Callback callback) throws RemoteException;
    void startDiscovery(IM360DiscoveryCallback cb) throws RemoteException;
    void stopDiscovery(IM360DiscoveryCallback cb) throws RemoteException;
    void startMessageChannel(String address, int port, boolean secured, IM360ChannelMessageCallback cb) throws RemoteException;
    void stopMessageChannel(IM360ChannelMessageCallback cb) throws RemoteException;
    void sendMessageChannel(byte[] data) throws RemoteException;
    void startMirror(AirplayBean bean, String password, int resultCode, Intent data) throws RemoteException;
    void stopMirror(String address) throws RemoteException;
    void pauseMirror() throws RemoteException;
    void resumeMirror() throws RemoteException;
    void setAuthCode(String code) throws RemoteException;
    void setNotificationFactory(IM360NotificationFactory factory) throws RemoteException;
    void startMirrorAssist(String code, IM360MirrorAssistCallback callback, boolean qrcode) throws RemoteException;
    abstract class Stub extends Binder implements IM360Service {
        private static final String DESCRIPTOR = "com.galsario.m360.service.IM360Service";
        public static final int TRANSACTION_getServerName = IBinder.FIRST_CALL_TRANSACTION + 0;
        public static final int TRANSACTION_getVersion = IBinder.FIRST_CALL_TRANSACTION + 1;
        public static final int TRANSACTION_serverStart = IBinder.FIRST_CALL_TRANSACTION + 2;
        public static final int TRANSACTION_serverStop = IBinder.FIRST_CALL_TRANSACTION + 3;
        public static final int TRANSACTION_setOption = IBinder.FIRST_CALL_TRANSACTION + 4;
        public static final int TRANSACTION_queryEndpoint = IBinder.FIRST_CALL_TRANSACTION + 5;
        public static final int TRANSACTION_queryQuality = IBinder.FIRST_CALL_TRANSACTION + 6;
        public static final int TRANSACTION_registerServiceCallback = IBinder.FIRST_CALL_TRANSACTION + 7;
        public static final int TRANSACTION_unregisterServiceCallback = IBinder.FIRST_CALL_TRANSACTION + 8;
        public static final int TRANSACTION_registerSessionCallback = IBinder.FIRST_CALL_TRANSACTION + 9;
        public static final int TRANSACTION_unregisterSessionCallback = IBinder.FIRST_CALL_TRANSACTION + 10;
        public static final int TRANSACTION_startDiscovery = IBinder.FIRST_CALL_TRANSACTION + 11;
        public static final int TRANSACTION_stopDiscovery = IBinder.FIRST_CALL_TRANSACTION + 12;
        public static final int TRANSACTION_startMessageChannel = IBinder.FIRST_CALL_TRANSACTION + 13;
        public static final int TRANSACTION_stopMessageChannel = IBinder.FIRST_CALL_TRANSACTION + 14;
        public static final int TRANSACTION_sendMessageChannel = IBinder.FIRST_CALL_TRANSACTION + 15;
        public static final int TRANSACTION_startMirror = IBinder.FIRST_CALL_TRANSACTION + 16;
        public static final int TRANSACTION_stopMirror = IBinder.FIRST_CALL_TRANSACTION + 17;
        public static final int TRANSACTION_pauseMirror = IBinder.FIRST_CALL_TRANSACTION + 18;
        public static final int TRANSACTION_resumeMirror = IBinder.FIRST_CALL_TRANSACTION + 19;
        public static final int TRANSACTION_setAuthCode = IBinder.FIRST_CALL_TRANSACTION + 20;
        public static final int TRANSACTION_setNotificationFactory = IBinder.FIRST_CALL_TRANSACTION + 21;
        public static final int TRANSACTION_startMirrorAssist = IBinder.FIRST_CALL_TRANSACTION + 22;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IM360Service asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IM360Service))) {
                return ((IM360Service) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case TRANSACTION_getServerName: {
                    String _result = this.getServerName();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getVersion: {
                    String _result = this.getVersion();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_serverStart: {
                    this.serverStart();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_serverStop: {
                    this.serverStop();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setOption: {
                    this.setOption(data.readInt(), data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_queryEndpoint: {
                    AirplayBean _result = this.queryEndpoint(data.readString(), data.readInt(), data.readInt() != 0, IM360ChannelMessageCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_queryQuality: {
                    MetricsBean _result = this.queryQuality();
                    reply.writeNoException();
                    _Parcel.writeTypedObject(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_registerServiceCallback: {
                    this.registerServiceCallback(IM360Callback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterServiceCallback: {
                    this.unregisterServiceCallback(IM360Callback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerSessionCallback: {
                    this.registerSessionCallback(IM360Callback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterSessionCallback: {
                    this.unregisterSessionCallback(IM360Callback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startDiscovery: {
                    this.startDiscovery(IM360DiscoveryCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopDiscovery: {
                    this.stopDiscovery(IM360DiscoveryCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startMessageChannel: {
                    this.startMessageChannel(data.readString(), data.readInt(), data.readInt() != 0, IM360ChannelMessageCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopMessageChannel: {
                    this.stopMessageChannel(IM360ChannelMessageCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendMessageChannel: {
                    this.sendMessageChannel(data.createByteArray());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startMirror: {
                    this.startMirror(_Parcel.readTypedObject(data, AirplayBean.CREATOR), data.readString(), data.readInt(), _Parcel.readTypedObject(data, Intent.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopMirror: {
                    this.stopMirror(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_pauseMirror: {
                    this.pauseMirror();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_resumeMirror: {
                    this.resumeMirror();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setAuthCode: {
                    this.setAuthCode(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setNotificationFactory: {
                    this.setNotificationFactory(IM360NotificationFactory.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startMirrorAssist: {
                    this.startMirrorAssist(data.readString(), IM360MirrorAssistCallback.Stub.asInterface(data.readStrongBinder()), data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        public static class Proxy implements IM360Service {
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
            public String getServerName() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getServerName, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getVersion, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void serverStart() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_serverStart, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void serverStop() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_serverStop, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setOption(int index, int intValue, String strValue) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(index);
                    _data.writeInt(intValue);
                    _data.writeString(strValue);
                    mRemote.transact(Stub.TRANSACTION_setOption, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public AirplayBean queryEndpoint(String address, int port, boolean secured, IM360ChannelMessageCallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(address);
                    _data.writeInt(port);
                    _data.writeInt(secured ? 1 : 0);
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_queryEndpoint, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, AirplayBean.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public MetricsBean queryQuality() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_queryQuality, _data, _reply, 0);
                    _reply.readException();
                    return _Parcel.readTypedObject(_reply, MetricsBean.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerServiceCallback(IM360Callback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_registerServiceCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterServiceCallback(IM360Callback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_unregisterServiceCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerSessionCallback(IM360Callback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_registerSessionCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterSessionCallback(IM360Callback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_unregisterSessionCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void startDiscovery(IM360DiscoveryCallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_startDiscovery, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stopDiscovery(IM360DiscoveryCallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_stopDiscovery, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void startMessageChannel(String address, int port, boolean secured, IM360ChannelMessageCallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(address);
                    _data.writeInt(port);
                    _data.writeInt(secured ? 1 : 0);
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_startMessageChannel, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stopMessageChannel(IM360ChannelMessageCallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_stopMessageChannel, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendMessageChannel(byte[] data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(data);
                    mRemote.transact(Stub.TRANSACTION_sendMessageChannel, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void startMirror(AirplayBean bean, String password, int resultCode, Intent data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(_data, bean, 0);
                    _data.writeString(password);
                    _data.writeInt(resultCode);
                    _Parcel.writeTypedObject(_data, data, 0);
                    mRemote.transact(Stub.TRANSACTION_startMirror, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stopMirror(String address) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(address);
                    mRemote.transact(Stub.TRANSACTION_stopMirror, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void pauseMirror() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_pauseMirror, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void resumeMirror() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_resumeMirror, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setAuthCode(String code) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(code);
                    mRemote.transact(Stub.TRANSACTION_setAuthCode, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setNotificationFactory(IM360NotificationFactory factory) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(factory != null ? factory.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_setNotificationFactory, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void startMirrorAssist(String code, IM360MirrorAssistCallback callback, boolean qrcode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(code);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    _data.writeInt(qrcode ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_startMirrorAssist, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
