/*
 * Defines a one-way callback channel over Android Binder through which a sender reports state
 * changes, user actions, messages and log lines to an observer, possibly in another process. A
 * caller holding an IBinder goes through Stub.asInterface, which returns the local object itself
 * when it lives in the same process, or a Proxy otherwise. Each Proxy method writes the interface
 * token and its arguments into a Parcel and sends it with a numbered transaction code. On the
 * receiving side, Stub.onTransact checks the token, reads the arguments back in the same order and
 * calls the matching method. The two sides agree only through DESCRIPTOR, the transaction numbers
 * and the argument order, so all three must change together, while Default gives empty methods for
 * observers that need only some events.
 */
package com.gardatix.renvodex.sender;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.gardatix.renvodex.sender.messages.RenvoDexConnectionState;
import com.gardatix.renvodex.sender.messages.RenvoDexEncoderFormat;
import com.gardatix.renvodex.sender.messages.RenvoDexLoadedState;
import com.gardatix.renvodex.sender.messages.RenvoDexScreenCapturePermission;
import com.gardatix.renvodex.sender.messages.RenvoDexScreenPosition;
import com.gardatix.renvodex.sender.messages.RenvoDexSize;
import com.gardatix.renvodex.sender.messages.RenvoDexStreamingState;

/**
 * Observer used to get notified about events related with different aspects of the RenvoDex sender.
 */
public interface IRenvoDexSenderObserver extends IInterface
{
    /**
     * Identity string that each Proxy call writes as the first item of its Parcel and that
     * onTransact checks through enforceInterface. It is also the key that attachInterface and
     * queryLocalInterface use, so the sending and receiving sides must carry exactly the same
     * value.
     */
    String DESCRIPTOR = "com.gardatix.renvodex.sender.IRenvoDexSenderObserver";

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements IRenvoDexSenderObserver
    {
        /** Construct the stub at attach it to the interface. */
        public Stub()
        {
            // Registers this object under DESCRIPTOR so that queryLocalInterface on it returns the
            // object itself. That lets asInterface skip the Proxy and all parceling when caller
            // and observer share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.gardatix.renvodex.sender.IRenvoDexSenderObserver interface,
         * generating a proxy if needed.
         */
        static public IRenvoDexSenderObserver asInterface(IBinder obj)
        {
            // A null binder yields a null observer rather than a Proxy wrapping nothing, so
            // callers must check the result before use.
            if ((obj == null)) {
                return null;
            }
            // Gives a non-null value only when the binder is a local Stub registered under this
            // DESCRIPTOR in the current process; for a binder that came from another process it is
            // null.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof check guards the cast in case another interface type was registered
            // under the same descriptor string. On success, calls go straight to the local object
            // and its arguments are passed as plain Java references, not copied through a Parcel.
            if (((iin != null) && (iin instanceof IRenvoDexSenderObserver))) {
                return ((IRenvoDexSenderObserver) iin);
            }
            // Remote case: every call on the returned Proxy becomes a Binder transaction on obj.
            return new IRenvoDexSenderObserver.Stub.Proxy(obj);
        }

        /**
         * The Stub is its own Binder, so passing this observer into a Binder call hands over this
         * very object.
         */
        @Override
        public IBinder asBinder()
        {
            return this;
        }

        /**
         * Runs in the receiving process for each incoming remote call, so the observer methods
         * called from here run on the thread Binder uses to deliver that call.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            // Only the user call range carries an interface token; system codes such as
            // INTERFACE_TRANSACTION do not, and checking them would fail. A Parcel whose token
            // does not match DESCRIPTOR makes enforceInterface throw before any argument is read.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            // Dispatches on the code the Proxy passed to transact; the numbers are defined at the
            // end of Stub.
            switch (code) {
                // Answers the standard descriptor query by writing DESCRIPTOR into the reply, so a
                // client can learn which interface this binder implements.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                // Each case reads its arguments in exactly the order the matching Proxy method
                // wrote them. The two values are rebuilt by CREATOR from the Parcel, and each one
                // is null when the sender passed null. Returning true tells Binder the code was
                // handled.
                case TRANSACTION_onLoadedStateChanged: {
                    RenvoDexLoadedState _arg0;
                    _arg0 = _Parcel.readTypedObject(data, RenvoDexLoadedState.CREATOR);
                    RenvoDexLoadedState _arg1;
                    _arg1 = _Parcel.readTypedObject(data, RenvoDexLoadedState.CREATOR);
                    this.onLoadedStateChanged(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_onConnectionStateChangedEvent: {
                    RenvoDexConnectionState _arg0;
                    _arg0 = _Parcel.readTypedObject(data, RenvoDexConnectionState.CREATOR);
                    RenvoDexConnectionState _arg1;
                    _arg1 = _Parcel.readTypedObject(data, RenvoDexConnectionState.CREATOR);
                    this.onConnectionStateChangedEvent(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_onStreamingStateChangedEvent: {
                    RenvoDexStreamingState _arg0;
                    _arg0 = _Parcel.readTypedObject(data, RenvoDexStreamingState.CREATOR);
                    RenvoDexStreamingState _arg1;
                    _arg1 = _Parcel.readTypedObject(data, RenvoDexStreamingState.CREATOR);
                    this.onStreamingStateChangedEvent(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_onScreenCapturePermissionChangedEvent: {
                    RenvoDexScreenCapturePermission _arg0;
                    _arg0 = _Parcel.readTypedObject(data, RenvoDexScreenCapturePermission.CREATOR);
                    RenvoDexScreenCapturePermission _arg1;
                    _arg1 = _Parcel.readTypedObject(data, RenvoDexScreenCapturePermission.CREATOR);
                    this.onScreenCapturePermissionChangedEvent(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_onScreenResolutionChangedEvent: {
                    RenvoDexSize _arg0;
                    _arg0 = _Parcel.readTypedObject(data, RenvoDexSize.CREATOR);
                    RenvoDexSize _arg1;
                    _arg1 = _Parcel.readTypedObject(data, RenvoDexSize.CREATOR);
                    this.onScreenResolutionChangedEvent(_arg0, _arg1);
                    return true;
                }
                // Preferred and negotiated format events both carry RenvoDexEncoderFormat pairs
                // and differ only by code, FIRST_CALL_TRANSACTION + 5 versus + 7.
                case TRANSACTION_onPreferredFormatChangedEvent: {
                    RenvoDexEncoderFormat _arg0;
                    _arg0 = _Parcel.readTypedObject(data, RenvoDexEncoderFormat.CREATOR);
                    RenvoDexEncoderFormat _arg1;
                    _arg1 = _Parcel.readTypedObject(data, RenvoDexEncoderFormat.CREATOR);
                    this.onPreferredFormatChangedEvent(_arg0, _arg1);
                    return true;
                }
                // Screen, negotiated and receiver resolution events all carry RenvoDexSize pairs,
                // so only the transaction code tells them apart; a code swapped on one side would
                // deliver the sizes to the wrong method without any error.
                case TRANSACTION_onNegotiatedResolutionEvent: {
                    RenvoDexSize _arg0;
                    _arg0 = _Parcel.readTypedObject(data, RenvoDexSize.CREATOR);
                    RenvoDexSize _arg1;
                    _arg1 = _Parcel.readTypedObject(data, RenvoDexSize.CREATOR);
                    this.onNegotiatedResolutionEvent(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_onNegotiatedFormatEvent: {
                    RenvoDexEncoderFormat _arg0;
                    _arg0 = _Parcel.readTypedObject(data, RenvoDexEncoderFormat.CREATOR);
                    RenvoDexEncoderFormat _arg1;
                    _arg1 = _Parcel.readTypedObject(data, RenvoDexEncoderFormat.CREATOR);
                    this.onNegotiatedFormatEvent(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_onScreenPositionChangedEvent: {
                    RenvoDexScreenPosition _arg0;
                    _arg0 = _Parcel.readTypedObject(data, RenvoDexScreenPosition.CREATOR);
                    RenvoDexScreenPosition _arg1;
                    _arg1 = _Parcel.readTypedObject(data, RenvoDexScreenPosition.CREATOR);
                    this.onScreenPositionChangedEvent(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_onReceiverChangedEvent: {
                    RenvoDexReceiverEndpoint _arg0;
                    _arg0 = _Parcel.readTypedObject(data, RenvoDexReceiverEndpoint.CREATOR);
                    RenvoDexReceiverEndpoint _arg1;
                    _arg1 = _Parcel.readTypedObject(data, RenvoDexReceiverEndpoint.CREATOR);
                    this.onReceiverChangedEvent(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_onReceiverResolutionChangedEvent: {
                    RenvoDexSize _arg0;
                    _arg0 = _Parcel.readTypedObject(data, RenvoDexSize.CREATOR);
                    RenvoDexSize _arg1;
                    _arg1 = _Parcel.readTypedObject(data, RenvoDexSize.CREATOR);
                    this.onReceiverResolutionChangedEvent(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_onReceiversDiscoveredEvent: {
                    RenvoDexReceiverEndpoint[] _arg0;
                    // Reads a length followed by elements, each element behind its own presence
                    // marker, which matches writeTypedArray in the Proxy. A null array sent by the
                    // caller arrives as null, and an empty one arrives as a zero-length array.
                    _arg0 = data.createTypedArray(RenvoDexReceiverEndpoint.CREATOR);
                    this.onReceiversDiscoveredEvent(_arg0);
                    return true;
                }
                // Plain ints need no presence marker; the first read is the old value and the
                // second is the new one.
                case TRANSACTION_onQualityChangedEvent: {
                    int _arg0;
                    _arg0 = data.readInt();
                    int _arg1;
                    _arg1 = data.readInt();
                    this.onQualityChangedEvent(_arg0, _arg1);
                    return true;
                }
                // Events without arguments still pass the token check above but read nothing more
                // from data.
                case TRANSACTION_onUserDismissRequestEvent: {
                    this.onUserDismissRequestEvent();
                    return true;
                }
                case TRANSACTION_onUserPressedNotificationEvent: {
                    this.onUserPressedNotificationEvent();
                    return true;
                }
                case TRANSACTION_onUserPressedCanvasSessionNotificationEvent: {
                    this.onUserPressedCanvasSessionNotificationEvent();
                    return true;
                }
                case TRANSACTION_onUserPressedScreenPositionEvent: {
                    this.onUserPressedScreenPositionEvent();
                    return true;
                }
                // readString returns null for a string the caller sent as null, so the observer
                // must accept null subject and message.
                case TRANSACTION_onMessageEvent: {
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    this.onMessageEvent(_arg0, _arg1);
                    return true;
                }
                // Reads the level int before the two strings, the same order onLogEvent in Proxy
                // writes them. Reordering on one side only would swap tag and message or misread
                // the level.
                case TRANSACTION_onLogEvent: {
                    int _arg0;
                    _arg0 = data.readInt();
                    String _arg1;
                    _arg1 = data.readString();
                    String _arg2;
                    _arg2 = data.readString();
                    this.onLogEvent(_arg0, _arg1, _arg2);
                    return true;
                }
                // Codes not listed here go to Binder, which handles the system codes it knows and
                // returns false for the rest.
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        public static class Proxy implements IRenvoDexSenderObserver
        {
            /**
             * Binder of the remote observer; it is set once in the constructor and used by every
             * transact call.
             */
            private IBinder mRemote;
            public Proxy(IBinder remote)
            {
                // Stored as given; asInterface never constructs a Proxy with null because it
                // returns early for a null binder.
                mRemote = remote;
            }

            /**
             * Returns the remote binder rather than the Proxy, so handing this observer to another
             * Binder call passes the original remote object on.
             */
            @Override
            public IBinder asBinder()
            {
                return mRemote;
            }

            /**
             * Not part of the interface; it returns the same DESCRIPTOR string that the Stub
             * writes when answering INTERFACE_TRANSACTION.
             */
            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            /**
             * Sends both states in one-way mode: transact returns once the data is handed to
             * Binder, without waiting for the observer to run. No reply Parcel is used, so nothing
             * the observer returns or throws comes back here.
             */
            @Override
            public void onLoadedStateChanged(RenvoDexLoadedState oldState, RenvoDexLoadedState state) throws RemoteException {
                // The Parcel comes from a shared pool. The finally block returns it with recycle
                // even when writing or transact throws, and it must not be touched after that.
                Parcel _data = Parcel.obtain();
                try {
                    // The token must be written first, because onTransact calls enforceInterface
                    // on it before it reads any argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null state is sent as the int 0 with nothing after it; a non-null one is
                    // sent as 1 followed by its own fields, so the receiver gets null back for
                    // null. Passing 0 as the flags asks for a plain write.
                    _Parcel.writeTypedObject(_data, oldState, 0);
                    _Parcel.writeTypedObject(_data, state, 0);
                    // The code selects the case in onTransact; reply is null because a one-way
                    // call never gets one back.
                    mRemote.transact(Stub.TRANSACTION_onLoadedStateChanged, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Same steps as onLoadedStateChanged: token, old value, new value, then transact with
             * this event's own code.
             */
            @Override
            public void onConnectionStateChangedEvent(RenvoDexConnectionState oldConnectionState, RenvoDexConnectionState connectionState) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(_data, oldConnectionState, 0);
                    _Parcel.writeTypedObject(_data, connectionState, 0);
                    mRemote.transact(Stub.TRANSACTION_onConnectionStateChangedEvent, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onStreamingStateChangedEvent(RenvoDexStreamingState oldStreamingState, RenvoDexStreamingState streamingState) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(_data, oldStreamingState, 0);
                    _Parcel.writeTypedObject(_data, streamingState, 0);
                    mRemote.transact(Stub.TRANSACTION_onStreamingStateChangedEvent, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onScreenCapturePermissionChangedEvent(RenvoDexScreenCapturePermission oldPermission, RenvoDexScreenCapturePermission permission) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(_data, oldPermission, 0);
                    _Parcel.writeTypedObject(_data, permission, 0);
                    mRemote.transact(Stub.TRANSACTION_onScreenCapturePermissionChangedEvent, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onScreenResolutionChangedEvent(RenvoDexSize oldSize, RenvoDexSize size) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(_data, oldSize, 0);
                    _Parcel.writeTypedObject(_data, size, 0);
                    mRemote.transact(Stub.TRANSACTION_onScreenResolutionChangedEvent, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onPreferredFormatChangedEvent(RenvoDexEncoderFormat oldPreferredFormat, RenvoDexEncoderFormat preferredFormat) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(_data, oldPreferredFormat, 0);
                    _Parcel.writeTypedObject(_data, preferredFormat, 0);
                    mRemote.transact(Stub.TRANSACTION_onPreferredFormatChangedEvent, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Sends code FIRST_CALL_TRANSACTION + 6, although the interface declares this method
             * later. The code, not the declaration order, decides which case onTransact runs.
             */
            @Override
            public void onNegotiatedResolutionEvent(RenvoDexSize oldSize, RenvoDexSize size) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(_data, oldSize, 0);
                    _Parcel.writeTypedObject(_data, size, 0);
                    mRemote.transact(Stub.TRANSACTION_onNegotiatedResolutionEvent, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onNegotiatedFormatEvent(RenvoDexEncoderFormat oldFormat, RenvoDexEncoderFormat format) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(_data, oldFormat, 0);
                    _Parcel.writeTypedObject(_data, format, 0);
                    mRemote.transact(Stub.TRANSACTION_onNegotiatedFormatEvent, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onScreenPositionChangedEvent(RenvoDexScreenPosition oldPosition, RenvoDexScreenPosition position) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(_data, oldPosition, 0);
                    _Parcel.writeTypedObject(_data, position, 0);
                    mRemote.transact(Stub.TRANSACTION_onScreenPositionChangedEvent, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Endpoints go through the same presence-marker helper as the state values, so their
             * CREATOR on the receiving side must read exactly the fields their writeToParcel
             * writes here.
             */
            @Override
            public void onReceiverChangedEvent(RenvoDexReceiverEndpoint oldEndpoint, RenvoDexReceiverEndpoint endpoint) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(_data, oldEndpoint, 0);
                    _Parcel.writeTypedObject(_data, endpoint, 0);
                    mRemote.transact(Stub.TRANSACTION_onReceiverChangedEvent, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Uses code FIRST_CALL_TRANSACTION + 10. The interface declares it before
             * onPreferredFormatChangedEvent, but it is numbered after onReceiverChangedEvent.
             */
            @Override
            public void onReceiverResolutionChangedEvent(RenvoDexSize oldSize, RenvoDexSize size) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeTypedObject(_data, oldSize, 0);
                    _Parcel.writeTypedObject(_data, size, 0);
                    mRemote.transact(Stub.TRANSACTION_onReceiverResolutionChangedEvent, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onReceiversDiscoveredEvent(RenvoDexReceiverEndpoint[] receivers) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeTypedArray writes the length, or -1 for a null array, then each element
                    // behind its own presence marker, so the array itself needs no _Parcel helper.
                    _data.writeTypedArray(receivers, 0);
                    mRemote.transact(Stub.TRANSACTION_onReceiversDiscoveredEvent, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * The parameter names differ from the interface's oldQuality and quality, but only
             * position counts: the first int written is the old value.
             */
            @Override
            public void onQualityChangedEvent(int oldValue, int value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(oldValue);
                    _data.writeInt(value);
                    mRemote.transact(Stub.TRANSACTION_onQualityChangedEvent, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Only the token is written, so this event carries nothing beyond its transaction
             * code.
             */
            @Override
            public void onUserDismissRequestEvent() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onUserDismissRequestEvent, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onUserPressedNotificationEvent() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onUserPressedNotificationEvent, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onUserPressedCanvasSessionNotificationEvent() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onUserPressedCanvasSessionNotificationEvent, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onUserPressedScreenPositionEvent() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onUserPressedScreenPositionEvent, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * writeString accepts null, so subject or message may be null and then reach the
             * observer as null.
             */
            @Override
            public void onMessageEvent(String subject, String message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(subject);
                    _data.writeString(message);
                    mRemote.transact(Stub.TRANSACTION_onMessageEvent, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * The wire order is level, tag, message, matching the reads in onTransact.
             */
            @Override
            public void onLogEvent(int level, String tag, String message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(level);
                    _data.writeString(tag);
                    _data.writeString(message);
                    mRemote.transact(Stub.TRANSACTION_onLogEvent, _data, null, FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }

        /**
         * Codes start at IBinder.FIRST_CALL_TRANSACTION, the first value free for user calls, and
         * rise by one per method. With FIRST_CALL_TRANSACTION equal to 1, onLoadedStateChanged is
         * sent as code 1 and onLogEvent as 19. Changing or reusing a number breaks calls between
         * builds that disagree on it.
         */
        public static final int TRANSACTION_onLoadedStateChanged = (IBinder.FIRST_CALL_TRANSACTION + 0);
        public static final int TRANSACTION_onConnectionStateChangedEvent = (IBinder.FIRST_CALL_TRANSACTION + 1);
        public static final int TRANSACTION_onStreamingStateChangedEvent = (IBinder.FIRST_CALL_TRANSACTION + 2);
        public static final int TRANSACTION_onScreenCapturePermissionChangedEvent = (IBinder.FIRST_CALL_TRANSACTION + 3);
        public static final int TRANSACTION_onScreenResolutionChangedEvent = (IBinder.FIRST_CALL_TRANSACTION + 4);
        public static final int TRANSACTION_onPreferredFormatChangedEvent = (IBinder.FIRST_CALL_TRANSACTION + 5);
        public static final int TRANSACTION_onNegotiatedResolutionEvent = (IBinder.FIRST_CALL_TRANSACTION + 6);
        public static final int TRANSACTION_onNegotiatedFormatEvent = (IBinder.FIRST_CALL_TRANSACTION + 7);
        public static final int TRANSACTION_onScreenPositionChangedEvent = (IBinder.FIRST_CALL_TRANSACTION + 8);
        public static final int TRANSACTION_onReceiverChangedEvent = (IBinder.FIRST_CALL_TRANSACTION + 9);
        public static final int TRANSACTION_onReceiverResolutionChangedEvent = (IBinder.FIRST_CALL_TRANSACTION + 10);
        public static final int TRANSACTION_onReceiversDiscoveredEvent = (IBinder.FIRST_CALL_TRANSACTION + 11);
        public static final int TRANSACTION_onQualityChangedEvent = (IBinder.FIRST_CALL_TRANSACTION + 12);
        public static final int TRANSACTION_onUserDismissRequestEvent = (IBinder.FIRST_CALL_TRANSACTION + 13);
        public static final int TRANSACTION_onUserPressedNotificationEvent = (IBinder.FIRST_CALL_TRANSACTION + 14);
        public static final int TRANSACTION_onUserPressedCanvasSessionNotificationEvent = (IBinder.FIRST_CALL_TRANSACTION + 15);
        public static final int TRANSACTION_onUserPressedScreenPositionEvent = (IBinder.FIRST_CALL_TRANSACTION + 16);
        public static final int TRANSACTION_onMessageEvent = (IBinder.FIRST_CALL_TRANSACTION + 17);
        /**
         * Highest offset in use. A new method needs the next free offset, 19, here, plus a
         * matching case in onTransact and a method in Proxy.
         */
        public static final int TRANSACTION_onLogEvent = (IBinder.FIRST_CALL_TRANSACTION + 18);
    }

    /**
     * Empty observer: every callback does nothing, so a subclass overrides only the events it
     * needs. It is not a Binder, so an instance cannot be sent to another process.
     */
    class Default implements IRenvoDexSenderObserver
    {
        @Override
        public void onLoadedStateChanged(RenvoDexLoadedState oldState, RenvoDexLoadedState state) throws RemoteException {
            // No implementation.
        }

        @Override
        public void onConnectionStateChangedEvent(RenvoDexConnectionState oldConnectionState, RenvoDexConnectionState connectionState) throws RemoteException {
            // No implementation.
        }

        @Override
        public void onStreamingStateChangedEvent(RenvoDexStreamingState oldStreamingState, RenvoDexStreamingState streamingState) throws RemoteException {
            // No implementation.
        }

        @Override
        public void onScreenCapturePermissionChangedEvent(RenvoDexScreenCapturePermission oldPermission, RenvoDexScreenCapturePermission permission) throws RemoteException {
            // No implementation.
        }

        @Override
        public void onScreenResolutionChangedEvent(RenvoDexSize oldSize, RenvoDexSize size) throws RemoteException {
            // No implementation.
        }

        @Override
        public void onPreferredFormatChangedEvent(RenvoDexEncoderFormat oldPreferredFormat, RenvoDexEncoderFormat preferredFormat) throws RemoteException {
            // No implementation.
        }

        @Override
        public void onNegotiatedResolutionEvent(RenvoDexSize oldSize, RenvoDexSize size) throws RemoteException {
            // No implementation.
        }

        @Override
        public void onNegotiatedFormatEvent(RenvoDexEncoderFormat oldFormat, RenvoDexEncoderFormat format) throws RemoteException {
            // No implementation.
        }

        @Override
        public void onScreenPositionChangedEvent(RenvoDexScreenPosition oldPosition, RenvoDexScreenPosition position) throws RemoteException {
            // No implementation.
        }

        @Override
        public void onReceiverChangedEvent(RenvoDexReceiverEndpoint oldEndpoint, RenvoDexReceiverEndpoint endpoint) throws RemoteException {
            // No implementation.
        }

        @Override
        public void onReceiverResolutionChangedEvent(RenvoDexSize oldSize, RenvoDexSize size) throws RemoteException {
            // No implementation.
        }

        @Override
        public void onReceiversDiscoveredEvent(RenvoDexReceiverEndpoint[] receivers) throws RemoteException {
            // No implementation.
        }

        @Override
        public void onQualityChangedEvent(int oldValue, int value) throws RemoteException {
            // No implementation.
        }

        @Override
        public void onUserDismissRequestEvent() throws RemoteException {
            // No implementation.
        }

        @Override
        public void onUserPressedNotificationEvent() throws RemoteException {
            // No implementation.
        }

        @Override
        public void onUserPressedCanvasSessionNotificationEvent() throws RemoteException {
            // No implementation.
        }

        @Override
        public void onUserPressedScreenPositionEvent() throws RemoteException {
            // No implementation.
        }

        @Override
        public void onMessageEvent(String subject, String message) throws RemoteException {
            // No implementation.
        }

        @Override
        public void onLogEvent(int level, String tag, String message) throws RemoteException {
            // No implementation.
        }

        /**
         * Returns null because this class has no Binder behind it, so it has nothing to hand over
         * in a Binder call.
         */
        @Override
        public IBinder asBinder()
        {
            return null;
        }
    }

    /**
     * Helpers that write and read a nullable Parcelable, preceded by an int marking whether it is present.
     */
    class _Parcel
    {
        /**
         * Writes a presence marker before the object: 1 followed by the object's own fields, or 0
         * alone for null, which writeToParcel could not express by itself. grr is passed to
         * writeToParcel unchanged, and each caller in this file passes 0.
         */
        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T data, int grr) {
            if (data != null) {
                parcel.writeInt(1);
                data.writeToParcel(parcel, grr);
            } else {
                parcel.writeInt(0);
            }
        }
        /**
         * Reverse of writeTypedObject: reads the marker and, when it is non-zero, lets the given
         * CREATOR build a new object from the fields that follow; a 0 gives null and reads nothing
         * more. It only works on data that starts with such a marker.
         */
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> peer)
        {
            // Any non-zero marker counts as present, not only the 1 that writeTypedObject writes.
            if (parcel.readInt() != 0)
                return peer.createFromParcel(parcel);
            else
                return null;
        }
    }

    /**
     * Notify the observer when the loaded state changes.
     */
    void onLoadedStateChanged(RenvoDexLoadedState oldState, RenvoDexLoadedState state) throws RemoteException;

    /**
     * Notify the observer when the overall RenvoDex connection state changes.
     */
    void onConnectionStateChangedEvent(RenvoDexConnectionState oldConnectionState, RenvoDexConnectionState connectionState) throws RemoteException;

    /**
     * Notify the observer when the RenvoDex streaming connection state changes.
     */
    void onStreamingStateChangedEvent(RenvoDexStreamingState oldStreamingState, RenvoDexStreamingState streamingState) throws RemoteException;

    /**
     * Notify the observer when the RenvoDex screen capture permission changes.
     */
    void onScreenCapturePermissionChangedEvent(RenvoDexScreenCapturePermission oldPermission, RenvoDexScreenCapturePermission permission) throws RemoteException;

    /**
     * Notify the observer when the RenvoDex screen resolution changes.
     */
    void onScreenResolutionChangedEvent(RenvoDexSize oldSize, RenvoDexSize size) throws RemoteException;

    /**
     * Notify the observer when the receiver resolution changes.
     */
    void onReceiverResolutionChangedEvent(RenvoDexSize oldSize, RenvoDexSize size) throws RemoteException;

    /**
     * Notify the observer when the preferred encoding format for streaming changes.
     */
    void onPreferredFormatChangedEvent(RenvoDexEncoderFormat oldPreferredFormat, RenvoDexEncoderFormat preferredFormat) throws RemoteException;

    /**
     * Notify the observer when the negotiated encoding format changes.
     */
    void onNegotiatedFormatEvent(RenvoDexEncoderFormat oldFormat, RenvoDexEncoderFormat format) throws RemoteException;

    /**
     * Notify the observer when the screen position changes.
     */
    void onScreenPositionChangedEvent(RenvoDexScreenPosition oldPosition, RenvoDexScreenPosition position) throws RemoteException;

    /**
     * Notify the observer when the negotiated resolution changes.
     */
    void onNegotiatedResolutionEvent(RenvoDexSize oldSize, RenvoDexSize size) throws RemoteException;

    /**
     * Notify the observer when the receiver changes.
     */
    void onReceiverChangedEvent(RenvoDexReceiverEndpoint oldEndpoint, RenvoDexReceiverEndpoint endpoint) throws RemoteException;

    /**
     * Notify the observer when the quality changes.
     */
    void onQualityChangedEvent(int oldQuality, int quality) throws RemoteException;

    /**
     * Notify the observer of the discovered receivers.
     */
    void onReceiversDiscoveredEvent(RenvoDexReceiverEndpoint[] receivers) throws RemoteException;

    /**
     * Notify the observer when the user requests a dismissal.
     */
    void onUserDismissRequestEvent() throws RemoteException;

    /**
     * Notify the observer when the user presses the notification.
     */
    void onUserPressedNotificationEvent() throws RemoteException;

    /**
     * Notify the observer when the user presses the canvas session notification.
     */
    void onUserPressedCanvasSessionNotificationEvent() throws RemoteException;

    /**
     * Notify the observer when the user presses the screen position control.
     */
    void onUserPressedScreenPositionEvent() throws RemoteException;

    /**
     * Send a message to the observer.
     */
    void onMessageEvent(String subject, String message) throws RemoteException;

    /**
     * Notify the observer of a log message.
     */
    void onLogEvent(int level, String tag, String message) throws RemoteException;
}
