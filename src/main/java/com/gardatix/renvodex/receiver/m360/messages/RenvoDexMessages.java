/*
 * Holds the JSON-RPC method names, the callback interfaces, the error codes and a blocking request
 * helper for the m360 message protocol. The abstract base builds a RenvoDexSerializer in its
 * constructor, and that serializer sends inbound notifications to dispatchEvent and inbound
 * requests to dispatchRequest; subclasses implement both. Outgoing text leaves through the
 * OutboundHandler passed to the constructor. The static send method runs a request through
 * ResponseSyncTransaction and blocks the calling thread on a ConditionVariable until a reply
 * arrives or the timeout expires; whichever outcome comes first is the one recorded.
 */
package com.gardatix.renvodex.receiver.m360.messages;

import android.os.ConditionVariable;

import com.gardatix.renvodex.receiver.m360.messages.data.Authorization;
import com.gardatix.renvodex.receiver.m360.messages.data.AuthorizationRequired;
import com.gardatix.renvodex.utilities.Common;
import com.gardatix.renvodex.utilities.TimeSpan;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public abstract class RenvoDexMessages {
    /**
     * The Joda pattern gives millisecond precision, and ZZ prints the zone offset with a colon
     * between hours and minutes.
     */
    public static final DateTimeFormatter TimestampFormat = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
    public static final String Protocol = "3.0";
    final public static String TAG = "RenvoDex.Messages";
    /**
     * new DateTime() uses the JVM's default time zone, so the offset in the string follows the
     * device setting.
     */
    public static String getTimestamp() {
        DateTime now = new DateTime();
        return TimestampFormat.print(now);
    }

    //=================================================================================================================================================================

    public static class Messages {
        /**
         * The nesting mirrors the dotted method names. The receiver's dispatch switches compare
         * these values against method.toLowerCase(), so any constant used there must stay all
         * lowercase to match.
         */
        public static class Receiver {
            public static class Properties {
                public final static String Get = "receiver.properties.get";
                public final static String Event = "receiver.properties.event";
                public static class Audio {
                    public final static String Event = "receiver.properties.audio.event";
                }
                public static class Capabilities {
                    public final static String Event = "receiver.properties.capabilities.event";
                }
                public static class Projection {
                    public final static String Event = "receiver.properties.projection.event";
                }
                public static class RemoteView {
                    public final static String Event = "receiver.properties.remote-view.event";
                }
                public static class ScreenPosition {
                    public final static String Event = "receiver.properties.screen-position.event";
                }
                public static class Video {
                    public final static String Event = "receiver.properties.video.event";
                    public static class Resolution {
                        public final static String Event = "receiver.properties.video.resolution.event";
                    }
                }

            }
        }
        public static class Session {
            public static class Audio {
                public static class Volume {
                    public final static String Set = "session.audio.volume.set";
                    public final static String Get = "session.audio.volume.get";
                    public final static String Event = "session.audio.volume.event";
                }
            }
            public final static String Connect = "session.connect";
            public static class RemoteView {
                public final static String Set = "session.remote-view.set";
                public final static String Get = "session.remote-view.get";
                public final static String Event = "session.remote-view.event";
            }
            public final static String Heartbeat = "session.heartbeat";
            public static class ScreenPosition {
                public final static String Set = "session.screen-position.set";
                public final static String Get = "session.screen-position.get";
                public final static String Event = "session.screen-position.event";
            }
            public final static String TextMessage = "session.text-message";
            public final static String Transport = "session.transport";
            public static class Username {
                public final static String Get = "session.username.get";
                public final static String Event = "session.username.event";
            }
            public static class Video {
                public static class Source {
                    public final static String Event = "session.video.source.event";
                }
                public static class Resolution {
                    public static class Source {
                        public final static String Get = "session.video.resolution.source.get";
                        public final static String Set = "session.video.resolution.source.set";
                        public final static String Event = "session.video.resolution.source.event";
                    }
                    public static class Remote {
                        public final static String Get = "session.video.resolution.remote.get";
                        public final static String Set = "session.video.resolution.remote.set";
                        public final static String Event = "session.video.resolution.remote.event";
                    }
                }
            }
        }
    }

    //=================================================================================================================================================================

    public interface Event<T> {
        /**
         * Called with the decoded notification payload; no reply is sent for events.
         */
        public void process(T event);
    }
    public interface Request<T_REQUEST, T_RESPONSE, T_ERROR> {
        /**
         * The implementation answers by calling success or error on the given Response, which
         * forwards to the serializer's reply for that request id.
         */
        public void process(Response<T_REQUEST, T_RESPONSE, T_ERROR> response);
    }
    public interface Response<T_REQUEST, T_RESPONSE, T_ERROR> {
        public void error(int code, String message, T_ERROR errorData);
        public T_REQUEST request();
        public void success(T_RESPONSE responseData);
    }

    //=================================================================================================================================================================

    public interface ResponseTransaction<T_REQUEST, T_RESPONSE, T_ERROR> {
        /**
         * Callback for outgoing requests; it receives the original request object together with
         * the decoded result or error.
         */
        public void error(T_REQUEST request, int errorCode, String errorCodeMessage, T_ERROR errorData);
        public void success(T_REQUEST request, T_RESPONSE response);
    }

    //=================================================================================================================================================================

    public static class RenvoDexException extends Exception {
        /**
         * Code and Data become the error code and error data of a reply. Data is, for example, the
         * PasscodeStore requirements when authorization is missing.
         */
        public final ErrorCodes Code;
        public final Object     Data;
        public final String     Message;

        public RenvoDexException(ErrorCodes code, String message) {
            this(code, message, null);
        }
        public RenvoDexException(ErrorCodes code, String message, Object data) {
            super(message);
            Code = code;
            Message = message;
            Data = data;
        }
    }

    //=================================================================================================================================================================

    public interface PasscodeStore {
        /**
         * accept reports whether the supplied authorization passes, authorized gates every inbound
         * event and request, and requirements is sent as error data when authorization is refused.
         */
        boolean accept(Authorization authorization);
        boolean authorized();
        AuthorizationRequired requirements();
    }

    //=================================================================================================================================================================

    public static class ResponseHandler<T_REQUEST, T_RESPONSE, T_ERROR> implements RenvoDexSerializer.ResponseHandler {
        private final T_REQUEST request_;
        private final ResponseTransaction<T_REQUEST, T_RESPONSE, T_ERROR> handler_;
        private final Class<T_RESPONSE> responseType_;

		/**
		 * Binds one outgoing request to its expected result class and to the callback that
		 * receives the outcome.
		 */
		public ResponseHandler(Class<T_RESPONSE> responseType, T_REQUEST request, ResponseTransaction<T_REQUEST, T_RESPONSE, T_ERROR> handler) {
            responseType_ = responseType;
            request_ = request;
			handler_ = handler;
		}

        @SuppressWarnings("unchecked")
        private T_ERROR toError(int code, JsonElement data) {
            switch(ErrorCodes.from(code)) {
                case NotAuthorized:
                case AuthorizationFailed:   return (T_ERROR)RenvoDexSerializer.gson().fromJson(data, AuthorizationRequired.class);
                default:                    return (T_ERROR)data;
            }
        }

		@Override
		public void onError(String version, Object id, int errorCode, String errorCodeMessage, JsonElement errorData) {
			handler_.error(request_, errorCode, errorCodeMessage, toError(errorCode, errorData));
		}

        @Override
        public void onSuccess(String version, Object id, JsonElement result) {
            // Gson deserializes the result element into the class given at construction.
            handler_.success(request_, RenvoDexSerializer.gson().fromJson(result, responseType_));
        }
    }

    //=================================================================================================================================================================

    public enum ErrorCodes {
        None                    (0),

        // Invalid JSON was received.
        ParseError              (-32700),
        // The JSON sent is not a valid Request object.
        InvalidRequest          (-32600),
        // The method does not exist / is not available.
        MethodNotFound          (-32601),
        // Invalid method parameters.
        InvalidParameters       (-32602),
        // Internal JSON-RPC error.
        Internal                (-32603),

        /**
         * Produced locally by send when the wait expires; ResponseSyncTransaction.error also
         * checks this value to pick the TimedOut status.
         */
        TimedOut                (-31000),

        // Authorization required
        NotAuthorized           (-30000),
        // Authorization failed.
        AuthorizationFailed     (-30001),
        // Invalid handle.
        InvalidHandle           (-30002),
        // Projection is locked.
        ProjectionLocked        (-30003),

        // Invalid notification. (Notification field was missing.)
        InvalidNotification     (-29000),
        // Notification was not handled. (Notification method not supported.)
        NotificationNotHandled  (-29001),

        // Invalid response. (Response error field was missing.)
        InvalidResponse         (-28000),
        // Response was not handled. (Response method not supported.)
        ResponseNotHandled      (-28001);

        /**
         * The numeric code written to and read from the wire.
         */
        public final int Value;
        ErrorCodes(int value) {
            Value = value;
        }
        /**
         * Reverse lookup from a wire code. Any code not listed maps to Internal, so a reply with
         * code 12 is seen as Internal (-32603) by callers that use this method.
         */
        public static ErrorCodes from(int code) {
            switch (code) {
                case -32700:    return ParseError;
                case -32600:    return InvalidRequest;
                case -32601:    return MethodNotFound;
                case -32602:    return InvalidParameters;
                case -32603:    return Internal;

                case -31000:    return TimedOut;

                case -30000:    return NotAuthorized;
                case -30001:    return AuthorizationFailed;
                case -30002:    return InvalidHandle;
                case -30003:    return ProjectionLocked;

                case -29000:    return InvalidNotification;
                case -29001:    return NotificationNotHandled;

                case -28000:    return InvalidResponse;
                case -28001:    return ResponseNotHandled;

                case 0:         return None;
            }
            return Internal;
        }
    }

    //=================================================================================================================================================================

    public static class ResponseSyncTransaction<T_REQUEST, T_RESPONSE, T_ERROR> implements ResponseTransaction<T_REQUEST, T_RESPONSE, T_ERROR> {
        public static interface Method<T_REQ, T_RESP, T_ERR> {
            /**
             * Must send the request and later call handler.success or handler.error. It may call
             * them before returning, and any exception it throws becomes an Internal error.
             */
            void send(T_REQ request, ResponseTransaction<T_REQ, T_RESP, T_ERR> handler) throws Exception;
        }

        public static enum Status {
            /**
             * Idle lasts only until the constructor calls run. Complete, Errored and TimedOut are
             * final; once one is set, later outcomes are ignored.
             */
            Idle, InProgress, Errored, Complete, TimedOut
        }

        //-------------------------------------------------------------------------------------------------------------------------------------------------------------

        private final Object lock_ = new Object();
        private final Method<T_REQUEST, T_RESPONSE, T_ERROR> method_;
        private final T_REQUEST request_;
        /**
         * Opened once when the transaction reaches a final state; send blocks on it.
         */
        private final ConditionVariable completed_;

        private int errorCode_;
        private String errorMessage_;
        private T_ERROR errorData_;
        private T_RESPONSE response_;
        private Status status_ = Status.Idle;

        /**
         * The request is sent from the constructor, before send starts waiting. If the method
         * replies synchronously, the condition is already open and the wait returns at once.
         */
        private ResponseSyncTransaction(T_REQUEST request, Method<T_REQUEST, T_RESPONSE, T_ERROR> method, ConditionVariable completed) {
            method_ = method;
            request_ = request;
            completed_ = completed;

            run();
        }

        /**
         * Re-enters lock_ when called from error or success. It refuses to overwrite a final
         * status, then opens the condition outside the synchronized block.
         */
        private void done(Status status) {
            synchronized (lock_) {
                switch (status_) {
                    case Complete:
                    case Errored:
                    case TimedOut:
                        return;
                    default:
                        status_ = status;
                }
            }
            completed_.open();
        }
        /**
         * The status is set to InProgress before sending so that replies arriving during send,
         * including synchronous ones, are accepted. A throwing send is recorded as Internal with
         * the message "Failed to send".
         */
        private void run() {
            try {
                status_ = Status.InProgress;
                method_.send(request_, this);
            } catch (Exception e) {
                error(request_, ErrorCodes.Internal.Value, "Failed to send", null);
            }
        }

        @Override
        public void error(T_REQUEST request, int errorCode, String errorMessage, T_ERROR errorData) {
            synchronized (lock_) {
                if (status_ != Status.InProgress) return;
                errorCode_ = errorCode;
                errorMessage_ = errorMessage;
                errorData_ = errorData;
                done((errorCode == ErrorCodes.TimedOut.Value) ? Status.TimedOut : Status.Errored);
            }
        }

        /**
         * The error accessors hold values only after an error outcome; otherwise they keep their
         * defaults (0 or null).
         */
        public int errorCode() {
            return errorCode_;
        }
        public T_ERROR errorData() {
            return errorData_;
        }
        public String errorMessage() {
            return errorMessage_;
        }

        public T_REQUEST request() {
            return request_;
        }
        /**
         * Null unless the status is Complete.
         */
        public T_RESPONSE response() {
            return response_;
        }

        public Status status() {
            return status_;
        }

        @Override
        public void success(T_REQUEST request, T_RESPONSE response) {
            synchronized (lock_) {
                if (status_ != Status.InProgress) return;
                response_ = response;
                done(Status.Complete);
            }
        }
    }

    //=================================================================================================================================================================

	public static Gson gson() {
		// Delegates to the serializer's shared Gson instance, so message classes are encoded and
		// decoded the same way everywhere.
		return RenvoDexSerializer.gson();
	}

    //=================================================================================================================================================================

	public static interface OutboundHandler {
		/**
		 * Receives each serialized outgoing message for the transport to deliver. An exception
		 * thrown here propagates to the caller that sent the message.
		 */
		void onMessage(String message) throws Exception;
	}

    //=================================================================================================================================================================

    public static <T_REQ, T_RESP, T_ERR> ResponseSyncTransaction<T_REQ, T_RESP, T_ERR> send(TimeSpan timeout, T_REQ request, ResponseSyncTransaction.Method<T_REQ, T_RESP, T_ERR> method){

        // A new ConditionVariable starts closed, so block waits until done opens it.
        ConditionVariable completed = new ConditionVariable();

        // Constructing the transaction sends the request immediately.
        ResponseSyncTransaction<T_REQ, T_RESP, T_ERR> response = new ResponseSyncTransaction<T_REQ, T_RESP, T_ERR>(request, method, completed);

        // block returns false when the timeout passes without the condition opening. Injecting a
        // TimedOut error then moves an in-progress transaction to TimedOut, while an
        // already-finished one keeps its result.
        if (!completed.block(TimeSpan.toLong(timeout.total().milliseconds()))) {
            response.error(request, ErrorCodes.TimedOut.Value, "Timed out", null);
        }

        // The caller inspects status() to learn whether the response or the error fields are
        // valid.
        return response;
    }

    //=================================================================================================================================================================

	private final RenvoDexSerializer serializer_;

	/**
	 * Wires the serializer so that notifications go to dispatchEvent, requests go to
	 * dispatchRequest, and everything it writes goes to handler.
	 */
	public RenvoDexMessages(OutboundHandler handler) {
		serializer_ = new RenvoDexSerializer(
            new RenvoDexSerializer.NotificationHandler() {
                @Override
                public void onEvent(String method, JsonElement params) throws RenvoDexException {
                    // An exception thrown by dispatchEvent propagates back into the serializer's
                    // notification handling.
                    dispatchEvent(method, params);
                }
            },
            new RenvoDexSerializer.RequestHandler() {
                @Override
                public void onRequest(String method, JsonElement params, RenvoDexSerializer.Response response) {
                    dispatchRequest(method, params, response);
                }
            },
            handler
        );
	}

    //-----------------------------------------------------------------------------------------------------------------------------------------------------------------

    public abstract void dispatchEvent   (String method, JsonElement params) throws RenvoDexException;
    /**
     * Implementations must answer every request through response, with either success or error, so
     * the peer receives a reply.
     */
    public abstract void dispatchRequest (String method, JsonElement params, RenvoDexSerializer.Response response);

	/**
	 * The raw text is logged before parsing, so messages that fail to parse still appear in the
	 * log.
	 */
	public void inbound(String message) throws Exception {
        Common.Logging.d("m360.message", "inbound  ==>  " + message);
        serializer_.inbound(message);
	}
	public void inbound(byte[] data) throws Exception {
		// Bytes are decoded as UTF-8 before the same path as the string overload.
		inbound(new String(data, "UTF-8"));
	}

	/**
	 * Subclasses use this to send notifications and requests.
	 */
	public RenvoDexSerializer serializer() {
		return serializer_;
	}
}
