/*
 * Streams the device screen and audio to a remote receiver, finds receivers with Bonjour and keeps
 * a JSON control channel open to a peer. Binder calls (IM360Service.Stub) and notification intents
 * mostly post messages to ServiceHandler on a private HandlerThread. That handler drives four
 * state machines: service, session, mirror and audio. The session state follows mMirrorState and
 * mAudioState: a side that starts moves it to STARTING, the first side to report STARTED promotes
 * it, and it reaches STOPPED only once both sides have stopped. StreamCallback and SessionCallback
 * turn mirror-stream and audio-client events into MSG_MIRROR_STATE and MSG_AUDIO_STATE messages.
 * StreamCallback also writes encoder output and a one-second heartbeat onto the mirror stream, and
 * clients receive state ordinals with error codes -1 (password), -2 (nothing connected), -3
 * (stopped or timed out), -4 (aborted) and -5 (not found).
 */
package com.galsario.m360;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import timing.TimestampEvent;

import com.galsario.codec.ProjectionSource;
import com.galsario.codec.VideoEncoder;
import com.galsario.codec.nal.NalParser;
import com.galsario.m360.audio.AudioCallback;
import com.galsario.m360.audio.ProjectionAudioCapture;
import com.galsario.m360.bonjour.BonjourDiscovery;
import com.galsario.m360.bonjour.JmDnsDiscovery;
import com.galsario.m360.media.MediaPipeline;
import com.galsario.m360.service.AirplayBean;
import com.galsario.m360.service.IM360Callback;
import com.galsario.m360.service.IM360ChannelMessageCallback;
import com.galsario.m360.service.IM360DiscoveryCallback;
import com.galsario.m360.service.IM360MirrorAssistCallback;
import com.galsario.m360.service.IM360NotificationFactory;
import com.galsario.m360.service.IM360Service;
import com.galsario.m360.service.IM360ServiceConst;
import com.galsario.m360.service.MetricsBean;
import com.galsario.messenger.ConnectionCallback;
import com.galsario.messenger.MessageClient;
import com.galsario.streamer.subprocess.PrefixedSubprocessSpec;
import com.galsario.streamer.subprocess.SubprocessLauncher;
import com.galsario.streamer.subprocess.SubprocessSpec;
import com.galsario.utils.network.NetworkMonitor;
import com.galsario.utils.network.NetworkMonitorImpl;

import device.DeviceUtils;

import preference.AppPreferences;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppService extends Service {

    /**
     * Takes encoder output (FrameSink) and mirror-stream events (MirrorListener) and writes
     * packets onto mirrorSession. Packets are written from the encoder's thread and from the
     * heartbeat executor, and all of them reuse the single controlPacket header object. That is
     * why each method that writes a packet is synchronized: without the lock, a header could be
     * rewritten or sent between another packet's header and its body.
     */
    public class StreamCallback implements VideoEncoder.FrameSink, MirrorStream.MirrorListener {
        /**
         * Handle of the repeating heartbeat that onStreamReady schedules; it is null until the
         * first stream is ready, and it is cancelled on close or after a failed send.
         */
        private ScheduledFuture<?> heartbeatFuture;
        private int sequence = 0;
        /**
         * Set by onStreamReady and cleared by onClosed; while it is false, onConfig and onFrame
         * drop their input so nothing is written to a closed stream.
         */
        private boolean running = false;
        private ControlPacket controlPacket = new ControlPacket();
        /**
         * A single thread, so heartbeats never overlap; AppService.onDestroy shuts it down with
         * shutdownNow.
         */
        private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        /**
         * Runs once a second. A failed or throwing send cancels the schedule instead of retrying,
         * and then the MSG_TRANSMIT_TIMEOUT watchdog ends the mirror once 15 s pass without a
         * successful heartbeat.
         */
        private Runnable heartbeatTask = new Runnable() {
            @Override
            public void run() {
                try {
                    if (!sendHeartbeatPacket()) {
                        heartbeatFuture.cancel(false);
                    }
                } catch (Exception ex) {
                    LOG.warn("Failed to handle heartbeat\n", ex);
                    heartbeatFuture.cancel(false);
                }
            }
        };

        /**
         * Writes a header-only HEART_BEAT packet with codec, timestamp and sequence fields set to
         * zero, then flushes. On success it re-arms the transmit watchdog by removing the pending
         * MSG_TRANSMIT_TIMEOUT and posting it again 15000 ms ahead, so the timeout never fires
         * while heartbeats succeed each second. It returns false on an IOException, which makes
         * heartbeatTask cancel further heartbeats.
         */
        private synchronized boolean sendHeartbeatPacket() {
            try {
                controlPacket.setType(ControlPacket.PacketType.HEART_BEAT);
                controlPacket.setCodec(0);
                controlPacket.setTimestamp(0);
                controlPacket.setSequence(0);
                controlPacket.write(mirrorSession);
                mirrorSession.flush();
            } catch (IOException ex) {
                LOG.error("Failed to send heartbeat ", ex);
                return false;
            }
            handler.removeMessages(MSG_TRANSMIT_TIMEOUT);
            handler.sendEmptyMessageDelayed(MSG_TRANSMIT_TIMEOUT, TRANSMIT_TIMEOUT_MS);
            return true;
        }

        /**
         * The receiver refused the stream. Both mirror and audio get NOT_FOUND, and the handler
         * stops each side with error -5 if that side was starting or running.
         */
        @Override
        public void onRejected() {
            handler.obtainMessage(MSG_MIRROR_STATE, STATE_NOT_FOUND, 0).sendToTarget();
            handler.obtainMessage(MSG_AUDIO_STATE, STATE_NOT_FOUND, 0).sendToTarget();
        }

        @Override
        public void onSizeChanged(int width, int height) {
            LOG.trace("width:{} height:{}", width, height);
        }

        /**
         * Only the mirror side is flagged here. onMirrorAuthRequired then re-sends the session
         * state with error -1 as the password prompt, and the password comes back through setAuth.
         */
        @Override
        public void onAuthRequired(String realm, String nonce) {
            LOG.trace("realm:{} nonce:{}", realm, nonce);
            handler.obtainMessage(MSG_MIRROR_STATE, STATE_REQUIRE_PASSWORD, 0).sendToTarget();
        }

        @Override
        public synchronized void onConfig(ByteBuffer config) {
            if (!running) {
                LOG.warn("Force quit");
                return;
            }
            byte [] sps;
            byte [] pps;
            try {
                // The buffer is copied into an array because NalParser reads from an InputStream;
                // the copy also consumes the caller's buffer.
                int len = config.remaining();
                byte[] buffer = new byte[len];
                config.get(buffer,0, len);
                NalParser.NalUnit packetType = new NalParser.NalUnit();
                NalParser naluHdr = new NalParser(new ByteArrayInputStream(buffer));
                config = naluHdr.readNext(packetType);
                // readNext returns a unit with its start code; moving the position past START_CODE
                // leaves only the NAL payload to copy.
                config.position(NalParser.START_CODE.length);
                sps = new byte[config.remaining()];
                config.get(sps);

                config = naluHdr.readNext(packetType);
                config.position(NalParser.START_CODE.length);
                pps = new byte[config.remaining()];
                config.get(pps);
            } catch (Exception e) {
                LOG.error("parse sps or pps error\n", e);
                return;
            }
            AvcConfig codec = new AvcConfig();
            codec.addSps(sps);
            codec.addPps(pps);

            // Fixed fields of the decoder configuration record. Under the H.264 record layout,
            // lengthSizeMinusOne of 3 declares four-byte NAL length prefixes for the frames that
            // follow.
            codec.setConfigurationVersion(1);
            codec.setProfileIndication(100);
            codec.setProfileCompatibility(0xC0);
            codec.setLevelIndication(40);
            codec.setLengthSizeMinusOne(3);

            // The codec packet is stamped with the current uptime as an NtpTimestamp. Whole
            // seconds go into the timestamp field and the fraction into the sequence field, the
            // same split onFrame uses.
            NtpTimestamp timestamp = new NtpTimestamp();
            timestamp.fromMillis(SystemClock.uptimeMillis());
            // The source size is the pipeline's actual encode resolution, which can differ from
            // the remote size that onStreamReady stored in the header.
            Point resolution = mediaController.getEncodeResolution();
            controlPacket.setSourceSize(resolution.x, resolution.y);
            controlPacket.setType(ControlPacket.PacketType.VIDEO_CODEC);
            controlPacket.setCodec(codec.getSize());
            controlPacket.setTimestamp((int) timestamp.getSeconds());
            controlPacket.setSequence((int) timestamp.getFraction());

            // Header, record and flush all run under the same lock as heartbeats, so a heartbeat
            // cannot land between the header and its record. A write failure is only logged; the
            // watchdog or onClosed ends the session.
            try {
                controlPacket.write(mirrorSession);
                codec.writeTo(mirrorSession);
                mirrorSession.flush();
            } catch (IOException e) {
                LOG.error("Failed to write codec", e);
            }
        }

        @Override
        public synchronized void onFrame(ByteBuffer frame, long pts, boolean keyFrame) {
            if (!running) {
                LOG.warn("Force quit");
                return;
            }
            final NtpTimestamp timestamp = new NtpTimestamp();
            timestamp.fromMillis(pts / 1000);
            // The frame is copied out so its start codes can be rewritten in place without
            // touching the encoder's buffer. len serves as both the header's codec field and the
            // payload size, because the in-place conversion keeps the length at len.
            int len = frame.remaining();
            byte[] buffer = new byte[len];
            frame.get(buffer,0, len);
            try {
                controlPacket.setType(ControlPacket.PacketType.VIDEO_DATA);
                controlPacket.setCodec(len);
                controlPacket.setTimestamp((int) timestamp.getSeconds());
                controlPacket.setSequence((int) timestamp.getFraction());
                controlPacket.write(mirrorSession);
                // Rewrites buffer[0..len) in place from start-code framing to length-prefixed
                // framing, the layout the codec record declared.
                AvcConfig.convertStartCodesToLengths(buffer, 0, len);
                mirrorSession.write(buffer, 0, len);
                mirrorSession.flush();
            } catch (IOException ex) {
                LOG.error("Failed to send data ", ex);
            }
        }

        @Override
        public void onClosed() {
            LOG.trace("");
            running = false;
            mirrorSession.close();
            if (heartbeatFuture != null) {
                heartbeatFuture.cancel(false);
            }

            if (!running) {
                handler.obtainMessage(MSG_MIRROR_STATE, STATE_STOPPED, 0).sendToTarget();
                handler.obtainMessage(MSG_AUDIO_STATE, STATE_STOPPED, 0).sendToTarget();
                handler.removeMessages(MSG_TRANSMIT_TIMEOUT);
            }
        }

        @Override
        public void onStreamReady(int width, int height) {
            LOG.trace("");
            running = true;
            sequence = 0;

            mediaController.setRemoteResolution(new Point(width, height));
            controlPacket.setSize(width, height);

            // The first heartbeat runs at once. scheduleWithFixedDelay counts each 1000 ms from
            // the end of the previous run, so a slow write pushes later heartbeats back instead of
            // queueing them up.
            heartbeatFuture = executor.scheduleWithFixedDelay(heartbeatTask, 0L, 1000L, TimeUnit.MILLISECONDS);
            handler.obtainMessage(MSG_MIRROR_STATE, STATE_STARTED, 0).sendToTarget();
            handler.sendEmptyMessageDelayed(MSG_TRANSMIT_TIMEOUT, TRANSMIT_TIMEOUT_MS);
        }

        @Override
        public void onEnd() {
            LOG.trace("");
        }
    }

    /**
     * Maps each audio-client event onto one MSG_AUDIO_STATE value; the handler then decides from
     * mAudioState whether the event matters.
     */
    public class SessionCallback implements RaopClient.RaopListener {
        @Override
        public void onNotFound() {
            handler.obtainMessage(MSG_AUDIO_STATE, STATE_NOT_FOUND, 0).sendToTarget();
        }

        @Override
        public void onAuthRequired(String realm, String nonce) {
            LOG.trace("realm:{} nonce:{}", realm, nonce);
            handler.obtainMessage(MSG_AUDIO_STATE, STATE_REQUIRE_PASSWORD, 0).sendToTarget();
        }

        @Override
        public void onConnected() {
            LOG.trace("");
            handler.obtainMessage(MSG_AUDIO_STATE, STATE_STARTED, 0).sendToTarget();
        }

        @Override
        public void onDisconnected() {
            LOG.trace("");
            handler.obtainMessage(MSG_AUDIO_STATE, STATE_STOPPED, 0).sendToTarget();
        }
    }

    /**
     * Members of activeModes. Only MIRROR is ever added, when a screen projection is attached, and
     * its presence makes startAudio pick AAC-ELD instead of ALAC.
     */
    public enum ChannelType {
        MIRROR, RAOP
    }

    // message channel events (arg1 of MSG_CHANNEL)
    private static final int CHANNEL_CONNECTED = 1;
    private static final int CHANNEL_DISCONNECTED = 2;
    private static final int CHANNEL_DATA = 3;
    private static final int CHANNEL_START = 4;
    private static final int CHANNEL_STOP = 5;

    /**
     * Notification ids; SERVICE_NOTIFICATION is both the foreground id and the value passed to the
     * client's notification factory.
     */
    public static final int SESSION_NOTIFICATION = 1;
    public static final int SERVICE_NOTIFICATION = 100;

    /**
     * How long the mirror may go without a successful heartbeat before MSG_TRANSMIT_TIMEOUT stops
     * it with error -3. Only heartbeats re-arm it; video frames do not.
     */
    private static final int TRANSMIT_TIMEOUT_MS = 15000;

    /**
     * onBind returns the remote IM360Service stub only for ACTION_EXTERNAL_BIND; any other action,
     * this one included, gets the in-process LocalBinder.
     */
    public static final String ACTION_BIND = "com.galsario.m360.service.BIND";
    public static final String ACTION_EXTERNAL_BIND = "com.galsario.m360.service.external.BIND";

    private static final String TAG = "ST-M360";
    private static final boolean DEBUG = true;

    /**
     * Intent actions handled in onStartCommand, which turns them into the same queued session
     * requests the binder calls use.
     */
    public static final String ACTION_RESUME = "com.galsario.m360.action.RESUME";
    public static final String ACTION_PAUSE = "com.galsario.m360.action.PAUSE";
    public static final String ACTION_CLOSE = "com.galsario.m360.action.CLOSE";

    /**
     * what codes for ServiceHandler. MSG_SESSION, MSG_MIRROR_STATE, MSG_AUDIO_STATE, MSG_CHANNEL
     * and MSG_BONJOUR carry a sub-event in arg1.
     */
    private static final int MSG_SESSION = 1;
    private static final int MSG_MIRROR_STATE = 2;
    private static final int MSG_AUDIO_STATE = 3;
    private static final int MSG_TRANSMIT_TIMEOUT = 6;
    private static final int MSG_MIRROR_ASSIST = 7;
    private static final int MSG_SERVICE_STARTUP = 10;
    private static final int MSG_SERVICE_SHUTDOWN = 11;
    private static final int MSG_BONJOUR = 12;

    public static final int BONJOUR_START = 1;
    public static final int BONJOUR_STOP = 2;

    public static final int MSG_CHANNEL = 100;
    public static final int MSG_KEEP_ALIVE = 101;

    // mirror and audio state events (arg1 of MSG_MIRROR_STATE and MSG_AUDIO_STATE)
    public static final int STATE_REQUIRE_PASSWORD = 1;
    public static final int STATE_STARTED = 2;
    public static final int STATE_STOPPED = 3;
    public static final int STATE_NOT_FOUND = 4;
    public static final int STATE_REQUEST_PROJECTION = 5;

    /**
     * arg1 values of MSG_SESSION. Every sender except sendBenchmark first removes any pending
     * MSG_SESSION, so only the newest start, stop, pause, resume or password request waits in the
     * queue. For example, a pause followed quickly by a stop leaves only the stop.
     */
    private static final int SESSION_START = 1;
    private static final int SESSION_ABORT = 2;
    private static final int SESSION_STOP = 3;
    private static final int SESSION_PAUSE = 4;
    private static final int SESSION_RESUME = 5;
    private static final int SESSION_PASSWORD = 6;
    private static final int SESSION_BENCHMARK = 7;

    private static final Logger LOG = LoggerFactory.getLogger(TAG);

    private BonjourDiscovery bonjourDiscovery;
    private WifiManager.MulticastLock multicastLock;
    private AssistManager mirrorAssist;
    /**
     * Id of the current message-channel connection. connectionCallback.onStart writes it on the
     * client's thread, and every channel send and every peer-address lookup uses it.
     */
    private long connectionId;
    private MessageClient messageClient;
    /**
     * TLS material set through setOption indexes 10, 11 and 12. It is applied to a client at each
     * openMessageChannel and queryEndpoint, so a change does not affect a channel that is already
     * open.
     */
    private byte[] certificate;
    private byte[] key;
    private String keyPassword;
    /**
     * Receiver description built from the peer's last ack. A remote "start" uses it, and
     * CHANNEL_DISCONNECTED clears it; with it null, a start falls back to the peer address and
     * fixed ports.
     */
    private AirplayBean lastBean;
    private MediaPipeline mediaController;
    private MirrorStream mirrorSession;
    private MediaProjection mediaProjection;
    /**
     * Taken when the session first reaches STARTED and released only once mirror and audio are
     * both STOPPED. The null checks keep each lock from being acquired twice.
     */
    private PowerManager.WakeLock cpuWakeLock;
    private PowerManager.WakeLock screenWakeLock;
    private IM360NotificationFactory notificationFactory;
    private com.galsario.m360.security.SecurityManager securityManager;
    private CountDownTimer trialTimer;
    /**
     * Set in onCreate on a dedicated HandlerThread and then read from binder, network and encoder
     * threads, hence volatile.
     */
    private volatile Handler handler;
    private volatile Looper looper;
    /**
     * Uptime in ms when the session last reached STARTED, 0 while idle; getElapsedTime reads it.
     */
    private long startTime;
    /**
     * Target of the current or pending session. startMirrorSessionWithIntent sets these fields,
     * setAuth can replace the password, and they are cleared once both sides are STOPPED.
     */
    private String address;
    private String password;
    private int airplayPort;
    private int raopPort;
    private RaopClient audioSession;
    private NetworkMonitor networkMonitor;

    /**
     * A synchronized set, because binder threads add to it while the handler thread reads it in
     * startAudio.
     */
    private Set<ChannelType> activeModes = Collections.synchronizedSet(EnumSet.noneOf(ChannelType.class));

    /**
     * 0 equals Configuration.ORIENTATION_UNDEFINED, so resolution() reads the current
     * configuration on first use and keeps that value afterwards.
     */
    private int orientation = 0;

    private final int serviceCode = 100;

    private boolean fixOrientation = false;

    public class LocalBinder extends Binder {
        public AppService getService() {
            return AppService.this;
        }
    }

    private final LocalBinder binder = new LocalBinder();

    /**
     * The four state machines. Their ordinals are what IPC callbacks receive, so the order of
     * IM360ServiceConst.State values is part of the client contract. mSessionState changes only
     * through broadcastSessionState, which notifies session callbacks every time.
     */
    private IM360ServiceConst.State mServiceState = IM360ServiceConst.State.STOPPED;
    private IM360ServiceConst.State mSessionState = IM360ServiceConst.State.STOPPED;
    private IM360ServiceConst.State mMirrorState = IM360ServiceConst.State.STOPPED;
    private IM360ServiceConst.State mAudioState = IM360ServiceConst.State.STOPPED;
    /**
     * Passed to each message client's setVerify; setOption index 20 sets it.
     */
    private boolean verifyCerts = false;
    /**
     * Connects the long-lived messageClient to the handler. Data and connect/disconnect events are
     * posted as MSG_CHANNEL, so the channel state changes on the handler thread. Certificate
     * checks, by contrast, run synchronously on the client's thread through verifyCertificates.
     */
    private ConnectionCallback connectionCallback = new ConnectionCallback() {
        @Override
        public boolean onCerts(X509Certificate[] chain) {
            return verifyCertificates(chain);
        }

        @Override
        public void onData(long connectionId, int type, ByteBuffer data) {
            LOG.debug("connectionId:{} type:{} buffer:{}", connectionId, type, data.array().length);

            handler.obtainMessage(MSG_CHANNEL, CHANNEL_DATA, type, data).sendToTarget();
        }

        @Override
        public void onStart(long connectionId) {
            LOG.debug("connectionId:{}", connectionId);
            // Stored before CONNECTED is posted, so the probe, hello and address messages sent on
            // connect use this id.
            AppService.this.connectionId = connectionId;
            handler.obtainMessage(MSG_CHANNEL, CHANNEL_CONNECTED, 0).sendToTarget();
        }

        @Override
        public void onStop(long connectionId) {
            LOG.debug("connectionId:{}", connectionId);
            handler.obtainMessage(MSG_CHANNEL, CHANNEL_DISCONNECTED, 0).sendToTarget();
        }
    };

    private StreamCallback streamCallback = new StreamCallback();
    private SessionCallback sessionCallback = new SessionCallback();

    private IM360ServiceConst.MessageChannelConnState mConnState = IM360ServiceConst.MessageChannelConnState.IDLE;

    private final RemoteCallbackList<IM360Callback> serviceCallbacks = new RemoteCallbackList<>();
    private final RemoteCallbackList<IM360Callback> sessionCallbacks = new RemoteCallbackList<>();
    private final RemoteCallbackList<IM360DiscoveryCallback> discoveryCallbacks = new RemoteCallbackList<>();
    private final RemoteCallbackList<IM360ChannelMessageCallback> channelCallbacks = new RemoteCallbackList<>();

    /**
     * Remote API for clients that bind with ACTION_EXTERNAL_BIND. Calls arrive on binder threads.
     * Most only post a message to the handler, while queryEndpoint, setOption, sendMessageChannel
     * and callback registration do their work directly on the calling thread.
     */
    private final IM360Service.Stub serviceStub = new IM360Service.Stub() {
        @Override
        public String getServerName() throws RemoteException {
            return new AppPreferences(getApplicationContext()).getName();
        }

        @Override
        public String getVersion() throws RemoteException {
            return "1.2.0.11";
        }

        @Override
        public void pauseMirror() throws RemoteException {
            LOG.trace("");
            pauseMirrorSession();
        }

        @Override
        public AirplayBean queryEndpoint(@Nullable String address, int port, boolean secured, IM360ChannelMessageCallback cb) throws RemoteException {
            MessageClient client = new MessageClient();
            ProbeCallback probe = new ProbeCallback(client, cb, 5);
            client.setCallback(probe);
            client.setKey(key, keyPassword);
            client.setCert(certificate);
            String bonjourParam = null;
            client.setVerify(verifyCerts, null);
            client.legacy(true);
            // If start fails, the wait is skipped, bonjourParam stays null and the direct probe is
            // used.
            if (client.start(address, port, secured)) {
                ByteBuffer payload = probe.await();
                if (payload != null) {
                    try {
                        // A reply that is not JSON, or that has no bonjour_param, throws
                        // JSONException here and falls through to the direct probe.
                        bonjourParam = new JSONObject(new String(payload.array())).getString("bonjour_param");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            client.stop();
            client.release();
            if (!TextUtils.isEmpty(bonjourParam)) {
                return parseBonjourParam(address, bonjourParam);
            }
            return queryAirplayEndpoint(address);
        }

        @Override
        public MetricsBean queryQuality() throws RemoteException {
            return getMetrics();
        }

        @Override
        public void registerServiceCallback(IM360Callback callback) throws RemoteException {
            LOG.trace("");
            // A new callback immediately receives the current service state with error 0, so it
            // does not have to wait for the next change.
            if (callback != null) {
                serviceCallbacks.register(callback);
                callback.onState(mServiceState.ordinal(), 0);
            }
        }

        @Override
        public void registerSessionCallback(IM360Callback callback) throws RemoteException {
            LOG.trace("");
            if (callback != null) {
                sessionCallbacks.register(callback);
                callback.onState(mSessionState.ordinal(), 0);
            }
        }

        @Override
        public void resumeMirror() throws RemoteException {
            LOG.trace("");
            resumeMirrorSession();
        }

        @Override
        public void sendMessageChannel(byte[] data) throws RemoteException {
            // Sent as type 100, inside the range (100 and above) that dispatchChannelMessage
            // forwards to app callbacks when such a message is received, as opposed to type 1 JSON
            // control messages.
            messageClient.send(connectionId, 100, ByteBuffer.wrap(data));
        }

        @Override
        public void serverStart() throws RemoteException {
            startServer();
        }

        @Override
        public void serverStop() throws RemoteException {
            stopServer();
        }

        @Override
        public void setAuthCode(String code) throws RemoteException {
            LOG.trace("");
            setAuth(code);
        }

        @Override
        public void setNotificationFactory(IM360NotificationFactory factory) throws RemoteException {
            LOG.trace("");
            notificationFactory = factory;
        }

        @Override
        public void setOption(int index, int intValue, String strValue) throws RemoteException {
            LOG.trace("index:{}, intValue:{}, strValue:{}", index, intValue,
                    (index == 11 || index == 12) ? "***" : strValue);
            AppPreferences prefUtils = new AppPreferences(getApplicationContext());
            // Unknown indexes are ignored. Indexes 0, 1 and 4 are saved in preferences. Indexes 2
            // and 3 go straight to the media pipeline if it exists. Indexes 10 to 12 and 20 live
            // only in this service instance and are lost when it is recreated.
            switch (index) {
                case 20:
                    verifyCerts = intValue > 0;
                    break;
                case 0:
                    prefUtils.setRecordMicrophone(intValue > 0);
                    break;
                case 1:
                    prefUtils.setName(strValue);
                    break;
                case 2:
                    // Index 2 maps 0 to 1280x720, 1 to 1920x1080 and 2 to 3840x2160; any other
                    // value keeps the 1280x720 default.
                    Point size = new Point(1280, 720);
                    switch (intValue) {
                        case 0:
                            size = new Point(1280, 720);
                            break;
                        case 1:
                            size = new Point(1920, 1080);
                            break;
                        case 2:
                            size = new Point(3840, 2160);
                            break;
                        default:
                            break;
                    }
                    setDisplaySize(size.x, size.y);
                    break;
                case 3:
                    setAudioMode(intValue);
                    break;
                case 4:
                    prefUtils.setResCompatibilityMode(intValue > 0);
                    break;
                case 10:
                    // Stored as bytes in the platform charset; a null strValue throws
                    // NullPointerException for indexes 10 and 11.
                    certificate = strValue.getBytes();
                    break;
                case 11:
                    key = strValue.getBytes();
                    break;
                case 12:
                    keyPassword = strValue;
                    break;
                default:
                    break;
            }
        }

        @Override
        public void startDiscovery(IM360DiscoveryCallback cb) throws RemoteException {
            LOG.trace("");
            // Registration locks discoveryCallbacks because the bonjour listener broadcasts to the
            // same list under that lock. Each call queues a restart of discovery, even if
            // discovery is already running.
            synchronized (discoveryCallbacks) {
                if (cb != null) {
                    discoveryCallbacks.register(cb);
                }
            }
            handler.obtainMessage(MSG_BONJOUR, BONJOUR_START, 0).sendToTarget();
        }

        @Override
        public void startMessageChannel(String address, int port, boolean secured, IM360ChannelMessageCallback cb) throws RemoteException {
            LOG.trace("addr:{} port:{} secured:{}", address, port, secured);
            Message message = handler.obtainMessage(MSG_CHANNEL, CHANNEL_START, 0, cb);
            Bundle bundle = new Bundle();
            bundle.putString("address", address);
            bundle.putInt("port", port);
            bundle.putBoolean("secured", secured);
            message.setData(bundle);
            message.sendToTarget();
        }

        @Override
        public void startMirror(AirplayBean bean, String password, int resultCode, Intent data) throws RemoteException {
            LOG.trace("bean:{}", bean);
            startMirrorSessionWithIntent(bean, password, resultCode, data);
        }

        @Override
        public void startMirrorAssist(String code, IM360MirrorAssistCallback callback, boolean qrcode) {
            handler.removeMessages(MSG_MIRROR_ASSIST);
            Message message = handler.obtainMessage(MSG_MIRROR_ASSIST);
            message.obj = callback;
            message.arg1 = qrcode ? 1 : 0;
            Bundle data = new Bundle();
            data.putString("token", code);
            message.setData(data);
            message.sendToTarget();
        }

        @Override
        public void stopDiscovery(IM360DiscoveryCallback cb) throws RemoteException {
            LOG.trace("");
            synchronized (discoveryCallbacks) {
                if (!discoveryCallbacks.unregister(cb)) {
                    LOG.warn("unregister bonjour callback:{} failed", cb);
                }
            }
            handler.obtainMessage(MSG_BONJOUR, BONJOUR_STOP, 0).sendToTarget();
        }

        @Override
        public void stopMessageChannel(IM360ChannelMessageCallback cb) throws RemoteException {
            LOG.trace("");
            handler.obtainMessage(MSG_CHANNEL, CHANNEL_STOP, 0, cb).sendToTarget();
        }

        @Override
        public void stopMirror(String address) throws RemoteException {
            LOG.trace("deviceid:{}", address);
            stopMirror2();
        }

        @Override
        public void unregisterServiceCallback(IM360Callback callback) throws RemoteException {
            LOG.trace("");
            if ((callback != null) && !serviceCallbacks.unregister(callback)) {
                LOG.warn("Remove session callback:{} failed", callback);
            }
        }

        @Override
        public void unregisterSessionCallback(IM360Callback callback) throws RemoteException {
            LOG.trace("");
            if ((callback != null) && !sessionCallbacks.unregister(callback)) {
                LOG.warn("Remove session callback:{} failed", callback);
            }
        }

        // Sends a probe over a temporary channel and waits for the first reply
        class ProbeCallback implements ConnectionCallback {
            private ByteBuffer payload;
            private boolean done;
            private MessageClient client;
            private IM360ChannelMessageCallback callback;
            private int timeoutSeconds;

            public ProbeCallback(MessageClient client, IM360ChannelMessageCallback callback, int timeoutSeconds) {
                this.client = client;
                this.callback = callback;
                this.timeoutSeconds = timeoutSeconds;
            }

            /**
             * Waits on this object's monitor until onData or onStop sets done, or until
             * timeoutSeconds pass. The loop recomputes the time left after each wake-up, so
             * spurious wake-ups do not extend the wait: with 5 s and a wake-up at 2 s, the next
             * wait is about 3000 ms. Returns the reply, or null after a timeout, an interruption,
             * or a disconnect without data.
             */
            public synchronized ByteBuffer await() {
                long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(timeoutSeconds);
                for (long left; !done && (left = end - System.currentTimeMillis()) > 0; ) {
                    try {
                        wait(left);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
                return payload;
            }

            @Override
            public boolean onCerts(X509Certificate[] chain) {
                try {
                    StringBuilder buffer = new StringBuilder();
                    for (Certificate cert : chain) {
                        buffer.append("-----BEGIN CERTIFICATE-----\n");
                        buffer.append(Base64.encodeToString(cert.getEncoded(), Base64.DEFAULT));
                        buffer.append("-----END CERTIFICATE-----\n");
                    }
                    return callback.onChannelVerifyCertificate(buffer.toString().getBytes());
                } catch (RemoteException|CertificateEncodingException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            public synchronized void onData(long connectionId, int type, ByteBuffer data) {
                LOG.trace("connectionId:{} type:{}", connectionId, type);
                done = true;
                payload = data;
                notifyAll();
            }

            @Override
            public void onStart(long connectionId) {
                LOG.trace("connectionId:{}", connectionId);
                done = false;
                JSONObject json = new JSONObject();
                try {
                    json.put("id", "probe");
                    json.put("ver", "1.0");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                client.send(connectionId, 1, ByteBuffer.wrap(json.toString().getBytes()));
            }

            @Override
            public synchronized void onStop(long connectionId) {
                LOG.trace("connectionId:{}", connectionId);
                done = true;
                notifyAll();
            }
        }
    };

    /**
     * Maps a device id to its merged receiver description, so raop and airplay records for the
     * same id update one bean. Every access is synchronized on the map itself.
     */
    private final HashMap<String, AirplayBean> airplayBeans = new HashMap<String, AirplayBean>();
    private BonjourDiscovery.Listener bonjourListener;

    /**
     * Only builds the bonjour listener; everything that needs a Context waits for onCreate.
     */
    public AppService() {
        bonjourListener = new BonjourDiscovery.Listener() {
            @Override
            public void onDeviceFound(BonjourDiscovery.DeviceInfo info) {
                LOG.trace("AirplayInfo:{}", info.toString());
                AirplayBean bean;
                synchronized (airplayBeans) {
                    bean = toAirplayBean(info);
                    airplayBeans.put(bean.getDeviceId(), bean);
                }

                synchronized (discoveryCallbacks) {
                    int count = discoveryCallbacks.beginBroadcast();
                    // Counts down from the last index to 0, visiting each registered item once
                    // between beginBroadcast and finishBroadcast.
                    while (count-- > 0) {
                        try {
                            discoveryCallbacks.getBroadcastItem(count).onResolved(bean);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }

                    discoveryCallbacks.finishBroadcast();
                }
            }

            @Override
            public void onServiceFound(BonjourDiscovery.AudioServiceInfo info) {
                LOG.trace("RaopInfo:{}", info.toString());
                AirplayBean bean;
                synchronized (airplayBeans) {
                    bean = toRaopBean(info);
                    airplayBeans.put(bean.getDeviceId(), bean);
                }

                synchronized (discoveryCallbacks) {
                    int count = discoveryCallbacks.beginBroadcast();
                    while (count-- > 0) {
                        try {
                            discoveryCallbacks.getBroadcastItem(count).onResolved(bean);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }

                    discoveryCallbacks.finishBroadcast();
                }
            }

            @Override
            public void onServiceRemoved(String name, String serviceName, String instanceName) {
                LOG.trace("name:{} type:{} deviceId:{}", name, serviceName, instanceName);
                synchronized (airplayBeans) {
                    airplayBeans.remove(instanceName);
                }

                synchronized (discoveryCallbacks) {
                    int count = discoveryCallbacks.beginBroadcast();
                    while (count-- > 0) {
                        try {
                            discoveryCallbacks.getBroadcastItem(count).onRemoved(name, serviceName, instanceName);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }

                    discoveryCallbacks.finishBroadcast();
                }
            }
        };
    }

    /**
     * Receives network changes from networkMonitor. When no network is left, the message channel
     * is closed on the handler thread. Otherwise the first IPv4 entry is only logged and nothing
     * reconnects.
     */
    private final Observer networkObserver = new Observer() {
        @Override
        public void update(Observable observable, Object arg) {
            List<NetworkMonitor.NetworkInfo> networks = ((NetworkMonitor) observable).getNetworks();
            if (networks == null || networks.isEmpty()) {
                LOG.debug("no active network");
                // disconnected
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        closeMessageChannel(null);
                    }
                });
            } else {
                for (NetworkMonitor.NetworkInfo item : networks) {
                    if (item != null && item.type != null) {
                        if (item.address != null && !(item.address instanceof Inet6Address)) {
                            LOG.debug("connected info - address:{} netType:{}", item.address.getHostAddress(), item.type);
                            break;
                        }
                    }
                }
            }
        }
    };

    /**
     * True while audio is waiting to connect; it decides whether an audio password request reaches
     * clients.
     */
    private boolean isStarting() {
        LOG.trace("");
        return IM360ServiceConst.State.STARTING == mAudioState;
    }

    /**
     * The audio target was refused or not reachable. If audio was starting or running, it is
     * stopped with error -5. The method returns false when audio was already idle, so a repeated
     * event does nothing.
     */
    private boolean onAudioNotFound() {
        LOG.trace("");
        if (IM360ServiceConst.State.STARTED != mAudioState && IM360ServiceConst.State.STARTING != mAudioState) {
            return false;
        }
        stopSession(-5);
        return true;
    }

    /**
     * Marks audio STARTED. If the session is still STARTING, audio is the first side up, so this
     * promotes the session to STARTED, records startTime, marks the start in preferences and takes
     * the wake locks. If the mirror got there first, the session is already STARTED and the method
     * returns false after changing mAudioState only.
     */
    private boolean onAudioStarted() {
        LOG.trace("");
        if (IM360ServiceConst.State.STARTING != mAudioState) {
            return false;
        }
        setAudioState(IM360ServiceConst.State.STARTED);
        if (IM360ServiceConst.State.STARTING != mSessionState) {
            return false;
        }
        setSessionState(IM360ServiceConst.State.STARTED);
        startTime = SystemClock.uptimeMillis();
        AppPreferences utils = new AppPreferences(getApplicationContext());
        utils.markSessionStart();
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // PARTIAL_WAKE_LOCK keeps the CPU running. The dim-screen lock is added only when
        // preferences do not allow the screen to turn off.
        if (cpuWakeLock == null) {
            cpuWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "M360:SCREEN");
            cpuWakeLock.acquire();
        }
        if (screenWakeLock == null && !utils.isScreenOffAllowed()) {
            screenWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "M360:SCREEN");
            screenWakeLock.acquire();
            LOG.info("Try keep screen on");
        }
        if (!isFreeTrial()) {
            trialTimer = new CountDownTimer(300000L, 1000L) {
                @Override
                public void onFinish() {
                    if (isFreeTrial()) return;
                    LOG.warn("Free trial timeout");
                    stopSession(-3);
                    stopRaop(-3);
                }

                @Override
                public void onTick(long millisUntilFinished) {
                }
            };
            trialTimer.start();
        }
        return true;
    }

    /**
     * The audio connection ended. This stops the audio side with error -3, which ends the whole
     * session only if the mirror is already stopped.
     */
    private boolean onAudioStopped() {
        LOG.trace("");
        if (IM360ServiceConst.State.STARTED != mAudioState && IM360ServiceConst.State.STARTING != mAudioState) {
            return false;
        }
        stopSession(-3);
        return true;
    }

    /**
     * Re-sends the unchanged session state with error -1 as the password prompt; it is ignored
     * unless the mirror is still starting.
     */
    private boolean onMirrorAuthRequired() {
        LOG.trace("");
        if (IM360ServiceConst.State.STARTING != mMirrorState) {
            return false;
        }
        broadcastSessionState(mSessionState, -1);
        return true;
    }

    /**
     * stopRaop tears down the mirror side (pipeline and stream), here with error -5.
     */
    private boolean onMirrorNotFound() {
        LOG.trace("");
        if (IM360ServiceConst.State.STARTED != mMirrorState && IM360ServiceConst.State.STARTING != mMirrorState) {
            return false;
        }
        stopRaop(-5);
        return true;
    }

    /**
     * Same promotion as onAudioStarted. In addition, streamCallback is handed to the pipeline
     * through setDisplayState only on the path where the mirror takes the session from STARTING to
     * STARTED.
     */
    private boolean onMirrorStarted() {
        LOG.trace("");
        if (IM360ServiceConst.State.STARTING != mMirrorState) {
            return false;
        }
        setMirrorState(IM360ServiceConst.State.STARTED);
        if (IM360ServiceConst.State.STARTING != mSessionState) {
            return false;
        }
        setSessionState(IM360ServiceConst.State.STARTED);
        mediaController.setDisplayState(streamCallback);
        startTime = SystemClock.uptimeMillis();
        AppPreferences utils = new AppPreferences(getApplicationContext());
        utils.markSessionStart();
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        if (cpuWakeLock == null) {
            cpuWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "M360:SCREEN");
            cpuWakeLock.acquire();
        }
        if (screenWakeLock == null && !utils.isScreenOffAllowed()) {
            screenWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "M360:SCREEN");
            screenWakeLock.acquire();
            LOG.info("Try keep screen on");
        }
        if (!isFreeTrial()) {
            trialTimer = new CountDownTimer(300000L, 1000L) {
                @Override
                public void onFinish() {
                    if (isFreeTrial()) return;
                    LOG.warn("Free trial timeout");
                    stopSession(-3);
                    stopRaop(-3);
                }

                @Override
                public void onTick(long millisUntilFinished) {
                }
            };
            trialTimer.start();
        }
        return true;
    }

    /**
     * Stops the mirror side with error -3; audio follows separately through its own STOPPED
     * message.
     */
    private boolean onMirrorStopped() {
        LOG.trace("");
        if (IM360ServiceConst.State.STARTED != mMirrorState && IM360ServiceConst.State.STARTING != mMirrorState) {
            return false;
        }
        stopRaop(-3);
        return true;
    }

    /**
     * Reuses the existing bean for info.deviceId, so ports from earlier records survive. A type
     * containing "raop" sets only the raop port; otherwise a type containing "airplay" sets the
     * airplay port and both message ports. Name, address, auth and product fields are overwritten
     * from this record. The listener already holds the map lock, and the nested synchronized
     * re-enters it.
     */
    private final AirplayBean toAirplayBean(BonjourDiscovery.DeviceInfo info) {
        synchronized (airplayBeans) {
            AirplayBean bean = airplayBeans.get(info.deviceId);
            if (bean == null) {
                bean = new AirplayBean();
            }

            String type = info.type;
            int port = info.port;
            if (type.contains("raop")) {
                bean.setRaopPort(port);
            } else if (type.contains("airplay")) {
                bean.setAirplayPort(port);
                bean.setMessagePort(info.mport);
                bean.setSecureMessagePort(info.msport);
            }
            bean.setName(info.name);
            bean.setDeviceId(info.deviceId);
            bean.setAddress(info.address.getHostAddress());
            bean.setAuth(info.auth);
            bean.setProductId(info.productId);
            bean.setProductName(info.productName);
            bean.setVersion(info.version);
            return bean;
        }
    }

    /**
     * Works like toAirplayBean but sets no message ports or product fields, so those keep whatever
     * an earlier airplay record stored for the same device id.
     */
    private final AirplayBean toRaopBean(BonjourDiscovery.AudioServiceInfo info) {
        synchronized (airplayBeans) {
            AirplayBean bean = airplayBeans.get(info.deviceId);
            if (bean == null) {
                bean = new AirplayBean();
            }

            String type = info.type;
            int port = info.port;
            if (type.contains("raop")) {
                bean.setRaopPort(port);
            } else if (type.contains("airplay")) {
                bean.setAirplayPort(port);
            }
            bean.setName(info.name);
            bean.setDeviceId(info.deviceId);
            bean.setAddress(info.address.getHostAddress());
            bean.setAuth(info.auth);
            return bean;
        }
    }

    /**
     * Builds a bean from a peer's bonjour_param JSON. It reads the arrays bj_raop and bj_airplay,
     * where the last entry with a port wins, then version, product_id (a decimal string),
     * product_name, device_id and name, and finally takes the address from the caller. A missing
     * key stops parsing at that point: fields set earlier stay, the rest keep their defaults, and
     * address, set last, stays unset.
     */
    private AirplayBean parseBonjourParam(@Nullable String address, @Nullable String param) {
        AirplayBean bean = new AirplayBean();
        try {
            JSONObject root = new JSONObject(param);

            JSONArray raops = root.getJSONArray("bj_raop");
            for (int i = 0; i < raops.length(); i++) {
                JSONObject raop = raops.getJSONObject(i);
                if (raop.has("port")) {
                    bean.setRaopPort(raop.getInt("port"));
                }
            }

            JSONArray airplays = root.getJSONArray("bj_airplay");
            for (int i = 0; i < airplays.length(); i++) {
                JSONObject airplay = airplays.getJSONObject(i);
                if (airplay.has("port")) {
                    bean.setAirplayPort(airplay.getInt("port"));
                }
            }

            bean.setVersion(root.getString("version"));
            bean.setProductId(Integer.parseInt(root.getString("product_id")));
            bean.setProductName(root.getString("product_name"));
            bean.setDeviceId(root.getString("device_id"));
            bean.setName(root.getString("name"));
            bean.setAddress(address);
        } catch (JSONException|NullPointerException e) {
            LOG.warn("Failed to parse bonjour param\n", e);
        }
        return bean;
    }

    private SubprocessSpec wrapAsRoot(SubprocessSpec executor) {
        String context;
        try {
            context = SubprocessLauncher.readSecurityContext();
        } catch (IOException e) {
            LOG.error("unable to get current security context", e);
            context = "";
        }
        return new PrefixedSubprocessSpec(executor, "su", "-cn", context, "-c");
    }

    /**
     * Handles one channel message on the handler thread. Types 100 and above belong to the app and
     * go unchanged to every channel callback. Type 1 is a JSON control message whose id selects an
     * action. Other types are dropped. Ids are compared ignoring case, and unknown ids are
     * ignored.
     */
    private void dispatchChannelMessage(int type, byte[] message) {
        if (type >= 100) {
            int count = channelCallbacks.beginBroadcast();
            while (count-- > 0) {
                try {
                    channelCallbacks.getBroadcastItem(count).onChannelMessage(type, message);
                } catch (RemoteException e) {
                }
            }
            channelCallbacks.finishBroadcast();
        } else if (type == 1) {
            final String json = new String(message);
            LOG.trace("Message:{}", json);
            try {
                JSONObject root = new JSONObject(json);

                String id = root.getString("id");
                if ("start".equalsIgnoreCase(id)) {
                    // A remote start uses the bean from the last ack, with no password. If no ack
                    // arrived, startMirrorSessionWithIntent falls back to the peer address and
                    // fixed ports, and without a projection grant it asks the user for one.
                    startMirrorWithBean(lastBean, null);
                } else if ("stop".equalsIgnoreCase(id)) {
                    stopMirror2();
                } else if ("pause".equalsIgnoreCase(id)) {
                    pauseMirrorSession();
                } else if ("resume".equalsIgnoreCase(id)) {
                    resumeMirrorSession();
                } else if ("benchmark".equalsIgnoreCase(id)) {
                    // Both fields are read as strings; if either is missing, JSONException skips
                    // the benchmark.
                    sendBenchmark(new TimestampEvent().setCount(root.getString("count")).setTimestamp(root.getString("timestamp")));
                } else if ("ack".equalsIgnoreCase(id)) {
                    String param = root.optString("bonjour_param");
                    if (!TextUtils.isEmpty(param)) {
                        try {
                            // The target address is the message-channel peer's own address; only
                            // the ports and names come from the param.
                            lastBean = parseBonjourParam(messageClient.getAddress(connectionId, true).address.getHostAddress(), param);
                        } catch (UnknownHostException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops the client only when CONNECTED or CONNECTING, passing through DISCONNECTING to
     * DISCONNECTED at once so callbacks see both transitions. A CHANNEL_DISCONNECTED that arrives
     * later finds the state unchanged and notifies no one again. cb is unregistered in every
     * state.
     */
    private void closeMessageChannel(IM360ChannelMessageCallback cb) {
        LOG.trace("state:{} cb:{}", mConnState, cb);
        if ((IM360ServiceConst.MessageChannelConnState.CONNECTED == mConnState)
                || (IM360ServiceConst.MessageChannelConnState.CONNECTING == mConnState)) {
            setChannelState(IM360ServiceConst.MessageChannelConnState.DISCONNECTING);
            messageClient.stop();
            setChannelState(IM360ServiceConst.MessageChannelConnState.DISCONNECTED);
        }
        if (cb != null) {
            channelCallbacks.unregister(cb);
        }
    }

    private void setAudioState(IM360ServiceConst.State state) {
        mAudioState = state;
    }

    /**
     * The only writer of mSessionState. It sends the state ordinal and error to every session
     * callback even when the state did not change; this is how error codes such as -1 reach
     * clients without a transition.
     */
    private void broadcastSessionState(IM360ServiceConst.State state, int error) {
        mSessionState = state;
        int count = sessionCallbacks.beginBroadcast();
        while (count-- > 0) {
            try {
                sessionCallbacks.getBroadcastItem(count).onState(state.ordinal(), error);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        sessionCallbacks.finishBroadcast();
    }

    /**
     * Runs on the handler thread. A connected channel is closed first, which also unregisters cb
     * before it is registered again below. A request that arrives while CONNECTING or
     * DISCONNECTING is dropped, and cb is then not registered. TLS settings are applied on every
     * open. If start fails at once, the state goes back to DISCONNECTED; otherwise CONNECTED
     * arrives later through connectionCallback.onStart.
     */
    private void openMessageChannel(String address, int port, boolean secured, IM360ChannelMessageCallback cb) {
        LOG.trace("state:{} address:{} port:{} secured:{} cb:{}", mConnState, address, port, secured, cb);
        if (mConnState == IM360ServiceConst.MessageChannelConnState.CONNECTED) {
            LOG.info("disconnect the last message channel");
            closeMessageChannel(cb);
        } else if (mConnState == IM360ServiceConst.MessageChannelConnState.CONNECTING
                || mConnState == IM360ServiceConst.MessageChannelConnState.DISCONNECTING) {
            return;
        }
        if (cb != null) {
            channelCallbacks.register(cb);
        }
        setChannelState(IM360ServiceConst.MessageChannelConnState.CONNECTING);
        messageClient.setKey(key, keyPassword);
        messageClient.setCert(certificate);
        messageClient.setVerify(verifyCerts, null);
        if (!messageClient.start(address, port, secured)) {
            setChannelState(IM360ServiceConst.MessageChannelConnState.DISCONNECTED);
        }
    }

    /**
     * token is the code the client supplied, while the assist manager's own token is the device's
     * assist token from DeviceUtils. qrcode selects handleQrCode; otherwise requestAssistToken is
     * used.
     */
    private void startMirrorAssistSession(String token, IM360MirrorAssistCallback cb, boolean qrcode) {
        mirrorAssist.setToken(DeviceUtils.getAssistToken(this));
        mirrorAssist.setCallback(cb);
        if (qrcode) {
            mirrorAssist.handleQrCode(getApplicationContext(), token);
        } else {
            mirrorAssist.requestAssistToken(getApplicationContext(), token);
        }
    }

    /**
     * Queued without clearing other session messages, so a benchmark never cancels a pending start
     * or stop. A later session request, however, removes a benchmark that is still queued.
     */
    private void sendBenchmark(TimestampEvent event) {
        handler.obtainMessage(MSG_SESSION, SESSION_BENCHMARK, 0, event).sendToTarget();
    }

    /**
     * A bean can be mirrored only if its airplay port is positive.
     */
    private static boolean isAirplayBean(AirplayBean clip) {
        return (clip != null) && (clip.getAirplayPort() > 0);
    }

    /**
     * Asks registered channel callbacks to approve the PEM-encoded chain; every one asked must
     * return true. With no callbacks registered, count is 0 and the chain is rejected. If any
     * callback answers false or throws RemoteException, the result is false and the rest are not
     * asked; for example, with three callbacks and the first one asked answering false, only one
     * is ever called.
     */
    private boolean verifyCertificates(X509Certificate[] chain) {
        StringBuilder buffer = new StringBuilder();
        for (Certificate cert : chain) {
            try {
                buffer.append("-----BEGIN CERTIFICATE-----\n");
                buffer.append(Base64.encodeToString(cert.getEncoded(), Base64.DEFAULT));
                buffer.append("-----END CERTIFICATE-----\n");
            } catch (CertificateEncodingException e) {
                e.printStackTrace();
            }
        }
        byte[] certs = buffer.toString().getBytes();
        int count = channelCallbacks.beginBroadcast();
        boolean accepted = count > 0;
        while (count-- > 0) {
            try {
                if (!channelCallbacks.getBroadcastItem(count).onChannelVerifyCertificate(certs)) {
                    accepted = false;
                    break;
                }
            } catch (RemoteException e) {
                LOG.warn("Failed to verify certificates\n", e);
                accepted = false;
                break;
            }
        }
        channelCallbacks.finishBroadcast();
        return accepted;
    }

    private void requestStopSession() {
        LOG.trace("");
        handler.removeMessages(MSG_SESSION);
        handler.obtainMessage(MSG_SESSION, SESSION_ABORT, 0).sendToTarget();
    }

    /**
     * Notifies service callbacks only on a real change, always with error 0; remote failures are
     * ignored.
     */
    private void setServiceState(IM360ServiceConst.State state) {
        if (mServiceState != state) {
            mServiceState = state;
            int count = serviceCallbacks.beginBroadcast();
            while (count-- > 0) {
                try {
                    serviceCallbacks.getBroadcastItem(count).onState(state.ordinal(), 0);
                } catch (RemoteException e) {
                }
            }
            serviceCallbacks.finishBroadcast();
        }
    }

    /**
     * Stores the password and queues SESSION_PASSWORD. startRaop then reconnects both sides with
     * it, provided the session is still STARTING.
     */
    private void setAuth(String pin) {
        LOG.trace("");
        password = pin;
        handler.removeMessages(MSG_SESSION);
        handler.obtainMessage(MSG_SESSION, SESSION_PASSWORD, 0).sendToTarget();
    }

    private void handleBenchmark(TimestampEvent event) {
        mediaController.onTimestamp(event);
    }

    @SuppressLint("NewApi")
    private boolean stopSession(int errorCode) {
        LOG.trace("+, error:{}", errorCode);
        if (IM360ServiceConst.State.STARTED != mAudioState && IM360ServiceConst.State.STARTING != mAudioState
                && IM360ServiceConst.State.PAUSED != mAudioState) {
            return false;
        }
        IM360ServiceConst.State state = IM360ServiceConst.State.STOPPING;
        setAudioState(state);
        // Grouped as (audio STOPPING and mirror STOPPING) or mirror STOPPED, so STOPPING is
        // broadcast only when this stop ends or joins the end of the whole session.
        if (state == mAudioState && state == mMirrorState || IM360ServiceConst.State.STOPPED == mMirrorState) {
            broadcastSessionState(state, errorCode);
        }
        if (audioSession.isConnected()) {
            audioSession.stop();
        }
        state = IM360ServiceConst.State.STOPPED;
        setAudioState(state);
        if (state == mAudioState && state == mMirrorState) {
            address = null;
            password = null;
            raopPort = 0;
            airplayPort = 0;
            startTime = 0;
            if (cpuWakeLock != null) {
                LOG.info("Release the cpu lock");
                cpuWakeLock.release();
                cpuWakeLock = null;
            }
            if (screenWakeLock != null) {
                LOG.info("Release the screen lock");
                screenWakeLock.release();
                screenWakeLock = null;
            }
            setSessionState(state);
        }
        return true;
    }

    private static boolean isRaopBean(AirplayBean clip) {
        return (clip != null) && (clip.getRaopPort() > 0);
    }

    /**
     * Queues a pause; pauseMirror2 acts only if the session is STARTED.
     */
    private void pauseMirrorSession() {
        LOG.trace("");
        handler.removeMessages(MSG_SESSION);
        handler.obtainMessage(MSG_SESSION, SESSION_PAUSE, 0).sendToTarget();
    }

    private void setSessionState(IM360ServiceConst.State state) {
        broadcastSessionState(state, 0);
    }

    /**
     * Mirror counterpart of stopSession. It releases the media pipeline and closes the stream if
     * connected, applying the same STOPPING and STOPPED broadcast rules with the roles of
     * mMirrorState and mAudioState swapped.
     */
    @SuppressLint("NewApi")
    private boolean stopRaop(int error) {
        LOG.trace("+, error:{}", error);
        if (IM360ServiceConst.State.STARTED != mMirrorState && IM360ServiceConst.State.STARTING != mMirrorState
                && IM360ServiceConst.State.PAUSED != mMirrorState) {
            return false;
        }
        IM360ServiceConst.State state = IM360ServiceConst.State.STOPPING;
        setMirrorState(state);
        // Grouped as (mirror STOPPING and audio STOPPING) or audio STOPPED.
        if ((state == mMirrorState) && (state == mAudioState) || IM360ServiceConst.State.STOPPED == mAudioState) {
            broadcastSessionState(state, error);
        }
        mediaController.release();
        if (mirrorSession.isConnected()) {
            mirrorSession.close();
        }
        state = IM360ServiceConst.State.STOPPED;
        setMirrorState(state);
        if ((state == mAudioState) && (state == mMirrorState)) {
            address = null;
            password = null;
            raopPort = 0;
            airplayPort = 0;
            startTime = 0;

            if (cpuWakeLock != null) {
                LOG.info("Release the cpu lock");
                cpuWakeLock.release();
                cpuWakeLock = null;
            }
            if (screenWakeLock != null) {
                LOG.info("Release the screen lock");
                screenWakeLock.release();
                screenWakeLock = null;
            }
            setSessionState(state);
        }
        return true;
    }

    /**
     * Queues a resume; resumeMirror2 acts only if the session is PAUSED.
     */
    private void resumeMirrorSession() {
        LOG.trace("");
        handler.removeMessages(MSG_SESSION);
        handler.obtainMessage(MSG_SESSION, SESSION_RESUME, 0).sendToTarget();
    }

    private void setMirrorState(IM360ServiceConst.State state) {
        mMirrorState = state;
    }

    /**
     * Repeated startup requests collapse into one queued message, and startService2 ignores it if
     * the service is already STARTED.
     */
    private void startServer() {
        handler.removeMessages(MSG_SERVICE_STARTUP);
        handler.obtainMessage(MSG_SERVICE_STARTUP).sendToTarget();
    }

    /**
     * Repeated shutdown requests collapse into one queued message; stopService ignores it if the
     * service is already STOPPED.
     */
    private void stopServer() {
        handler.removeMessages(MSG_SERVICE_SHUTDOWN);
        handler.obtainMessage(MSG_SERVICE_SHUTDOWN).sendToTarget();
    }

    /**
     * Channel control messages are type 1 JSON objects with an id and ver "1.0". Each sender does
     * nothing unless the channel is CONNECTED, and an error while building the JSON only skips the
     * send.
     */
    private void sendBye() {
        LOG.trace("");
        if (mConnState != IM360ServiceConst.MessageChannelConnState.CONNECTED) {
            LOG.warn("incorrect state:{}", mConnState);
            return;
        }

        try {
            JSONObject json = new JSONObject();
            json.put("id", "bye");
            json.put("ver", "1.0");
            messageClient.send(connectionId, 1, ByteBuffer.wrap(json.toString().getBytes()));
        } catch (JSONException  e) {
            e.printStackTrace();
        }
    }

    /**
     * Sent every 30 s by MSG_KEEP_ALIVE while the channel is up; it is separate from the
     * one-second mirror-stream heartbeat in StreamCallback.
     */
    private void sendHeartbeat() {
        LOG.trace("+");
        if (mConnState != IM360ServiceConst.MessageChannelConnState.CONNECTED) {
            LOG.warn("incorrect state:{}", mConnState);
            return;
        }

        try {
            JSONObject json = new JSONObject();
            json.put("id", "heartbeat");
            json.put("ver", "1.0");
            messageClient.send(connectionId, 1, ByteBuffer.wrap(json.toString().getBytes()));
        } catch (JSONException  e) {
            e.printStackTrace();
        }

        LOG.trace("-");
    }

    /**
     * Introduces this device by its configured name and device id right after connect.
     */
    private void sendHello() {
        LOG.trace("+");
        if (mConnState != IM360ServiceConst.MessageChannelConnState.CONNECTED) {
            LOG.warn("incorrect state:{}", mConnState);
            return;
        }

        try {
            String name = new AppPreferences(getApplicationContext()).getName();
            String deviceId = DeviceUtils.getDeviceId(getApplicationContext());
            JSONObject json = new JSONObject();
            json.put("id", "hello");
            json.put("ver", "1.0");
            json.put("device_name", name);
            json.put("device_id", deviceId);
            messageClient.send(connectionId, 1, ByteBuffer.wrap(json.toString().getBytes()));
        } catch (JSONException  e) {
            e.printStackTrace();
        }

        LOG.trace("-");
    }

    /**
     * Tells the peer the session is paused; pauseMirror2 sends it after audio has been stopped.
     */
    private void sendOnPause() {
        LOG.trace("+");
        if (mConnState != IM360ServiceConst.MessageChannelConnState.CONNECTED) {
            LOG.warn("incorrect state:{}", mConnState);
            return;
        }

        try {
            JSONObject json = new JSONObject();
            json.put("id", "on_pause");
            json.put("ver", "1.0");
            messageClient.send(connectionId, 1, ByteBuffer.wrap(json.toString().getBytes()));
        } catch (JSONException  e) {
            e.printStackTrace();
        }

        LOG.trace("-");
    }

    /**
     * The same probe that queryEndpoint sends. If an ack carrying bonjour_param comes back,
     * dispatchChannelMessage turns it into lastBean.
     */
    private void sendProbe() {
        LOG.trace("");
        if (mConnState != IM360ServiceConst.MessageChannelConnState.CONNECTED) {
            LOG.warn("incorrect state:{}", mConnState);
            return;
        }

        try {
            JSONObject json = new JSONObject();
            json.put("id", "probe");
            json.put("ver", "1.0");
            messageClient.send(connectionId, 1, ByteBuffer.wrap(json.toString().getBytes()));
        } catch (JSONException  e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the peer the session resumed; sent after the pipeline and audio have been restarted.
     */
    private void sendOnResume() {
        LOG.trace("+");
        if (mConnState != IM360ServiceConst.MessageChannelConnState.CONNECTED) {
            LOG.warn("incorrect state:{}", mConnState);
            return;
        }

        try {
            JSONObject json = new JSONObject();
            json.put("id", "on_resume");
            json.put("ver", "1.0");
            messageClient.send(connectionId, 1, ByteBuffer.wrap(json.toString().getBytes()));
        } catch (JSONException  e) {
            e.printStackTrace();
        }

        LOG.trace("-");
    }

    /**
     * Reports every non-loopback address of every interface, IPv4 and IPv6 alike, as an "address"
     * message with a list array and no ver field. A SocketException while listing interfaces skips
     * the send.
     */
    private void sendAddresses() {
        LOG.trace("+");
        if (mConnState != IM360ServiceConst.MessageChannelConnState.CONNECTED) {
            LOG.warn("incorrect state:{}", mConnState);
            return;
        }

        JSONArray addresses = new JSONArray();

        try {
            for (Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces(); interfaces.hasMoreElements();) {
                NetworkInterface current = interfaces.nextElement();

                for (Enumeration<InetAddress> inetAddresses = current.getInetAddresses(); inetAddresses.hasMoreElements();) {
                    InetAddress inetAddress = inetAddresses.nextElement();
                    if (inetAddress.isLoopbackAddress()) {
                        continue;
                    }
                    String address = inetAddress.getHostAddress();
                    // strip the IPv6 scope id
                    if (address.indexOf('%') != -1) {
                        address = address.substring(0, address.indexOf('%'));
                    }
                    addresses.put(address);
                }
            }

            JSONObject json = new JSONObject();
            json.put("id", "address");
            json.put("list", addresses);
            messageClient.send(connectionId, 1, ByteBuffer.wrap(json.toString().getBytes()));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        LOG.trace("-");
    }

    /**
     * Picks the first network that has a type and an IPv4 address, stops any running discovery and
     * starts it again bound to that address. The lock is reference-counted, and the isHeld check
     * keeps it at one acquisition, so the single release in clearAirplayBeans frees it. With no
     * usable network, discovery is not started and callbacks simply receive nothing.
     */
    private void startDiscovery2() {
        List<NetworkMonitor.NetworkInfo> networks = networkMonitor.getNetworks();
        if (networks == null || networks.isEmpty()) {
            LOG.warn("No activated network, skip discovery");
            return;
        }
        for (NetworkMonitor.NetworkInfo network : networks) {
            if (network == null || network.type == null) {
                continue;
            }
            if (network.address == null || network.address instanceof Inet6Address) {
                // address family is invalid and skip ipv6
                continue;
            }
            bonjourDiscovery.stop();
            if (!multicastLock.isHeld()) {
                multicastLock.acquire();
            }
            bonjourDiscovery.start(network.address);
            break;
        }
    }

    /**
     * Queues SESSION_STOP, which stops audio and then the mirror with error 0, replacing any
     * pending session request.
     */
    private void stopMirror2() {
        LOG.trace("");
        handler.removeMessages(MSG_SESSION);
        handler.obtainMessage(MSG_SESSION, SESSION_STOP, 0).sendToTarget();
    }

    /**
     * Stops discovery, releases the multicast lock and forgets all devices. It is synchronized on
     * the service because both onDestroy and the handler's BONJOUR_STOP call it.
     */
    private synchronized void clearAirplayBeans() {
        bonjourDiscovery.stop();
        if (multicastLock.isHeld()) {
            multicastLock.release();
        }
        synchronized (airplayBeans) {
            airplayBeans.clear();
        }
    }

    /**
     * Fits the stored resolution to the device's orientation: portrait puts the smaller side in x,
     * landscape the larger. A stored 1920x1080 in portrait gives 1080x1920. The orientation is
     * sampled once and cached; an undefined one returns the stored size unchanged.
     */
    private Point resolution() {
        Point resolution = new AppPreferences(getApplicationContext()).getResolution();
        if (orientation == Configuration.ORIENTATION_UNDEFINED) {
            orientation = getResources().getConfiguration().orientation;
        }
        switch (orientation) {
            case Configuration.ORIENTATION_UNDEFINED:
                LOG.warn("Unknown orientation");
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                return new Point(Math.min(resolution.x, resolution.y), Math.max(resolution.x, resolution.y));
            case Configuration.ORIENTATION_LANDSCAPE:
                return new Point(Math.max(resolution.x, resolution.y), Math.min(resolution.x, resolution.y));
            default:
                break;
        }
        return resolution;
    }

    @SuppressLint("NewApi")
    private boolean startAudio() {
        LOG.trace("");
        AppPreferences utils = new AppPreferences(getApplicationContext());
        if (IM360ServiceConst.State.STOPPED != mAudioState) {
            LOG.warn("audio already started {}", mAudioState);
            return false;
        }
        setAudioState(IM360ServiceConst.State.STARTING);
        if (IM360ServiceConst.State.STOPPED == mSessionState) {
            setSessionState(IM360ServiceConst.State.STARTING);
        }

        if (!TextUtils.isEmpty(address)) {
            audioSession.setConnected((raopPort > 0) && (Build.VERSION.SDK_INT >= 29));
            if (audioSession.isConnected()) {
                audioSession.setAddress(address);
                audioSession.setPort(raopPort);
                audioSession.setCodec(activeModes.contains(ChannelType.MIRROR) ? RaopClient.AudioCodec.CODEC_AACELD : RaopClient.AudioCodec.CODEC_ALAC);
                audioSession.setListener(sessionCallback);
                audioSession.setFlags((byte) 70);
                audioSession.setClientId(utils.getName());
                audioSession.startWithPassword(password);
            }
        }
        if (!audioSession.isConnected()) {
            LOG.warn("audio disabled address:{} port:{}", address, raopPort, Build.VERSION.SDK_INT >= 29);
            setAudioState(IM360ServiceConst.State.STOPPED);
        }
        return true;
    }

    @SuppressLint("NewApi")
    private boolean pauseMirror2() {
        LOG.trace("");
        if (IM360ServiceConst.State.STARTED != mSessionState) {
            return false;
        }
        mediaController.pause();
        stopSession(0);
        sendOnPause();
        setSessionState(IM360ServiceConst.State.PAUSED);
        return true;
    }

    @SuppressLint("NewApi")
    private boolean resumeMirror2() {
        LOG.trace("");
        if (IM360ServiceConst.State.PAUSED != mSessionState) {
            return false;
        }
        mediaController.start();
        startAudio();
        sendOnResume();
        setSessionState(IM360ServiceConst.State.STARTED);
        return true;
    }

    /**
     * Retries a start that stalled on a password, and only while the session is STARTING. It
     * re-broadcasts STARTING with error 0, which follows the earlier -1, and reconnects mirror and
     * audio with the new password. An empty address or password leaves both sides waiting.
     */
    private boolean startRaop() {
        LOG.trace("");
        IM360ServiceConst.State state = IM360ServiceConst.State.STARTING;
        if (state != mSessionState) {
            return false;
        }
        setSessionState(state);
        if (!TextUtils.isEmpty(address) && !TextUtils.isEmpty(password)) {
            mirrorSession.connect(address, airplayPort, password);
            audioSession.startWithPassword(password);
        }
        return true;
    }

    /**
     * Moves the service through STARTING to STARTED. startService makes it a started service, so
     * it keeps running when clients unbind, and it goes foreground with the notification the
     * client's factory builds. notificationFactory must be set before this runs. A RemoteException
     * while building the notification is logged, and the state still becomes STARTED.
     */
    private boolean startService2() {
        LOG.trace("+");
        if (IM360ServiceConst.State.STARTED == mServiceState) {
            return false;
        }
        setServiceState(IM360ServiceConst.State.STARTING);

        startService(new Intent(this, AppService.class));
        try {
            startForeground(SERVICE_NOTIFICATION, notificationFactory.create(SERVICE_NOTIFICATION));
        } catch (RemoteException e) {
            LOG.warn("Failed to create notification\n", e);
        }

        setServiceState(IM360ServiceConst.State.STARTED);
        LOG.trace("-");
        return true;
    }

    /**
     * Closes the message channel, stops audio and then the mirror with error 0, leaves the
     * foreground (removing the notification) and stops itself; it returns false when already
     * STOPPED. It runs on the handler thread for MSG_SERVICE_SHUTDOWN and directly on the caller's
     * thread from onDestroy.
     */
    private boolean stopService() {
        LOG.trace("+");
        if (IM360ServiceConst.State.STOPPED == mServiceState) {
            return false;
        }
        setServiceState(IM360ServiceConst.State.STOPPING);

        // force to close the communication
        closeMessageChannel(null);
        stopSession(0);
        stopRaop(0);

        setServiceState(IM360ServiceConst.State.STOPPED);
        stopForeground(STOP_FOREGROUND_REMOVE);
        stopSelf();
        return true;
    }

    /**
     * Starts the mirror side if it is STOPPED, and moves the session to STARTING if the session
     * was STOPPED. With a target address, it connects the stream under the configured name, and
     * StreamCallback.onStreamReady later reports success. Without an address, the mirror stays
     * STARTING until something stops it.
     */
    private boolean startMirrorWithProjection() {
        LOG.trace("");
        IM360ServiceConst.State state = IM360ServiceConst.State.STOPPED;
        if (state != mMirrorState) {
            return false;
        }
        setMirrorState(IM360ServiceConst.State.STARTING);
        if (state == mSessionState) {
            setSessionState(IM360ServiceConst.State.STARTING);
        }
        if (!TextUtils.isEmpty(address)) {
            AppPreferences utils = new AppPreferences(getApplicationContext());
            mirrorSession.setClientName(utils.getName());
            mirrorSession.setConnected(true);
            mirrorSession.connect(address, airplayPort, password);
        }
        return true;
    }

    public boolean isFreeTrial() {
        return true;
    }

    /**
     * Used by queryEndpoint when the peer gave no bonjour_param; probes the address directly at
     * port 47000.
     */
    public AirplayBean queryAirplayEndpoint(String address) {
        LOG.trace("address:{}", address);
        return new DeviceProbe(null).probeAt(address, null, 47000);
    }

    /**
     * mode indexes VideoEncoder.QualityLevel.values(), so it must be a valid ordinal. It is
     * ignored until onCreate has created the pipeline.
     */
    public void setAudioMode(int mode) {
        if (mediaController != null) {
            mediaController.setQuality(VideoEncoder.QualityLevel.values()[mode]);
        }
    }

    /**
     * Changes only the running pipeline, not preferences; onCreate loads the stored resolution
     * again.
     */
    public void setDisplaySize(int width, int height) {
        if (mediaController != null) {
            mediaController.setResolution(new Point(width, height));
        }
    }

    /**
     * Has the same effect as the granted path in startMirrorSessionWithIntent: it attaches the
     * projection as the video source, marks MIRROR active and queues SESSION_START. The target
     * fields must already be set, because SESSION_START connects to address and airplayPort.
     */
    public void setMediaProjection(MediaProjection projection) {
        mediaProjection = projection;
        mediaController.setVideoSource(new ProjectionSource().attachProjection(projection));
        activeModes.add(ChannelType.MIRROR);
        handler.removeMessages(MSG_SESSION);
        handler.obtainMessage(MSG_SESSION, SESSION_START, 0).sendToTarget();
    }

    public void startMirrorWithBean(AirplayBean selected, String password){
        startMirrorSessionWithIntent(selected, password, 0, null);
    }

    /**
     * Starts a session; the binder, a remote "start" and startMirrorWithBean all come through
     * here. A resultCode of -1 (Activity.RESULT_OK) together with data means the user granted
     * screen capture. Without that grant, an airplay target queues STATE_REQUEST_PROJECTION, which
     * opens MediaProjectionRequestActivity.
     */
    public void startMirrorSessionWithIntent(AirplayBean selected, String password, int resultCode, Intent data) {
        LOG.trace("");
        // With no bean, the target is the message-channel peer on fixed ports 7100 and 4700, and
        // this path skips the one-session check below.
        if (selected == null) {
            LOG.warn("null AirplayBean object");
            try {
                this.address = messageClient.getAddress(connectionId, true).address.getHostAddress();
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
            this.password = password;
            this.airplayPort = 7100;
            this.raopPort = 4700;
            Message message;
            if (resultCode == -1 && data != null) {
                MediaProjectionManager mpm = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
                MediaProjection projection = mpm.getMediaProjection(resultCode, data);
                // A grant that yields no projection abandons the start without a message; the
                // target fields stay set.
                if (projection == null) {
                    return;
                }
                mediaProjection = projection;
                mediaController.setVideoSource(new ProjectionSource().attachProjection(projection));

                activeModes.add(ChannelType.MIRROR);
                handler.removeMessages(MSG_SESSION);
                message = handler.obtainMessage(MSG_SESSION, SESSION_START, 0);
            } else {
                handler.removeMessages(MSG_MIRROR_STATE);
                message = handler.obtainMessage(MSG_MIRROR_STATE, STATE_REQUEST_PROJECTION, 0);
            }
            message.sendToTarget();
            return;
        }

        // One session at a time: any session state other than STOPPED or STOPPING rejects the
        // request.
        if (IM360ServiceConst.State.STOPPED != mSessionState && IM360ServiceConst.State.STOPPING != mSessionState) {
            LOG.warn("server had already started");
            return;
        }

        this.password = password;
        address = selected.getAddress();
        airplayPort = selected.getAirplayPort();
        raopPort = selected.getRaopPort();

        Message message;
        if (isAirplayBean(selected)) {
            if (resultCode != -1 || data == null) {
                handler.removeMessages(MSG_MIRROR_STATE);
                message = handler.obtainMessage(MSG_MIRROR_STATE, STATE_REQUEST_PROJECTION, 0);
            } else {
                MediaProjectionManager mpm = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
                MediaProjection projection = mpm.getMediaProjection(resultCode, data);
                if (projection == null) {
                    return;
                }
                mediaProjection = projection;
                mediaController.setVideoSource(new ProjectionSource().attachProjection(projection));

                activeModes.add(ChannelType.MIRROR);
                handler.removeMessages(MSG_SESSION);
                message = handler.obtainMessage(MSG_SESSION, SESSION_START, 0);
            }
        } else {
            // A raop-only bean needs no projection, so SESSION_START is queued at once.
            if (!isRaopBean(selected)) {
                LOG.warn("Neither AIRPLAY and RAOP are supported");
                return;
            }
            handler.removeMessages(MSG_SESSION);
            message = handler.obtainMessage(MSG_SESSION, SESSION_START, 0);
        }
        message.sendToTarget();
    }

    /**
     * Notifies channel callbacks with the new state's ordinal, and only when the state actually
     * changes.
     */
    public void setChannelState(IM360ServiceConst.MessageChannelConnState state) {
        LOG.trace("mMessageChannelConnState:{} state:{}", mConnState, state);
        if (mConnState != state) {
            mConnState = state;
            int count = channelCallbacks.beginBroadcast();
            while (count-- > 0) {
                try {
                    channelCallbacks.getBroadcastItem(count).onChannelConnectStatusChanged(state.ordinal());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            channelCallbacks.finishBroadcast();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        LOG.trace("action:{}", intent.getAction());
        if (ACTION_EXTERNAL_BIND.equals(intent.getAction())) {
            LOG.info("M360ServiceBinder {} r{}", "1.2.0.11", 10200110);
            return serviceStub;
        }
        return binder;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        mediaController.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        LOG.trace("");
        final HandlerThread thread = new HandlerThread("AppServiceHandler");
        thread.start();
        looper = thread.getLooper();
        handler = new ServiceHandler(looper);

        AppJNI.setRaopContext(getBaseContext());
        AppJNI.setHandler(handler);

        String deviceId = DeviceUtils.getDeviceId(getApplicationContext());
        String hardwareAddress = DeviceUtils.getHardwareAddress(getApplicationContext());
        AppPreferences utils = new AppPreferences(getApplicationContext());

        mirrorSession = new MirrorStream("Mirroring360", hardwareAddress, deviceId);
        mirrorSession.setListener(streamCallback);

        audioSession = new RaopClient("Mirroring360", hardwareAddress, deviceId);

        Point resolution = utils.getResolution();
        int quality = utils.getQuality();
        mediaController = new MediaPipeline(getApplicationContext(), handler.getLooper());
        mediaController.setQuality(VideoEncoder.QualityLevel.values()[quality]);
        mediaController.setResolution(resolution);
        mediaController.setFps(0);

        bonjourDiscovery = new JmDnsDiscovery(this);
        bonjourDiscovery.setListener(bonjourListener);

        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        multicastLock = wifiManager.createMulticastLock("M360TX");
        multicastLock.setReferenceCounted(true);

        mirrorAssist = new AssistManager(this);

        messageClient = new MessageClient();
        messageClient.setCallback(connectionCallback);
        messageClient.legacy(true);
        messageClient.dscp(0x10);

        networkMonitor = new NetworkMonitorImpl(getApplicationContext());
        networkMonitor.addObserver(networkObserver);
        networkMonitor.start();

        if (Build.VERSION.SDK_INT >= 29) {
            AppJNI.setAudioCaptureBuilder(new AppJNI.AudioCaptureBuilder() {
                @Override
                public AudioCallback build() {
                    return new ProjectionAudioCapture(getApplicationContext(), mediaProjection);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        LOG.trace("");
        stopService();
        if (securityManager != null) {
            securityManager.release();
            securityManager = null;
        }
        messageClient.stop();
        messageClient.release();
        AppJNI.setAudioCaptureBuilder(null);
        clearAirplayBeans();
        streamCallback.executor.shutdownNow();
        // Clearing the queue before quitSafely discards pending requests, so none of them runs
        // against objects that were just released.
        handler.removeCallbacksAndMessages(null);
        looper.quitSafely();

        discoveryCallbacks.kill();
        channelCallbacks.kill();
        sessionCallbacks.kill();
        serviceCallbacks.kill();

        networkMonitor.stop();
        networkMonitor.deleteObserver(networkObserver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_CLOSE.equals(intent.getAction())) {
                stopMirror2();
            } else if (ACTION_PAUSE.equals(intent.getAction())) {
                pauseMirrorSession();
            } else if (ACTION_RESUME.equals(intent.getAction())) {
                resumeMirrorSession();
            }
        }
        return START_STICKY;
    }

    /**
     * Reads the pipeline's current fps and bitrate for queryQuality.
     */
    public MetricsBean getMetrics() {
        return new MetricsBean(mediaController.getFps(), mediaController.getBitrate());
    }

    /**
     * Milliseconds since the session reached STARTED, for example 60000 when it started at uptime
     * 10000 and it is now 70000; 0 while no session runs.
     */
    public long getElapsedTime() {
        if (startTime > 0) {
            return SystemClock.uptimeMillis() - startTime;
        } else {
            return 0;
        }
    }

    /**
     * The single dispatcher for queued work on the service's HandlerThread. The outer switch has
     * no break statements: every inner branch, defaults included, returns, so no case falls into
     * the next one.
     */
    public final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_SESSION:
                    switch (message.arg1) {
                        case SESSION_START:
                            // Logs the local IPv4 addresses for diagnostics, then starts audio
                            // before the mirror; audio's codec choice reads activeModes, not
                            // mMirrorState. If neither client reports connected right afterwards,
                            // both sides are stopped with error -2.
                            try {
                                List<String> addresses = new ArrayList<String>();
                                for (Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces(); interfaces.hasMoreElements(); ) {
                                    NetworkInterface current = interfaces.nextElement();

                                    for (Enumeration<InetAddress> inetAddresses = current.getInetAddresses(); inetAddresses.hasMoreElements(); ) {
                                        InetAddress inetAddress = inetAddresses.nextElement();
                                        if (inetAddress.isLoopbackAddress()) {
                                            continue;
                                        }
                                        if (inetAddress instanceof Inet4Address) {
                                            addresses.add(inetAddress.getHostAddress());
                                        }
                                    }
                                }
                                LOG.info("Start connection from local addresses:{}", addresses);
                            } catch (SocketException e) {
                                LOG.error("Failed to get IP address", e);
                            }
                            startAudio();
                            startMirrorWithProjection();
                            // neither audio nor mirror could be started
                            if (!audioSession.isConnected() && !mirrorSession.isConnected()) {
                                stopRaop(-2);
                                stopSession(-2);
                            }
                            return;
                        // Abort and stop differ only in the error code sent with STOPPING: -4 here
                        // versus 0.
                        case SESSION_ABORT:
                            stopSession(-4);
                            stopRaop(-4);
                            return;
                        case SESSION_STOP:
                            LOG.trace("SESSION_STOP");
                            stopSession(0);
                            stopRaop(0);
                            return;
                        case SESSION_PAUSE:
                            pauseMirror2();
                            return;
                        case SESSION_RESUME:
                            resumeMirror2();
                            return;
                        case SESSION_PASSWORD:
                            startRaop();
                            return;
                        case SESSION_BENCHMARK:
                            handleBenchmark((TimestampEvent) message.obj);
                            return;
                        default:
                            return;
                    }
                case MSG_MIRROR_STATE:
                    switch (message.arg1) {
                        case STATE_REQUIRE_PASSWORD:
                            onMirrorAuthRequired();
                            return;
                        case STATE_STARTED:
                            onMirrorStarted();
                            return;
                        case STATE_STOPPED:
                            onMirrorStopped();
                            return;
                        case STATE_NOT_FOUND:
                            onMirrorNotFound();
                            return;
                        case STATE_REQUEST_PROJECTION:
                            // A service starting an activity needs FLAG_ACTIVITY_NEW_TASK because
                            // it has no task of its own.
                            Intent intent = new Intent(AppService.this, MediaProjectionRequestActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            return;
                        default:
                            return;
                    }
                case MSG_AUDIO_STATE:
                    switch (message.arg1) {
                        case STATE_REQUIRE_PASSWORD:
                            // An audio password request reaches clients only while audio is
                            // starting, as error -1 on the current session state.
                            if (isStarting()) {
                                broadcastSessionState(mSessionState, -1);
                            }
                            return;
                        case STATE_STARTED:
                            onAudioStarted();
                            return;
                        case STATE_STOPPED:
                            onAudioStopped();
                            return;
                        case STATE_NOT_FOUND:
                            onAudioNotFound();
                            return;
                        default:
                            return;
                    }
                // Fires 15 s after the last successful heartbeat. Only the mirror side is stopped
                // here, with error -3.
                case MSG_TRANSMIT_TIMEOUT:
                    LOG.warn("Transmit timeout and force quit the session");
                    stopRaop(-3);
                    return;
                case MSG_MIRROR_ASSIST:
                    IM360MirrorAssistCallback callback = (IM360MirrorAssistCallback) message.obj;
                    boolean qrcode = 1 == message.arg1;
                    String token = message.getData().getString("token");
                    startMirrorAssistSession(token, callback, qrcode);
                    return;
                case MSG_CHANNEL:
                    switch (message.arg1) {
                        // After connect, the peer receives probe, hello and the address list, in
                        // that order, and the 30 s keep-alive loop starts. MSG_KEEP_ALIVE
                        // reschedules itself until CHANNEL_DISCONNECTED removes it.
                        case CHANNEL_CONNECTED:
                            setChannelState(IM360ServiceConst.MessageChannelConnState.CONNECTED);
                            sendProbe();
                            sendHello();
                            sendAddresses();
                            sendEmptyMessageDelayed(MSG_KEEP_ALIVE, 30000L);
                            return;
                        case CHANNEL_DISCONNECTED:
                            // Forgetting lastBean makes a later remote start use the fallback path
                            // until a new ack arrives.
                            lastBean = null;
                            setChannelState(IM360ServiceConst.MessageChannelConnState.DISCONNECTED);
                            removeMessages(MSG_KEEP_ALIVE);
                            return;
                        case CHANNEL_DATA:
                            int type = message.arg2;
                            // The buffer's whole backing array is treated as the message.
                            byte[] data = ((ByteBuffer) message.obj).array();
                            dispatchChannelMessage(type, data);
                            return;
                        case CHANNEL_START:
                            Bundle bundle = message.getData();
                            String address = bundle.getString("address");
                            int port = bundle.getInt("port");
                            boolean secured = bundle.getBoolean("secured");
                            openMessageChannel(address, port, secured, (IM360ChannelMessageCallback) message.obj);
                            return;
                        case CHANNEL_STOP:
                            // bye is sent before closing, while the channel is still CONNECTED;
                            // sendBye skips it in any other state.
                            sendBye();
                            closeMessageChannel((IM360ChannelMessageCallback) message.obj);
                            return;
                        default:
                            return;
                    }
                case MSG_KEEP_ALIVE:
                    // Sends one heartbeat and schedules the next for 30 s later; sendHeartbeat
                    // sends nothing once the channel is no longer CONNECTED, but the loop keeps
                    // rescheduling until removed.
                    sendHeartbeat();
                    sendEmptyMessageDelayed(MSG_KEEP_ALIVE, 30000L);
                    return;
                case MSG_SERVICE_STARTUP:
                    startService2();
                    return;
                case MSG_SERVICE_SHUTDOWN:
                    stopService();
                    return;
                case MSG_BONJOUR:
                    switch (message.arg1) {
                        case BONJOUR_START:
                            // Restarts discovery on the first usable IPv4 network.
                            startDiscovery2();
                            return;
                        case BONJOUR_STOP:
                            // Stops discovery and forgets every device for all clients.
                            clearAirplayBeans();
                            return;
                        default:
                            return;
                    }
                default:
                    // Unknown codes are logged and passed to the base Handler.
                    LOG.warn("Service handle unknown message " + message.what);
                    super.handleMessage(message);
                    return;
            }
        }
    }
}
