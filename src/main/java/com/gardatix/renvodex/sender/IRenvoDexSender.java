/*
 * Defines the Binder contract through which clients query and drive a remote sender service:
 * connection and discovery of receivers, playback control, settings, notifications and observer
 * registration. A client calls a Proxy method, which writes the interface token and the arguments
 * into a Parcel, sends it with a numeric transaction code and decodes the reply. On the service
 * side, Stub.onTransact reads the same code, decodes the arguments in the same order, calls the
 * concrete implementation and writes the status and result back. Both sides must agree on the
 * descriptor, on each method's code and on the exact order and encoding of every field, and
 * _Parcel supplies the null-aware encoding of single Parcelable values used in both directions.
 * Stub.asInterface chooses between the local object and a Proxy, and Default answers every call
 * with null, zero or nothing.
 */
package com.gardatix.renvodex.sender;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.gardatix.renvodex.sender.messages.RenvoDexConnectionState;
import com.gardatix.renvodex.sender.messages.RenvoDexEncoderFormat;
import com.gardatix.renvodex.sender.messages.RenvoDexErrorStatus;
import com.gardatix.renvodex.sender.messages.RenvoDexLibrary;
import com.gardatix.renvodex.sender.messages.RenvoDexLoadedState;
import com.gardatix.renvodex.sender.messages.RenvoDexScreenCapturePermission;
import com.gardatix.renvodex.sender.messages.RenvoDexScreenPosition;
import com.gardatix.renvodex.sender.messages.RenvoDexSize;
import com.gardatix.renvodex.sender.messages.RenvoDexStreamingState;
import com.gardatix.renvodex.sender.messages.RenvoDexTaskEndpointResult;
import com.gardatix.renvodex.sender.messages.RenvoDexTaskResult;

/**
 * Every method may throw RemoteException when it goes through a Proxy, either because the
 * transaction itself failed or because the service reported an exception that readException
 * rethrows on the caller's side.
 */
public interface IRenvoDexSender extends IInterface {
    /**
     * Token that every Proxy call writes first and that Stub checks before decoding arguments; it
     * is also the key used by attachInterface and queryLocalInterface, so changing it on only one
     * side makes every call fail the interface check.
     */
    String DESCRIPTOR = "com.gardatix.renvodex.sender.IRenvoDexSender";

    /**
     * Shared encoding for one nullable Parcelable: a presence int followed by the object's own
     * fields when present. Proxy arguments, proxy results, stub arguments and stub results all use
     * these two helpers, which keeps the format symmetric.
     */
    class _Parcel {
        /**
         * For a null value only the int 0 is written, and for a non-null value the int 1 is
         * written followed by whatever writeToParcel emits. The flags are passed through
         * unchanged: proxies pass 0 for arguments and the stub passes 1 for return values.
         */
        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T val, int parcelableFlags) {
            if (val != null) {
                parcel.writeInt(1);
                val.writeToParcel(parcel, parcelableFlags);
                return;
            }
            parcel.writeInt(0);
        }

        /**
         * Mirror of writeTypedObject. Any nonzero presence int counts as present, and for a null
         * value only that single int is consumed, so the next field is read from the right
         * position.
         */
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> c) {
            if (parcel.readInt() != 0) {
                return c.createFromParcel(parcel);
            }
            return null;
        }
    }

    /**
     * The Proxy writes receiverIp, username and password in this order, and the Stub reads three
     * strings back in the same order; a null string survives the trip as null.
     */
    RenvoDexTaskEndpointResult connect(String receiverIp, String username, String password) throws RemoteException;

    /**
     * The receiver goes first with a presence flag, so a null endpoint reaches the service as
     * null, followed by the two strings.
     */
    RenvoDexTaskEndpointResult connectDiscovered(RenvoDexReceiverEndpoint receiver, String username, String password) throws RemoteException;

    RenvoDexTaskResult disconnect() throws RemoteException;

    /**
     * The result crosses as a typed array: a length, then each element with its own presence flag.
     * A null array is sent as length -1 and comes back as null.
     */
    RenvoDexReceiverEndpoint[] discover() throws RemoteException;

    RenvoDexConnectionState getConnectionState() throws RemoteException;

    RenvoDexErrorStatus getErrorStatus() throws RemoteException;

    RenvoDexLibrary[] getLibraryVersions() throws RemoteException;

    RenvoDexLoadedState getLoadedState() throws RemoteException;

    RenvoDexEncoderFormat getNegotiatedFormat() throws RemoteException;

    RenvoDexSize getNegotiatedResolution() throws RemoteException;

    RenvoDexEncoderFormat getPreferredFormat() throws RemoteException;

    /**
     * The only method whose result is a bare int; it has no presence flag and cannot express null.
     */
    int getQuality() throws RemoteException;

    RenvoDexReceiverEndpoint getReceiver() throws RemoteException;

    RenvoDexSize getReceiverResolution() throws RemoteException;

    RenvoDexReceiverEndpoint[] getReceivers() throws RemoteException;

    RenvoDexScreenCapturePermission getScreenCapturePermissionState() throws RemoteException;

    RenvoDexScreenPosition getScreenPosition() throws RemoteException;

    RenvoDexSize getScreenResolution() throws RemoteException;

    RenvoDexStreamingState getStreamingState() throws RemoteException;

    String getVersion() throws RemoteException;

    RenvoDexTaskResult load() throws RemoteException;

    RenvoDexTaskResult pause() throws RemoteException;

    RenvoDexTaskResult play(RenvoDexScreenPosition position) throws RemoteException;

    RenvoDexTaskEndpointResult query(String query) throws RemoteException;

    /**
     * The observer travels as a binder object rather than as flattened data, so the service
     * receives a handle it can call back through.
     */
    void register(IRenvoDexSenderObserver observer) throws RemoteException;

    void setNotification(String title, String subtitle) throws RemoteException;

    void setNotificationWithPriority(String title, String subtitle, int priority) throws RemoteException;

    void setPreferredFormat(RenvoDexEncoderFormat format) throws RemoteException;

    void setQuality(int quality) throws RemoteException;

    /**
     * The int and the Intent are written in this order. The Intent carries a presence flag, so a
     * null Intent arrives as null.
     */
    void setScreenCapturePermission(int resultCode, Intent data) throws RemoteException;

    void setScreenPosition(RenvoDexScreenPosition position) throws RemoteException;

    RenvoDexTaskResult stop() throws RemoteException;

    RenvoDexTaskResult unload() throws RemoteException;

    void unregister(IRenvoDexSenderObserver observer) throws RemoteException;

    /**
     * Base for the service-side implementation. Subclasses implement the interface methods, and
     * this class turns incoming transactions into calls on them. Incoming transactions run on the
     * hosting process's binder threads, not on the caller's thread.
     */
    abstract class Stub extends Binder implements IRenvoDexSender {
        /**
         * The codes run from 1 to 34 with no gaps but not in declaration order. Each Proxy method
         * passes its code as a literal number, so renumbering a constant here also requires
         * changing the matching transact call below.
         */
        public static final int TRANSACTION_connect = 27;
        public static final int TRANSACTION_connectDiscovered = 28;
        public static final int TRANSACTION_disconnect = 29;
        public static final int TRANSACTION_discover = 26;
        public static final int TRANSACTION_getConnectionState = 5;
        public static final int TRANSACTION_getErrorStatus = 3;
        public static final int TRANSACTION_getLibraryVersions = 2;
        public static final int TRANSACTION_getLoadedState = 4;
        public static final int TRANSACTION_getNegotiatedFormat = 15;
        public static final int TRANSACTION_getNegotiatedResolution = 14;
        public static final int TRANSACTION_getPreferredFormat = 10;
        public static final int TRANSACTION_getQuality = 19;
        public static final int TRANSACTION_getReceiver = 16;
        public static final int TRANSACTION_getReceiverResolution = 17;
        public static final int TRANSACTION_getReceivers = 18;
        public static final int TRANSACTION_getScreenCapturePermissionState = 8;
        public static final int TRANSACTION_getScreenPosition = 12;
        public static final int TRANSACTION_getScreenResolution = 9;
        public static final int TRANSACTION_getStreamingState = 6;
        public static final int TRANSACTION_getVersion = 1;
        public static final int TRANSACTION_load = 23;
        public static final int TRANSACTION_pause = 31;
        public static final int TRANSACTION_play = 30;
        public static final int TRANSACTION_query = 25;
        public static final int TRANSACTION_register = 33;
        public static final int TRANSACTION_setNotification = 21;
        public static final int TRANSACTION_setNotificationWithPriority = 22;
        public static final int TRANSACTION_setPreferredFormat = 11;
        public static final int TRANSACTION_setQuality = 20;
        public static final int TRANSACTION_setScreenCapturePermission = 7;
        public static final int TRANSACTION_setScreenPosition = 13;
        public static final int TRANSACTION_stop = 32;
        public static final int TRANSACTION_unload = 24;
        public static final int TRANSACTION_unregister = 34;

        /**
         * Registering this object under DESCRIPTOR lets queryLocalInterface return it, which is
         * how asInterface detects a same-process caller and skips parceling.
         */
        public Stub() {
            attachInterface(this, IRenvoDexSender.DESCRIPTOR);
        }

        /**
         * Decodes one call: it checks the token, reads the arguments in the proxy's write order,
         * invokes the implementation and writes a status followed by any result. Cases that return
         * a Parcelable break out to a shared tail, while void, int, String and array cases write
         * their own replies and return true.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Calls in the user transaction range must carry this interface's token
            if (code >= 1 && code <= 16777215) {
                // Reading the token also advances the read position past it, so this check must
                // happen before any argument is read. A token that does not match DESCRIPTOR makes
                // enforceInterface throw, and the call goes no further.
                data.enforceInterface(IRenvoDexSender.DESCRIPTOR);
            }
            // This code lies outside the checked range, so no token is required to ask for the
            // descriptor.
            if (code == 1598968902) {
                // INTERFACE_TRANSACTION: report the descriptor
                reply.writeString(IRenvoDexSender.DESCRIPTOR);
                return true;
            }
            // Filled only by the cases that break out of the switch; each of those returns a
            // single Parcelable, which may be null, and is encoded by the shared tail.
            Parcelable result;
            switch (code) {
                // The status must come before the payload because Proxy.getVersion calls
                // readException first and then readString.
                case TRANSACTION_getVersion: {
                    String version = getVersion();
                    reply.writeNoException();
                    reply.writeString(version);
                    return true;
                }
                // writeTypedArray with flag 1 writes the length and then each element behind its
                // own presence flag; createTypedArray on the proxy reverses it.
                case TRANSACTION_getLibraryVersions: {
                    RenvoDexLibrary[] libraryVersions = getLibraryVersions();
                    reply.writeNoException();
                    reply.writeTypedArray(libraryVersions, 1);
                    return true;
                }
                // Like the other cases that break, this one relies on the tail after the switch to
                // write the status and then the result with its presence flag.
                case TRANSACTION_getErrorStatus:
                    result = getErrorStatus();
                    break;
                case TRANSACTION_getLoadedState:
                    result = getLoadedState();
                    break;
                case TRANSACTION_getConnectionState:
                    result = getConnectionState();
                    break;
                case TRANSACTION_getStreamingState:
                    result = getStreamingState();
                    break;
                case TRANSACTION_setScreenCapturePermission:
                    // Java evaluates arguments left to right, so the int is read before the
                    // Intent, matching the proxy's write order. A presence flag of 0 delivers a
                    // null Intent to the implementation.
                    setScreenCapturePermission(data.readInt(), _Parcel.readTypedObject(data, Intent.CREATOR));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getScreenCapturePermissionState:
                    result = getScreenCapturePermissionState();
                    break;
                case TRANSACTION_getScreenResolution:
                    result = getScreenResolution();
                    break;
                case TRANSACTION_getPreferredFormat:
                    result = getPreferredFormat();
                    break;
                case TRANSACTION_setPreferredFormat:
                    // A null format written by the proxy arrives here as null, so implementations
                    // receive whatever the caller passed, null included.
                    setPreferredFormat(_Parcel.readTypedObject(data, RenvoDexEncoderFormat.CREATOR));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getScreenPosition:
                    result = getScreenPosition();
                    break;
                case TRANSACTION_setScreenPosition:
                    // Same nullable decoding as the other setters; only the status is written
                    // back, with no payload.
                    setScreenPosition(_Parcel.readTypedObject(data, RenvoDexScreenPosition.CREATOR));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getNegotiatedResolution:
                    result = getNegotiatedResolution();
                    break;
                case TRANSACTION_getNegotiatedFormat:
                    result = getNegotiatedFormat();
                    break;
                case TRANSACTION_getReceiver:
                    result = getReceiver();
                    break;
                case TRANSACTION_getReceiverResolution:
                    result = getReceiverResolution();
                    break;
                // Same array encoding as getLibraryVersions, so an empty array and a null array
                // stay distinct on the client: length 0 versus length -1.
                case TRANSACTION_getReceivers: {
                    RenvoDexReceiverEndpoint[] receivers = getReceivers();
                    reply.writeNoException();
                    reply.writeTypedArray(receivers, 1);
                    return true;
                }
                // Written as a plain int with no presence flag, matching Proxy.getQuality, which
                // reads exactly one int after the status.
                case TRANSACTION_getQuality: {
                    int quality = getQuality();
                    reply.writeNoException();
                    reply.writeInt(quality);
                    return true;
                }
                case TRANSACTION_setQuality:
                    setQuality(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setNotification:
                    // The first readString is title and the second is subtitle, because of
                    // left-to-right argument evaluation.
                    setNotification(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setNotificationWithPriority:
                    // Reads title, subtitle and then priority, which is the same order
                    // Proxy.setNotificationWithPriority writes them.
                    setNotificationWithPriority(data.readString(), data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_load:
                    result = load();
                    break;
                case TRANSACTION_unload:
                    result = unload();
                    break;
                case TRANSACTION_query:
                    // A single string argument; the result is a RenvoDexTaskEndpointResult encoded
                    // by the shared tail.
                    result = query(data.readString());
                    break;
                case TRANSACTION_discover: {
                    RenvoDexReceiverEndpoint[] endpoints = discover();
                    reply.writeNoException();
                    reply.writeTypedArray(endpoints, 1);
                    return true;
                }
                case TRANSACTION_connect:
                    // The three reads map positionally onto receiverIp, username and password.
                    // Reordering the parameters on only one side would silently swap the values,
                    // because all three are strings and nothing else distinguishes them.
                    result = connect(data.readString(), data.readString(), data.readString());
                    break;
                case TRANSACTION_connectDiscovered:
                    // The endpoint, with its presence flag, must be read before the two strings
                    // because the proxy writes it first.
                    result = connectDiscovered(_Parcel.readTypedObject(data, RenvoDexReceiverEndpoint.CREATOR),
                            data.readString(), data.readString());
                    break;
                case TRANSACTION_disconnect:
                    result = disconnect();
                    break;
                case TRANSACTION_play:
                    // The position is decoded with a presence flag, so play can receive null.
                    result = play(_Parcel.readTypedObject(data, RenvoDexScreenPosition.CREATOR));
                    break;
                case TRANSACTION_pause:
                    result = pause();
                    break;
                case TRANSACTION_stop:
                    result = stop();
                    break;
                case TRANSACTION_register:
                    // readStrongBinder returns the binder that the proxy wrote with
                    // writeStrongInterface, and the observer's Stub.asInterface wraps it so the
                    // implementation can call back through it.
                    register(IRenvoDexSenderObserver.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregister:
                    // Decoded exactly like register, so the implementation gets the same binder
                    // for the same client-side observer object.
                    unregister(IRenvoDexSenderObserver.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                // Codes not handled above go to Binder's own handling, which covers the
                // framework's reserved codes and returns false for anything it does not know.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            // Shared reply for every case that breaks: the status first, then the result with flag
            // 1. The proxy reads them in the same order with readException and readTypedObject.
            reply.writeNoException();
            _Parcel.writeTypedObject(reply, result, 1);
            return true;
        }

        /**
         * Converts a binder into the interface. A null binder gives null. A binder whose local
         * interface is an IRenvoDexSender, as in the same process, is returned directly, so calls
         * become plain Java calls without parceling. Any other binder is wrapped in a new Proxy.
         */
        public static IRenvoDexSender asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(IRenvoDexSender.DESCRIPTOR);
            // The instanceof test keeps an object registered under this descriptor but of another
            // type from being cast; such a binder, like a remote one, is reached through a Proxy.
            if (iin == null || !(iin instanceof IRenvoDexSender)) {
                return new Proxy(binder);
            }
            return (IRenvoDexSender) iin;
        }

        @Override
        public IBinder asBinder() {
            // The Stub is itself the Binder object, so the object handed to other processes is
            // this instance.
            return this;
        }

        /**
         * Client-side implementation. Each method writes the token and then its arguments in the
         * same order the matching onTransact case reads them, sends one synchronous transaction
         * and decodes the reply.
         */
        public static class Proxy implements IRenvoDexSender {
            /**
             * Binder that every call is sent to. It is assigned only in the constructor and is
             * returned unchanged by asBinder.
             */
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Answered locally from the constant, without a transaction.
             */
            public String getInterfaceDescriptor() {
                return IRenvoDexSender.DESCRIPTOR;
            }

            @Override
            public String getVersion() throws RemoteException {
                // Both parcels come from the Parcel pool, and the finally block returns them even
                // when transact or readException throws, so neither parcel is used after being
                // recycled.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token must be the first thing written, because enforceInterface on the
                    // service side reads it before any argument.
                    _data.writeInterfaceToken(IRenvoDexSender.DESCRIPTOR);
                    // Flags 0 make this a two-way call that blocks until the service replies. If
                    // the service's process has died, transact throws a RemoteException.
                    this.mRemote.transact(1, _data, _reply, 0);
                    // Reads the status written by writeNoException, or rethrows the exception the
                    // service reported. It must come before the result is read, because the status
                    // sits in front of the payload.
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public RenvoDexLibrary[] getLibraryVersions() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IRenvoDexSender.DESCRIPTOR);
                    this.mRemote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    // Returns null when the service sent a null array (length -1), and an empty
                    // array for length 0.
                    return _reply.createTypedArray(RenvoDexLibrary.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public RenvoDexErrorStatus getErrorStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IRenvoDexSender.DESCRIPTOR);
                    this.mRemote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    // A presence int of 0 yields null, so callers must handle a null status even
                    // when the service's implementation exists.
                    return (RenvoDexErrorStatus) _Parcel.readTypedObject(_reply, RenvoDexErrorStatus.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public RenvoDexLoadedState getLoadedState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IRenvoDexSender.DESCRIPTOR);
                    this.mRemote.transact(4, _data, _reply, 0);
                    _reply.readException();
                    return (RenvoDexLoadedState) _Parcel.readTypedObject(_reply, RenvoDexLoadedState.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public RenvoDexConnectionState getConnectionState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IRenvoDexSender.DESCRIPTOR);
                    this.mRemote.transact(5, _data, _reply, 0);
                    _reply.readException();
                    return (RenvoDexConnectionState) _Parcel.readTypedObject(_reply, RenvoDexConnectionState.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public RenvoDexStreamingState getStreamingState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IRenvoDexSender.DESCRIPTOR);
                    this.mRemote.transact(6, _data, _reply, 0);
                    _reply.readException();
                    return (RenvoDexStreamingState) _Parcel.readTypedObject(_reply, RenvoDexStreamingState.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setScreenCapturePermission(int resultCode, Intent data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IRenvoDexSender.DESCRIPTOR);
                    _data.writeInt(resultCode);
                    // The Intent is written with flag 0 behind a presence int; the service reads
                    // it with Intent.CREATOR.
                    _Parcel.writeTypedObject(_data, data, 0);
                    this.mRemote.transact(7, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public RenvoDexScreenCapturePermission getScreenCapturePermissionState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IRenvoDexSender.DESCRIPTOR);
                    this.mRemote.transact(8, _data, _reply, 0);
                    _reply.readException();
                    return (RenvoDexScreenCapturePermission) _Parcel.readTypedObject(_reply, RenvoDexScreenCapturePermission.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public RenvoDexSize getScreenResolution() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IRenvoDexSender.DESCRIPTOR);
                    this.mRemote.transact(9, _data, _reply, 0);
                    _reply.readException();
                    return (RenvoDexSize) _Parcel.readTypedObject(_reply, RenvoDexSize.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public RenvoDexEncoderFormat getPreferredFormat() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IRenvoDexSender.DESCRIPTOR);
                    this.mRemote.transact(10, _data, _reply, 0);
                    _reply.readException();
                    return (RenvoDexEncoderFormat) _Parcel.readTypedObject(_reply, RenvoDexEncoderFormat.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setPreferredFormat(RenvoDexEncoderFormat preferredFormat) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IRenvoDexSender.DESCRIPTOR);
                    // A null format is sent as the single int 0 and arrives as null on the
                    // service.
                    _Parcel.writeTypedObject(_data, preferredFormat, 0);
                    this.mRemote.transact(11, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public RenvoDexScreenPosition getScreenPosition() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IRenvoDexSender.DESCRIPTOR);
                    this.mRemote.transact(12, _data, _reply, 0);
                    _reply.readException();
                    return (RenvoDexScreenPosition) _Parcel.readTypedObject(_reply, RenvoDexScreenPosition.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setScreenPosition(RenvoDexScreenPosition position) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IRenvoDexSender.DESCRIPTOR);
                    // Same encoding as play's argument, so both carry a position the same way.
                    _Parcel.writeTypedObject(_data, position, 0);
                    this.mRemote.transact(13, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public RenvoDexSize getNegotiatedResolution() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IRenvoDexSender.DESCRIPTOR);
                    this.mRemote.transact(14, _data, _reply, 0);
                    _reply.readException();
                    return (RenvoDexSize) _Parcel.readTypedObject(_reply, RenvoDexSize.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public RenvoDexEncoderFormat getNegotiatedFormat() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IRenvoDexSender.DESCRIPTOR);
                    this.mRemote.transact(15, _data, _reply, 0);
                    _reply.readException();
                    return (RenvoDexEncoderFormat) _Parcel.readTypedObject(_reply, RenvoDexEncoderFormat.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public RenvoDexReceiverEndpoint getReceiver() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IRenvoDexSender.DESCRIPTOR);
                    this.mRemote.transact(16, _data, _reply, 0);
                    _reply.readException();
                    return (RenvoDexReceiverEndpoint) _Parcel.readTypedObject(_reply, RenvoDexReceiverEndpoint.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public RenvoDexSize getReceiverResolution() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IRenvoDexSender.DESCRIPTOR);
                    this.mRemote.transact(17, _data, _reply, 0);
                    _reply.readException();
                    return (RenvoDexSize) _Parcel.readTypedObject(_reply, RenvoDexSize.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public RenvoDexReceiverEndpoint[] getReceivers() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IRenvoDexSender.DESCRIPTOR);
                    this.mRemote.transact(18, _data, _reply, 0);
                    _reply.readException();
                    // Same decoding as getLibraryVersions, distinguishing null from empty.
                    return _reply.createTypedArray(RenvoDexReceiverEndpoint.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getQuality() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IRenvoDexSender.DESCRIPTOR);
                    this.mRemote.transact(19, _data, _reply, 0);
                    _reply.readException();
                    // Exactly one int follows the status. Reading it as a typed object would
                    // misread the stream.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setQuality(int quality) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IRenvoDexSender.DESCRIPTOR);
                    // A plain int with no presence flag; every int value, 0 included, is delivered
                    // as is.
                    _data.writeInt(quality);
                    this.mRemote.transact(20, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setNotification(String title, String subtitle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IRenvoDexSender.DESCRIPTOR);
                    // Order matters: the service reads title first and subtitle second.
                    _data.writeString(title);
                    _data.writeString(subtitle);
                    this.mRemote.transact(21, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setNotificationWithPriority(String title, String subtitle, int priority) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IRenvoDexSender.DESCRIPTOR);
                    _data.writeString(title);
                    _data.writeString(subtitle);
                    // The priority goes after both strings, matching the three reads in
                    // onTransact.
                    _data.writeInt(priority);
                    this.mRemote.transact(22, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public RenvoDexTaskResult load() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IRenvoDexSender.DESCRIPTOR);
                    this.mRemote.transact(23, _data, _reply, 0);
                    _reply.readException();
                    return (RenvoDexTaskResult) _Parcel.readTypedObject(_reply, RenvoDexTaskResult.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public RenvoDexTaskResult unload() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IRenvoDexSender.DESCRIPTOR);
                    this.mRemote.transact(24, _data, _reply, 0);
                    _reply.readException();
                    return (RenvoDexTaskResult) _Parcel.readTypedObject(_reply, RenvoDexTaskResult.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public RenvoDexTaskEndpointResult query(String query) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IRenvoDexSender.DESCRIPTOR);
                    // A single nullable string; a null query arrives as null.
                    _data.writeString(query);
                    this.mRemote.transact(25, _data, _reply, 0);
                    _reply.readException();
                    return (RenvoDexTaskEndpointResult) _Parcel.readTypedObject(_reply, RenvoDexTaskEndpointResult.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public RenvoDexReceiverEndpoint[] discover() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IRenvoDexSender.DESCRIPTOR);
                    this.mRemote.transact(26, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createTypedArray(RenvoDexReceiverEndpoint.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public RenvoDexTaskEndpointResult connect(String receiverIp, String username, String password) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IRenvoDexSender.DESCRIPTOR);
                    // Written in declaration order; the service assigns the three strings by
                    // position only.
                    _data.writeString(receiverIp);
                    _data.writeString(username);
                    _data.writeString(password);
                    this.mRemote.transact(27, _data, _reply, 0);
                    _reply.readException();
                    return (RenvoDexTaskEndpointResult) _Parcel.readTypedObject(_reply, RenvoDexTaskEndpointResult.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public RenvoDexTaskEndpointResult connectDiscovered(RenvoDexReceiverEndpoint receiver, String username, String password) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IRenvoDexSender.DESCRIPTOR);
                    // The endpoint comes first, with a presence flag, and then the two strings,
                    // mirroring the reads in onTransact.
                    _Parcel.writeTypedObject(_data, receiver, 0);
                    _data.writeString(username);
                    _data.writeString(password);
                    this.mRemote.transact(28, _data, _reply, 0);
                    _reply.readException();
                    return (RenvoDexTaskEndpointResult) _Parcel.readTypedObject(_reply, RenvoDexTaskEndpointResult.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public RenvoDexTaskResult disconnect() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IRenvoDexSender.DESCRIPTOR);
                    this.mRemote.transact(29, _data, _reply, 0);
                    _reply.readException();
                    return (RenvoDexTaskResult) _Parcel.readTypedObject(_reply, RenvoDexTaskResult.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public RenvoDexTaskResult play(RenvoDexScreenPosition source) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IRenvoDexSender.DESCRIPTOR);
                    // The position goes behind a presence flag, so play(null) is encoded as the
                    // single int 0.
                    _Parcel.writeTypedObject(_data, source, 0);
                    this.mRemote.transact(30, _data, _reply, 0);
                    _reply.readException();
                    return (RenvoDexTaskResult) _Parcel.readTypedObject(_reply, RenvoDexTaskResult.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public RenvoDexTaskResult pause() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IRenvoDexSender.DESCRIPTOR);
                    this.mRemote.transact(31, _data, _reply, 0);
                    _reply.readException();
                    return (RenvoDexTaskResult) _Parcel.readTypedObject(_reply, RenvoDexTaskResult.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public RenvoDexTaskResult stop() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IRenvoDexSender.DESCRIPTOR);
                    this.mRemote.transact(32, _data, _reply, 0);
                    _reply.readException();
                    return (RenvoDexTaskResult) _Parcel.readTypedObject(_reply, RenvoDexTaskResult.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void register(IRenvoDexSenderObserver observer) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IRenvoDexSender.DESCRIPTOR);
                    // Writes the observer's binder, or null when the observer is null, so the
                    // service gets a live handle rather than a copy.
                    _data.writeStrongInterface(observer);
                    this.mRemote.transact(33, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregister(IRenvoDexSenderObserver observer) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IRenvoDexSender.DESCRIPTOR);
                    // Sends the observer's binder the same way register does, so the service
                    // receives the same handle for the same observer object.
                    _data.writeStrongInterface(observer);
                    this.mRemote.transact(34, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    class Default implements IRenvoDexSender {
        @Override
        public IBinder asBinder() {
            // With no binder behind it, this object cannot be sent across processes or passed to
            // asInterface.
            return null;
        }

        @Override
        public String getVersion() throws RemoteException {
            // Like the other object getters here, this returns null, the same value a Proxy
            // returns when the service sends an absent result.
            return null;
        }

        @Override
        public RenvoDexLibrary[] getLibraryVersions() throws RemoteException {
            return null;
        }

        @Override
        public RenvoDexErrorStatus getErrorStatus() throws RemoteException {
            return null;
        }

        @Override
        public RenvoDexLoadedState getLoadedState() throws RemoteException {
            return null;
        }

        @Override
        public RenvoDexConnectionState getConnectionState() throws RemoteException {
            return null;
        }

        @Override
        public RenvoDexStreamingState getStreamingState() throws RemoteException {
            return null;
        }

        @Override
        public void setScreenCapturePermission(int result, Intent data) throws RemoteException {
        }

        @Override
        public RenvoDexScreenCapturePermission getScreenCapturePermissionState() throws RemoteException {
            return null;
        }

        @Override
        public RenvoDexSize getScreenResolution() throws RemoteException {
            return null;
        }

        @Override
        public RenvoDexEncoderFormat getPreferredFormat() throws RemoteException {
            return null;
        }

        @Override
        public void setPreferredFormat(RenvoDexEncoderFormat format) throws RemoteException {
        }

        @Override
        public RenvoDexScreenPosition getScreenPosition() throws RemoteException {
            return null;
        }

        @Override
        public void setScreenPosition(RenvoDexScreenPosition position) throws RemoteException {

        }

        @Override
        public RenvoDexSize getNegotiatedResolution() throws RemoteException {
            return null;
        }

        @Override
        public RenvoDexEncoderFormat getNegotiatedFormat() throws RemoteException {
            return null;
        }

        @Override
        public RenvoDexReceiverEndpoint getReceiver() throws RemoteException {
            return null;
        }

        @Override
        public RenvoDexSize getReceiverResolution() throws RemoteException {
            return null;
        }

        @Override
        public RenvoDexReceiverEndpoint[] getReceivers() throws RemoteException {
            return null;
        }

        @Override
        public int getQuality() throws RemoteException {
            // 0 is the only int this class reports, because getQuality has no null to fall back
            // on.
            return 0;
        }

        @Override
        public void setQuality(int quality) throws RemoteException {

        }

        @Override
        public void setNotification(String title, String subtitle) throws RemoteException {

        }

        @Override
        public void setNotificationWithPriority(String title, String subtitle, int priority) throws RemoteException {

        }

        @Override
        public RenvoDexTaskResult load() throws RemoteException {
            return null;
        }

        @Override
        public RenvoDexTaskResult unload() throws RemoteException {
            return null;
        }

        @Override
        public RenvoDexTaskEndpointResult query(String cookie) throws RemoteException {
            // Returns null without looking at the argument.
            return null;
        }

        @Override
        public RenvoDexReceiverEndpoint[] discover() throws RemoteException {
            // Null rather than an empty array, so callers that iterate the result must check for
            // null.
            return null;
        }

        @Override
        public RenvoDexTaskEndpointResult connect(String receiverIp, String username, String password) throws RemoteException {
            return null;
        }

        @Override
        public RenvoDexTaskEndpointResult connectDiscovered(RenvoDexReceiverEndpoint receiver, String username, String password) throws RemoteException {
            return null;
        }

        @Override
        public RenvoDexTaskResult disconnect() throws RemoteException {
            return null;
        }

        @Override
        public RenvoDexTaskResult play(RenvoDexScreenPosition source) throws RemoteException {
            return null;
        }

        @Override
        public RenvoDexTaskResult pause() throws RemoteException {
            return null;
        }

        @Override
        public RenvoDexTaskResult stop() throws RemoteException {
            return null;
        }

        /**
         * Registration is ignored, so no observer callbacks come from this object.
         */
        @Override
        public void register(IRenvoDexSenderObserver observer) throws RemoteException {

        }

        /**
         * Nothing to remove, since register stores nothing.
         */
        @Override
        public void unregister(IRenvoDexSenderObserver observer) throws RemoteException {

        }
    }
}
