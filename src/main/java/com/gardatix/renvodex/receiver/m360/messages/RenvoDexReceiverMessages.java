/*
 * Serves the receiver side of the protocol. It decodes inbound session requests and events with
 * Gson and passes them to handlers registered through the setter methods, and it sends receiver
 * notifications and transport requests through the inherited serializer. Every inbound message is
 * checked against the PasscodeStore first; only session.connect is let through while unauthorized,
 * and it carries its own authorization check. Request handlers receive a typed Response adapter
 * that forwards success or error to the serializer reply for that request. Handlers must be
 * registered before the matching messages arrive.
 */
package com.gardatix.renvodex.receiver.m360.messages;

import com.gardatix.renvodex.receiver.m360.ipc.RenvoDexSessionScreenPosition;
import com.gardatix.renvodex.receiver.m360.messages.data.Authorization;
import com.gardatix.renvodex.receiver.m360.messages.receiver.ReceiverProjectionStatus;
import com.gardatix.renvodex.receiver.m360.messages.sender.SenderVideoSource;
import com.gardatix.renvodex.receiver.m360.messages.session.SessionConnectRequest;
import com.gardatix.renvodex.receiver.m360.messages.session.SessionConnectResponse;
import com.gardatix.renvodex.receiver.m360.messages.session.SessionHeartbeatRequest;
import com.gardatix.renvodex.receiver.m360.messages.session.SessionHeartbeatResponse;
import com.gardatix.renvodex.receiver.m360.messages.session.TransportCommandRequest;
import com.gardatix.renvodex.receiver.m360.messages.session.TransportCommandResponse;
import com.gardatix.renvodex.utilities.Common;
import com.google.gson.JsonElement;

public class RenvoDexReceiverMessages extends RenvoDexMessages {
    /**
     * Consulted for every inbound event and request.
     */
    private RenvoDexMessages.PasscodeStore passcodeStore_;
    /**
     * These handler fields start null and are filled by the registration methods. A message that
     * arrives for an unregistered handler throws inside dispatch: dispatchRequest replies with
     * Internal, and dispatchEvent logs the failure.
     */
    private Request<SessionConnectRequest, SessionConnectResponse, Object> connectRequestHandler_;
    private Request<SessionHeartbeatRequest, SessionHeartbeatResponse, Object> heartbeatRequestHandler_;
    private Request<RenvoDexSessionScreenPosition, Object, Object> screenPositionRequestHandler_;
    private Event<String> textMessageReceived_;
    private Event<String> usernameChangedHandler_;
    private Event<SenderVideoSource> videoSourceChangedHandler_;

    public RenvoDexReceiverMessages(OutboundHandler handler, PasscodeStore passcodeStore) {
        super(handler);

        passcodeStore_ = passcodeStore;
    }

    //-----------------------------------------------------------------------------------------------------------------------------------------------------------------

    private void processConnectRequest(JsonElement params, RenvoDexSerializer.Response serializerResponse) {
        // The request is parsed before the authorization check because the passcode travels inside
        // it.
        final SessionConnectRequest request = RenvoDexSerializer.gson().fromJson(params, SessionConnectRequest.class);

        // The passcode is checked only while the store reports unauthorized; once authorized,
        // later connects skip straight to the handler.
        if (!passcodeStore_.authorized()) {
            Authorization authorization = request.authorization;

            // Without an authorization block, the reply is NotAuthorized (-30000) with the store's
            // requirements as error data.
            if (authorization == null) {
                serializerResponse.error(ErrorCodes.NotAuthorized.Value, "Authorization required", passcodeStore_.requirements());
                return;
            }

            // A rejected passcode gets AuthorizationFailed (-30001). The store's accept decides,
            // and may change what authorized() reports afterwards.
            if (!passcodeStore_.accept(authorization)) {
                serializerResponse.error(ErrorCodes.AuthorizationFailed.Value, "Authorization failed", passcodeStore_.requirements());
                return;
            }
        }
        // The adapter wraps the serializer reply in the typed Response interface. set stores the
        // request and reply and returns the adapter, so it can be built in one expression.
        final Response<SessionConnectRequest, SessionConnectResponse, Object> response = new Response<SessionConnectRequest, SessionConnectResponse, Object>() {
            private SessionConnectRequest request_;
            private RenvoDexSerializer.Response response_;

            @Override
            public void error(int errorCode, String errorCodeMessage, Object errorData) {
                response_.error(errorCode, errorCodeMessage, errorData);
            }
            @Override
            public SessionConnectRequest request() {
                return request_;
            }
            public Response<SessionConnectRequest, SessionConnectResponse, Object> set(SessionConnectRequest request, RenvoDexSerializer.Response response) {
                request_ = request;
                response_ = response;
                return this;
            }
            @Override
            public void success(SessionConnectResponse responseData) {
                response_.success(responseData);
            }
        }.set(request, serializerResponse);

        // The registered handler owns the reply from here and must call success or error on the
        // response.
        connectRequestHandler_.process(response);
    }

    private void processHeartbeatRequest(JsonElement params, RenvoDexSerializer.Response serializerResponse) {
        // Heartbeats use the same adapter pattern as connect, with no extra check beyond the gate
        // in dispatchRequest.
        SessionHeartbeatRequest request = RenvoDexSerializer.gson().fromJson(params, SessionHeartbeatRequest.class);
        Response<SessionHeartbeatRequest, SessionHeartbeatResponse, Object> response = new Response<SessionHeartbeatRequest, SessionHeartbeatResponse, Object>() {
            private SessionHeartbeatRequest request_;
            private RenvoDexSerializer.Response response_;

            @Override
            public void error(int errorCode, String errorCodeMessage, Object errorData) {
                response_.error(errorCode, errorCodeMessage, errorData);
            }
            @Override
            public SessionHeartbeatRequest request() {
                return request_;
            }
            public Response<SessionHeartbeatRequest, SessionHeartbeatResponse, Object> set(SessionHeartbeatRequest request, RenvoDexSerializer.Response response) {
                request_ = request;
                response_ = response;
                return this;
            }
            @Override
            public void success(SessionHeartbeatResponse responseData) {
                response_.success(responseData);
            }
        }.set(request, serializerResponse);

        heartbeatRequestHandler_.process(response);
    }
    private void processScreenPositionRequest(JsonElement params, RenvoDexSerializer.Response serializerResponse) {
        // The params are read as a JSON integer and converted with
        // RenvoDexSessionScreenPosition.from; a non-numeric value throws here and becomes an
        // Internal error reply.
        RenvoDexSessionScreenPosition request = RenvoDexSessionScreenPosition.from(RenvoDexSerializer.gson().fromJson(params, Integer.class));

        Response<RenvoDexSessionScreenPosition, Object, Object> response = new Response<RenvoDexSessionScreenPosition, Object, Object>() {
            private RenvoDexSessionScreenPosition request_;
            private RenvoDexSerializer.Response response_;

            @Override
            public void error(int errorCode, String errorCodeMessage, Object errorData) {
                response_.error(errorCode, errorCodeMessage, errorData);
            }
            @Override
            public RenvoDexSessionScreenPosition request() {
                return request_;
            }
            public Response<RenvoDexSessionScreenPosition, Object, Object> set(RenvoDexSessionScreenPosition request, RenvoDexSerializer.Response response) {
                request_ = request;
                response_ = response;
                return this;
            }
            @Override
            public void success(Object responseData) {
                // Whatever the handler passes, the success reply carries a null result.
                response_.success(null);
            }
        }.set(request, serializerResponse);

        screenPositionRequestHandler_.process(response);
    }

    //-----------------------------------------------------------------------------------------------------------------------------------------------------------------

    private void processTextMessageEvent(JsonElement data) throws RenvoDexException {
        // Non-primitives, including a JSON null, are rejected with InvalidParameters. A number or
        // boolean is accepted and turned into its string form by getAsString.
        if (!data.isJsonPrimitive())
            throw new RenvoDexException(ErrorCodes.InvalidParameters, "Expecting string");

        String raw = data.getAsString();

        textMessageReceived_.process(raw);
    }
    private void processUsernameEvent(JsonElement data) throws RenvoDexException {
        if (!data.isJsonPrimitive())
            throw new RenvoDexException(ErrorCodes.InvalidParameters, "Expecting string");

        String username = data.getAsString();

        usernameChangedHandler_.process(username);
    }
    private void processVideoSourceEvent(JsonElement data) throws RenvoDexException {
        // No shape check is done here; Gson fills whatever fields match, and the decoded object
        // goes straight to the handler.
        SenderVideoSource source = RenvoDexSerializer.gson().fromJson(data, SenderVideoSource.class);

        videoSourceChangedHandler_.process(source);
    }

    //-----------------------------------------------------------------------------------------------------------------------------------------------------------------

    public void connectionRequest(Request<SessionConnectRequest, SessionConnectResponse, Object> handler) {
        // Replaces any earlier handler; only one handler is kept per request type.
        connectRequestHandler_ = handler;
    }

    @Override
    public void dispatchEvent(String method, JsonElement params) throws RenvoDexException {
        // Every exception, including the RenvoDexException thrown below, is caught and only
        // logged. Events never produce a reply, and the declared throws never reaches the caller.
        try {
            if (!passcodeStore_.authorized())
                throw new RenvoDexException(ErrorCodes.NotAuthorized, "Authorization required", passcodeStore_.requirements());

            // The method is lowercased so that mixed-case names such as "Session.Username.Event"
            // still match the lowercase constants.
            switch (method.toLowerCase()) {
                case Messages.Session.Username.Event:       processUsernameEvent(params);                   break;
                case Messages.Session.Video.Source.Event:   processVideoSourceEvent(params);                break;
                case Messages.Session.TextMessage:          processTextMessageEvent(params);                break;
                default:                                    throw new RenvoDexException(ErrorCodes.NotificationNotHandled, "Unknown Event ( " + method + " )");
            }
        } catch(Exception e) {
            Common.Logging.e(TAG, "dispatchEvent  method= " + method + "  params= " + params + "  EXCEPTION  " + e);
        }
    }

    @Override
    public void dispatchRequest(String method, JsonElement params, RenvoDexSerializer.Response serializerResponse) {
        int errorCode;
        String errorCodeMessage;
        Object errorData;

        try {
            // Unauthorized requests are refused before method lookup, except connect, which is
            // compared ignoring case so it can deliver a passcode.
            if (!passcodeStore_.authorized() && !Common.isEqualIgnoreCase(method, Messages.Session.Connect)) {
                serializerResponse.error(ErrorCodes.NotAuthorized.Value, "Authorization required", passcodeStore_.requirements());
                return;
            }

            // Each matched case returns, so the error reply at the end runs only after an
            // exception.
            switch (method.toLowerCase()) {
                case Messages.Session.Connect:                  processConnectRequest(params, serializerResponse);      return;
                case Messages.Session.Heartbeat:                processHeartbeatRequest(params, serializerResponse);    return;
                case Messages.Session.ScreenPosition.Set:       processScreenPositionRequest(params, serializerResponse); return;
                default:                                        throw new RenvoDexException(ErrorCodes.MethodNotFound, "Unknown Method ( "+method+" )");
            }

        } catch (RenvoDexException e) {
            // A RenvoDexException keeps its own code and data, for example MethodNotFound (-32601)
            // for an unknown method. The message text embeds the method and params for diagnosis.
            errorCode = e.Code.Value;
            errorCodeMessage = "process.request  method= " + method + "  params= " + params + "  message= " + e.Message + "  EXCEPTION  " + e;
            errorData = e.Data;
        } catch (Exception e) {
            // Any other failure, such as a Gson parse error or a missing handler, becomes Internal
            // (-32603) with no error data.
            errorCode = ErrorCodes.Internal.Value;
            errorCodeMessage = "process.request  method= " + method + "  params= " + params + "  EXCEPTION  " + e;
            errorData = null;
        }
        // Exactly one error reply is sent for a request that failed to dispatch.
        serializerResponse.error(errorCode, errorCodeMessage, errorData);
    }

    public void heartbeatRequest(Request<SessionHeartbeatRequest, SessionHeartbeatResponse, Object> handler) {
        heartbeatRequestHandler_ = handler;
    }

    public void screenPositionRequest(Request<RenvoDexSessionScreenPosition, Object, Object> handler){screenPositionRequestHandler_ = handler;}

    public void sendProjectionStatus(ReceiverProjectionStatus status) throws Exception {
        // Sent as a notification, so no reply is expected.
        serializer().notification(Messages.Receiver.Properties.Projection.Event, status);
    }
    public void sendScreenPosition(RenvoDexSessionScreenPosition position) throws Exception {serializer().notification(Messages.Session.ScreenPosition.Event, position);}
    public void sendTextMessage(String message) throws Exception {
        serializer().notification(Messages.Session.TextMessage, message);
    }
    public void sendTransport(TransportCommandRequest request, ResponseTransaction<TransportCommandRequest, TransportCommandResponse, Object> handler) throws Exception {
        // The reply result is decoded into TransportCommandResponse. Error data is decoded by
        // ResponseHandler.toError: it is AuthorizationRequired for authorization codes and the raw
        // JsonElement otherwise.
        serializer().request(Messages.Session.Transport, request, new ResponseHandler<>(TransportCommandResponse.class, request, handler));
    }

    public void textMessageReceived(Event<String> handler) {
        // The handler receives the text of every session.text-message event that arrives after
        // authorization.
        textMessageReceived_ = handler;
    }
    public void usernameChanged(Event<String> handler) {
        usernameChangedHandler_ = handler;
    }

    public void videoSourceChanged(Event<SenderVideoSource> handler) {
        // The handler receives the Gson-decoded SenderVideoSource from each
        // session.video.source.event.
        videoSourceChangedHandler_ = handler;
    }
}
