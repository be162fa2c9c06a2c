/*
 * Routes decoded JSON-RPC traffic for the sender side. dispatchEvent and dispatchRequest match the
 * method name case-insensitively, decode params with the shared Gson instance into typed objects,
 * and pass them to the single handler registered through the setter methods. Outgoing calls go
 * through the inherited serializer(), which pairs each request with a ResponseHandler that carries
 * the caller's transaction. Handlers must be registered before matching traffic arrives: an event
 * with no handler ends in a logged NotificationNotHandled error, and a transport request with no
 * handler is answered with an Internal error.
 */
package com.gardatix.renvodex.receiver.m360.messages;

import com.gardatix.renvodex.receiver.m360.ipc.RenvoDexSessionScreenPosition;
import com.gardatix.renvodex.receiver.m360.messages.receiver.ReceiverProjectionStatus;
import com.gardatix.renvodex.receiver.m360.messages.session.SessionConnectRequest;
import com.gardatix.renvodex.receiver.m360.messages.session.SessionConnectResponse;
import com.gardatix.renvodex.receiver.m360.messages.session.TransportCommandRequest;
import com.gardatix.renvodex.receiver.m360.messages.session.TransportCommandResponse;
import com.gardatix.renvodex.utilities.Common;
import com.google.gson.JsonElement;

public class RenvoDexSenderMessages
    extends RenvoDexMessages
{
    public RenvoDexSenderMessages(OutboundHandler handler)
    {
        super(handler);
    }

    @Override
    public void dispatchEvent(String event, JsonElement params)
        throws RenvoDexException
    {
        try
        {
            // The labels are lowercase and the name is lowercased, so
            // "Session.Screen-Position.Event" also matches; a null event throws
            // NullPointerException here, which the catch below logs.
            switch (event.toLowerCase())
            {
                case "session.screen-position.event":
                    processScreenPositionEvent(params);
                    break;

                case "receiver.properties.projection.event":
                    processProjectionStatus(params);
                    break;

                default:
                    throw new RenvoDexMessages.RenvoDexException(ErrorCodes.NotificationNotHandled, "Unknown Event ( " + event + " )");
            }
        }
        catch (Exception e)
        {
            // Any exception, including the unknown-event one thrown above and a missing handler,
            // is logged here and not rethrown, so callers of dispatchEvent see no exception for
            // these cases.
            Common.Logging.e("RenvoDex.Messages", "dispatchEvent  method= " + event
                       + "  params= " + params + "  EXCEPTION  " + e);
        }
    }

    @Override
    public void dispatchRequest(String method, JsonElement params, RenvoDexSerializer.Response response)
    {
        try
        {
            switch (method.toLowerCase())
            {
                case "session.transport":
                    processTransportRequest(params, response);
                    break;

                default:
                    throw new RenvoDexException(ErrorCodes.MethodNotFound, "Unknown Method ( " + method + " )");
            }
        }
        catch (RenvoDexException e)
        {
            // Protocol errors keep their own code and data; the message sent back is built from
            // the method, the params and the exception text.
            response.error(e.Code.Value, "process.request  method= " + method
                                         + "  params= " + params
                                         + "  message= " + e.Message
                                         + "  EXCEPTION  " + e, e.Data);
        }
        catch (Exception e)
        {
            // Any other exception, such as a NullPointerException when no transport handler is
            // registered, is reported with the Internal code and no data.
            response.error(ErrorCodes.Internal.Value, "process.request  method= " + method
                                                      + "  params= " + params
                                                      + "  EXCEPTION  " + e, null);
        }
    }

    /**
     * Replaces the single projection-status handler; passing null removes it, after which such
     * events end in NotificationNotHandled.
     */
    public void receiverProjectionStatusChanged(Event<ReceiverProjectionStatus> handler)
    {
        receiverProjectionStatusHandler_ = handler;
    }

    /**
     * Replaces the single screen-position handler, with the same null behaviour as
     * receiverProjectionStatusChanged.
     */
    public void screenPositionChangedEvent(Event<RenvoDexSessionScreenPosition> handler)
    {
        screenPositionChangedHandler_ = handler;
    }

    public void sendConnectRequest(SessionConnectRequest params,
                                   ResponseTransaction<SessionConnectRequest, SessionConnectResponse, Object> transaction)
        throws Exception
    {
        // Sends "session.connect" as a request; the ResponseHandler is built with the expected
        // result class, the original params and the caller's transaction.
        serializer().request("session.connect", params,
                new ResponseHandler<SessionConnectRequest, SessionConnectResponse, Object>(SessionConnectResponse.class, params, transaction));
    }

    public void sendScreenPositionRequest(RenvoDexSessionScreenPosition params,
                                          ResponseTransaction<RenvoDexSessionScreenPosition, Object, Object> transaction)
        throws Exception
    {
        // Follows the same pattern as sendConnectRequest, with Object.class as the result type and
        // the method name taken from the Messages constant.
        serializer().request(Messages.Session.ScreenPosition.Set, params,
                new ResponseHandler<RenvoDexSessionScreenPosition, Object, Object>(Object.class, params, transaction));
    }

    /**
     * Registers the one handler for "session.transport" requests; a later call replaces it.
     */
    public void transportRequest(Request<TransportCommandRequest, TransportCommandResponse, Object> handler)
    {
        transportRequestHandler_ = handler;
    }


    private void processProjectionStatus(JsonElement params)
        throws RenvoDexException
    {
        // Params are decoded before the handler check, so a malformed payload fails here even when
        // no handler is set; both failures reach the logging catch in dispatchEvent.
        ReceiverProjectionStatus ev = RenvoDexSerializer.gson().fromJson(params, ReceiverProjectionStatus.class);

        if (receiverProjectionStatusHandler_ == null)
            throw new RenvoDexException(ErrorCodes.NotificationNotHandled, "Event not handled");
        else
            receiverProjectionStatusHandler_.process(ev);
    }

    private void processScreenPositionEvent(JsonElement params)
        throws RenvoDexException
    {
        RenvoDexSessionScreenPosition ev = RenvoDexSerializer.gson().fromJson(params, RenvoDexSessionScreenPosition.class);

        if (screenPositionChangedHandler_ == null)
            throw new RenvoDexException(ErrorCodes.NotificationNotHandled, "Event not handled");
        else
            screenPositionChangedHandler_.process(ev);
    }

    private void processTransportRequest(JsonElement params, RenvoDexSerializer.Response response)
    {
        TransportCommandRequest req = RenvoDexSerializer.gson().fromJson(params, TransportCommandRequest.class);

        // Wraps the serializer's Response in a typed Response. An anonymous class has no
        // constructor, so set() stores the decoded request and the reply channel and returns the
        // instance within the same expression. The handler answers through success or error, and
        // both forward unchanged to the Response passed to dispatchRequest.
        transportRequestHandler_.process(new Response<TransportCommandRequest, TransportCommandResponse, Object>()
        {
            private TransportCommandRequest request_;
            private RenvoDexSerializer.Response response_;

            @Override
            public void error(int code, String message, Object data)
            {
                response_.error(code, message, data);
            }

            @Override
			public TransportCommandRequest request()
            {
                return request_;
            }

            public Response<TransportCommandRequest, TransportCommandResponse, Object> set(TransportCommandRequest params, RenvoDexSerializer.Response response)
            {
                request_ = params;
                response_ = response;
                return this;
            }

            @Override
            public void success(TransportCommandResponse result)
            {
                response_.success(result);
            }
        }
        .set(req, response));
    }

    /**
     * These handlers are set through the public setters; each holds at most one callback and stays
     * null until set.
     */
    private Event<RenvoDexSessionScreenPosition> screenPositionChangedHandler_;
    private Event<ReceiverProjectionStatus> receiverProjectionStatusHandler_;
    private Request<TransportCommandRequest, TransportCommandResponse, Object> transportRequestHandler_;
}
