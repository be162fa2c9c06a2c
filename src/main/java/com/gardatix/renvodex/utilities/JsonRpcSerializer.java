/*
 * Converts between JSON-RPC 2.0 text and application callbacks in both directions. Inbound text
 * goes through inbound(), which parses it, classifies it as notification, request or response, and
 * routes it to the NotificationHandler, the RequestHandler (with a Response that writes the
 * reply), or the matching pending Transaction. Outbound notifications, requests and replies are
 * serialized with one shared Gson and passed to the OutboundHandler. Each outgoing request takes
 * an id from a process-wide counter and is stored in a TransactionManager with a timer. The first
 * of response or timeout completes it.
 */
package com.gardatix.renvodex.utilities;

import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("WeakerAccess")
public class JsonRpcSerializer
{
  /**
   * Carries a JSON-RPC error code, message and optional data; handleRequest turns one thrown by
   * the request path into an error reply with the same code.
   */
  public static class RpcException extends Exception { public final ErrorCodes Code; public final String Message; public final Object Data;
    public RpcException(ErrorCodes code, String message) { this(code, message, null); }
    public RpcException(ErrorCodes code, String message, Object data) { super(message); Code = code; Message = message; Data = data; } }

  public enum ErrorCodes
  {
    // user defined error codes
    None(                           0),

    // defined by json-rpc spec
    ParseError(                     -32700),
    InvalidRequest(                 -32600),
    MethodNotFound(                 -32601),
    InvalidParameters(              -32602),
    Internal(                       -32603),

    TimedOut(                       -31000),
    NotAuthorized(                  -30000), // no authorization header was present
    AuthorizationFailed(            -30001), // an authorization header was present, but failed verification
    InvalidHandle(                  -30002), // basic access has no concept of handles, therefore, the only time it can generate this error is if differentiating between generically invalid handles vs a handle that is invalid in the context of the current configuration
    ProjectionLocked(               -30003), // cannot change projection settings while it's active

    InvalidNotification(            -29000),
    NotificationNotHandled(         -29001),

    InvalidResponse(                -28000),
    ResponseNotHandled(             -28001),

    PropertyNotSettable(            -27000), // cannot assign to a property that is read-only
    PropertyNotChanged(             -27001), // assignment skipped because value was unchanged
    PropertyFailedToSet(            -27002); // generic failure not otherwise described by any of the above

    public final int Value;
    ErrorCodes(int value) { Value = value; }

    /**
     * Maps a wire error code back to a constant; any code not listed falls back to Internal, so
     * from(-32000) returns Internal rather than failing.
     */
    public static ErrorCodes from(int error)
    {
      switch (error)
      {
        case   0:         return None;
        case -32700:      return ParseError;
        case -32600:      return InvalidRequest;
        case -32601:      return MethodNotFound;
        case -32602:      return InvalidParameters;
        case -32603:      return Internal;

        case -31000:      return TimedOut;

        case -30000:      return NotAuthorized;
        case -30001:      return AuthorizationFailed;
        case -30002:      return InvalidHandle;
        case -30003:      return ProjectionLocked;

        case -29000:      return InvalidNotification;
        case -29001:      return NotificationNotHandled;

        case -28000:      return InvalidResponse;
        case -28001:      return ResponseNotHandled;

        case -27000:      return PropertyNotSettable;
        case -27001:      return PropertyNotChanged;
        case -27002:      return PropertyFailedToSet;

        default:
          return Internal;
      }
    }
  }

  /**
   * Receives inbound notifications; params is the raw "params" element, or null when the message
   * has none.
   */
  public interface NotificationHandler
  {
    void onEvent(String method, JsonElement params) throws RpcException;
  }

  /**
   * The handler must call success or error on the supplied Response for the peer to get a reply,
   * because handleRequest sends nothing itself on the normal path.
   */
  public interface RequestHandler
  {
    void onRequest(String method, JsonElement params, Response response);
  }

  public interface Response
  {
    void success(Object result);

    void error(int code, String message, Object data);
  }

  /**
   * Receives every serialized outbound message; exceptions it throws reach the public sender, or
   * are caught inside Response.
   */
  public interface OutboundHandler
  {
    void onMessage(String message) throws Exception;
  }

  public enum MessageType
  {
    Unknown,
    Notification,
    Request,
    Response,
  }

  /**
   * Because the Gson instance serializes this final field, every outbound message carries
   * "jsonrpc":"2.0".
   */
  public static class Message
  {
    @SuppressWarnings({"unused", "DefaultFileTemplate"})
    public final String jsonrpc = JsonRpcVersion;
  }

  public static class NotificationMessage extends Message
  {
    @SuppressWarnings("unused")
    public String method;

    public Object params;
  }

  /**
   * Adds an id to the notification shape; type() classifies inbound messages with both "method"
   * and "id" as requests.
   */
  public static class RequestMessage extends NotificationMessage
  {
    public int id;
  }

  public static class ResponseMessageSuccess extends Message
  {
    public int id;
    public Object result;
  }

  /**
   * Sent instead of ResponseMessageSuccess, so a reply has either "result" or "error" but never
   * both.
   */
  public static class ResponseMessageFailure extends Message
  {
    public int id;
    @SuppressWarnings("unused") // used by Gson
    public ResponseError error;
  }

  public static class ResponseError
  {
    @SuppressWarnings("unused")
    public int code;

    @SuppressWarnings("unused")
    public String message;

    @SuppressWarnings("unused")
    public Object data;
  }

  /**
   * Gets back the method and params of the original request alongside the outcome, so one handler
   * can serve several requests.
   */
  public interface ResponseHandler
  {
    void onSuccess(String method, Object params, JsonElement result);

    void onError(String method, Object params, int code, String message, JsonElement data);
  }

  /**
   * Tracks one outgoing request until it completes. The three completion paths are synchronized
   * and each checks isComplete first, so only the first of success, error or timeout reaches the
   * ResponseHandler; later calls return silently.
   */
  public static class Transaction
  {
    public enum State
    {
      /** transaction was initialized, and has not yet completed. */
      Started,
      /** transaction successfully completed by receiving a response, and invoking {@link ResponseHandler#onSuccess(String, Object, JsonElement)} */
      Success,
      /** transaction completed by receiving an error response, and invoking {@link ResponseHandler#onError(String, Object, int, String, JsonElement)} */
      Error,
      /**
       * transaction timed-out waiting for a response, and invoking {@link ResponseHandler#onError(String, Object, int, String, JsonElement)}
       * with {@link ErrorCodes#TimedOut}
       */
      TimedOut,
    }

    /**
     * Used by the three-argument request overload.
     */
    public static final TimeSpan DefaultTimeout = TimeSpan.fromSeconds(24.0);

    public final int Id;
    public final String Method;
    public final Object Params;
    public final ResponseHandler Response;
    /**
     * Set at construction, so elapsed() covers serialization and sending as well as the wait.
     */
    public final TimeSpan Start = TimeSpan.now(); // initialize immediately!
    public final TimeSpan Timeout;

    private TimeSpan end_ = TimeSpan.Zero;
    private State status_ = State.Started;

    public Transaction(TimeSpan timeout, int id, String method, Object params, ResponseHandler response)
    {
      Timeout = timeout;
      Id = id;
      Method = method;
      Params = params;
      Response = response;
    }

    /**
     * Uses the recorded end time once complete, so the value stops growing; before that it is
     * measured against the current time.
     */
    public TimeSpan elapsed()
    {
      final TimeSpan end = isComplete() ? end() : TimeSpan.now();
      return end.subtract(Start);
    }

    /**
     * Sets the status before invoking the handler, so a timer firing while the handler runs sees
     * the transaction as complete.
     */
    public synchronized void onError(int code, String message, JsonElement data)
    {
      if (isComplete())
        return;

      // mark the status as "complete"
      status(State.Error);

      // invoke the handler
      Response.onError(Method, Params, code, message, data);
    }

    public synchronized void onSuccess(JsonElement result)
    {
      if (isComplete())
        return;

      // mark the status as "complete"
      status(State.Success);

      // invoke the handler
      Response.onSuccess(Method, Params, result);
    }

    /**
     * Reported as an error with null data, since no response carried any.
     */
    public synchronized void onTimeout(int code, String message)
    {
      if (isComplete())
        return;

      // mark the status as "complete"
      status(State.TimedOut);

      // invoke the handler
      Response.onError(Method, Params, code, message, null);
    }
    public TimeSpan end()
    {
      return end_;
    }

    public boolean isComplete()
    {
      return status() != State.Started;
    }

    public synchronized State status()
    {
      return status_;
    }

    @Override
    public String toString()
    {
      return "json-rpc.transaction["
        + " id= " + Id
        + " · method= " + Method
        + " · elapsed= " + elapsed()
        + " ]";
    }

    /**
     * The guard keeps the first terminal state and its end time even if called again.
     */
    private synchronized void status(State status)
    {
      if (isComplete())
        return;

      status_ = status;
      end_ = TimeSpan.now();
    }
  }

  private static final String JsonRpcVersion = "2.0";
  private static final String TAG = "json-rpc";

  private static final Object idSync_ = new Object();
  /**
   * Static, so ids are unique across every serializer instance in the process, guarded by idSync_.
   */
  private static Integer id_ = 0;

  private static final GsonBuilder builder_ = new GsonBuilder();
  /**
   * serializeNulls makes null params or results appear as explicit JSON nulls, e.g.
   * {"jsonrpc":"2.0","method":"x","params":null}.
   */
  private static final Gson gson_ = builder_.serializeNulls().create();

  private final NotificationHandler notificationHandler_;
  private final RequestHandler requestHandler_;
  private final OutboundHandler outboundHandler_;
  private final TransactionManager transactionsManager_ = new TransactionManager();

  public JsonRpcSerializer(NotificationHandler onNotification, RequestHandler onRequest, OutboundHandler outbound)
  {
    notificationHandler_ = onNotification;
    requestHandler_ = onRequest;
    outboundHandler_ = outbound;
  }

  public void clear()
  {
  }

  /**
   * Throws RpcException with ParseError for non-object JSON, a missing "jsonrpc" key, or an
   * unclassifiable shape; the version value itself is not compared. Request failures are answered
   * to the peer instead of thrown, while notification and response failures propagate to the
   * caller.
   */
  public void inbound(String json) throws Exception
  {
    // parse the message
    final JsonElement root = new JsonParser().parse(json);
    if (!root.isJsonObject())
      throw new RpcException(ErrorCodes.ParseError, "Invalid JSON" + "  message= " + json);

    final JsonObject jmessage = root.getAsJsonObject();

    // check the version to make sure it is supported
    if (!jmessage.has("jsonrpc"))
      throw new RpcException(ErrorCodes.ParseError, "Invalid JSON" + "  MISSING VERSION" + "  message= " + json);

    // handle based on type
    switch (type(jmessage))
    {
      case Notification:
        handleNotification(jmessage);
        break;
      case Request:
        handleRequest(jmessage);
        break;
      case Response:
        handleResponse(jmessage);
        break;
      case Unknown:
      default:
        throw new RpcException(ErrorCodes.ParseError, "Invalid JSON" + "  message= " + json);
    }
  }

  /**
   * No id is assigned and nothing is tracked, so no reply is expected.
   */
  public void notification(String method, Object params) throws Exception
  {
    final NotificationMessage message = new NotificationMessage();
    message.method = method;
    message.params = params;

    // convert to json
    final String json = gson_.toJson(message);

    // send it out
    outbound(json);
  }

  public void request(String method, Object params, ResponseHandler response) throws Exception
  {
    request(Transaction.DefaultTimeout, method, params, response);
  }

  /**
   * The transaction is registered before sending, so a reply that arrives while outbound() is
   * still running can be matched. If sending throws, the transaction stays registered until its
   * timer expires it.
   */
  public void request(TimeSpan timeout, String method, Object params, ResponseHandler response) throws Exception
  {
    final RequestMessage message = new RequestMessage();
    message.id = id();
    message.method = method;
    message.params = params;

    // convert to json
    final String json = gson_.toJson(message);

    // record the transaction
    transactionsManager_.add(timeout, message, response);

    // send it out
    outbound(json);
  }

  /**
   * Increments under the lock; after Integer overflow the counter runs through negative values,
   * and when it reaches 0 it moves on to 1, so 0 is never issued.
   */
  private static int id()
  {
    // zero is skipped when the counter wraps around
    synchronized (idSync_)
    {
      id_ = id_ + 1;
      if (id_ == 0)
        id_ = id_ + 1;

      return id_;
    }
  }

  /**
   * "method" decides first: method plus id is a request, method alone a notification. Without
   * "method", an id plus result or error makes a response, e.g. {"id":5,"result":1}; anything else
   * is Unknown.
   */
  private static MessageType type(JsonObject jmessage)
  {
    if (jmessage.has("method"))
    {
      return jmessage.has("id")
        ? MessageType.Request
        : MessageType.Notification;
    }
    else if (jmessage.has("id") && (jmessage.has("result") || jmessage.has("error")))
    {
      return MessageType.Response;
    }

    // unable to determine the type
    return MessageType.Unknown;
  }

  private void handleNotification(JsonObject jmessage) throws RpcException
  {
    if (!jmessage.has("method"))
      throw new RpcException(ErrorCodes.InvalidNotification, "Invalid notification" + "  MISSING METHOD" + "  message= " + jmessage.toString());

    // getAsString throws for a non-primitive method such as an object, and that exception reaches
    // inbound's caller.
    final String method = jmessage.get("method").getAsString();
    if (Common.isEmpty(method))
      throw new RpcException(ErrorCodes.InvalidNotification, "Invalid notification" + "  EMPTY METHOD" + "  message= " + jmessage.toString());

    final JsonElement params = jmessage.get("params");
    handleNotification(method, params);
  }

  private void handleNotification(String method, JsonElement params) throws RpcException
  {
    try
    {
      notificationHandler_.onEvent(method, params);
    }
    catch (RpcException e)
    {
      throw e;
    }
  }

  /**
   * The id is read outside the try, so a missing or non-integer id propagates to the caller. Once
   * it is known, every later failure, including one thrown by the handler, is answered to the peer
   * as an error reply under that id.
   */
  private void handleRequest(final JsonObject jmessage) throws Exception
  {
    if (!jmessage.has("id"))
      throw new RpcException(ErrorCodes.InvalidRequest, "Invalid request" + "  MISSING ID" + "  message= " + jmessage.toString());

    final int id = jmessage.get("id").getAsInt();
    try
    {
      if (!jmessage.has("method"))
        throw new RpcException(ErrorCodes.InvalidRequest, "Invalid request" + "  MISSING METHOD" + "  message= " + jmessage.toString());

      final String method = jmessage.get("method").getAsString();
      if (Common.isEmpty(method))
        throw new RpcException(ErrorCodes.InvalidRequest, "Invalid request" + "  EMPTY METHOD" + "  message= " + jmessage.toString());

      final JsonElement params = jmessage.get("params");
      handleRequest(id, method, params);
    }
    catch (RpcException e)
    {
      // Keeps the code, message and data of the RpcException, e.g. InvalidRequest gives code
      // -32600.
      outbound(createErrorResponse(id, e.Code.Value, e.Message, e.Data));
    }
    catch (Exception e)
    {
      // Any other exception becomes an Internal (-32603) reply whose message is the exception's
      // toString.
      outbound(createErrorResponse(id, ErrorCodes.Internal.Value, e.toString(), null));
    }
  }

  /**
   * The anonymous Response captures id, so the handler may reply later, from any thread.
   */
  private void handleRequest(final int id, String method, JsonElement params) throws Exception
  {
    requestHandler_.onRequest(method, params, new Response()
    {
      @Override
      public void success(Object result)
      {
        try
        {
          outbound(createResponse(id, result));
        }
        catch (Exception e)
        {
          // If sending the result fails, the same id gets an Internal error reply through error()
          // below.
          error(ErrorCodes.Internal.Value, e.toString(), null);
        }
      }

      @Override
      public void error(int code, String message, Object data)
      {
        try
        {
          outbound(createErrorResponse(id, code, message, data));
        }
        catch (Exception e)
        {
          try
          {
            // A second attempt with a plain Internal reply; if that also fails the reply is
            // dropped, so Response methods never throw to the handler.
            outbound(createErrorResponse(id, ErrorCodes.Internal.Value, e.toString(), null));
          }
          catch (Exception ignored)
          {
            // do nothing
          }
        }
      }
    });
  }

  /**
   * A response is matched only by id; the transaction is removed from the manager before its
   * content is checked, so a later message with the same id finds nothing and raises
   * ResponseNotHandled.
   */
  private void handleResponse(JsonObject jmessage) throws RpcException
  {
    // validate that the message contains an `id`
    if (!jmessage.has("id"))
      throw new RpcException(ErrorCodes.InvalidResponse, "Invalid response" + "  MISSING ID" + "  message= " + jmessage.toString());

    // extract the id and find the matching transaction
    final int id = jmessage.get("id").getAsInt();
    final Transaction transaction = transactionsManager_.get(id);
    if (transaction == null)
      throw new RpcException(ErrorCodes.ResponseNotHandled, "Invalid response" + "  MISSING TRANSACTION" + "  message= " + jmessage.toString());

    // check for an error...
    if (jmessage.has("error"))
    {
      // ...only process if an error is present
      final JsonElement jerror = jmessage.get("error");
      // When a non-null error is present the result field is never examined; only without one does
      // the code require "result".
      if (jerror != null)
      {
        if (!jerror.isJsonObject())
          throw new RpcException(ErrorCodes.InvalidResponse, "Invalid response" + "  INVALID ERROR FIELD" + "  message= " + jmessage.toString());

        // deliver the error response to the handler
        try
        {
          handleResponseError(transaction, jerror.getAsJsonObject());
        }
        catch (RpcException e)
        {
          // Rethrown with the full message appended so the caller can log the offending response.
          throw new RpcException(e.Code, e.Message + "  message= " + jmessage.toString());
        }
        return;
      }
    }

    // no error; check that a result field is present...
    if (!jmessage.has("result"))
      throw new RpcException(ErrorCodes.InvalidResponse, "Invalid response" + "  MISSING RESULT|ERROR" + "  message= " + jmessage.toString());

    // ...deliver the result response to the handler
    handleResponseResult(transaction, jmessage.get("result"));
  }

  private void handleResponseError(Transaction transaction, JsonObject error) throws RpcException
  {
    if (!error.has("code"))
      throw new RpcException(ErrorCodes.InvalidResponse, "Invalid response" + "  MISSING ERROR CODE" + "  error= " + error.toString());

    // getAsInt throws for a non-numeric code, and that exception propagates uncaught.
    final int code = error.get("code").getAsInt();
    // A missing message is delivered as an empty string rather than null.
    final String message = error.has("message") ? error.get("message").getAsString() : "";
    final JsonElement data = error.get("data");

    transaction.onError(code, message, data);
  }

  private void handleResponseResult(Transaction transaction, JsonElement result) throws RpcException
  {
    transaction.onSuccess(result);
  }

  private String createResponse(final int id, Object result)
  {
    final ResponseMessageSuccess message = new ResponseMessageSuccess();
    message.id = id;
    message.result = result;

    return gson_.toJson(message);
  }

  /**
   * format is placed in the message field unchanged; no formatting is applied to it.
   */
  private String createErrorResponse(int id, int code, String format, Object data)
  {
    final ResponseMessageFailure message = new ResponseMessageFailure();
    message.id = id;
    message.error = new ResponseError();
    message.error.code = code;
    message.error.message = format;
    message.error.data = data;

    return gson_.toJson(message);
  }

  private void outbound(String message) throws Exception
  {
    outboundHandler_.onMessage(message);
  }

  /**
   * Exposes the same nulls-serializing instance so callers can decode result elements
   * consistently.
   */
  public static Gson gson()
  {
    return gson_;
  }

  /**
   * Owns the pending transactions keyed by id and one timer that expires them. The private
   * constructor limits creation to the enclosing serializer.
   */
  public static class TransactionManager
  {
    /**
     * SparseArray is not thread-safe; every access goes through synchronized blocks on this array,
     * which nest safely because the monitor is reentrant.
     */
    private final SparseArray<Transaction> transactions_ = new SparseArray<>();
    /**
     * The second argument makes the timer thread a daemon, so pending timeouts do not keep the
     * process alive.
     */
    private Timer timer_ = new Timer("json-rpc.transaction", true);

    private TransactionManager()
    {
    }

    private void add(Transaction transaction)
    {
      synchronized (transactions_)
      {
        Common.Logging.d(TAG, "json-rpc.transaction.add  " + transaction);

        // put replaces any entry with the same id, which can only happen if the counter has
        // wrapped all the way round.
        transactions_.put(transaction.Id, transaction);

        schedule(transaction);
      }
    }

    private void add(TimeSpan timeout, RequestMessage rm, ResponseHandler response)
    {
      final Transaction t = new Transaction(timeout, rm.id, rm.method, rm.params, response);
      add(t);
    }

    private Transaction find(int id)
    {
      synchronized (transactions_)
      {
        final Transaction transaction = transactions_.get(id, null);

        Common.Logging.d(TAG, "json-rpc.transaction.find  id= " + id + "  " + transaction);

        return transaction;
      }
    }

    /**
     * Find and remove happen under one lock, so a response thread and an expiring timer cannot
     * both take the same entry from the map.
     */
    private Transaction get(int id)
    {
      synchronized (transactions_)
      {
        final Transaction transaction = find(id);

        remove(id);

        Common.Logging.d(TAG, "json-rpc.transaction.get  id= " + id + "  " + transaction);

        return transaction;
      }
    }

    private void remove(int id)
    {
      synchronized (transactions_)
      {
        final Transaction transaction = find(id);

        Common.Logging.d(TAG, "json-rpc.transaction.remove  id= " + id + "  " + transaction);

        if (transaction != null)
          transactions_.delete(id);
      }
    }

    /**
     * Each transaction gets its own TimerTask; the default of 24 seconds gives a 24000 ms delay.
     * The task is never cancelled, so it still runs after a response and relies on expired's
     * completion check.
     */
    private void schedule(final Transaction transaction)
    {
      Common.Logging.d(TAG, "json-rpc.transaction.schedule  " + transaction);

      // schedule the timeout
      timer_.schedule(new TimerTask()
      {
        @Override
        public void run()
        {
          expired(transaction);
        }
      }, TimeSpan.toInt(transaction.Timeout.total().milliseconds()));
    }

    /**
     * Runs on the timer thread. A transaction already answered returns here; otherwise it is
     * removed from the map so a late response gets ResponseNotHandled, then completed as TimedOut
     * with code -31000.
     */
    private void expired(Transaction transaction)
    {
      if (transaction.isComplete())
        return;

      Common.Logging.e(TAG, "json-rpc.transaction.expired  " + transaction);

      // uninstall the transaction from the map
      remove(transaction.Id);

      // Handler exceptions are logged and swallowed, so one failing callback does not end the
      // timer thread and stop other timeouts from firing.
      try
      {
        transaction.onTimeout(ErrorCodes.TimedOut.Value, "Response Timed-out" + "  elapsed= " + transaction.elapsed());
      }
      catch (Exception e)
      {
        Common.Logging.e(TAG, "json-rpc.transaction.expired  " + transaction + "  EXCEPTION  " + e);
      }
    }
  }
}
