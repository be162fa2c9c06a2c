/*
 * Drives screen mirroring through an M360 service that runs inside this app's own package and is
 * reached by binding to it. loadTask binds the service and starts its server, and discovery begins
 * once the service reports it has started. connectTask opens a message channel and sends a
 * session-connect request through RenvoDexSenderMessages, retrying once with a hashed code when
 * the receiver answers with a challenge. play, pause and stop then drive the service's mirroring
 * session. Service and channel callbacks record state in the inner observers and open the
 * ConditionVariable a blocking call is waiting on, then post the sender-level state change to
 * scheduler_. The intended order is loadTask, then connectTask, then playTask; m360Service_ stays
 * null until loadTask has bound the service.
 */
package com.gardatix.renvodex.sender.components.galsario;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.ConditionVariable;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;

import com.gardatix.renvodex.receiver.m360.ipc.RenvoDexPlatforms;
import com.gardatix.renvodex.receiver.m360.ipc.RenvoDexReceiverResolutionMode;
import com.gardatix.renvodex.receiver.m360.ipc.RenvoDexSessionScreenPosition;
import com.gardatix.renvodex.receiver.m360.messages.RenvoDexMessages;
import com.gardatix.renvodex.receiver.m360.messages.RenvoDexSenderMessages;
import com.gardatix.renvodex.receiver.m360.messages.data.Authorization;
import com.gardatix.renvodex.receiver.m360.messages.data.AuthorizationRequired;
import com.gardatix.renvodex.receiver.m360.messages.data.SenderDeviceInfo;
import com.gardatix.renvodex.receiver.m360.messages.data.Size;
import com.gardatix.renvodex.receiver.m360.messages.sender.SenderProperties;
import com.gardatix.renvodex.receiver.m360.messages.sender.SenderVideo;
import com.gardatix.renvodex.receiver.m360.messages.sender.SenderVideoSource;
import com.gardatix.renvodex.receiver.m360.messages.session.SessionConnectRequest;
import com.gardatix.renvodex.receiver.m360.messages.session.TransportCommandRequest;
import com.gardatix.renvodex.receiver.m360.messages.session.TransportCommandResponse;
import com.gardatix.renvodex.sender.RenvoDexReceiverEndpoint;
import com.gardatix.renvodex.sender.RenvoDexRuntimeException;
import com.gardatix.renvodex.sender.RenvoDexService;
import com.gardatix.renvodex.sender.components.RenvoDexSenderBase;
import com.gardatix.renvodex.sender.messages.RenvoDexConnectRequest;
import com.gardatix.renvodex.sender.messages.RenvoDexConnectionState;
import com.gardatix.renvodex.sender.messages.RenvoDexEncoderFormat;
import com.gardatix.renvodex.sender.messages.RenvoDexLoadedState;
import com.gardatix.renvodex.sender.messages.RenvoDexScreenCapturePermission;
import com.gardatix.renvodex.sender.messages.RenvoDexScreenPosition;
import com.gardatix.renvodex.sender.messages.RenvoDexSize;
import com.gardatix.renvodex.sender.messages.RenvoDexStreamingState;
import com.gardatix.renvodex.utilities.Common;
import com.gardatix.renvodex.utilities.Common.Logging;
import com.gardatix.renvodex.utilities.ConfigurationHelper;
import com.gardatix.renvodex.utilities.TaskScheduler;
import com.gardatix.renvodex.utilities.TimeSpan;
import com.gardatix.renvodex.utilities.delegates.Observer;
import com.galsario.m360.service.AirplayBean;
import com.galsario.m360.service.IM360Callback;
import com.galsario.m360.service.IM360ChannelMessageCallback;
import com.galsario.m360.service.IM360DiscoveryCallback;
import com.galsario.m360.service.IM360NotificationFactory;
import com.galsario.m360.service.IM360Service;
import com.galsario.m360.service.IM360ServiceConst;
import com.galsario.m360.service.IM360ServiceConst.MessageChannelConnState;
import com.galsario.m360.service.IM360ServiceConst.State;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * <code>{RenvoDexGalsarioSender}</code> is the RenvoDex sender that mirrors
 * through the Galsario M360 service.
 */
public class RenvoDexGalsarioSender extends RenvoDexSenderBase
{
  /*
   ***********************************************************************
   *
   * Public
   *
   ***********************************************************************
   */
  public static final String Name = "Galsario, Inc.";

  /*
   ***********************************************************************
   *
   * Implementation
   *
   ***********************************************************************
   */
  private static final String TAG = "RenvoDex.Galsario";
  /**
   * The upper bound for the blocking waits below: channel connect and disconnect, service start
   * and stop, session play, pause, resume and stop, and the synchronous message transactions.
   */
  private static final TimeSpan DefaultTimeout = TimeSpan.fromSeconds(30.0);

  /**
   * Owns the binding to the M360 service, tracks the service and session states its callbacks
   * report, and holds the waits for service and session transitions.
   */
  private final M360ServiceConnection m360ServiceConnection_ = new M360ServiceConnection();
  /**
   * Collects the receivers resolved by the service's discovery. It is registered only when the
   * service reports STARTED, so it stays empty before loadTask.
   */
  private final M360DiscoveryObserver discovery_ = new M360DiscoveryObserver();
  /**
   * Wraps the message channel that carries session messages. Its state decides whether connectTask
   * opens a new channel and whether safelyDisconnectChannel does anything.
   */
  private final M360ChannelMessageObserver channel_ = new M360ChannelMessageObserver();
  /**
   * Set in onServiceConnected and cleared in onServiceDisconnected or in
   * M360ServiceConnection.disconnect. Every call into the service goes through this reference, so
   * it is null until loadTask has bound the service.
   */
  private IM360Service m360Service_ = null;
  /**
   * Replaced by the service's getVersion() result when the callbacks are registered. It is
   * embedded in the user agent, so a session connect made before binding reports this default.
   */
  private String version_ = "0.0.0.0";

  /**
   * The last configuration seen, copied so later changes to the source object do not affect it.
   * setConfiguration compares the new orientation against it.
   */
  private Configuration cachedConfig_ = null;

  /**
   * Keeps the receiver's pending authorization challenge between the two session-connect attempts
   * in connectTask. It is cleared on disconnect, on unload, when the channel drops and when the
   * service stops.
   */
  private final PasscodeAuthorization authorization_ = new PasscodeAuthorization();

  /**
   * Handed to the service during registration. Whenever the service asks for a notification, the
   * hosting RenvoDexService builds it from the service's notification id.
   */
  private final IM360NotificationFactory notificationFactory_ = new IM360NotificationFactory.Stub() {
    private static final String NOTIFICATION_CHANNEL = "com.gardatix.renvodex.sender.mirroring";

    private NotificationManager notificationManager_;
    private int serviceNotificationId_ = -1;

    @Override
    public Notification create(int serviceNotificationId) throws RemoteException {
      return service_.updateNotification(serviceNotificationId);
    }
  };

  /**
   * Encodes outbound requests and decodes inbound channel bytes. The handler built in the
   * constructor ties it to channel_ in both directions.
   */
  private final RenvoDexSenderMessages messenger_;


  /**
   * Builds messenger_ so outbound messages go out on the channel as UTF-8 bytes. Two kinds of
   * receiver-initiated message, transport requests and screen-position events, are routed back to
   * this sender.
   */
  public RenvoDexGalsarioSender(RenvoDexService renvoDexService, TaskScheduler scheduler)
  {
    super(renvoDexService, scheduler);

    final RenvoDexMessages.OutboundHandler handler = new RenvoDexMessages.OutboundHandler() {
      @Override
      public void onMessage(String message) throws Exception {
        Common.Logging.e("m360.message", "outbound  <==  " + message);
        // Uses the byte[] overload, which lets a RemoteException propagate out of onMessage to the
        // messenger. The String overload of send would log the failure and swallow it instead.
        channel_.send(message.getBytes("UTF-8"));
      }
    };
    messenger_ = new RenvoDexSenderMessages(handler);
    // Transport commands sent by the receiver are answered through the transaction object, which
    // processTransportRequest completes.
    messenger_.transportRequest(response ->
      processTransportRequest(response)
    );
    // A position change reported by the receiver only updates the local state. Unlike
    // setScreenPositionTask, nothing is sent back.
    messenger_.screenPositionChangedEvent(position ->
      updateScreenPosition(RenvoDexScreenPosition.from(position.value))
    );
  }


  private SenderDeviceInfo getDeviceInfo()
  {
    // Built fresh for each session connect from Build fields, the host name and the default
    // locale. Both rotation flags are sent as the constant true.
    SenderDeviceInfo deviceInfo = new SenderDeviceInfo();
    deviceInfo.platform = RenvoDexPlatforms.Android;
    deviceInfo.os = "Android";
    deviceInfo.version = android.os.Build.VERSION.RELEASE;
    deviceInfo.manufacturer = android.os.Build.MANUFACTURER;
    deviceInfo.model = android.os.Build.MODEL;
    deviceInfo.hostname = Common.getHostname();
    // Three-letter ISO 639 code; for example, an English default locale yields "eng".
    deviceInfo.language = Locale.getDefault().getISO3Language();
    deviceInfo.isRotationSupported = true;
    deviceInfo.isRotationManagedBySender = true;
    return deviceInfo;
  }


  /**
   * <code>{getSenderProperties}</code> gets the sender properties.
   *
   * The DPI is taken from the display-metrics' density-dpi.
   *
   * @return the properties.
   */
  private SenderProperties getSenderProperties()
  {
    // Describes a single video source with id 1, marked primary and not virtual, sized from the
    // current display metrics at the time of the call.
    SenderProperties senderProperties = new SenderProperties();
    SenderVideo senderVideo = new SenderVideo();
    SenderVideoSource senderVideoSource = new SenderVideoSource();
    DisplayMetrics metrics = getDisplayMetrics();

    senderVideoSource.id = 1;
    senderVideoSource.name = "primary";
    senderVideoSource.isPrimary = true;
    senderVideoSource.isVirtual = false;
    // Resolution and aspect ratio both carry the raw pixel size rather than a reduced ratio. For
    // example, a 1080x2340 display sends 1080x2340 for both.
    senderVideoSource.resolution = new Size(metrics.widthPixels, metrics.heightPixels);
    senderVideoSource.aspectRatio = new Size(metrics.widthPixels, metrics.heightPixels);

    // DisplayMetrics has a single densityDpi value, so it fills both axes; a density of 420 is
    // sent as 420x420.
    senderVideoSource.dpi = new Size();
    senderVideoSource.dpi.height = metrics.densityDpi;
    senderVideoSource.dpi.width = metrics.densityDpi;

    senderVideo.sources = new SenderVideoSource[] { senderVideoSource };

    senderProperties.video = senderVideo;
    return senderProperties;
  }


  /**
   * <code>{getUserAgent}</code> gets the user-agent based on platform and OS.
   *
   * @return combined string containing the platform, OS release, language, and
   *         the Mirroring360 and RenvoDex versions.
   */
  private String getUserAgent()
  {
    // version() is whatever the service reported during registration, or the default before
    // binding. For example, Android release 13 with an English locale gives "(Android; 13; eng)"
    // as the part in parentheses. The protocol version here and the trailing version match the
    // literals in sendSessionConnect.
    String userAgent = "RenvoDex/3.0" +
                       " " +
                       "(Android" +
                       "; " +
                       android.os.Build.VERSION.RELEASE +
                       "; " +
                       Locale.getDefault().getISO3Language() +
                       ")" +
                       " " +
                       "Mirroring360/" + version() +
                       " " +
                       "RenvoDex/5.2.2";
    return userAgent;
  }


  /*
   ***********************************************************************
   *
   * In-Bound Processors
   *
   ***********************************************************************
   */

  /**
   * Handles a transport command from the receiver; only play is supported.
   *
   * @param transaction
   */
  private void processTransportRequest(RenvoDexMessages.Response<TransportCommandRequest, TransportCommandResponse, Object> transaction)
  {
    final TransportCommandRequest request = transaction.request();

    // Every request gets a reply: Play is answered once playback succeeds or fails, and any other
    // command gets MethodNotFound straight away.
    switch (request.command)
    {
      case Play:
      {
        final TimeSpan start = TimeSpan.now();

        Common.Logging.i(TAG, "play.request { }");

        // Plays at the screen position already stored. The transaction is completed only inside
        // these observer callbacks, so the receiver's reply waits for the outcome of play.
        play(getScreenPosition(), new Observer<RenvoDexSenderBase>() {
          @Override
          public void onComplete(RenvoDexSenderBase sender) {
            Common.Logging.i(TAG, "play.request.complete { time-span: " + TimeSpan.getDelta(start) + " }");

            TransportCommandResponse response = new TransportCommandResponse();
            // Echoes the request's handle and command so the receiver can match this reply to its
            // request.
            response.handle = request.handle;
            response.command = request.command;
            transaction.success(response);
          }

          @Override
          public void onError(RenvoDexSenderBase sender, String domain, int code, String mesage) {
            Common.Logging.e(TAG, "play.request.error { time-span: " + TimeSpan.getDelta(start) + " , message: " + mesage + " }");
            // Passes the sender-side error code and message through unchanged, with no error data.
            transaction.error(code, mesage, null);
          }
        });

        break;
      }

      default:
      {
        Common.Logging.e(TAG, "transport.request.error { command: " + request.command + " , message: not supported }");

        // Uses the messaging layer's MethodNotFound code, so an unsupported command looks the same
        // to the receiver as an unknown method.
        transaction.error(RenvoDexMessages.ErrorCodes.MethodNotFound.Value,
                          "Transport command ( " + request.command + " ) not supported",
                          null);
        break;
      }
    }
  }


  /**
   * <code>{safelyDisconnectChannel}</code> will attempt to disconnect the
   * messaging channel that ultimately results in a state-transition synchronize
   * operation.
   */
  private void safelyDisconnectChannel()
  {
    try
    {
      // Returning early when the channel is already disconnected avoids creating a wait that no
      // callback would ever open.
      if (this.channel_.state() == MessageChannelConnState.DISCONNECTED) {
        return;
      }


      // Blocks until the channel reports DISCONNECTED or the timeout passes. Every exception is
      // logged and swallowed, so error paths can call this without hiding the exception they are
      // about to rethrow.
      this.channel_.disconnect(DefaultTimeout);
    }
    catch (Exception ee)
    {
      Common.Logging.e(TAG, "safelyDisconnectChannel  EXCEPTION  " + ee);
    }
  }


  /**
   * Gives the inner classes a way to form method references on the outer instance, such as
   * self()::updateChannelState passed to scheduler_.
   */
  private RenvoDexGalsarioSender self()
  {
    return this;
  }


  /**
   * Sends the session connect request and waits for the receiver's response.
   *
   * @param username
   * @param code
   *
   * @throws RenvoDexRuntimeException
   */
  private void sendSessionConnect(String username, String code) throws RenvoDexRuntimeException
  {
    SessionConnectRequest request = new SessionConnectRequest();
    request.protocol = "3.0";
    request.timestamp = RenvoDexMessages.getTimestamp();
    // authorize returns null unless a challenge nonce is pending, so a first attempt carries no
    // authorization. After a -802 failure has stored the challenge, the retry carries the hashed
    // code.
    request.authorization = authorization_.authorize(code);
    request.useragent = getUserAgent();
    request.username = username;
    request.version = "5.2.2";
    request.device = getDeviceInfo();
    request.properties = getSenderProperties();

    // Only whether a code was given reaches the log, never the code itself.
    String maskedCode = Common.isEmpty(code) ? "" : "***";
    Logging.w(TAG, "connect.send.start { code: " + maskedCode + " }");
    TimeSpan start = TimeSpan.now();
    // Blocks up to DefaultTimeout for the receiver's reply; the outcome is read afterwards from
    // transaction.status().
    RenvoDexMessages.ResponseSyncTransaction transaction = RenvoDexMessages.send(RenvoDexGalsarioSender.DefaultTimeout, request, this.messenger_::sendConnectRequest);
    Logging.w(TAG, "connect.send.complete { time-span: " + TimeSpan.getDelta(start) + ", code: " + maskedCode + " , status: " + transaction.status() + " }");


    // Maps each outcome to an exception code: -801 for Idle, InProgress and generic errors, -803
    // for a timeout, and -802 for authorization errors. Only Complete, or a status not listed
    // here, returns normally.
    switch (transaction.status())
    {
      case Idle:
      case InProgress:
        /* not possible but when and if it is ( ... )                    */
        throw new RenvoDexRuntimeException("Galsario", -801, "Failed to send session request.");

      case TimedOut:
        /* attempt the request and if it times out while waiting for the   */
        /* response; the best option here is to just fail the connect.     */
        throw new RenvoDexRuntimeException("Galsario", -803, "Session request timed-out.");


      case Errored:
        // Either authorization error means the receiver wants a code. Its error data is kept as
        // the challenge, so connectTask can retry with a hashed authorization.
        if (transaction.errorCode() == RenvoDexMessages.ErrorCodes.NotAuthorized.Value ||
            transaction.errorCode() == RenvoDexMessages.ErrorCodes.AuthorizationFailed.Value)
        {
          AuthorizationRequired required = (AuthorizationRequired)transaction.errorData();
          // If the error carried no data, this stores null. connectTask then sees no challenge and
          // rethrows the -802 instead of retrying.
          authorization_.required(required);
          throw new RenvoDexRuntimeException("Galsario", -802, transaction.errorMessage());
        }

        throw new RenvoDexRuntimeException("Galsario", -801, "ERROR: " + transaction.errorCode() + "  MESSAGE: " + transaction.errorMessage());


      case Complete:
        Logging.i(TAG, "session transaction:" +
                       "\n  request= " + transaction.request() +
                       "\n  response= " + transaction.response());
        break;

      default:
        break;
    }
  }


  /**
   * <code>{updateChannelState}</code> reacts to a state change of the messaging
   * channel.
   *
   * @param state    The previous state of the messaging channel.
   * @param newState The new state of the messaging channel.
   */
  private void updateChannelState(MessageChannelConnState state, MessageChannelConnState newState)
  {
    // Runs on scheduler_ after the channel observer records a change. Only DISCONNECTED has an
    // effect: it drops the challenge and reports streaming stopped and the connection down.
    switch (newState)
    {
      case CONNECTED:
        break;


      case DISCONNECTED:
        authorization_.reset();
        updateStreamingState(RenvoDexStreamingState.Stopped);
        updateConnectionState(RenvoDexConnectionState.Disconnected);
        break;

      default:
        break;
    }
  }


  /**
   * Runs on scheduler_ after the service connection records a change. STOPPED resets everything
   * DISCONNECTED does for the channel and also marks the sender unloaded.
   */
  private void updateServiceState(State state, State newState)
  {
    switch (newState)
    {
      case STARTED:
        break;

      case STOPPED:
        authorization_.reset();
        updateStreamingState(RenvoDexStreamingState.Stopped);
        updateConnectionState(RenvoDexConnectionState.Disconnected);
        updateLoadedState(RenvoDexLoadedState.Unloaded);
        break;

      default:
        break;
    }
  }


  /**
   * Runs on scheduler_ after a session change. STARTED and PAUSED also reassert Connected, while
   * STOPPED changes only the streaming state and leaves the connection state alone.
   */
  private void updateSessionState(State state, State newState)
  {
    switch (newState)
    {
      case STARTED:
        updateConnectionState(RenvoDexConnectionState.Connected);
        updateStreamingState(RenvoDexStreamingState.Playing);
        break;

      case PAUSED:
        updateConnectionState(RenvoDexConnectionState.Connected);
        updateStreamingState(RenvoDexStreamingState.Paused);
        break;

      case STOPPED:
        updateStreamingState(RenvoDexStreamingState.Stopped);
        break;

      default:
        break;
    }
  }



  /*
   ***********************************************************************
   *
   * Lifecycle
   *
   ***********************************************************************
   */
  @Override
  public RenvoDexReceiverEndpoint connectTask(RenvoDexSenderBase.ReceiverConnectionInfo info) throws RenvoDexRuntimeException
  {
    RenvoDexReceiverEndpoint result = null;

    // An existing connected session is torn down first, so each connect starts a new session
    // exchange.
    if (getConnectionState() == RenvoDexConnectionState.Connected) {
      disconnectTask();
    }


    TimeSpan start = TimeSpan.now();

    try
    {
      Logging.i(TAG, "connect { endpoint: " + info.endpoint.toJson() + " , info: " + info.request.toJson() + " }");

      RenvoDexConnectRequest connectionRequest = info.request;
      // The endpoint must be an M360ReceiverEndpoint, as built by discoverTask and queryTask. Any
      // other type throws a ClassCastException here, which the generic catch reports as -501.
      M360ReceiverEndpoint endpoint = (M360ReceiverEndpoint)info.endpoint;
      String username = connectionRequest.username();
      String code = connectionRequest.code();

      // Stored before the channel opens. playTask later reads the receiver and code back through
      // getReceiver and getCode to start mirroring.
      updateReceiver(endpoint);
      updateUsername(username);
      updateCode(code);
      updateConnectionState(RenvoDexConnectionState.Connecting);

      // A channel that is already connected is reused as is. A new channel first drops any stale
      // challenge, so the first session attempt goes out unauthenticated.
      if (this.channel_.state() != MessageChannelConnState.CONNECTED)
      {
        authorization_.reset();

        // connect returns after CONNECTED or DISCONNECTED arrives or the timeout passes. Any
        // result other than CONNECTED, including an unanswered intermediate state, fails with
        // -801.
        if (this.channel_.connect(DefaultTimeout, endpoint.address(), endpoint.messagePort(), endpoint.secureMessagePort(), endpoint.device()) != MessageChannelConnState.CONNECTED)
        {
          throw new RenvoDexRuntimeException("Galsario", -801, "Failed to connect.");
        }
      }


      /* With no pending authorization challenge and a code given, try once;   */
      /* a bad-code reply that carries a challenge is answered with a retry.   */
      final AuthorizationRequired required = authorization_.required();
      // For example, with no pending challenge and code 1234, the first attempt is sent without
      // authorization. A NotAuthorized reply carrying a nonce stores the challenge, and the second
      // attempt sends the hashed code. With no code given, or with a challenge already pending,
      // only the single attempt below runs.
      final boolean codeRequired = required == null && Common.isNotEmpty(code);
      boolean sessionConnected = false;

      if (codeRequired)
      {
        try
        {
          sendSessionConnect(username, code);
          sessionConnected = true;
        }
        catch (RenvoDexRuntimeException ee)
        {
          // Only a -802 that left a stored challenge is retried. Every other failure propagates,
          // so there is never more than one retry.
          if (ee.code() != -802 || authorization_.required() == null) {
            throw ee;
          }

          sessionConnected = false;
        }
      }

      // A failure on this attempt propagates to the catch blocks below, which close the channel.
      if (!sessionConnected) {
        sendSessionConnect(username, code);
        sessionConnected = true;
      }

      Logging.i(TAG, "connect.complete { time-span: " + TimeSpan.getDelta(start) + ", endpoint: " + info.endpoint.toJson() + " , info: " + info.request.toJson() + " }");

      // The format is always H264, and the negotiated resolution is reported as zero rather than
      // taken from the session reply.
      final RenvoDexEncoderFormat format = RenvoDexEncoderFormat.H264;

      updateNegotiatedResolution(RenvoDexSize.Zero);
      updateNegotiatedFormat(format);
      // Connected but with streaming stopped; mirroring starts only when playTask runs.
      updateConnectionState(RenvoDexConnectionState.Connected);
      updateStreamingState(RenvoDexStreamingState.Stopped);

      result = endpoint;
    }
    catch (RenvoDexRuntimeException ee)
    {
      // Reports the connection down and closes the channel, then rethrows the
      // RenvoDexRuntimeException with its original code.
      Logging.e(TAG, "connect.error { time-span: " + TimeSpan.getDelta(start) + ", endpoint: " + info.endpoint.toJson() + " , info: " + info.request.toJson() + " , error: " + ee + " }");
      updateConnectionState(RenvoDexConnectionState.Disconnected);
      safelyDisconnectChannel();
      throw ee;
    }
    catch (Exception ee)
    {
      // Any other exception gets the same cleanup, then is wrapped as -501 with its text in the
      // message.
      Logging.e(TAG, "connect.error { time-span: " + TimeSpan.getDelta(start) + ", endpoint: " + info.endpoint.toJson() + " , info: " + info.request.toJson() + " , error: " + ee + " }");
      updateConnectionState(RenvoDexConnectionState.Disconnected);
      safelyDisconnectChannel();
      throw new RenvoDexRuntimeException("Galsario", -501, "connect  EXCEPTION  " + ee);
    }

    return result;
  }

  @Override
  public RenvoDexReceiverEndpoint connectTask(RenvoDexConnectRequest request) throws RenvoDexRuntimeException
  {
    // Resolves the address through queryTask, so this path builds its endpoint from a direct
    // service query instead of the discovery list.
    RenvoDexReceiverEndpoint endpoint = queryTask(request.address());
    RenvoDexSenderBase.ReceiverConnectionInfo ci = new RenvoDexSenderBase.ReceiverConnectionInfo(request, endpoint);
    return connectTask(ci);
  }


  @Override
  public void disconnectTask() throws RenvoDexRuntimeException
  {
    // The challenge is cleared even when the sender is already disconnected.
    authorization_.reset();

    // An already disconnected sender only makes sure the channel is closed; no state updates are
    // sent.
    if (getConnectionState() == RenvoDexConnectionState.Disconnected)
    {
      safelyDisconnectChannel();
      return;
    }


    // Stops mirroring first. Its failures, such as -602 when the service is not loaded, are
    // ignored so the disconnect goes ahead.
    try { stopTask(); } catch (RenvoDexRuntimeException error) { }

    TimeSpan start = TimeSpan.now();

    try
    {
      Logging.i(TAG, "disconnect { }");

      updateConnectionState(RenvoDexConnectionState.Disconnecting);

      // Blocks up to DefaultTimeout for the DISCONNECTED callback, and exceptions are only logged.
      this.channel_.disconnect(DefaultTimeout);
    }
    catch (Exception ee)
    {
      Logging.e(TAG, "disconnect.error { time-span: " + TimeSpan.getDelta(start) + " , error: " + ee + " }");
    }
    finally
    {
      Logging.i(TAG, "disconnect.complete { time-span: " + TimeSpan.getDelta(start) + " }");
      // Runs in finally, so the sender always ends stopped and disconnected whether or not the
      // channel confirmed the disconnect.
      updateStreamingState(RenvoDexStreamingState.Stopped);
      updateConnectionState(RenvoDexConnectionState.Disconnected);
    }
  }


  @Override
  public RenvoDexReceiverEndpoint[] discoverTask() throws RenvoDexRuntimeException
  {
    RenvoDexReceiverEndpoint[] endpoints = new RenvoDexReceiverEndpoint[0];
    TimeSpan start = TimeSpan.now();

    try
    {
      Logging.i(TAG, "discover { }");

      // Takes a snapshot copy of the resolved receivers; an empty result is possible right after
      // the service has started.
      AirplayBean[] beans = this.discovery_.endpoints();


      // When the list is empty, waits once for 3.5 seconds, i.e. 3500 ms, before reading it again.
      // An interrupt just cuts the wait short.
      if (beans == null || beans.length == 0)
      {
        /* give discovery a moment to resolve receivers */
        try {
          /* @calc  TimeSpan.total().ms */
          Thread.sleep(TimeSpan.toLong(TimeSpan.fromSeconds(3.5).total().milliseconds()));
        }
        catch (InterruptedException ee)
        {

        }
      }


      /* query again after waiting */
      beans = this.discovery_.endpoints();

      // Still empty after the wait: returns a zero-length array rather than null.
      if (beans == null || beans.length == 0)
      {
        endpoints = new RenvoDexReceiverEndpoint[0];
      }
      else
      {
        List<RenvoDexReceiverEndpoint> received = new LinkedList<>();

        for (AirplayBean bean : beans)
        {
          /* only receivers that report a version are kept */
          if (Common.isNotEmpty(bean.getVersion()))
          {
            // Each kept bean becomes an M360ReceiverEndpoint. The result follows HashMap iteration
            // order, so its order is not stable between calls.
            received.add(new M360ReceiverEndpoint(bean));
          }
        }

        Logging.i(TAG, "discover.complete { time-span: " + TimeSpan.getDelta(start) + " , count: " + received.size() + "}");
        endpoints = received.toArray(new RenvoDexReceiverEndpoint[received.size()]);
      }
    }
    catch (Exception ee)
    {
      Logging.e(TAG, "discover.error { time-span: " + TimeSpan.getDelta(start) + " , error: " + ee + " }");
      // Any failure during discovery, including a bean whose version lookup throws, is wrapped as
      // -501.
      throw new RenvoDexRuntimeException("Galsario", -501, "discover  EXCEPTION  " + ee);
    }


    return endpoints;
  }


  @Override
  public void loadTask() throws RenvoDexRuntimeException
  {
    // Returns only when already Loaded, so a call while Loading or Unloading runs the whole load
    // again.
    if (getLoadedState() == RenvoDexLoadedState.Loaded) {
      return;
    }


    TimeSpan start = TimeSpan.now();

    try
    {
      Logging.w(TAG, "load { }");

      // Keeps a copy of the current configuration so setConfiguration has something to compare the
      // first change against.
      this.cachedConfig_ = new Configuration(this.service_.getResources().getConfiguration());
      updateLoadedState(RenvoDexLoadedState.Loading);


      // Binds and starts the server, then returns the service state after the waits. Discovery
      // registration happens inside the STARTED callback, not here.
      State state = this.m360ServiceConnection_.startService(DefaultTimeout);

      switch (state)
      {
        case STARTED:
          break;


        default:
        {
          // Any state other than STARTED unbinds without stopping the Android service, then fails
          // with -601.
          this.m360ServiceConnection_.unbind(DefaultTimeout);
          throw new RenvoDexRuntimeException("Galsario", -601, "load EXCEPTION");
        }
      }


      updateLoadedState(RenvoDexLoadedState.Loaded);
      updateConnectionState(RenvoDexConnectionState.Disconnected);
      updateStreamingState(RenvoDexStreamingState.Stopped);
      // Screen-capture permission is reported as Acquired as soon as loading succeeds. The
      // permission checks in playTask and pauseTask test this state.
      updateScreenCapturePermission(RenvoDexScreenCapturePermission.Acquired);
      // Remote view is reported unavailable and disabled; the remote-view task methods of this
      // sender do nothing.
      updateIsRemoteViewSettable(false);
      updateIsRemoteViewEnabled(false);
      Logging.w(TAG, "load.complete { time-span: " + TimeSpan.getDelta(start) + "}");
      updateLoadedState(RenvoDexLoadedState.Loaded);
    }
    catch (RenvoDexRuntimeException ee)
    {
      Logging.e(TAG, "load.error { time-span: " + TimeSpan.getDelta(start) + " , error: " + ee + "}");
      // A failed load is reported as Unloaded. A RenvoDexRuntimeException keeps its code, and
      // anything else is wrapped as -501.
      updateLoadedState(RenvoDexLoadedState.Unloaded);
      throw ee;
    }
    catch (Exception ee)
    {
      Logging.e(TAG, "load.error { time-span: " + TimeSpan.getDelta(start) + " , error: " + ee + "}");
      updateLoadedState(RenvoDexLoadedState.Unloaded);
      throw new RenvoDexRuntimeException("Galsario", -501, "load  EXCEPTION  " + ee);
    }
  }


  @Override
  public String name() {
    return Name;
  }


  @Override
  public void pauseTask() throws RenvoDexRuntimeException
  {
    // The preconditions are checked in order, permission (-1701), loaded (-602) and connected
    // (-804), and the first one that fails decides the error.
    if (getScreenCapturePermissionState() != RenvoDexScreenCapturePermission.Acquired) {
      throw new RenvoDexRuntimeException("Galsario", -1701, "Service needs screen capture permission granted.");
    }

    if (getLoadedState() != RenvoDexLoadedState.Loaded) {
      throw new RenvoDexRuntimeException("Galsario", -602, "Service is not loaded; required to pause mirroring.");
    }

    if (getConnectionState() != RenvoDexConnectionState.Connected) {
      throw new RenvoDexRuntimeException("Galsario", -804, "Session is not connected; required to pause mirroring.");
    }

    RenvoDexStreamingState streamingState = getStreamingState();
    // Only Paused short-circuits. From Stopped or Playing the service is still asked to pause.
    if (streamingState == RenvoDexStreamingState.Paused) {
      return;
    }


    TimeSpan start = TimeSpan.now();

    try
    {
      Logging.i(TAG, "pause { }");

      updateStreamingState(RenvoDexStreamingState.Pausing);

      // Waits for the session to report PAUSED. A timeout, or any other state the session reports,
      // fails with -1101.
      if (this.m360ServiceConnection_.pause(DefaultTimeout) != State.PAUSED) {
        throw new RenvoDexRuntimeException("Galsario", -1101, "Failed to pause mirroring.");
      }

      Logging.i(TAG, "pause.complete { time-span: " + TimeSpan.getDelta(start) + " }");

      updateStreamingState(RenvoDexStreamingState.Paused);
    }
    catch (Exception ee)
    {
      Logging.e(TAG, "pause.error { time-span: " + TimeSpan.getDelta(start) + " , error: " + ee + " }");
      // Any failure reports Stopped, whatever the previous state was. The -1101 thrown above is
      // caught here and wrapped again as -1101 with a "pause EXCEPTION" message.
      updateStreamingState(RenvoDexStreamingState.Stopped);
      throw new RenvoDexRuntimeException("Galsario", -1101, "pause  EXCEPTION  " + ee);
    }
  }


  @Override
  public void playOrPauseTask() throws RenvoDexRuntimeException
  {
    // Only Paused leads to play. Every other state, Stopped included, goes to pauseTask, so
    // toggling from Stopped asks the service to pause.
    if (getStreamingState() == RenvoDexStreamingState.Paused) {
      playTask(getScreenPosition());
    }
    else
    {
      pauseTask();
    }
  }


  @Override
  public void playTask(RenvoDexScreenPosition screenPosition) throws RenvoDexRuntimeException
  {
    // The same three preconditions as pauseTask, checked in the same order and with the same
    // codes.
    if (getScreenCapturePermissionState() != RenvoDexScreenCapturePermission.Acquired) {
      throw new RenvoDexRuntimeException("Galsario", -1701, "Service needs screen capture permission granted.");
    }

    if (getLoadedState() != RenvoDexLoadedState.Loaded) {
      throw new RenvoDexRuntimeException("Galsario", -602, "Service is not loaded; required to start mirroring.");
    }

    if (getConnectionState() != RenvoDexConnectionState.Connected) {
      throw new RenvoDexRuntimeException("Galsario", -804, "Session is not connected; required to start mirroring.");
    }

    RenvoDexStreamingState st = getStreamingState();
    // Playing returns without a service call. st keeps the state from before it is replaced with
    // Starting, and that saved value chooses between resume and a fresh start.
    if (getStreamingState() == RenvoDexStreamingState.Playing) {
      return;
    }


    TimeSpan start = TimeSpan.now();

    try
    {
      Logging.i(TAG, "play { screen-position: " + screenPosition + " }");

      updateStreamingState(RenvoDexStreamingState.Starting);
      // A paused session is resumed in place. Any other state starts a new mirror to the stored
      // receiver with the stored code.
      if (st == RenvoDexStreamingState.Paused)
      {
        /* we are in-session and just need to unpause */
        if (this.m360ServiceConnection_.resume(DefaultTimeout) != State.STARTED) {
          throw new RenvoDexRuntimeException("Galsario", -1001, "Failed to resume mirroring.");
        }
      }
      else
      {
        /* we may not be in-session and need to start-mirroring */
        RenvoDexReceiverEndpoint endpoint = getReceiver();
        // The receiver was stored by connectTask. It must be an M360ReceiverEndpoint, because its
        // AirplayBean is what the service receives.
        M360ReceiverEndpoint m360Endpoint = (M360ReceiverEndpoint)endpoint;
        // Waits for STARTED; any other state after the wait fails with -1001. play can also throw
        // RemoteException, which the catch wraps.
        if (this.m360ServiceConnection_.play(DefaultTimeout, m360Endpoint.airplay, getCode()) != State.STARTED) {
          throw new RenvoDexRuntimeException("Galsario", -1001, "Failed to start mirroring.");
        }
      }

      Logging.i(TAG, "play.complete { screen-position: " + screenPosition + " , time-span: " + TimeSpan.getDelta(start) + " }");

      // The screen position is recorded only after mirroring has started.
      updateScreenPosition(screenPosition);
      updateStreamingState(RenvoDexStreamingState.Playing);
    }
    catch (Exception ee)
    {
      Logging.e(TAG, "play.error { screen-position: " + screenPosition + ", time-span: " + TimeSpan.getDelta(start) + " , error: " + ee + " }");
      // Every failure reports Stopped, and the inner -1001 is wrapped again as -1001.
      updateStreamingState(RenvoDexStreamingState.Stopped);
      throw new RenvoDexRuntimeException("Galsario", -1001, "play  EXCEPTION  " + ee);
    }
  }


  @Override
  public RenvoDexReceiverEndpoint queryTask(String address) throws RenvoDexRuntimeException
  {
    RenvoDexReceiverEndpoint queried = null;
    TimeSpan start = TimeSpan.now();

    try
    {
      Logging.i(TAG, "query { address: " + address + " }");

      // Queries the address directly with the fixed arguments shown and a callback that only logs.
      // A null bean fails with -1301. Before loadTask has bound the service, m360Service_ is null,
      // and the resulting exception is wrapped as -501.
      AirplayBean bean = this.m360Service_.queryEndpoint(address, 47000, false, new M360QueryChannelMessageCallback());
      if (bean == null) {
        throw new RenvoDexRuntimeException("Galsario", -1301, "Failed to query.");
      }

      // The queried bean is wrapped the same way as discovered beans, without the validate step
      // used in onResolved.
      queried = new M360ReceiverEndpoint(bean);
      Logging.i(TAG, "query.complete { address: " + address + " , time-span: " + TimeSpan.getDelta(start) + " , endpoint: " + queried.toJson() + " }");
    }
    catch (RenvoDexRuntimeException ee)
    {
      // Logs the full stack trace, then rethrows with the original code.
      Logging.e(TAG, "query.error { address: " + address + " , time-span: " + TimeSpan.getDelta(start) + " , error: " + ee + " }\n" + Log.getStackTraceString(ee));
      throw ee;
    }
    catch (Exception ee)
    {
      Logging.e(TAG, "query.error { address: " + address + " , time-span: " + TimeSpan.getDelta(start) + " , error: " + ee + " }\n" + Log.getStackTraceString(ee));
      throw new RenvoDexRuntimeException("Galsario", -501, "query  EXCEPTION  " + ee);
    }

    return queried;
  }


  @Override
  public void setConfiguration(Configuration config)
  {
    // Logs only on the first call or when the orientation changes. The copy below is stored either
    // way, so the next comparison is against this configuration.
    if (this.cachedConfig_ == null || config.orientation != this.cachedConfig_.orientation) {
      Logging.e(TAG, "==== onConfigurationChanged  " + ConfigurationHelper.toString(config, this.cachedConfig_) + " ====");
    }

    this.cachedConfig_ = new Configuration(config);
  }


  @Override
  public void setPreferredFormatTask(RenvoDexEncoderFormat preferredFormat)
  {
  }


  @Override
  public void setQualityTask(int quality)
  {
  }


  @Override
  public void setRemoteViewTask(boolean enable)
  {
  }


  @Override
  public void setScreenPositionTask(RenvoDexScreenPosition screenPosition)
  {
    // When not connected, the position is only stored locally and applied by the next playTask,
    // which records the position it is given.
    if (getConnectionState() != RenvoDexConnectionState.Connected) {
      updateScreenPosition(screenPosition);
      return;
    }


    Logging.i(TAG, "screen-position { screen-position: " + screenPosition + " }");
    TimeSpan start = TimeSpan.now();
    // Waits up to DefaultTimeout for the receiver. A failure or timeout does not throw; status and
    // error are only logged, and this path does not update the local position.
    RenvoDexMessages.ResponseSyncTransaction transaction = RenvoDexMessages.send(DefaultTimeout, RenvoDexSessionScreenPosition.from(screenPosition.value), this.messenger_::sendScreenPositionRequest);
    Logging.i(TAG, "screen-position.complete { time-span: " + TimeSpan.getDelta(start) + " , status: " + transaction.status() + " , error: " + transaction.errorMessage() + " }");
  }


  @Override
  public void stopTask() throws RenvoDexRuntimeException
  {
    // Needs the service loaded (-602) and the session connected (-804); screen-capture permission
    // is not checked here. A sender that is already Stopped returns without a call.
    if (getLoadedState() != RenvoDexLoadedState.Loaded) {
      throw new RenvoDexRuntimeException("Galsario", -602, "Service is not loaded; required to stop mirroring.");
    }

    if (getConnectionState() != RenvoDexConnectionState.Connected) {
      throw new RenvoDexRuntimeException("Galsario", -804, "Session is not connected; required to stop mirroring.");
    }

    if (getStreamingState() == RenvoDexStreamingState.Stopped) {
      return;
    }


    TimeSpan start = TimeSpan.now();

    try
    {
      Logging.i(TAG, "stop { }");

      updateStreamingState(RenvoDexStreamingState.Stopping);

      RenvoDexReceiverEndpoint endpoint = getReceiver();
      M360ReceiverEndpoint m360Endpoint = (M360ReceiverEndpoint)endpoint;
      // The stop uses the receiver's device id. The session state it returns is ignored, so a
      // timeout still counts as done; only exceptions fail, as -1201.
      this.m360ServiceConnection_.stop(DefaultTimeout, m360Endpoint.airplay.getDeviceId());

      Logging.i(TAG, "stop.complete { time-span: " + TimeSpan.getDelta(start) + " }");
    }
    catch (Exception ee)
    {
      Logging.e(TAG, "stop.error { time-span: " + TimeSpan.getDelta(start) + " , error: " + ee + " }");
      throw new RenvoDexRuntimeException("Galsario", -1201, "stop  EXCEPTION  " + ee);
    }
    finally
    {
      // Runs in finally, so streaming is reported Stopped even when the stop failed.
      updateStreamingState(RenvoDexStreamingState.Stopped);
    }
  }


  @Override
  public void toggleRemoteViewTask()
  {
  }


  @Override
  public void unloadTask() throws RenvoDexRuntimeException
  {
    // Returns only when already Unloaded, so an unload while Loading or Unloading goes ahead.
    if (getLoadedState() == RenvoDexLoadedState.Unloaded) {
      return;
    }


    TimeSpan start = TimeSpan.now();

    try
    {
      Logging.w(TAG, "unload { }");

      updateLoadedState(RenvoDexLoadedState.Unloading);

      // Stops the server, unregisters the callbacks, drops the service reference, stops the
      // Android service and unbinds. Errors are logged and never thrown.
      this.m360ServiceConnection_.stopService(DefaultTimeout);
    }
    catch (Exception ee)
    {
      Logging.e(TAG, "unload.error { time-span: " + TimeSpan.getDelta(start) + " , error: " + ee + "}");
    }
    finally
    {
      Logging.w(TAG, "unload.complete { time-span: " + TimeSpan.getDelta(start) + "}");


      // Runs in finally, so every state is reset whether or not the service stopped cleanly:
      // challenge, capture permission, receiver resolution, streaming, connection and loaded
      // state.
      authorization_.reset();
      clearScreenCapturePermissionTask();
      updateReceiverResolution(RenvoDexSize.Zero);
      updateScreenCapturePermission(RenvoDexScreenCapturePermission.NotAcquired);
      updateStreamingState(RenvoDexStreamingState.Stopped);
      updateConnectionState(RenvoDexConnectionState.Disconnected);
      updateLoadedState(RenvoDexLoadedState.Unloaded);
    }
  }


  /*
   ***********************************************************************
   *
   * Information
   *
   ***********************************************************************
   */
  @Override
  public String version() {
    // Holds the default until the service's version is read during registration.
    return this.version_;
  }


  /**
   * Keeps the receivers resolved by the M360 discovery, keyed by lower-case
   * device id.
   */
  public class M360DiscoveryObserver extends IM360DiscoveryCallback.Stub
  {
    /**
     * Keyed by device id in lower case so resolution and removal match regardless of case. Every
     * access synchronizes on this map because the discovery callbacks arrive on binder threads.
     */
    private final Map<String, AirplayBean> endpoints_ = new HashMap<>();

    private M360DiscoveryObserver() {}

    /**
     *
     * @param deviceId
     */
    private void remove(String deviceId)
    {
      // An empty id is ignored, so nothing is removed for it.
      if (Common.isEmpty(deviceId)) {
        return;
      }


      // Locale.US keeps the lower-casing independent of the device language, because some locales
      // have special case rules.
      deviceId = deviceId.toLowerCase(Locale.US);

      synchronized (this.endpoints_)
      {
        Logging.e(TAG, "M360DiscoveryObserver.Removed" +
                               "  endpoint= " + deviceId);

        this.endpoints_.remove(deviceId);
      }
    }


    /**
     * Returns a new array copied under the lock, so callers iterate without holding it. An empty
     * map gives a zero-length array, never null.
     */
    public AirplayBean[] endpoints()
    {
      synchronized (this.endpoints_)
      {
        if (this.endpoints_.size() == 0) {
          return new AirplayBean[0];
        }
        else
        {
          Collection<AirplayBean> beans = this.endpoints_.values();
          return beans.toArray(new AirplayBean[beans.size()]);
        }
      }

    }


    @Override
    public void onRemoved(String channel, String channelFriendly, String bonjour) throws RemoteException
    {
      // The bonjour argument is the removal key, so an entry leaves the map only if that value
      // equals, ignoring case, the device id it was stored under.
      remove(bonjour);
    }


    @Override
    public void onResolved(AirplayBean endpoint) throws RemoteException {
      synchronized (this.endpoints_)
      {
        String deviceId = endpoint.getDeviceId().toLowerCase(Locale.US);

        Logging.e(TAG, "M360DiscoveryObserver.Added" +
                       "  key= " + deviceId +
                       "  endpoint= " + endpoint);
        // Resolving the same device again replaces its entry. What is stored is the bean returned
        // by M360ReceiverEndpoint.validate.
        this.endpoints_.put(deviceId, M360ReceiverEndpoint.validate(endpoint));
      }
    }
  }

  /**
   * connect and disconnect each block on completion_ until onChannelConnectStatusChanged reports
   * CONNECTED or DISCONNECTED. Inbound channel messages are fed to messenger_.
   */
  public class M360ChannelMessageObserver extends IM360ChannelMessageCallback.Stub
  {
    /**
     * Starts DISCONNECTED and changes only through updateState, which the connection callback
     * calls.
     */
    private MessageChannelConnState state_ = MessageChannelConnState.DISCONNECTED;
    /**
     * Non-null only while connect or disconnect is waiting, so the callback knows whether it has a
     * waiter to release.
     */
    private ConditionVariable completion_;

    private M360ChannelMessageObserver() {}

    /**
     * <code>{send}</code> invokes the messaging service send argument.
     *
     * @param data The request data to be sent to the channel.
     *
     * @throws RemoteException
     */
    private void send(byte[] data) throws RemoteException {
      Logging.e(TAG, "send");
      // Writes straight to the service's channel; a RemoteException propagates to the caller.
      m360Service_.sendMessageChannel(data);
    }


    /**
     *
     * @param newState
     */
    private void updateState(MessageChannelConnState newState)
    {
      // A repeated state is ignored, so neither the waiter nor the scheduler sees duplicates.
      MessageChannelConnState state = state();
      if (state == newState) {
        return;
      }


      Logging.e(TAG, "M360ChannelMessageObserver  state  " + state + "  ==>  " + newState);

      this.state_ = newState;

      // Only CONNECTED and DISCONNECTED release a waiter. Either one ends a connect wait, so a
      // channel that drops while connecting makes connect return DISCONNECTED, and connectTask
      // fails with -801.
      switch (newState)
      {
        case CONNECTED:
        case DISCONNECTED:
          if (this.completion_ != null) {
            this.completion_.open();
          }
          break;


        default:
          break;
      }

      // The sender-level reaction, with both the old and the new state, runs later on scheduler_
      // rather than on the callback thread.
      scheduler_.update(self()::updateChannelState, state, newState);
    }


    /**
     * <code>{connect}</code> starts the messaging channel to the end-point over
     * its secure message port and waits for the channel to connect.
     *
     * @param timeout   The amount of time to wait for the state-transition action to complete.
     * @param address   The end-point's address used as the connection point.
     * @param s3Port    The end-point's message port (not used).
     * @param s3SecPort The end-point's secure message port.
     * @param hostName  The end-point's device (not used).
     */
    public MessageChannelConnState connect(TimeSpan timeout, String address, int s3Port, int s3SecPort, String hostName)
    {
      Logging.e(TAG, "connect");

      try {
        // The ConditionVariable is created closed before the channel is started. A callback that
        // arrives before block is reached still leaves it open, so block returns at once instead
        // of waiting.
        this.completion_ = new ConditionVariable();

        if (state() != MessageChannelConnState.CONNECTED)
        {
          // Only the secure port and the address are passed to the service, and the wait is
          // skipped when the channel is already connected.
          m360Service_.startMessageChannel(address, s3SecPort, true, this);

          /* @calc  TimeSpan.total().ms */
          this.completion_.block(TimeSpan.toLong(timeout.total().milliseconds()));
        }
      }
      catch (Exception ee)
      {
        Logging.e(TAG, "connect  EXCEPTION" + ee);
      }
      finally {
        // Cleared in finally, so a callback arriving after a timeout finds no waiter to open.
        this.completion_ = null;
      }

      // Returns the state after the wait. On a timeout this can still be DISCONNECTED, or an
      // intermediate state.
      return state();
    }


    /**
     * <code>{disconnect}</code> will invoke the messaging service to disconnect
     * the channel and waits for the channel to disconnect.
     *
     * @param timeout   The amount of time to wait for the state-transition action to complete.
     */
    public MessageChannelConnState disconnect(TimeSpan timeout)
    {
      Logging.e(TAG, "disconnect");

      try
      {
        this.completion_ = new ConditionVariable();

        // An already disconnected channel needs no service call, so the method returns at once.
        if (state() != MessageChannelConnState.DISCONNECTED)
        {
          m360Service_.stopMessageChannel(this);

          /* @calc  TimeSpan.total().ms */
          this.completion_.block(TimeSpan.toLong(timeout.total().milliseconds()));
        }
      }
      catch (Exception ee)
      {
        Logging.e(TAG, "disconnect  EXCEPTION" + ee);
      }
      finally {
        this.completion_ = null;
      }

      return state();
    }


    /*
     ***********************************************************************
     *
     * Callbacks
     *
     ***********************************************************************
     */
    @Override
    public void onChannelConnectStatusChanged(int newState) throws RemoteException
    {
      // Maps the int to the enum by ordinal, so the service and this enum must agree on the order
      // of the values. A value outside that range throws here.
      MessageChannelConnState state = IM360ServiceConst.MessageChannelConnState.values()[newState];
      Logging.e(TAG, "M360ChannelMessageObserver.State" +
                     "  state= " + state);

      updateState(state);
    }


    @Override
    public boolean onChannelVerifyCertificate(byte[] cert) throws RemoteException
    {
      Logging.e(TAG, "M360ChannelMessageObserver.onChannelVerifyCertificate  cert= " + cert.length);
      return true;
    }


    @Override
    public void onChannelMessage(int type, byte[] body) throws RemoteException
    {
      try
      {
        // Passes the raw bytes to messenger_. Parsing or handling failures are logged and dropped,
        // so the callback never throws back into the service.
        messenger_.inbound(body);
      }
      catch (Exception ee)
      {
        Logging.e(TAG, "M360ChannelMessageObserver.message  EXCEPTION  " + ee);
      }
    }


    /*
     ***********************************************************************
     *
     * Operators
     *
     ***********************************************************************
     */

    /**
     * <code>{send}</code> will send the message to the underlying service as
     * UTF-8 bytes.
     *
     * @param message The message to be sent.
     */
    public void send(String message)
    {
      try
      {
        // Unlike the byte[] overload, every failure here, including a RemoteException, is logged
        // and swallowed.
        send(message.getBytes("UTF-8"));
      }
      catch (Exception ee)
      {
        Logging.e(TAG, "send" +
                       "    message= " + message +
                       "  EXCEPTION  " + ee);
      }
    }


    public MessageChannelConnState state() {
      return this.state_;
    }
  }

  /**
   * Given to the service only for queryTask's endpoint query; each callback just logs what
   * arrives.
   */
  public class M360QueryChannelMessageCallback extends IM360ChannelMessageCallback.Stub
  {
    private M360QueryChannelMessageCallback() {}

    @Override
    public void onChannelConnectStatusChanged(int state) throws RemoteException {
      // The status is converted by ordinal, with the same ordering rule as the main channel
      // observer.
      Logging.i(TAG, "query.onChannelConnectStatusChanged  status= " + IM360ServiceConst.MessageChannelConnState.values()[state]);
    }


    @Override
    public void onChannelMessage(int type, byte[] bytes) throws RemoteException {
      Logging.i(TAG, "query.onChannelMessage  type= " + type + "  message= " + bytes.length);
    }


    @Override
    public boolean onChannelVerifyCertificate(byte[] bytes) throws RemoteException {
      Logging.i(TAG, "query.onChannelVerifyCertificate  cert= " + bytes.length);
      return true;
    }
  }

  /**
   * Binds to the M360 service in this app's package and tracks the service and session states from
   * its callbacks. Each blocking request is paired with a ConditionVariable: bind, service or
   * session, which the matching callback opens.
   */
  public class M360ServiceConnection implements ServiceConnection
  {
    private static final String M360_SERVICE_PACKAGE = "com.gardatix.renvodex.sender";
    private static final String M360_SERVICE_BIND = "com.galsario.m360.service.external.BIND";
    /**
     * bindCompletion_ is opened by onServiceConnected, serviceCompletion_ by the service reaching
     * STARTED or STOPPED, and sessionCompletion_ by the session reaching STARTED, PAUSED or
     * STOPPED. Each one is non-null only during its own wait.
     */
    private ConditionVariable bindCompletion_;
    private ConditionVariable serviceCompletion_;
    private ConditionVariable sessionCompletion_;
    /**
     * Both start STOPPED, matching a service that is not yet bound. The update methods skip
     * repeats, so the first real change is always relayed.
     */
    private State serviceState_ = State.STOPPED;
    private State sessionState_ = State.STOPPED;

    private final IM360Callback serviceObserver_ = new IM360Callback.Stub() {
      @Override
      public void onState(int stateValue, int completionValue) {
        State state = State.values()[stateValue];

        Logging.e(TAG, "M360ServiceConnection.Service  state= " + state + "  error= " + completionValue);

        // The completion value is only logged; the state alone drives the update.
        updateServiceState(state);
      }
    };

    private final IM360Callback sessionObserver_ = new IM360Callback.Stub() {
      @Override
      public void onState(int stateValue, int errorValue) {
        IM360ServiceConst.State state = IM360ServiceConst.State.values()[stateValue];
        Logging.e(TAG, "M360ServiceConnection.Session  state= " + state + "  error= " + errorValue);
        updateSessionState(state);
      }
    };

    private M360ServiceConnection() {}


    /*
     ***********************************************************************
     *
     * Operators
     *
     ***********************************************************************
     */
    private Intent createServiceIntent()
    {
      /* the M360 service is bound inside this application's own package */
      final Intent bindIntent = new Intent(M360_SERVICE_BIND);
      // The package comes from the hosting service's context, so the bind resolves only within
      // this app.
      final String servicePackage = service_.getPackageName();

      Logging.e(TAG, "service" +
                     "  package= " + servicePackage +
                     "  intent= " + bindIntent.getAction());
      // bindService requires an explicit intent on current Android versions, and setting the
      // package meets that requirement.
      bindIntent.setPackage(servicePackage);
      return bindIntent;
    }


    /**
     *
     * @param timeout
     * @param stopService
     */
    private void disconnect(TimeSpan timeout, boolean stopService)
    {
      // Steps run in order: stop the server and wait, unregister callbacks and discovery, drop the
      // reference, optionally stop the Android service, then unbind. unregister receives
      // m360Service_ as an argument, so it has to run before the field is cleared.
      Logging.e(TAG, "disconnect");

      try {
        this.serviceCompletion_ = new ConditionVariable();

        // A service already STOPPED needs no serverStop and no wait.
        if (serviceState() != State.STOPPED)
        {
          m360Service_.serverStop();

          /* @calc  TimeSpan.total().ms */
          this.serviceCompletion_.block(TimeSpan.toLong(timeout.total().milliseconds()));
        }
      }
      catch (Exception ee)
      {
        Logging.e(TAG, "unload  service.stop  EXCEPTION  " + ee);
      }
      finally {
        this.serviceCompletion_ = null;
      }

      try
      {
        /* Unregister the callbacks and stop discovery */
        unregister(m360Service_, serviceObserver_, sessionObserver_, discovery_);
      }
      catch (Exception ee)
      {
        Logging.e(TAG, "disconnect  EXCEPTION  " + ee);
      }

      try
      {
        /* Release the service */
        m360Service_ = null;
      }
      catch (Exception ee)
      {
        Logging.e(TAG, "disconnect  EXCEPTION  " + ee);
      }

      // stopService passes true and also asks Android to stop the service. unbind passes false and
      // leaves the service running.
      if (stopService)
      {
        try
        {
          Intent stopIntent = createServiceIntent();
          service_.stopService(stopIntent);
        }
        catch (Exception ee)
        {
          Logging.e(TAG, "disconnect  STOP SERVICE  EXCEPTION  " + ee);
        }
      }

      // unbindService throws IllegalArgumentException when the connection is not bound, for
      // example after a failed bind; that case is logged here.
      try
      {
        /* Unbind from the service */
        service_.unbindService(this);
      }
      catch (Exception ee)
      {
        Logging.e(TAG, "disconnect  UNBIND SERVICE  EXCEPTION  " + ee);
      }
    }


    /**
     * <code>{register}</code> will attach the callbacks to the m360Service_.
     *
     * @param service    The m360Service_ that is to be configured.
     * @param serviceCb  The callback for the service state-changes.
     * @param sessionCb  The callback for the session state-changes.
     * @param receivedCb The notification factory for the service.
     */
    private void register(IM360Service   service,   IM360Callback          serviceCb,
                          IM360Callback  sessionCb, IM360NotificationFactory receivedCb)
    {
      // A null service is skipped. The first registration that throws also skips the remaining
      // ones and the version read, leaving version_ unchanged.
      if (service == null) {
        return;
      }

      try
      {
        if (serviceCb != null) service.registerServiceCallback(serviceCb);
        if (sessionCb != null) service.registerSessionCallback(sessionCb);
        if (receivedCb != null) service.setNotificationFactory(receivedCb);

        version_ = service.getVersion();
      }
      catch (Exception ee)
      {
        Logging.e(TAG, "M360ServiceConnection.register  service|session  EXCEPTION  " + ee);
      }
    }


    /**
     * <code>{register}</code> will start discovery on the m360Service_ and set
     * its resolution and quality options.
     *
     * @param service    The m360Service_ that is to be configured.
     * @param dcb        The callback for the discovery.
     */
    private void register(IM360Service service, IM360DiscoveryCallback dcb)
    {
      // Starts discovery and then sets the two options. This runs on every transition of the
      // service to STARTED.
      if (service == null) {
        return;
      }


      try
      {
        if (dcb != null) service.startDiscovery(dcb);
        /* option 2: receiver resolution mode; option 3: mirroring quality mode */
        service.setOption(2,
                          RenvoDexReceiverResolutionMode.Max1080P.value,
                          null);

        // Uses the integer value of the HighQuality entry of the enum at the end of this class.
        service.setOption(3, MirroringQualityMode.HighQuality.value, null);
      }
      catch (Exception ee)
      {
        Logging.e(TAG, "M360ServiceConnection.register  discover  EXCEPTION  " + ee);
      }
    }


    /**
     * <code>{unregister}</code> will stop discovery and remove the callbacks from
     * the m360Service_.
     *
     * @param service   The configured m360Service_.
     * @param serviceCb The callback for the service state-changes.
     * @param sessionCb The callback for the session state-changes.
     * @param cb        The callback for the discovery.
     */
    private void unregister(IM360Service service, IM360Callback serviceCb, IM360Callback sessionCb, IM360DiscoveryCallback cb)
    {
      // Stopping discovery has its own try, so a failure there does not stop the session and
      // service callbacks from being removed.
      if (service == null) {
        return;
      }


      if (cb != null) {
        try
        {
          service.stopDiscovery(cb);
        }
        catch (Exception ee)
        {
          Logging.e(TAG, "M360ServiceConnection.unregister  discover  EXCEPTION  " + ee);
        }
      }


      try
      {
        if (sessionCb != null) service.unregisterSessionCallback(sessionCb);
        if (serviceCb != null) service.unregisterServiceCallback(serviceCb);
      }
      catch (Exception ee)
      {
        Logging.e(TAG, "M360ServiceConnection.unregister  service|session  EXCEPTION  " + ee);
      }
    }


    /**
     * <code>{updateServiceState}</code> records the new service state, starts
     * discovery once the service has started, releases a waiting operation and
     * schedules the sender's update.
     *
     * @param newState The new state of the service.
     */
    private void updateServiceState(State newState)
    {
      // Runs on the callback thread; a repeated state is ignored.
      State state = serviceState();
      if (state == newState) {
        return;
      }


      Logging.e(TAG, "M360ServiceConnection" +
                     "  service-state" +
                     "  " + state +
                     "  ==>  " + newState);

      serviceState_ = newState;

      // The waiter is read into a local variable once. A finally block on the waiting thread can
      // null the field at any moment, and the local copy keeps the check and the open() on the
      // same object.
      ConditionVariable operation = this.serviceCompletion_;

      switch (newState)
      {
        case STARTED:
          // Discovery and options are set up on each transition to STARTED, not when the bind
          // completes.
          register(m360Service_, discovery_);
          break;

        default:
          break;
      }

      // Only STARTED or STOPPED release a startService or disconnect wait. A STOPPED that arrives
      // while startService waits ends the wait, startService returns STOPPED, and loadTask fails
      // with -601.
      if (operation != null)
      {
        switch (newState)
        {
          case STARTED:
          case STOPPED:
            operation.open();
            break;

          default:
            break;
        }
      }

      // The sender-level update runs later on scheduler_.
      scheduler_.update(self()::updateServiceState, state, newState);
    }


    /**
     * <code>{updateSessionState}</code> records the new session state, releases
     * a waiting operation and schedules the sender's update.
     *
     * @param newState The new state of the session.
     */
    private void updateSessionState(State newState)
    {
      State state = sessionState();

      if (state == newState) {
        return;
      }

      Logging.e(TAG, "M360ServiceConnection" +
                     "  session-state" +
                     "  " + state +
                     "  ==>  " + newState);

      this.sessionState_ = newState;

      // Any of STARTED, PAUSED or STOPPED wakes the waiter. If play is woken by PAUSED, it returns
      // PAUSED and playTask fails with -1001.
      ConditionVariable operation = this.sessionCompletion_;
      if (operation != null)
      {
        switch (newState)
        {
          case STARTED:
          case PAUSED:
          case STOPPED:
            operation.open();
            break;

          default:
            break;
        }
      }

      // The sender's updateSessionState then derives the connection and streaming states on
      // scheduler_.
      scheduler_.update(self()::updateSessionState, state, newState);
    }



    /*
     ***********************************************************************
     *
     * Callbacks
     *
     ***********************************************************************
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
       Logging.e(TAG, "M360ServiceConnection.onServiceConnected  " + name);

      try
      {
        // Wraps the binder in the service interface, then registers the service and session
        // callbacks and the notification factory, and reads the version.
        m360Service_ = IM360Service.Stub.asInterface(service);

        /* Register the service and session callbacks */
        register(m360Service_, serviceObserver_, sessionObserver_, notificationFactory_);
      }
      catch (Exception ee)
      {
        Logging.e(TAG, "M360ServiceConnection.onServiceConnected  EXCEPTION  " + ee);
      }
      finally
      {
        // Opened in finally, so the wait in startService ends even if registration throws.
        ConditionVariable operation = bindCompletion_;
        if (operation != null) {
          operation.open();
        }
      }
    }


    @Override
    public void onServiceDisconnected(ComponentName name) {
      // Only drops the reference; the recorded states stay as they were and no waiter is released
      // here.
      m360Service_ = null;
    }


    public State pause(TimeSpan timeout)
    {
      Logging.e(TAG, "pause");

      try
      {
        this.sessionCompletion_ = new ConditionVariable();

        // A session already PAUSED needs no service call, so it returns at once.
        if (sessionState() != State.PAUSED)
        {
          m360Service_.pauseMirror();

          /* @calc  TimeSpan.total().ms */
          this.sessionCompletion_.block(TimeSpan.toLong(timeout.total().milliseconds()));
        }
      }
      catch (Exception ee)
      {
        Logging.e(TAG, "pause  EXCEPTION" + ee);
      }
      finally
      {
        this.sessionCompletion_ = null;
      }


      return sessionState();
    }


    public State play(TimeSpan timeout, AirplayBean endpoint, String code) throws RemoteException {
      Logging.e(TAG, "play" +
                     "  code= " + (Common.isEmpty(code) ? "" : "***") +
                     "  endpoint= " + endpoint);

      try
      {
        this.sessionCompletion_ = new ConditionVariable();

        // A session already STARTED returns at once without starting a new mirror.
        if (sessionState() != State.STARTED)
        {
          // Passes the stored capture-permission result code and a copy of its data Intent, so the
          // stored original Intent is not the object handed to the service.
          int resultCode = getScreenCapturePermissionResult().result();
          Intent data = (Intent)getScreenCapturePermissionResult().data().clone();
          m360Service_.startMirror(endpoint, code, resultCode, data);

          this.sessionCompletion_.block(TimeSpan.toLong(timeout.total().milliseconds()));
        }
      }
      catch (Exception ee)
      {
        Logging.e(TAG, "play  EXCEPTION " + ee + "  " + Log.getStackTraceString(ee));
        // Unlike pause, resume and stop, play rethrows, so playTask sees the failure and wraps it.
        throw ee;
      }
      finally
      {
        this.sessionCompletion_ = null;
      }

      return sessionState();
    }


    public State resume(TimeSpan timeout)
    {
      Logging.e(TAG, "resume");

      try
      {
        sessionCompletion_ = new ConditionVariable();

        // Resume is skipped when the session already reports STARTED.
        if (sessionState() != State.STARTED)
        {
          m360Service_.resumeMirror();

          /* @calc  TimeSpan.total().ms */
          sessionCompletion_.block(TimeSpan.toLong(timeout.total().milliseconds()));
        }
      }
      catch (Exception ee)
      {
        Logging.e(TAG, "resume  EXCEPTION" + ee);
      }
      finally
      {
        sessionCompletion_ = null;
      }


      return sessionState();
    }


    public State serviceState() {
      return this.serviceState_;
    }


    public State sessionState() {
      return this.sessionState_;
    }


    /**
     * Two phases, each waiting up to the timeout: bind and wait for onServiceConnected, then
     * serverStart and wait for STARTED. If the bind wait times out on a first load, m360Service_
     * is still null, serverStart throws, the exception is logged, and the unchanged STOPPED state
     * is returned.
     */
    public State startService(TimeSpan timeout)
    {
      Logging.e(TAG, "start");


      try
      {
        this.bindCompletion_ = new ConditionVariable();
        final Intent bindIntent = createServiceIntent();
        // BIND_AUTO_CREATE creates the service if it is not already running.
        service_.bindService(bindIntent, this, Context.BIND_AUTO_CREATE);

        /* @calc  TimeSpan.total().ms */
        this.bindCompletion_.block(TimeSpan.toLong(timeout.total().milliseconds()));
      }
      catch (Exception ee)
      {
        Logging.e(TAG, "start  BIND EXCEPTION  " + ee);
      }
      finally {
        this.bindCompletion_ = null;
      }

      try
      {
        this.serviceCompletion_ = new ConditionVariable();

        // A server already STARTED skips the start and its wait.
        if (serviceState() != State.STARTED)
        {
          m360Service_.serverStart();

          /* @calc  TimeSpan.total().ms */
          this.serviceCompletion_.block(TimeSpan.toLong(timeout.total().milliseconds()));
        }
      }
      catch (Exception ee)
      {
        Logging.e(TAG, "start  START EXCEPTION" + ee);
      }
      finally
      {
        this.serviceCompletion_ = null;
      }


      return serviceState();
    }


    public State stop(TimeSpan timeout, String deviceId)
    {
      Logging.e(TAG, "stop");

      try
      {
        sessionCompletion_ = new ConditionVariable();

        // A session already STOPPED returns at once. Otherwise the service stops mirroring for
        // this device id and the call waits for a session state.
        if (sessionState() != State.STOPPED)
        {
          m360Service_.stopMirror(deviceId);

          /* @calc  TimeSpan.total().ms */
          sessionCompletion_.block(TimeSpan.toLong(timeout.total().milliseconds()));
        }
      }
      catch (Exception ee)
      {
        Logging.e(TAG, "stop  EXCEPTION" + ee);
      }
      finally
      {
        sessionCompletion_ = null;
      }


      return sessionState();
    }


    public void stopService(TimeSpan timeout)
    {
      Logging.e(TAG, "stop");

      // A full teardown that also asks Android to stop the service; this is the path unloadTask
      // uses.
      disconnect(timeout, true);
    }


    public void unbind(TimeSpan timeout)
    {
      Logging.e(TAG, "unbind");
      // The same teardown without stopService; loadTask uses it when the server did not reach
      // STARTED.
      disconnect(timeout, false);
    }
  }

  /**
   * Holds the receiver's pending challenge and turns a plain code into a hashed authorization
   * answering it.
   */
  public class PasscodeAuthorization
  {
    /**
     * Source of the sender nonces; each authorize call draws a new one.
     */
    private final SecureRandom randomGenerator = new SecureRandom();
    /**
     * null means no challenge is pending, which is what connectTask tests before deciding whether
     * to retry.
     */
    private AuthorizationRequired required_;

    private PasscodeAuthorization() {}

    /**
     * Joins the receiver nonce, the code and the sender nonce, skipping empty
     * parts.
     *
     * @param code
     * @param nonce
     * @param receiverNonce
     * @return
     */
    private String combine(String code, String nonce, String receiverNonce)
    {
      // Order is receiver nonce, then code, then sender nonce, and empty parts are omitted. For
      // example, receiver nonce ab, code 1234 and sender nonce cd combine to ab1234cd.
      StringBuilder combine = new StringBuilder();

      if (Common.isNotEmpty(receiverNonce)) {
        combine.append(receiverNonce);
      }

      if (Common.isNotEmpty(code)) {
        combine.append(code);
      }

      if (Common.isNotEmpty(nonce)) {
        combine.append(nonce);
      }

      return combine.toString();
    }


    /**
     * <code>{hash}</code> will create the hashed sender code.
     *
     * @param code          The sender's code.
     * @param nonce         The sender's nonce.
     * @param receiverNonce The receiver's nonce.
     *
     * @return The lower-case hex SHA-256 of
     *         [receiverNonce][code][nonce]; the plain code when SHA-256 is
     *         not available.
     */
    private String hash(String code, String nonce, String receiverNonce)
    {
      // Starts as the plain code, so the return value falls back to it only if SHA-256 is
      // unavailable.
      String hashed = code;

      try
      {
        final byte[] bytes = this.toBytes(this.combine(code, nonce, receiverNonce));

        final MessageDigest md = MessageDigest.getInstance("SHA-256");
        // SHA-256 gives 32 bytes, which toString turns into 64 lower-case hex characters.
        final byte[] digest = md.digest(bytes);
        hashed = this.toString(digest);
      }
      catch (NoSuchAlgorithmException ee)
      {
        Common.Logging.e("m360.message", "authorization.hash  EXCEPTION  " + ee);
      }

      return hashed;
    }


    /**
     * Builds the authorization for the code when the receiver has sent a
     * challenge nonce; otherwise returns null.
     *
     * @param password
     * @return
     */
    public Authorization authorize(String password)
    {
      // An empty or null code produces no authorization, so the request is sent without one.
      if (Common.isEmpty(password)) {
        return null;
      }

      AuthorizationRequired authorizationRequired = required();
      Authorization authorization = null;


      // A hash is built only when a challenge with a non-empty nonce is pending. The response
      // carries both nonces so the receiver can recompute the hash.
      if (authorizationRequired != null && !Common.isEmpty(authorizationRequired.nonce))
      {
        String senderNonce = nonce();
        String receiverNonce = authorizationRequired.nonce;
        String hashedCode = hash(password, senderNonce, receiverNonce);

        authorization = new Authorization();
        authorization.code = hashedCode;
        authorization.senderNonce = senderNonce;
        authorization.receiverNonce = receiverNonce;
      }


      return authorization;
    }


    /**
     * <code>{nonce}</code> will create a random 16-byte sender nonce.
     *
     * @return    The hex representation of the nonce.
     */
    private String nonce()
    {
      // 16 random bytes become 32 lower-case hex characters.
      byte[] nonce = new byte[16];
      randomGenerator.nextBytes(nonce);
      return this.toString(nonce);
    }


    public AuthorizationRequired required() {
      return required_;
    }


    public void required(AuthorizationRequired required) {
      // Set by sendSessionConnect from an authorization error's data; it may be null.
      required_ = required;
    }


    /**
     * <code>{reset}</code> will clear the previous authorization request.
     */
    public void reset() {
      // Called on every disconnect and unload path, and before opening a new channel, so an old
      // nonce is never reused.
      this.required_ = null;
    }


    /**
     * UTF-8 bytes of the string; empty for null or empty input.
     *
     * @param str
     * @return
     */
    private byte[] toBytes(String str)
    {
      byte[] bytes;


      if (str == null || str.length() == 0)
      {
         // Null and empty input both give a zero-length array, which is then hashed as no input at
         // all.
         bytes = new byte[0];
      }
      else
      {
        try
        {
          // UTF-8 keeps the hashed bytes the same regardless of the device's default charset.
          bytes = str.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException ee)
        {
          bytes = str.getBytes();
        }
      }


      return bytes;
    }


    /**
     * Lower-case hex of the bytes; empty for null or empty input.
     *
     * @param bytes
     * @return
     */
    private String toString(byte[] bytes)
    {
      String string;

      if (bytes == null || bytes.length == 0)
      {
        // Null and empty arrays both give an empty string.
        string = "";
      }
      else
      {
        final StringBuilder sb = new StringBuilder();

        for (byte bb : bytes)
        {
          // %02x pads to two digits and, for a byte argument, prints negative values as their
          // unsigned form; for example, 10 becomes 0a and -1 becomes ff.
          sb.append(String.format("%02x", bb));
        }

        string = sb.toString();
      }


      return string;
    }
  }

  /**
   * Integer values handed to the service by setOption during discovery registration; only
   * HighQuality is used in this class.
   */
  public enum MirroringQualityMode
  {
    Undefined(-1),
    HighQuality(0),
    LowQuality(1);

    private MirroringQualityMode(int value) {
      this.value = value;
    }

    public final int value;
  }
}
