/*
 * Defines a two-call Android Binder interface: one call asks a remote process for a float limit,
 * the other sends a license string, a device id and a float quota and gets a string back. Stub
 * runs on the service side: it reads each incoming transaction, calls the subclass's
 * implementation and writes the result into the reply. Proxy runs on the client side and does the
 * reverse, packing arguments into a Parcel and reading the reply. Both sides must agree on the
 * descriptor, the transaction codes and the order of arguments. DefaultLicensorService returns 0
 * and null and is not backed by a binder.
 */
package com.galsario.m360.licensor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface LicensorService extends IInterface {

    float getLicenseLimit() throws RemoteException;

    String checkLicense(String license, String deviceid, float quota) throws RemoteException;

    abstract class Stub extends Binder implements LicensorService {
        /**
         * The proxy writes this as the interface token and the stub checks it with
         * enforceInterface, so both sides must hold the same string; asInterface also looks it up
         * locally.
         */
        private static final String DESCRIPTOR = "com.galsario.m360.licensor.ILicensorService";
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION and must match between the proxy and the
         * stub's switch, so renumbering breaks existing clients.
         */
        public static final int TRANSACTION_getLicenseLimit = IBinder.FIRST_CALL_TRANSACTION + 0;
        public static final int TRANSACTION_checkLicense = IBinder.FIRST_CALL_TRANSACTION + 1;

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface in asInterface
            // return it directly to callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.galsario.m360.licensor.ILicensorService interface,
         * generating a proxy if needed.
         */
        public static LicensorService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // In the same process the stub itself comes back, so calls skip marshalling; a remote
            // binder yields null here and is wrapped in a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof LicensorService))) {
                return ((LicensorService) iin);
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
                // Descriptor queries are answered without checking a token, since the caller may
                // not know the interface yet.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getLicenseLimit: {
                    // A parcel whose token does not match DESCRIPTOR is rejected before any
                    // argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    float _result = this.getLicenseLimit();
                    // The no-exception header goes first so the proxy's readException finds it
                    // before it reads the value.
                    reply.writeNoException();
                    reply.writeFloat(_result);
                    return true;
                }
                case TRANSACTION_checkLicense: {
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the reads happen as license,
                    // device id, quota, which is the order the proxy writes them.
                    final String _result = this.checkLicense(
                            data.readString()
                            , data.readString()
                            , data.readFloat()
                    );
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                default: {
                    // Any other code is left to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        public static class Proxy implements LicensorService {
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
            public float getLicenseLimit() throws RemoteException {
                // Both parcels come from the system pool and are recycled in finally, on success,
                // on an exception and on the early return to the default implementation.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                float _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getLicenseLimit, _data, _reply, 0);
                    // The fallback is used only when transact returns false and a default
                    // implementation has been registered; otherwise the reply is read as usual.
                    if ((!_status && (getDefaultImpl() != null))) {
                        return getDefaultImpl().getLicenseLimit();
                    }
                    // If the service side wrote an exception, readException rethrows it here
                    // before the float is read.
                    _reply.readException();
                    _result = _reply.readFloat();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String checkLicense(String authCode, String deviceId, float consume) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(authCode);
                    _data.writeString(deviceId);
                    // The write order must mirror the stub's reads: string, string, float.
                    _data.writeFloat(consume);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_checkLicense, _data, _reply, 0);
                    if ((!_status && (getDefaultImpl() != null))) {
                        return getDefaultImpl().checkLicense(authCode, deviceId, consume);
                    }
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Shared by every proxy in the process; it is set once through setDefaultImpl.
             */
            public static LicensorService sDefaultImpl;
        }

        /**
         * A second call after a non-null implementation has been stored throws; a null argument
         * returns false and leaves the slot empty, so a later call can still fill it.
         */
        public static boolean setDefaultImpl(LicensorService impl) {
            if ((Proxy.sDefaultImpl != null)) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (((impl != null))) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static LicensorService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * No-op implementation that returns 0 for the limit and null for the check.
     */
    class DefaultLicensorService implements LicensorService {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public float getLicenseLimit() throws RemoteException {
            return 0;
        }

        @Override
        public String checkLicense(String authCode, String deviceId, float consume) throws RemoteException {
            return null;
        }

    }
}
