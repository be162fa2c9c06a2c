/*
 * Frames and parses JSON-RPC 2.0 messages as text. inbound parses a string and classifies it as a
 * notification, request or response. It then hands it to the notification handler, to the request
 * handler with a reply object bound to the request id, or to the pending transaction whose id
 * matches. request and notification build messages with the shared Gson instance and pass the text
 * to the outbound handler. request first records a Transaction under a fresh id so the later
 * response can find its handler; ids come from a process-wide static counter, and the transaction
 * map is guarded by its own lock.
 */
package com.gardatix.renvodex.receiver.m360.messages;

import com.gardatix.renvodex.utilities.Common;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

class RenvoDexSerializer
{
    /**
     * Message's constructor writes this into every outgoing message; inbound only checks that the
     * jsonrpc key exists, not its value.
     */
    private static final String JsonRpcVersion = "2.0";

    /**
     * This is the reply channel given to the request handler; each call to success or error sends
     * a response that carries the request's id.
     */
    public interface Response
    {
        public abstract void error(int code, String message, Object data);

        public abstract void success(Object result);
    }

    public interface RequestHandler
    {
        public abstract void onRequest(String method, JsonElement params, Response response);
    }

    public interface NotificationHandler
    {
        public abstract void onEvent(String method, JsonElement params)
            throws RenvoDexMessages.RenvoDexException;
    }

    /**
     * Receives the outcome of an outgoing request together with the method and params it was sent
     * with; data and result arrive as raw JSON.
     */
    public interface ResponseHandler
    {
        public abstract void onError(String method, Object params, int code, String message, JsonElement data);

        public abstract void onSuccess(String method, Object params, JsonElement result);
    }

    /**
     * Holds a pending outgoing request until its response arrives, then passes the stored method
     * and params back to the handler with the outcome.
     */
    public class Transaction
    {
        public final int Id;
        public final String Method;
        public final ResponseHandler Handler;
        public final Object Params;

        public Transaction(int id, String method, Object params, ResponseHandler handler)
        {
            Id = id;
            Method = method;
            Params = params;
            Handler = handler;
        }

        public void onError(int code, String message, JsonElement data)
        {
            Handler.onError(Method, Params, code, message, data);
        }

        public void onSuccess(JsonElement result)
        {
            Handler.onSuccess(Method, Params, result);
        }
    }

    public enum MessageType
    {
        Unknown,
        Notification,
        Request,
        Response
    }

    public RenvoDexSerializer(NotificationHandler notificationHandler, RequestHandler requestHandler,
                              RenvoDexMessages.OutboundHandler outboundHandler)
    {
        notificationHandler_ = notificationHandler;
        requestHandler_ = requestHandler;
        outboundHandler_ = outboundHandler;
    }

    /**
     * Returns the shared instance built with serializeNulls, so null fields are written as JSON
     * null instead of being left out; a success with a null result therefore still carries a
     * result key, which type() needs to classify it as a response.
     */
    public static Gson gson()
    {
        return gson_;
    }

    public void inbound(String input)
        throws Exception
    {
        JsonParser parser = new JsonParser();
        // Malformed text makes the parser throw, and that exception propagates to the caller just
        // like the RenvoDexException cases below.
        JsonElement dframe = parser.parse(input);

        if (!dframe.isJsonObject())
            throw new RenvoDexMessages.RenvoDexException(RenvoDexMessages.ErrorCodes.ParseError, "Invalid JSON  message= " + input);

        JsonObject message = dframe.getAsJsonObject();

        if (!message.has("jsonrpc"))
            throw new RenvoDexMessages.RenvoDexException(RenvoDexMessages.ErrorCodes.ParseError, "Invalid JSON  MISSING VERSION  message= " + input);

        // Failures in notification and response handling propagate to the caller; request failures
        // that occur after the id is read are answered with an error response instead.
        switch (type(message))
        {
            case Notification:
                handleNotification(message);
                break;

            case Request:
                handleRequest(message);
                break;

            case Response:
                handleResponse(message);
                break;

            default:
                throw new RenvoDexMessages.RenvoDexException(RenvoDexMessages.ErrorCodes.ParseError, "Invalid JSON  message= " + input);
        }
    }

    public void notification(String method, Object params)
        throws Exception
    {
        NotificationMessage msg = new NotificationMessage();

        msg.method = method;
        msg.params = params;

        // Because of serializeNulls, a null params is sent as "params": null.
        outbound(gson_.toJson(msg));
    }

    public void request(String method, Object params, ResponseHandler handler)
        throws Exception
    {
        RequestMessage req = new RequestMessage();
        int nextid = id();

        req.id = nextid;
        req.method = method;
        req.params = params;

        // The message is serialized before the transaction is stored, so a serialization failure
        // leaves nothing pending; the transaction is stored before sending, so it exists by the
        // time any reply to it is processed.
        String msg = gson_.toJson(req);

        addTransaction(req, handler);

        outbound(msg);
    }


    /**
     * The field names of these classes become the JSON keys, so renaming a field changes the wire
     * format.
     */
    public static class Message
    {
        public final String jsonrpc;

        public Message()
        {
            jsonrpc = JsonRpcVersion;
        }
    }

    public static class NotificationMessage
        extends Message
    {
        public String method;
        public Object params;
    }

    /**
     * A request is a notification plus an id; Gson also writes the inherited method and params
     * fields.
     */
    public static class RequestMessage
        extends NotificationMessage
    {
        public int id;
    }

    public static class ResponseMessageSuccess
        extends Message
    {
        public int id;
        public Object result;
    }

    public static class ResponseMessageFailure
        extends Message
    {
        public int id;
        public ResponseError error;
    }

    public static class ResponseError
    {
        public int code;
        public String message;
        public Object data;
    }

    private void addTransaction(RequestMessage request, ResponseHandler handler)
    {
        addTransaction(new Transaction(request.id, request.method, request.params, handler));
    }

    private void addTransaction(Transaction transaction)
    {
        // HashMap is not thread-safe, so every access locks the map itself; put replaces an older
        // entry with the same id, which can exist only after the id counter wraps around.
        synchronized (transactionHandlers_)
        {
            transactionHandlers_.put(transaction.Id, transaction);
        }
    }

    private String createErrorResponse(int id, int code, String message, Object data)
    {
        ResponseMessageFailure response = new ResponseMessageFailure();

        response.id = id;
        response.error = new ResponseError();
        response.error.code = code;
        response.error.message = message;
        response.error.data = data;

        // Because of serializeNulls, a null data is written as "data": null.
        return gson_.toJson(response);
    }

    private String createResponse(int id, Object result)
    {
        ResponseMessageSuccess response = new ResponseMessageSuccess();

        response.id = id;
        response.result = result;

        return gson_.toJson(response);
    }

    private Transaction getTransaction(int id)
    {
        synchronized (transactionHandlers_)
        {
            // The lookup also removes the entry, so each transaction completes at most once and a
            // second response with the same id finds nothing.
            return transactionHandlers_.remove(id);
        }
    }

    private void handleNotification(JsonObject message)
        throws RenvoDexMessages.RenvoDexException
    {
        if (!message.has("method"))
            throw new RenvoDexMessages.RenvoDexException(RenvoDexMessages.ErrorCodes.InvalidNotification, "Invalid notification  MISSING METHOD  message= " + message.toString());

        String method = message.get("method").getAsString();

        if (Common.isEmpty(method))
            throw new RenvoDexMessages.RenvoDexException(RenvoDexMessages.ErrorCodes.InvalidNotification, "Invalid notification  EMPTY METHOD  message= " + message.toString());

        // params is null when the message has no params key, because JsonObject.get returns null
        // for a missing member.
        handleNotification(method, message.get("params"));
    }

    private void handleNotification(String method, JsonElement params)
        throws RenvoDexMessages.RenvoDexException
    {
        notificationHandler_.onEvent(method, params);
    }

    private void handleRequest(final int id, String method, JsonElement params)
        throws Exception
    {
        // The anonymous Response has no constructor, so set() binds the id and returns itself;
        // every reply sent through this object carries that id.
        requestHandler_.onRequest(method, params, new Response()
        {
            private int id_;

            public Response set(int id)
            {
                id_ = id;
                return this;
            }

            @Override
            public void error(int code, String message, Object data)
            {
                // If sending the error fails, one more attempt reports the nested exception with
                // the Internal code; a failure of that attempt is dropped, since no channel is
                // left to report it on.
                try
                {
                    outbound(createErrorResponse(id_, code, message, data));
                }
                catch (Exception nested)
                {
                    try
                    {
                        outbound(createErrorResponse(id_, RenvoDexMessages.ErrorCodes.Internal.Value, nested.toString(), null));
                    }
                    catch (Exception ignored)
                    {
                    }
                }
            }

            @Override
            public void success(Object result)
            {
                try
                {
                    outbound(createResponse(id_, result));
                }
                catch (Exception e)
                {
                    // A failed success send is turned into an Internal error response for the same
                    // id.
                    error(RenvoDexMessages.ErrorCodes.Internal.Value, e.toString(), null);
                }
            }
        }
        .set(id));
    }

    private void handleRequest(JsonObject message)
        throws Exception
    {
        String response;

        // Without an id no error response can be addressed, so the problem is thrown to the caller
        // of inbound.
        if (!message.has("id"))
            throw new RenvoDexMessages.RenvoDexException(RenvoDexMessages.ErrorCodes.InvalidRequest, "Invalid request  MISSING ID  message= " + message.toString());

        // This read sits outside the try, so an id that cannot be read as an int throws to the
        // caller instead of producing an error response.
        int id = message.get("id").getAsInt();

        try
        {
            if (!message.has("method"))
                throw new RenvoDexMessages.RenvoDexException(RenvoDexMessages.ErrorCodes.InvalidRequest, "Invalid request  MISSING METHOD  message= " + message.toString());

            String method = message.get("method").getAsString();

            if (Common.isEmpty(method))
                throw new RenvoDexMessages.RenvoDexException(RenvoDexMessages.ErrorCodes.InvalidRequest, "Invalid request  EMPTY METHOD  message= " + message.toString());

            // Exceptions that the request handler throws synchronously are caught below and
            // answered with an error response.
            handleRequest(id, method, message.get("params"));

            // Returning here means the error response built in the catch blocks is sent only when
            // validation or dispatch failed.
            return;
        }
        catch (RenvoDexMessages.RenvoDexException e)
        {
            response = createErrorResponse(id, e.Code.Value, e.Message, e.Data);
        }
        catch (Exception e)
        {
            response = createErrorResponse(id, RenvoDexMessages.ErrorCodes.Internal.Value, e.toString(), null);
        }

        outbound(response);
    }

    private void handleResponse(JsonObject message)
        throws RenvoDexMessages.RenvoDexException
    {
        if (!message.has("id"))
            throw new RenvoDexMessages.RenvoDexException(RenvoDexMessages.ErrorCodes.InvalidResponse, "Invalid response  MISSING ID  message= " + message.toString());

        int id = message.get("id").getAsInt();
        // The transaction is removed here, before the error and result fields are checked, so a
        // response rejected below also ends it without calling its handler.
        Transaction trans = getTransaction(id);

        if (trans == null)
            throw new RenvoDexMessages.RenvoDexException(RenvoDexMessages.ErrorCodes.ResponseNotHandled, "Invalid response  MISSING TRANSACTION  message= " + message.toString());

        if (message.has("error"))
        {
            JsonElement elederr = message.get("error");
            // A JSON null error is a JsonNull, not Java null, so "error": null fails the object
            // check below.
            if (elederr != null)
            {
                if (!elederr.isJsonObject())
                {
                    throw new RenvoDexMessages.RenvoDexException(RenvoDexMessages.ErrorCodes.InvalidResponse, "Invalid response  INVALID ERROR FIELD  message= " + message.toString());
                }

                try
                {
                    JsonObject joberr = elederr.getAsJsonObject();
                    handleResponseError(trans, joberr);
                }
                catch (RenvoDexMessages.RenvoDexException e)
                {
                    // Rethrown with the whole message appended for context; only the code and the
                    // text are carried over.
                    throw new RenvoDexMessages.RenvoDexException(e.Code, e.Message + "  message= " + message.toString());
                }

                return;
            }
        }

        if (!message.has("result"))
            throw new RenvoDexMessages.RenvoDexException(RenvoDexMessages.ErrorCodes.InvalidResponse, "Invalid response  MISSING RESULT|ERROR  message= " + message.toString());

        // A JSON null result passes as JsonNull; for example
        // {"jsonrpc":"2.0","id":7,"result":null} calls onSuccess with JsonNull.
        handleResponseResult(trans, message.get("result"));
    }

    private void handleResponseError(Transaction transaction, JsonObject error)
        throws RenvoDexMessages.RenvoDexException
    {
        if (!error.has("code"))
            throw new RenvoDexMessages.RenvoDexException(RenvoDexMessages.ErrorCodes.InvalidResponse, "Invalid response  MISSING ERROR CODE  error= " + error.toString());

        // Only code is required; a missing message becomes the empty string and a missing data
        // arrives as null.
        transaction.onError(error.get("code").getAsInt(),
                            error.has("message") ? error.get("message").getAsString() : "",
                            error.get("data"));
    }

    private void handleResponseResult(Transaction transaction, JsonElement result)
        throws RenvoDexMessages.RenvoDexException
    {
        transaction.onSuccess(result);
    }

    private static int id()
    {
        // Locks a separate object because id_ is a boxed Integer whose reference changes on every
        // increment. The first call returns 1, and after Integer.MAX_VALUE the increment overflows
        // to Integer.MIN_VALUE, so negative ids follow.
        synchronized (idSync_)
        {
            // id 0 is never handed out, also after wrap-around
            if (++id_ == 0)
                ++id_;

            return id_;
        }
    }

    private void outbound(String message)
        throws Exception
    {
        outboundHandler_.onMessage(message);
    }

    private static MessageType type(JsonObject message)
    {
        if (message.has("method"))
        {
            // A method with an id is a request even if result or error keys are also present;
            // {"jsonrpc":"2.0","id":3}, with no method, result or error, is Unknown.
            return message.has("id") ? MessageType.Request : MessageType.Notification;
        }
        else if (!message.has("id") || (!message.has("result") && !message.has("error")))
        {
            return MessageType.Unknown;
        }
        else
        {
            return MessageType.Response;
        }
    }

    private final RequestHandler requestHandler_;
    private final NotificationHandler notificationHandler_;
    private final RenvoDexMessages.OutboundHandler outboundHandler_;

    private final static Object idSync_ = new Object();
    /**
     * This field is static, so every serializer instance in the process draws from one counter and
     * ids stay unique until wrap-around.
     */
    private static Integer id_ = Integer.valueOf(0);

    private final static GsonBuilder builder_ = new GsonBuilder();
    /**
     * Static fields initialize in textual order, so builder_ must stay declared above gson_.
     */
    private final static Gson gson_ = builder_.serializeNulls().create();

    /**
     * Holds pending outgoing requests by id; every access synchronizes on the map itself.
     */
    private final Map<Integer, Transaction> transactionHandlers_ = new HashMap<>();
}
