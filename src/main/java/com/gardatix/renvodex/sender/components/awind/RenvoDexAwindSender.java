/*
 * Drives a screen-mirroring sender: it loads one sender_ object, finds and queries receivers, logs
 * in to one, and streams the device screen to it. State such as loaded, connection, streaming,
 * screen position and capture permission is published through the base class's update* calls and
 * read back through its get* calls, and each task checks that state before acting. The sender's
 * events are re-posted through task() onto the scheduler, except finished frame buffers, which go
 * straight back to the image processor. Calls must go in order: load, connect, hold screen-capture
 * permission, then play. The capture pipeline (MediaProjection, ImageReader, VirtualDisplay,
 * ImageProcessor) is built when the sender reports that projection started and is torn down when
 * it reports that projection stopped.
 */
package com.gardatix.renvodex.sender.components.awind;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.Display;
import android.view.Surface;

import com.gardatix.renvodex.sender.RenvoDexReceiverEndpoint;
import com.gardatix.renvodex.sender.RenvoDexRuntimeException;
import com.gardatix.renvodex.sender.RenvoDexService;
import com.gardatix.renvodex.sender.components.RenvoDexSenderBase;
import com.gardatix.renvodex.sender.media.ImageProcessor;
import com.gardatix.renvodex.sender.messages.RenvoDexConnectRequest;
import com.gardatix.renvodex.sender.messages.RenvoDexConnectionState;
import com.gardatix.renvodex.sender.messages.RenvoDexEncoderFormat;
import com.gardatix.renvodex.sender.messages.RenvoDexErrorStatus;
import com.gardatix.renvodex.sender.messages.RenvoDexFramesStats;
import com.gardatix.renvodex.sender.messages.RenvoDexLoadedState;
import com.gardatix.renvodex.sender.messages.RenvoDexNotificationMessage;
import com.gardatix.renvodex.sender.messages.RenvoDexScreenCapturePermission;
import com.gardatix.renvodex.sender.messages.RenvoDexScreenPosition;
import com.gardatix.renvodex.sender.messages.RenvoDexSize;
import com.gardatix.renvodex.sender.messages.RenvoDexStreamingState;
import com.gardatix.renvodex.utilities.Common;
import com.gardatix.renvodex.utilities.Common.Logging;
import com.gardatix.renvodex.utilities.ConfigurationHelper;
import com.gardatix.renvodex.utilities.TaskScheduler;
import com.gardatix.renvodex.utilities.TimeSpan;
import com.gardatix.renvodex.utilities.delegates.MulticastDelegate;
import com.gardatix.renvodex.utilities.delegates.MulticastMessageDelegate;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * Each RenvoDexSenderBase task is carried out against the single sender_ instance, and each change
 * is published so that the get* checks in later tasks see it.
 */
public class RenvoDexAwindSender extends RenvoDexSenderBase {
    static {
        // Runs once, when the class is first initialized, so both native libraries are in place
        // before any Native method or sender call runs.
        String[] libs = {
            "sender",
            "renvodex"
        };

        // The libraries load in array order, "sender" before "renvodex".
        for (String lib : libs) {
            Logging.i(RenvoDexAwindSender.TAG, "loadLibrary  " + lib);
            try {
                // A failed load is only logged, so the class still initializes; a later call to a
                // native method whose library is missing then throws UnsatisfiedLinkError at that
                // call.
                System.loadLibrary(lib);
            } catch (UnsatisfiedLinkError faled) {
                Logging.e(RenvoDexAwindSender.TAG, "failed to load library= " + lib + "  EXCEPTION  " + faled);
            }
        }
    }

    // region -- Inner Types --

    public static class ErrorCodes {
        /**
         * Negative result codes from sender_ calls. connectTask turns LoginRejected into its own
         * -802 error, and every other negative login result into -801.
         */
        public static final int FailedToReceiveResponse = -6528101;
        public static final int LoginRejected = -6528301;
        public static final int ServerHandshakeFailed = -6528006;

        public static final int InModeratorMode = -6528316;
        public static final int IsBusy =          -6527007;

        /**
         * A private constructor keeps this a holder of constants only.
         */
        private ErrorCodes() {
        }
    }

    /**
     * Wraps the native width probe and builds a full Size from its answer.
     */
    public static class Native {
        /**
         * The width comes from the native probe, and Common.height then derives the height from
         * that width and the base size; the result is what startMediaProjection uses to size the
         * ImageReader and the virtual display.
         */
        public static Size getResolution(Size base) {
            int width = getWidth(base.getWidth());
            int height = Common.height(width, base);

            return new Size(width, height);
        }

        /**
         * Asks the native code for a width it accepts for the given base width, timing the call
         * for the log.
         */
        public static int getWidth(int base) {
            TimeSpan start = TimeSpan.now();
            // A short-lived reader, 128 pixels high and holding at most 2 images in FORMAT, exists
            // only to supply a Surface for the probe and is closed at once.
            ImageReader imageReader = ImageReader.newInstance(base, 128, FORMAT, 2);
            Surface ir = imageReader.getSurface();
            int result = getWidth(ir);
            imageReader.close();

            Logging.v(TAG, "Native.getWidth  " + base + "  ==>  " + result + "  " + TimeSpan.getDelta(start));

            // A zero or negative answer means the probe gave no usable width, so the caller's
            // width is kept; for example, a base of 1080 with a result of 0 returns 1080.
            return (result > 0) ? result : base;
        }

        /**
         * Implemented in one of the libraries loaded in the static block.
         */
        private native static int getWidth(Surface surface);

        private Native() {
        }
    }

    // endregion


    private final static String TAG = "RenvoDex." + "Awind";
    private static final int ONGOING_NOTIFICATION_ID = 1;

    // PixelFormat.RGBA_8888
    private static int FORMAT = 1;

    // region -- Media Projection Lifecycle Support --

    private final MediaProjection.Callback MediaProjectionCallback = new android.media.projection.MediaProjection.Callback() {
        // Tag of its own, so projection callbacks stand apart in the log.
        private static final String TAG = "RenvoDex.Projection";

        // Called when the MediaProjection stops. It is registered on scheduler_.workHandler() in
        // loadMediaProjection and loadVirtualDisplay.
        @Override
        public void onStop() {
            Logging.w(TAG, "onStop");
            // The stop is posted as a task rather than run inline, so it goes through the
            // scheduler like every other state change; safelyStop swallows errors, so a stop that
            // was already done is harmless.
            task(new DelegateHandler() {
                @Override
                public void handle() throws RenvoDexRuntimeException {
                    safelyStop();
                }
            });
        }
    };

    // endregion

    public RenvoDexAwindSender(RenvoDexService service, TaskScheduler scheduler) {
        // Only hands the service and scheduler to the base class; sender_ and the capture objects
        // are created later, by loadTask and startMediaProjection.
        super(service, scheduler);
    }

    // region -- Data Members --

    private final Object sync_ = new Object();
    /**
     * The capture pipeline, in the order startMediaProjection builds it: mediaProjection_, then
     * imageProcessor_ and imageReader_, then virtualDisplay_; stopMediaProjection sets each of
     * them back to null.
     */
    private MediaProjection mediaProjection_ = null;
    private ImageProcessor imageProcessor_ = null;
    private ImageReader imageReader_ = null;
    private VirtualDisplay virtualDisplay_ = null;
    /**
     * Created by loadTask and set to null by unloadSender; most tasks dereference it directly, so
     * they rely on the loaded state being checked first.
     */
    private MirrorOpSender sender_ = null;

    private final Object notificationMessageSync_ = new Object();
    private RenvoDexNotificationMessage notificationMessage_ = null;

    /**
     * A copy of the last configuration seen, so setConfiguration can tell whether the orientation
     * really changed.
     */
    private Configuration cachedConfig_ = null;
    /**
     * True from a successful startMediaProjection until the next stopMediaProjection.
     */
    private boolean projectionStarted_ = false;
    /**
     * Set back to true by each successful connect and cleared by each successful
     * playTask(position).
     */
    private boolean autoSelectScreenPosition_ = true;

    // endregion


    // region -- RenvoDexSenderBase Class Overrides --

    @Override
    public void loadTask() throws RenvoDexRuntimeException {
        // Loading and Unloading do not match this check, so only a finished load is skipped.
        RenvoDexLoadedState state = getLoadedState();
        // @NOTE do nothing when already loaded...
        if (state == RenvoDexLoadedState.Loaded) {
            return;
        }

        TimeSpan start = TimeSpan.now();
        try {
            Logging.w(TAG, "load { }");

            // Copied rather than kept by reference, so later changes to the live configuration do
            // not alter the cached orientation.
            cachedConfig_ = new Configuration(service_.getResources().getConfiguration());

            updateLoadedState(RenvoDexLoadedState.Loading);

            // The sender is stored and its observers attached before initialize() runs, so the
            // rollback in the catch block can unregister and dispose it even when initialization
            // fails.
            MirrorOpSender sender = new MirrorOpSender(service_.getContentResolver());
            sender_ = sender;
            registerSender(sender);

            // Negative results mean failure; the error thrown here is caught below and wrapped
            // again as -601.
            int result = sender.initialize();
            if (result < 0) {
                Logging.e(TAG, "Awind.Sender.onLoad  FAILED  result= " + result);
                throw new RenvoDexRuntimeException("Awind", -1602, "Service could not initialize the sender.");
            }

            DisplayMetrics displayMetrics = getDisplayMetrics();
            Size displayMetricsSize = new Size(displayMetrics.widthPixels, displayMetrics.heightPixels);
            Logging.v(TAG, "Awind.Sender.onLoad  display metrics  wxh= " + displayMetricsSize.getWidth() + "x" + displayMetricsSize.getHeight() + " (" + Common.toRatioString(displayMetricsSize) + ")");

            // Hands the physical display size to the sender and then reads back the resolution the
            // sender settled on, which is what gets published, not the raw metrics.
            sender.setScreenResolution(displayMetricsSize.getWidth(), displayMetricsSize.getHeight());
            Size screenResolution = sender.getScreenResolution();
            Logging.v(TAG, "Awind.Sender.onLoad  screen resolution  wxh= " + screenResolution.getWidth() + "x" + screenResolution.getHeight() + " (" + Common.toRatioString(screenResolution) + ")");

            // JPEG is requested and then read back, so the published preferred format is whatever
            // the sender actually accepted.
            sender.setPreferredFormat(RenvoDexEncoderFormat.JPEG);
            RenvoDexEncoderFormat preferredFormat = sender.getPreferredFormat();

            sender_ = sender;

            // The initial properties are published before Loaded, and the connection, streaming
            // and permission states after it, which leaves a fresh load Disconnected, Stopped and
            // without capture permission.
            updateScreenResolution(RenvoDexSize.from(screenResolution));
            updatePreferredFormat(preferredFormat);
            updateScreenPosition(RenvoDexScreenPosition.Fullscreen);
            updateLoadedState(RenvoDexLoadedState.Loaded);
            updateConnectionState(RenvoDexConnectionState.Disconnected);
            updateStreamingState(RenvoDexStreamingState.Stopped);
            updateScreenCapturePermission(RenvoDexScreenCapturePermission.NotAcquired);

            Logging.w(TAG, "load.complete { time-span: " + TimeSpan.getDelta(start) + "}");
        } catch (Exception error) {
            Logging.e(TAG, "load.error { time-span: " + TimeSpan.getDelta(start) + " , error: " + error + "}");

            try {
                unloadTask();
            } catch (Exception ignored) {
            }

            throw new RenvoDexRuntimeException("Awind", -601, "Failed to load  " + TimeSpan.getDelta(start), error);
        }
    }

    @Override
    public void unloadTask() throws RenvoDexRuntimeException {
        // An unload that already ran does nothing, so the rollback in loadTask and a later
        // explicit unload do not clash.
        RenvoDexLoadedState state = getLoadedState();
        // @NOTE do nothing when already unloaded...
        if (state == RenvoDexLoadedState.Unloaded) {
            return;
        }

        TimeSpan start = TimeSpan.now();
        try {
            Logging.w(TAG, "unload { }");

            updateLoadedState(RenvoDexLoadedState.Unloading);

            // Observers are detached first, so sender events raised during disconnect and dispose
            // no longer post tasks against this object.
            unregisterSender(sender_);

            RenvoDexConnectionState connectionState = getConnectionState();
            // Disconnecting also stops any active stream, because disconnectTask calls safelyStop
            // before logout.
            if (connectionState != RenvoDexConnectionState.Disconnected) {
                safelyDisconnect();
            }

            // pause for a moment...
            Thread.sleep(TimeSpan.toLong(TimeSpan.fromMilliseconds(250).total().milliseconds()));

            // Disposes the sender and sets sender_ to null, so tasks that check sender_ for null
            // afterwards report that they need a load.
            unloadSender();
        } catch (Exception error) {
            Logging.e(TAG, "unload.error { time-span: " + TimeSpan.getDelta(start) + " , error: " + error + "}");
        } finally {
            Logging.w(TAG, "unload.complete { time-span: " + TimeSpan.getDelta(start) + "}");

            // Runs even if disconnecting or disposing failed, so the published state always ends
            // fully reset, with Unloaded published last. Errors are only logged, so in practice
            // this method does not throw.
            clearScreenCapturePermissionTask();
            updateReceiverResolution(RenvoDexSize.Zero);
            updateScreenCapturePermission(RenvoDexScreenCapturePermission.NotAcquired);
            updateStreamingState(RenvoDexStreamingState.Stopped);
            updateConnectionState(RenvoDexConnectionState.Disconnected);
            updateLoadedState(RenvoDexLoadedState.Unloaded);
        }
    }

    @Override
    public void setConfiguration(final Configuration configuration) {
        // Only a first call or an orientation change causes work; other configuration changes just
        // refresh the cache below. For example, going from portrait to portrait with a new font
        // scale posts nothing.
        if ((cachedConfig_ == null) || (configuration.orientation != cachedConfig_.orientation)) {
            Logging.i(TAG, "==== onConfigurationChanged  " + ConfigurationHelper.toString(configuration, cachedConfig_) + " ====");

            // Posted as a task so the restart runs in order with the other sender tasks.
            task(new DelegateHandler() {
                @Override
                public void handle() throws RenvoDexRuntimeException {
                    // While playing, the surface is detached and the sender cleared before the
                    // resolution changes. playTask() then restarts at the current position: the
                    // state is still Playing, so playTask(position) takes its playing branch and
                    // calls sender_.start again instead of unpausing.
                    if (getStreamingState() == RenvoDexStreamingState.Playing) {
                        pauseImageProcessor();

                        sender_.clear();

                        // update properties...
                        updateScreenResolution();

                        // need to restart...
                        playTask();
                    } else {
                        // update properties...
                        updateScreenResolution();
                    }
                }
            });
        }

        // Updated right away, not inside the task, so a second rotation that arrives before the
        // task runs is compared with the newest orientation.
        cachedConfig_ = new Configuration(configuration);
    }

    // endregion

    // region -- Identity and Discovery Overrides --

    @Override
    public String name() {
        return "Awind, Inc.";
    }

    @Override
    public String version() {
        return "1.0.0.3";
    }

    @Override
    public RenvoDexReceiverEndpoint[] discoverTask() throws RenvoDexRuntimeException {
        TimeSpan start = TimeSpan.now();
        try {
            Logging.i(TAG, "discover { }");

            // A null sender_ means the service was never loaded or has been unloaded.
            if (sender_ == null) {
                Logging.e(TAG, "discover  FAILED  no valid sender");
                throw new RenvoDexRuntimeException("Awind", -1601, "Sender not created, need to load.");
            }

            List<RenvoDexReceiverEndpoint> senderList = sender_.discover();
            // A null list marks a failed discovery, and the sender's own error code and message
            // are put into the exception. An empty list is valid and gives an empty array.
            if (senderList == null) {
                throw new RenvoDexRuntimeException("Awind", -1401, "ERROR: " + sender_.getErrorCode() + "  MESSAGE:" + sender_.getErrorMessage());
            }

            Logging.i(TAG, "discover.complete { time-span: " + TimeSpan.getDelta(start) + " , count: " + senderList.size() + "}");

            RenvoDexReceiverEndpoint[] array = new RenvoDexReceiverEndpoint[senderList.size()];
            return senderList.toArray(array);
        } catch (RenvoDexRuntimeException error) {
            throw error;
        } catch (Exception error) {
            Logging.e(TAG, "discover.error { time-span: " + TimeSpan.getDelta(start) + " , error: " + error + " }");

            throw new RenvoDexRuntimeException("Awind", -1, "Failed to discover", error);
        }
    }

    @Override
    public RenvoDexReceiverEndpoint queryTask(String address) throws RenvoDexRuntimeException {
        TimeSpan start = TimeSpan.now();
        try {
            Logging.i(TAG, "query { address: " + address + " }");

            if (sender_ == null) {
                Logging.e(TAG, "query  FAILED  no valid sender");
                throw new RenvoDexRuntimeException("Awind", -1601, "Sender not created, need to load.");
            }

            // A null endpoint marks a failed query, reported as -1301 with the sender's error
            // details.
            RenvoDexReceiverEndpoint receiver = sender_.query(address);
            if (receiver == null) {
                throw new RenvoDexRuntimeException("Awind", -1301, "ERROR: " + sender_.getErrorCode() + "  MESSAGE:" + sender_.getErrorMessage());
            }

            Logging.i(TAG, "query.complete { address: " + address + " , time-span: " + TimeSpan.getDelta(start) + " , endpoint: " + receiver.toJson() + " }");

            return receiver;
        } catch (RenvoDexRuntimeException error) {
            Logging.e(TAG, "query.error { address: " + address + " , time-span: " + TimeSpan.getDelta(start) + " , error: " + error + " }");

            throw error;
        } catch (Exception error) {
            Logging.e(TAG, "query.error { address: " + address + " , time-span: " + TimeSpan.getDelta(start) + " , error: " + error + " }");

            throw new RenvoDexRuntimeException("Awind", -1, "Failed to query address= " + address, error);
        }
    }

    // endregion

    // region -- Connection and Streaming Support Methods --

    @Override
    public RenvoDexReceiverEndpoint connectTask(RenvoDexConnectRequest request) throws RenvoDexRuntimeException {
        Logging.v(TAG, "connect");
        TimeSpan start = TimeSpan.now();
        try {
            RenvoDexLoadedState loadedState = getLoadedState();
            // Connecting is refused before a load completes, Loading included.
            if (loadedState != RenvoDexLoadedState.Loaded) {
                throw new RenvoDexRuntimeException("Awind", -602, "Service needs to be loaded prior to connecting.");
            }

            String address = request.address();
            String username = request.username();
            String code = request.code();

            RenvoDexConnectionState state = getConnectionState();
            // Already connected to the same address, compared without regard to case, returns the
            // current receiver with no new login; connected to a different address, the old
            // session is closed first.
            if (state == RenvoDexConnectionState.Connected) {
                if (Common.isEqualIgnoreCase(getReceiverAddress(), address)) {
                    return getReceiver();
                }

                safelyDisconnect();
            }

            // The address is resolved to an endpoint before logging in; the other connectTask
            // overload skips this step because its caller already supplies the endpoint.
            RenvoDexReceiverEndpoint receiver = sender_.query(address);
            if (receiver == null) {
                throw new RenvoDexRuntimeException("Awind", -1301, "ERROR: " + sender_.getErrorCode() + "  MESSAGE:" + sender_.getErrorMessage());
            }

            return connectTask(request, receiver);
        } catch (RenvoDexRuntimeException error) {
            // Every failure path disconnects. disconnectTask returns at once when the state is
            // already Disconnected, so this is cheap when nothing was connected.
            safelyDisconnect();
            throw error;
        } catch (Exception error) {
            Logging.e(TAG, "connect  EXCEPTION  " + error);

            safelyDisconnect();

            throw new RenvoDexRuntimeException("Awind", -801, "Failed to connect  " + TimeSpan.getDelta(start), error);
        }
    }

    @Override
    public RenvoDexReceiverEndpoint connectTask(ReceiverConnectionInfo info) throws RenvoDexRuntimeException {
        // Uses the endpoint carried in the info as is; no query is made.
        RenvoDexReceiverEndpoint sender = info.endpoint;
        RenvoDexConnectRequest request = info.request;

        return connectTask(request, sender);
    }

    private RenvoDexReceiverEndpoint connectTask(RenvoDexConnectRequest request, RenvoDexReceiverEndpoint receiver) throws RenvoDexRuntimeException {
        Logging.v(TAG, "connect");
        TimeSpan start = TimeSpan.now();
        try {
            // Repeats the public overload's checks because this method is also reached from
            // connectTask(ReceiverConnectionInfo), which checks nothing.
            RenvoDexLoadedState loadedState = getLoadedState();
            if (loadedState != RenvoDexLoadedState.Loaded) {
                throw new RenvoDexRuntimeException("Awind", -602, "Service needs to be loaded prior to connecting.");
            }

            String address = request.address();
            String username = request.username();
            String code = request.code();

            RenvoDexConnectionState state = getConnectionState();
            if (state == RenvoDexConnectionState.Connected) {
                if (Common.isEqualIgnoreCase(getReceiverAddress(), address)) {
                    return getReceiver();
                }

                safelyDisconnect();
            }

            Logging.v(TAG, "onSenderConnect  connecting to...  endpoint= " + receiver);

            // The receiver, username and code are published and the state is set to Connecting
            // before login. If login fails, safelyDisconnect therefore sees a state that is not
            // Disconnected and runs the full logout and reset.
            updateReceiver(receiver);
            updateUsername(username);
            updateCode(code);
            updateConnectionState(RenvoDexConnectionState.Connecting);

            int result = sender_.login(address, username, code);
            if (result < 0) {
                Logging.e(TAG, "Awind.Sender.login  address= " + address + "  FAILED  result= " + result + "  code= " + sender_.getErrorCode() + "  message= " + sender_.getErrorMessage());

                // LoginRejected is reported as -802; every other negative login result is -801.
                if (result == ErrorCodes.LoginRejected) {
                    throw new RenvoDexRuntimeException("Awind", -802, "ERROR: " + sender_.getErrorCode() + "  MESSAGE:" + sender_.getErrorMessage());
                }
                throw new RenvoDexRuntimeException("Awind", -801, "ERROR: " + sender_.getErrorCode() + "  MESSAGE:" + sender_.getErrorMessage());
            }

            // re-enable auto-selection of the screen-position...
            autoSelectScreenPosition_ = true;

            Size receiverResolution = sender_.getReceiverResolution();
            Logging.v(TAG, "onSenderConnect  receiver resolution  wxh= " + receiverResolution.getWidth() + "x" + receiverResolution.getHeight() + " (" + Common.toRatioString(receiverResolution) + ")");
            // Reads whether the receiver lets the remote view be set and whether it is on now.
            boolean viewSettable = sender_.isRemoteViewSettable();
            boolean viewRemote = sender_.remoteView();
            Logging.v(TAG, "onSenderConnect  remote view  settable= " + viewSettable + "  enabled= " + viewRemote);
            // Sets the remote view to the opposite value and then back, so it ends where it was
            // read; for example, false, then true, then false again.
            sender_.remoteView(!viewRemote);
            sender_.remoteView(viewRemote);
            Logging.v(TAG, "onSenderConnect  receiver view= " + sender_.getReceiverView());

            updateIsRemoteViewSettable(viewSettable);
            updateIsRemoteViewEnabled(viewRemote);
            // The negotiated resolution and format are reset to their defaults here, and the
            // sender's negotiation events replace them later through onNegotiatedResolutionChanged
            // and onNegotiatedFormatChanged.
            updateNegotiatedResolution(RenvoDexSize.Zero);
            updateNegotiatedFormat(RenvoDexEncoderFormat.JPEG);
            updateConnectionState(RenvoDexConnectionState.Connected);
            updateStreamingState(RenvoDexStreamingState.Stopped);

            Logging.i(TAG, "connect  COMPLETE  " + TimeSpan.getDelta(start));

            return receiver;
        } catch (RenvoDexRuntimeException error) {
            safelyDisconnect();
            throw error;
        } catch (Exception error) {
            Logging.e(TAG, "connect  EXCEPTION  " + error);

            safelyDisconnect();

            throw new RenvoDexRuntimeException("Awind", -801, "Failed to connect  " + TimeSpan.getDelta(start), error);
        }
    }

    @Override
    public void disconnectTask() throws RenvoDexRuntimeException {
        Logging.v(TAG, "disconnect");
        TimeSpan start = TimeSpan.now();
        // Returns early when already Disconnected, so calling it again does nothing.
        if (getConnectionState() == RenvoDexConnectionState.Disconnected) {
            return;
        }

        try {
            updateConnectionState(RenvoDexConnectionState.Disconnecting);

            RenvoDexStreamingState state = getStreamingState();
            // Streaming is stopped before logout, so capture and sending end before the session
            // closes.
            if (state != RenvoDexStreamingState.Stopped) {
                safelyStop();
            }

            // A failed logout is logged but does not keep the state from becoming Disconnected.
            int result = sender_.logout();
            if (result < 0) {
                Logging.e(TAG, "Awind.Sender.logout  address= " + getReceiverAddress() + "  FAILED  result= " + result + "  code= " + sender_.getErrorCode() + "  message= " + sender_.getErrorMessage());
            }
        } catch (Exception error) {
            Logging.e(TAG, "disconnect  EXCEPTION  " + error);
        } finally {
            // Always runs, so even a null sender_ or an exception during logout still leaves the
            // state Stopped and Disconnected.
            updateStreamingState(RenvoDexStreamingState.Stopped);
            updateConnectionState(RenvoDexConnectionState.Disconnected);

            Logging.i(TAG, "disconnect  COMPLETE  " + TimeSpan.getDelta(start));
        }
    }

    @Override
    public void playOrPauseTask() throws RenvoDexRuntimeException {
        Logging.v(TAG, "play-or-pause");
        TimeSpan start = TimeSpan.now();
        try {
            RenvoDexLoadedState loadedState = getLoadedState();
            if (loadedState != RenvoDexLoadedState.Loaded) {
                throw new RenvoDexRuntimeException("Awind", -602, "Service needs to be loaded");
            }

            RenvoDexConnectionState connectionState = getConnectionState();
            if (connectionState != RenvoDexConnectionState.Connected) {
                throw new RenvoDexRuntimeException("Awind", -804, "Service needs to be connected.");
            }

            RenvoDexScreenCapturePermission permissionState = getScreenCapturePermissionState();
            if (permissionState != RenvoDexScreenCapturePermission.Acquired) {
                throw new RenvoDexRuntimeException("Awind", -1701, "Service needs screen capture permission granted.");
            }

            // Only Playing leads to a pause; every other streaming state, such as Paused or
            // Stopped, leads to a play.
            RenvoDexStreamingState state = getStreamingState();
            if (state == RenvoDexStreamingState.Playing) {
                pauseTask();
            } else {
                playTask();
            }
        } catch (RenvoDexRuntimeException error) {
            throw error;
        } catch (Exception error) {
            Logging.e(TAG, "play-or-pause  EXCEPTION  " + error);
            throw new RenvoDexRuntimeException("Awind", -1001, "Failed to play/pause  " + TimeSpan.getDelta(start), error);
        }
    }

    private void playTask() throws RenvoDexRuntimeException {
        Logging.v(TAG, "play");
        TimeSpan start = TimeSpan.now();
        try {
            RenvoDexLoadedState loadedState = getLoadedState();
            if (loadedState != RenvoDexLoadedState.Loaded) {
                throw new RenvoDexRuntimeException("Awind", -602, "Service needs to be loaded");
            }

            RenvoDexConnectionState connectionState = getConnectionState();
            if (connectionState != RenvoDexConnectionState.Connected) {
                throw new RenvoDexRuntimeException("Awind", -804, "Service needs to be connected.");
            }

            RenvoDexScreenCapturePermission permissionState = getScreenCapturePermissionState();
            if (permissionState != RenvoDexScreenCapturePermission.Acquired) {
                throw new RenvoDexRuntimeException("Awind", -1701, "Service needs screen capture permission granted.");
            }

            // play again at the current screen-position...
            playTask(getScreenPosition());

            Logging.i(TAG, "play.complete { time-span: " + TimeSpan.getDelta(start) + " }");
        } catch (RenvoDexRuntimeException error) {
            Logging.e(TAG, "play.error { time-span: " + TimeSpan.getDelta(start) + " , error: " + error + " }");

            throw error;
        } catch (Exception error) {
            Logging.e(TAG, "play.error { time-span: " + TimeSpan.getDelta(start) + " , error: " + error + " }");

            throw new RenvoDexRuntimeException("Awind", -1001, "Failed to play  " + TimeSpan.getDelta(start), error);
        }
    }

    @Override
    public void playTask(RenvoDexScreenPosition position) throws RenvoDexRuntimeException {
        TimeSpan start = TimeSpan.now();
        // Read before anything changes, so it can be compared with the requested position to
        // decide between resuming and restarting.
        RenvoDexScreenPosition originalPosition = getScreenPosition();
        try {
            Logging.i(TAG, "play { screen-position: " + position + " }");

            // canPlay fails only on connection or permission. The checks run in a fixed order, so
            // the first unmet condition decides the error code: -602, -804 or -1701.
            if (!canPlay()) {
                RenvoDexLoadedState loadedState = getLoadedState();
                if (loadedState != RenvoDexLoadedState.Loaded) {
                    throw new RenvoDexRuntimeException("Awind", -602, "Service needs to be loaded");
                }

                RenvoDexConnectionState connectionState = getConnectionState();
                if (connectionState != RenvoDexConnectionState.Connected) {
                    throw new RenvoDexRuntimeException("Awind", -804, "Service needs to be connected prior to playing.");
                }

                RenvoDexScreenCapturePermission permissionState = getScreenCapturePermissionState();
                if (permissionState != RenvoDexScreenCapturePermission.Acquired) {
                    throw new RenvoDexRuntimeException("Awind", -1701, "Service needs screen capture permission granted.");
                }

                throw new RenvoDexRuntimeException("Awind", -1001, "Can't play.");
            }

            // Cases: Playing pauses the processor and clears the sender before restarting; any
            // state other than Playing first moves to Starting.
            boolean screenPositionChanged = (originalPosition != position);
            boolean playing = (getStreamingState() == RenvoDexStreamingState.Playing);
            boolean paused = (getStreamingState() == RenvoDexStreamingState.Paused);
            if (playing) {
                pauseImageProcessor();

                sender_.clear();
            }

            // update the streaming state...
            if (!playing) {
                updateStreamingState(RenvoDexStreamingState.Starting);
            }

            int result = 0;

            // Paused with an unchanged position resumes the existing pipeline. Any other case
            // calls sender_.start(position). For example, Paused at Fullscreen resumes when asked
            // for Fullscreen, but calls start when asked for another position, and Stopped always
            // calls start.
            if (paused && !screenPositionChanged) {
                // unpause instead of creating a new one...
                result = unpauseImageProcessor();
            } else {
                result = sender_.start(position);
            }
            // Both paths share one convention: a negative result means failure.
            if (result < 0) {
                Logging.e(TAG, "Awind.Sender.play  address= " + getReceiverAddress() + "  FAILED  result= " + result + "  code= " + sender_.getErrorCode() + "  message= " + sender_.getErrorMessage());

                throw new RenvoDexRuntimeException("Awind", -1001, "ERROR: " + sender_.getErrorCode() + "  MESSAGE:" + sender_.getErrorMessage());
            }

            // now, disable auto-selection of the screen-position...
            autoSelectScreenPosition_ = false;

            updateScreenPosition(position);
            updateStreamingState(RenvoDexStreamingState.Playing);

            Logging.i(TAG, "play.complete { screen-position: " + position + " , time-span: " + TimeSpan.getDelta(start) + " }");
        } catch (RenvoDexRuntimeException error) {
            // Every failure here, an unmet precondition included, runs safelyStop, so a stream
            // that was playing ends Stopped instead of being left half-restarted.
            Logging.e(TAG, "play.error { screen-position: " + position + ", time-span: " + TimeSpan.getDelta(start) + " , error: " + error + " }");

            safelyStop();

            throw error;
        } catch (Exception error) {
            Logging.e(TAG, "play.error { screen-position: " + position + ", time-span: " + TimeSpan.getDelta(start) + " , error: " + error + " }");

            safelyStop();

            throw new RenvoDexRuntimeException("Awind", -1001, "Failed to play  " + TimeSpan.getDelta(start), error);
        }
    }

    @Override
    public void pauseTask() throws RenvoDexRuntimeException {
        TimeSpan start = TimeSpan.now();
        RenvoDexStreamingState streamingState = getStreamingState();
        // Already Paused returns before any check, so repeated pauses do nothing.
        if (streamingState == RenvoDexStreamingState.Paused) {
            return;
        }

        try {
            Logging.i(TAG, "pause { }");

            if (!canPlay()) {
                RenvoDexLoadedState loadedState = getLoadedState();
                if (loadedState != RenvoDexLoadedState.Loaded) {
                    throw new RenvoDexRuntimeException("Awind", -602, "Service needs to be loaded");
                }

                RenvoDexConnectionState connectionState = getConnectionState();
                if (connectionState != RenvoDexConnectionState.Connected) {
                    throw new RenvoDexRuntimeException("Awind", -804, "Service needs to be connected prior to pausing.");
                }

                RenvoDexScreenCapturePermission permissionState = getScreenCapturePermissionState();
                if (permissionState != RenvoDexScreenCapturePermission.Acquired) {
                    throw new RenvoDexRuntimeException("Awind", -1701, "Service needs screen capture permission granted.");
                }

                throw new RenvoDexRuntimeException("Awind", -1101, "Can't pause.");
            }

            // Only Playing can be paused; Stopped, Starting and the other states return quietly.
            if (getStreamingState() != RenvoDexStreamingState.Playing) {
                return;
            }

            // Pausing detaches the virtual display's surface and pauses the processor but leaves
            // the sender running, which is why a later play at the same position can resume
            // without sender_.start.
            updateStreamingState(RenvoDexStreamingState.Pausing);

            pauseImageProcessor();

            Logging.i(TAG, "pause.complete { time-span: " + TimeSpan.getDelta(start) + " }");

            updateStreamingState(RenvoDexStreamingState.Paused);
        } catch (RenvoDexRuntimeException error) {
            // Precondition errors are rethrown without stopping; unexpected errors stop the stream
            // before being wrapped as -1101.
            Logging.e(TAG, "pause.error { time-span: " + TimeSpan.getDelta(start) + " , error: " + error + " }");

            throw error;
        } catch (Exception error) {
            Logging.e(TAG, "pause.error { time-span: " + TimeSpan.getDelta(start) + " , error: " + error + " }");

            safelyStop();

            throw new RenvoDexRuntimeException("Awind", -1101, "Failed to pause  " + TimeSpan.getDelta(start), error);
        }
    }

    @Override
    public void stopTask() throws RenvoDexRuntimeException {
        TimeSpan start = TimeSpan.now();
        RenvoDexStreamingState streamingState = getStreamingState();
        // Already Stopped returns right away, so safelyStop can be called from many error paths
        // with no side effects.
        if (streamingState == RenvoDexStreamingState.Stopped) {
            return;
        }

        try {
            Logging.i(TAG, "stop { }");

            // stopTask releases none of the capture objects itself; this class releases them only
            // in stopMediaProjection, which runs from onProjectionStopped.
            updateStreamingState(RenvoDexStreamingState.Stopping);

            pauseImageProcessor();

            sender_.clear();

            // A failed or throwing sender stop is logged only, so the state still reaches Stopped
            // in the finally block.
            try {
                int result = sender_.stop();
                if (result < 0) {
                    Logging.e(TAG, "Awind.Sender.stop  address= " + getReceiverAddress() + "  FAILED  result= " + result + "  code= " + sender_.getErrorCode() + "  message= " + sender_.getErrorMessage());
                }
            } catch (Exception error) {
                Logging.e(TAG, "Awind.Sender.stop  EXCEPTION  " + error);
            }

            Logging.i(TAG, "stop.complete { time-span: " + TimeSpan.getDelta(start) + " }");
        } catch (Exception error) {
            Logging.e(TAG, "stop.error { time-span: " + TimeSpan.getDelta(start) + " , error: " + error + " }");
        } finally {
            // Runs on every path, so streaming never stays in Stopping.
            updateStreamingState(RenvoDexStreamingState.Stopped);
        }
    }

    private void clear() throws RenvoDexRuntimeException {
        Logging.v(TAG, "clear");
        TimeSpan start = TimeSpan.now();
        try {
            // Clearing needs an active connection; unexpected failures also stop the stream and
            // are reported as -1501.
            RenvoDexConnectionState connectionState = getConnectionState();
            if (connectionState != RenvoDexConnectionState.Connected) {
                throw new RenvoDexRuntimeException("Awind", -804, "Service needs to be connected prior to clearing.");
            }

            sender_.clear();
        } catch (RenvoDexRuntimeException error) {
            throw error;
        } catch (Exception error) {
            Logging.e(TAG, "clear  EXCEPTION  " + error);

            safelyStop();

            throw new RenvoDexRuntimeException("Awind", -1501, "Failed to clear  " + TimeSpan.getDelta(start), error);
        }
    }


    @Override
    public void setScreenPositionTask(RenvoDexScreenPosition value) {
        RenvoDexScreenPosition originalValue = getScreenPosition();
        Logging.v(TAG, "screen-position  " + originalValue + "  ==>  " + value);

        // Streaming means any state other than Stopped, so a Paused stream counts and is restarted
        // at the new position.
        boolean changed = (originalValue != value);
        boolean streaming = (getStreamingState() != RenvoDexStreamingState.Stopped);

        try {
            // Passing the current position while Paused still goes through playTask, where an
            // unchanged position resumes the paused stream.
            if (canPlay() && streaming) {
                playTask(value);
            } else {
                // only update the property...
                if (changed) {
                    updateScreenPosition(value);
                }
            }
        } catch (Exception error) {
            Logging.e(TAG, "screen-position  EXCEPTION  " + error);
        }
    }

    @Override
    public void setQualityTask(int value) {
        try {
            int originalValue = getQuality();
            Logging.v(TAG, "quality  " + originalValue + "  ==>  " + value);

            // A running processor takes the new quality at once; the stored value is applied to
            // each new processor in loadImageReader, so it outlasts restarts.
            if (imageProcessor_ != null) {
                imageProcessor_.quality(value);
            }

            updateQuality(value);
        } catch (Exception error) {
            Logging.e(TAG, "onSenderSetQuality  EXCEPTION  " + error);
        }
    }

    @Override
    public void setRemoteViewTask(boolean value) {
        try {
            boolean originalValue = isRemoteViewEnabled();
            boolean changed = (originalValue != value);
            // A request equal to the published value returns without calling the sender.
            if (!changed) {
                return;
            }

            // The published value changes only after the sender call returns without throwing.
            sender_.remoteView(value);

            Logging.v(TAG, "remote-view  " + originalValue + "  ==>  " + value);

            updateIsRemoteViewEnabled(value);
        } catch (Exception error) {
            Logging.e(TAG, "remote-view  EXCEPTION  " + error);
        }
    }

    @Override
    public void toggleRemoteViewTask() {
        try {
            // The log prints the inverse of the returned value as the earlier state, on the basis
            // that a toggle flips it.
            boolean remoteViewEnabled = sender_.toggleRemoteview();
            Logging.v(TAG, "toggle-remote-view  " + !remoteViewEnabled + "  ==>  " + remoteViewEnabled);

            updateIsRemoteViewEnabled(remoteViewEnabled);
        } catch (Exception error) {
            Logging.e(TAG, "toggle-remote-view  EXCEPTION  " + error);
        }
    }

    @Override
    public void setPreferredFormatTask(RenvoDexEncoderFormat value) {
        // Passed straight to the sender; nothing is published here, unlike loadTask, which reads
        // the format back.
        sender_.setPreferredFormat(value);
    }

    // endregion


    // region -- CONDITION SUPPORT --

    private boolean canPlay() {
        // Checks only the connection and the permission, so callers that also need Loaded check it
        // on their own.
        return ((getConnectionState() == RenvoDexConnectionState.Connected) &&
                (getScreenCapturePermissionState() == RenvoDexScreenCapturePermission.Acquired));
    }

    // endregion

    // region -- ERROR HANDLING --

    private void safelyStop() {
        // Swallows every error so that it can run inside catch and callback paths without hiding
        // the first error or breaking the callback.
        try {
            stopTask();
        } catch (Exception ignored) {
        }
    }


    private void safelyDisconnect() {
        try {
            // Same pattern as safelyStop: used on connect failures and during unload, where a
            // failed disconnect must not replace the error being reported.
            disconnectTask();
        } catch (Exception ignored) {
        }
    }

    // endregion

    // region -- EVENT HANDLING --


    // region -- Sender Event Handling --

    private void registerSender(MirrorOpSender sender) {
        // Null is ignored, so the call is harmless when no sender was created.
        if (sender == null) {
            return;
        }

        Logging.w(TAG, "sender.register { }");

        // Eight observers are attached, and unregisterSender detaches the same eight; a new sender
        // event needs an entry in both.
        sender.negotiatedResolutionChangedEvent().register(negotiatedResolutionObserver_);
        sender.negotiatedFormatChangedEvent().register(negotiatedFormatObserver_);
        sender.projectionStartedEvent().register(projectionStartedObserver_);
        sender.projectionStoppedEvent().register(projectionStoppedObserver_);
        sender.startedEvent().register(startedObserver_);
        sender.stoppedEvent().register(stoppedObserver_);
        sender.disconnectedEvent().register(disconnectedObserver_);

        // The buffer observer, unlike the others, does not go through task(); it runs on whichever
        // thread raises the event.
        sender.bufferCompletedEvent().register(bufferCompletedObserver_);
    }

    private void unregisterSender(MirrorOpSender sender) {
        if (sender == null) {
            return;
        }

        // Detach errors are ignored, so unloadTask goes on to disconnect and dispose even if one
        // of them fails.
        try {
            Logging.w(TAG, "sender.unregister { }");

            sender.negotiatedResolutionChangedEvent().unregister(negotiatedResolutionObserver_);
            sender.negotiatedFormatChangedEvent().unregister(negotiatedFormatObserver_);
            sender.projectionStartedEvent().unregister(projectionStartedObserver_);
            sender.projectionStoppedEvent().unregister(projectionStoppedObserver_);
            sender.startedEvent().unregister(startedObserver_);
            sender.stoppedEvent().unregister(stoppedObserver_);
            sender.disconnectedEvent().unregister(disconnectedObserver_);
            sender.bufferCompletedEvent().unregister(bufferCompletedObserver_);
        } catch (Exception ignored) {
            // ignored...
        }
    }


    /**
     * Each sender event is re-posted through task() so its handler runs through the scheduler. The
     * value travels as the task's data argument and is not read from the outer parameter.
     */
    private final MulticastMessageDelegate.Observer<MirrorOpSender, Size> negotiatedResolutionObserver_ = new MulticastMessageDelegate.Observer<MirrorOpSender, Size>() {
        @Override
        public void onEvent(MirrorOpSender sender, Size resolution) {
            task(new DelegateDataHandler<Size>() {
                @Override
                public void handle(Size resolution) throws RenvoDexRuntimeException {
                    onNegotiatedResolutionChanged(resolution);
                }
            }, resolution);
        }
    };

    private final MulticastMessageDelegate.Observer<MirrorOpSender, RenvoDexEncoderFormat> negotiatedFormatObserver_ = new MulticastMessageDelegate.Observer<MirrorOpSender, RenvoDexEncoderFormat>() {
        @Override
        public void onEvent(MirrorOpSender sender, RenvoDexEncoderFormat format) {
            task(new DelegateDataHandler<RenvoDexEncoderFormat>() {
                @Override
                public void handle(RenvoDexEncoderFormat format) throws RenvoDexRuntimeException {
                    onNegotiatedFormatChanged(format);
                }
            }, format);
        }
    };

    private final MulticastDelegate.Observer<MirrorOpSender> projectionStartedObserver_ = new MulticastDelegate.Observer<MirrorOpSender>() {
        @Override
        public void onEvent(MirrorOpSender sender) {
            task(new DelegateHandler() {
                @Override
                public void handle() throws RenvoDexRuntimeException {
                    onProjectionStarted();
                }
            });
        }
    };

    private final MulticastDelegate.Observer<MirrorOpSender> projectionStoppedObserver_ = new MulticastDelegate.Observer<MirrorOpSender>() {
        @Override
        public void onEvent(MirrorOpSender sender) {
            task(new DelegateHandler() {
                @Override
                public void handle() throws RenvoDexRuntimeException {
                    onProjectionStopped();
                }
            });
        }
    };

    /**
     * The sender reports the position it actually started with, and onSenderStarted publishes that
     * position.
     */
    private final MulticastMessageDelegate.Observer<MirrorOpSender, RenvoDexScreenPosition> startedObserver_ = new MulticastMessageDelegate.Observer<MirrorOpSender, RenvoDexScreenPosition>() {
        @Override
        public void onEvent(MirrorOpSender sender, RenvoDexScreenPosition screenPosition) {
            task(new DelegateDataHandler<RenvoDexScreenPosition>() {
                @Override
                public void handle(RenvoDexScreenPosition screenPosition) throws RenvoDexRuntimeException {
                    onSenderStarted(screenPosition);
                }
            }, screenPosition);
        }
    };

    private final MulticastDelegate.Observer<MirrorOpSender> stoppedObserver_ = new MulticastDelegate.Observer<MirrorOpSender>() {
        @Override
        public void onEvent(MirrorOpSender sender) {
            task(new DelegateHandler() {
                @Override
                public void handle() throws RenvoDexRuntimeException {
                    onSenderStopped();
                }
            });
        }
    };

    private final MulticastDelegate.Observer<MirrorOpSender> disconnectedObserver_ = new MulticastDelegate.Observer<MirrorOpSender>() {
        @Override
        public void onEvent(MirrorOpSender sender) {
            task(new DelegateHandler() {
                @Override
                public void handle() throws RenvoDexRuntimeException {
                    onSenderDisconnected();
                }
            });
        }
    };


    /**
     * Runs inline, not through task(), so each finished buffer goes back to the processor without
     * waiting in the scheduler queue.
     */
    private final MulticastMessageDelegate.Observer<MirrorOpSender, ByteBuffer> bufferCompletedObserver_ = new MulticastMessageDelegate.Observer<MirrorOpSender, ByteBuffer>() {
        @Override
        public void onEvent(MirrorOpSender sender, ByteBuffer buffer) {
            bufferComplete(buffer);
        }
    };


    /**
     * The field is read into a local once, so a teardown that sets imageProcessor_ to null between
     * the check and the use cannot cause a NullPointerException.
     */
    private void bufferComplete(ByteBuffer buffer) {
        ImageProcessor imageProcessor = imageProcessor_;
        if (imageProcessor == null) {
            return;
        }

        // Also called by the sink in loadImageReader when a frame cannot be sent, so the buffer
        // goes back to the processor unsent.
        imageProcessor.addBuffer(buffer);
    }


    private void onNegotiatedResolutionChanged(Size resolution) {
        updateNegotiatedResolution(RenvoDexSize.from(resolution));
    }

    private void onNegotiatedFormatChanged(RenvoDexEncoderFormat format) {
        updateNegotiatedFormat(format);
    }

    private void onProjectionStarted() {
        // The negotiated resolution is the source and the published screen resolution gives the
        // aspect ratio to fit; getProjectionResolution crops the source to that ratio.
        Size source = getNegotiatedResolution().toSize();
        Size target = getScreenResolution().toSize();

        Size resolution = getProjectionResolution(source, target);

        Logging.v(TAG, "onProjectionStarted  wxh= " + resolution.getWidth() + "x" + resolution.getHeight() + " (" + Common.toRatioString(resolution) + ")");

        try {
            // A failed start is turned into an exception only to reach the catch block, which
            // stops the stream; nothing is thrown out of this handler.
            boolean result = startMediaProjection(resolution);
            if (!result) {
                Logging.e(TAG, "onProjectionStarted.startMediaProjection  FAILED");

                throw new RenvoDexRuntimeException("Awind", -1801, "Failed to start media projection.");
            }
        } catch (Exception error) {
            Logging.e(TAG, "onProjectionStarted  EXCEPTION  " + error);

            safelyStop();
        }
    }

    private void onProjectionStopped() {
        Logging.v(TAG, "onProjectionStopped");

        try {
            // A failed teardown is only logged; the streaming state is left to onSenderStopped and
            // the stop tasks.
            boolean result = stopMediaProjection();
            if (!result) {
                Logging.e(TAG, "onProjectionStopped.stopMediaProjection  FAILED");

                throw new RenvoDexRuntimeException("Awind", -1802, "Failed to stop media projection.");
            }
        } catch (Exception error) {
            Logging.e(TAG, "onProjectionStopped  EXCEPTION  " + error);
        }
    }

    private void onSenderStarted(RenvoDexScreenPosition screenPosition) {
        Logging.v(TAG, "onSenderStarted");

        // Copies the sender's own view: a sender that started is connected and playing at the
        // position it reports.
        updateScreenPosition(screenPosition);
        updateConnectionState(RenvoDexConnectionState.Connected);
        updateStreamingState(RenvoDexStreamingState.Playing);
    }

    private void onSenderStopped() {
        Logging.v(TAG, "onSenderStopped");

        // The sender stopped streaming but is still logged in, so the connection stays Connected.
        updateConnectionState(RenvoDexConnectionState.Connected);
        updateStreamingState(RenvoDexStreamingState.Stopped);
    }

    private void onSenderDisconnected() {
        Logging.v(TAG, "onSenderStopped");

        // Streaming is set to Stopped before the connection to Disconnected, the same order
        // disconnectTask uses.
        updateStreamingState(RenvoDexStreamingState.Stopped);
        updateConnectionState(RenvoDexConnectionState.Disconnected);
    }

    private RenvoDexErrorStatus onSenderGetError() throws RenvoDexRuntimeException {
        try {
            if (sender_ == null) {
                Logging.e(TAG, "onSenderGetError  FAILED  no valid sender");
                throw new RenvoDexRuntimeException("Awind", -1601, "Sender not created, need to load.");
            }

            // Reads the sender's last error code and message and labels them with "Native" as the
            // status source.
            int errorCode = sender_.getErrorCode();
            String errorMessage = sender_.getErrorMessage();

            return new RenvoDexErrorStatus("Native", errorCode, errorMessage);
        } catch (RenvoDexRuntimeException error) {
            throw error;
        } catch (Exception error) {
            Logging.e(TAG, "onSenderGetError  EXCEPTION  " + error);

            throw new RenvoDexRuntimeException("Awind", -1, "Failed to retrieve error status.", error);
        }
    }

    // endregion


    // region -- Configuration Event Handling --


    private int unpauseImageProcessor() {
        // Returns 0 or -1 so playTask can test it with the same negative-means-failure rule it
        // uses for sender_.start.
        int result = 0;
        try {
            // setVirtualDisplaySurface handles its own errors, so -1 comes from unpause throwing.
            // With no virtual display, nothing is attached and 0 is still returned.
            setVirtualDisplaySurface();

            if (imageProcessor_ != null) {
                imageProcessor_.unpause();
            }
        } catch (Exception error) {
            Logging.e(TAG, "unpauseImageProcessor  EXCEPTION  " + error);
            result = -1;
        }

        return result;
    }

    private void pauseImageProcessor() {
        try {
            // The surface is detached before the pause, so the virtual display has nothing to
            // render into and no new images reach the ImageReader while the processor is paused.
            removeVirtualDisplaySurface();

            if (imageProcessor_ != null) {
                imageProcessor_.pause();
            }
        } catch (Exception error) {
            Logging.e(TAG, "pauseImageProcessor  EXCEPTION  " + error);
        }
    }

    // endregion

    // region -- Resource Management --

    private void updateScreenResolution() {
        // Does nothing before a load, which covers a configuration change that arrives first.
        if (sender_ == null) {
            return;
        }

        DisplayMetrics displayMetrics = getDisplayMetrics();
        Size displayMetricsSize = new Size(displayMetrics.widthPixels, displayMetrics.heightPixels);
        Logging.v(TAG, "updateScreenResolution  display metrics  wxh= " + displayMetricsSize.getWidth() + "x" + displayMetricsSize.getHeight() + " (" + Common.toRatioString(displayMetricsSize) + ")");

        // As in loadTask, the sender's chosen resolution is published, not the raw display
        // metrics.
        sender_.setScreenResolution(displayMetricsSize.getWidth(), displayMetricsSize.getHeight());
        Size preferredResolution = sender_.getScreenResolution();
        Logging.v(TAG, "updateScreenResolution  preferred resolution  wxh= " + preferredResolution.getWidth() + "x" + preferredResolution.getHeight() + " (" + Common.toRatioString(preferredResolution) + ")");

        updateScreenResolution(RenvoDexSize.from(preferredResolution));
    }

    // endregion

    // region -- Media Projection Management --

    private Size getProjectionResolution(Size source, Size target) {
        // Crops the source to the target's aspect ratio. For example, a 1920x1080 source (ratio
        // 1.78) fitted to a 1080x2340 target (ratio 0.46) keeps a height of 1080 and gets a width
        // of 1080*0.4615, which is 498.46 and floors to 498. A 1280x720 source fitted to a
        // 2340x1080 target (ratio 2.17) keeps a width of 1280 and gets a height of 1280/2.1667,
        // which is 590.77 and floors to 590.
        double sourceAspectRatio = (double) source.getWidth() / source.getHeight();
        double targetAspectRatio = (double) target.getWidth() / target.getHeight();

        double width = source.getWidth();
        double height = source.getHeight();

        // A 0x0 source gives 0/0, which is NaN, so this comparison is false and the height becomes
        // 0/ratio, or 0. The result is 0x0, which ImageReader.newInstance then rejects inside
        // startMediaProjection's try block.
        if (sourceAspectRatio > targetAspectRatio) {
            width = (height * targetAspectRatio);
        } else {
            height = (width / targetAspectRatio);
        }

        return new Size((int) Math.floor(width), (int) Math.floor(height));
    }

    private void loadMediaProjection() {
        TimeSpan start = TimeSpan.now();
        Logging.i(TAG, "media-projection.load { }");

        MediaProjectionManager mpm = (MediaProjectionManager) service_.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // The result code and data Intent from the stored capture permission create the
        // projection; the Intent is cloned, so the stored permission result is not handed to the
        // system object itself.
        mediaProjection_ = mpm.getMediaProjection(getScreenCapturePermissionResult().result(), (Intent) getScreenCapturePermissionResult().data().clone());
        // Registers onStop on the work handler, so a projection stopped by the system is reported
        // as a posted stop.
        mediaProjection_.registerCallback(MediaProjectionCallback, scheduler_.workHandler());

        Logging.i(TAG, "media-projection.load.complete { time-span: " + TimeSpan.getDelta(start) + " }");
    }

    private void loadImageReader(Size resolution, final Size sizeSuggestion) {
        TimeSpan start = TimeSpan.now();
        Logging.i(TAG, "image-reader.load { }");

        // sizeSuggestion is the projection resolution before the native adjustment; the
        // ImageReader uses the adjusted size passed as resolution.
        imageProcessor_ = new ImageProcessor(sizeSuggestion, new ImageProcessor.Sink() {
            @Override
            public boolean isReady() {
                // Frames are accepted only while the sender is projecting.
                return ((sender_ != null) && sender_.isProjecting());
            }

            @Override
            public void image(ByteBuffer byteBuffer, int width, int height, int pixelStride) {
                // Frames are sent only while projecting; otherwise the buffer goes back to the
                // processor through bufferComplete so it is not lost.
                if ((sender_ != null) && sender_.isProjecting()) {
                    sender_.send(byteBuffer, width, height, pixelStride);
                } else {
                    bufferComplete(byteBuffer);
                }
            }

            @Override
            public void rate(RenvoDexFramesStats framesStats) {
            }

            @Override
            public void clear() {
                if (sender_ != null) {
                    sender_.clear();
                }
            }
        });

        // The processor starts with the stored quality, so a quality set before streaming still
        // applies.
        imageProcessor_.quality(getQuality());

        // Holds at most 2 images in FORMAT. The processor is both the image listener and the owner
        // of the handler that runs it, so images are read on the processor's thread.
        imageReader_ = ImageReader.newInstance(resolution.getWidth(), resolution.getHeight(), FORMAT, 2);
        imageReader_.setOnImageAvailableListener(imageProcessor_, imageProcessor_.handler());

        Logging.i(TAG, "image-reader.load.complete { wxh: " + imageReader_.getWidth() + "x" + imageReader_.getHeight() + " , aspect-ratio: " + Common.toRatioString(imageReader_.getWidth(), imageReader_.getHeight()) + " , time-span: " + TimeSpan.getDelta(start) + " }");
    }

    private void loadVirtualDisplay(Size resolution) {
        TimeSpan start = TimeSpan.now();
        // The virtual display uses the service's dpi, so its content is laid out like the device
        // screen.
        int density = getDpi();
        Logging.i(TAG, "virtual-display.load { }");

        mediaProjection_.registerCallback(MediaProjectionCallback, scheduler_.workHandler());

        final int flags = DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR;
        // Renders into the ImageReader's surface. It relies on loadMediaProjection and
        // loadImageReader having run first, because it uses mediaProjection_, imageReader_ and
        // imageProcessor_.
        virtualDisplay_ = mediaProjection_.createVirtualDisplay("service.renvodex", resolution.getWidth(), resolution.getHeight(), density, flags, imageReader_.getSurface(),
                imageProcessor_.getVirtualDisplayCallback(), scheduler_.workHandler());
        // The real metrics are read back only for the log, to show what the display actually got.
        Display display = virtualDisplay_.getDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getRealMetrics(displayMetrics);

        Logging
                .i(TAG, "virtual-display.load.complete { dpi: " + displayMetrics.densityDpi + " , wxh:  " + displayMetrics.widthPixels + "x" + displayMetrics.heightPixels + " , aspect-ratio: " +
                        Common.toRatioString(displayMetrics.widthPixels, displayMetrics.heightPixels) + " , time-span: " + TimeSpan.getDelta(start) + " }");
    }

    private boolean startMediaProjection(Size resolution) {
        TimeSpan start = TimeSpan.now();
        try {
            Logging.i(TAG, "media-projection.start { resolution: " + resolution + " , aspect-ratio: " + Common.toRatioString(resolution) + " }");

            // The height is derived again from the width, and the native probe then adjusts the
            // width the reader and display use.
            int width = resolution.getWidth();
            int height = Common.height(width, resolution);
            Size projectionResolution = new Size(width, height);
            Size imageReaderSize = Native.getResolution(projectionResolution);

            // The order matters: the projection and the reader must exist before the virtual
            // display can be created from one and render into the other. Any exception is caught
            // and turned into false.
            loadMediaProjection();
            loadImageReader(imageReaderSize, projectionResolution);
            loadVirtualDisplay(imageReaderSize);

            projectionStarted_ = true;

            Logging.i(TAG, "media-projection.start.complete { resolution: " + resolution + " , aspect-ratio: " + Common.toRatioString(resolution) + " , time-span: " + TimeSpan.getDelta(start) + " }");

            return true;
        } catch (Exception error) {
            Logging.e(TAG, "media-projection.start.error { resolution: " + resolution + " , aspect-ratio: " + Common.toRatioString(resolution) + " , time-span: " + TimeSpan.getDelta(start) + " , error: " + error +
                    " }");
            return false;
        }
    }

    private void setVirtualDisplaySurface() {
        TimeSpan start = TimeSpan.now();
        try {
            // Attaches only when both objects exist, so resuming before a projection was built
            // does nothing.
            if ((virtualDisplay_ != null) && (imageReader_ != null)) {
                Logging.v(TAG, "virtual-display.set { }");
                virtualDisplay_.setSurface(imageReader_.getSurface());
                Logging.v(TAG, "virtual-display.set.complete { time-span: " + TimeSpan.getDelta(start) + " }");
            }
        } catch (Exception error) {
            Logging.e(TAG, "virtual-display.set.error { time-span: " + TimeSpan.getDelta(start) + " , error: " + error + " }");
        }
    }

    private void removeVirtualDisplaySurface() {
        TimeSpan start = TimeSpan.now();
        try {
            if (virtualDisplay_ != null) {
                Logging.v(TAG, "virtual-display.remove { }");
                // Clearing the surface stops frames without releasing the virtual display, so
                // setVirtualDisplaySurface can reattach the same reader later.
                virtualDisplay_.setSurface(null);
                Logging.v(TAG, "virtual-display.remove.complete { time-span: " + TimeSpan.getDelta(start) + " }");
            }
        } catch (Exception error) {
            Logging.e(TAG, "virtual-display.remove.error { time-span: " + TimeSpan.getDelta(start) + " , error: " + error + " }");
        }
    }

    private void resizeVirtualDisplay(int width, int height) {
        int dpi = getDpi();

        // Expects virtualDisplay_ to be set; after the resize, the reader's surface is attached
        // again with the current dpi.
        virtualDisplay_.resize(width, height, dpi);

        setVirtualDisplaySurface();
    }

    private void stopImageProcessor() {
        TimeSpan start = TimeSpan.now();

        try {
            // The surface is detached before the processor stops, so the display stops producing
            // frames first.
            removeVirtualDisplaySurface();

            if (imageProcessor_ != null) {
                Logging.i(TAG, "image-processor.stop { }");
                imageProcessor_.stop();
                Logging.i(TAG, "image-processor.stop.complete { time-span: " + TimeSpan.getDelta(start) + " }");
            }
        } catch (Exception error) {
            Logging.e(TAG, "image-processor.stop.error { time-span: " + TimeSpan.getDelta(start) + " , error: " + error + " }");
        }
    }

    private void unloadMediaProjection() {
        TimeSpan start = TimeSpan.now();
        try {
            if (mediaProjection_ != null) {
                Logging.i(TAG, "media-projection.unload { }");
                // The callback is removed before stop, so stopping the projection here does not
                // come back through onStop as another posted stop.
                mediaProjection_.unregisterCallback(MediaProjectionCallback);
                mediaProjection_.stop();
                Logging.i(TAG, "media-projection.unload.complete { time-span: " + TimeSpan.getDelta(start) + " }");
            }
        } catch (Exception error) {
            Logging.e(TAG, "media-projection.unload.error { time-span: " + TimeSpan.getDelta(start) + " , error: " + error + " }");
        } finally {
            // Set to null even when stop throws, so later teardowns skip it.
            mediaProjection_ = null;
        }
    }

    private void unloadImageReader() {
        TimeSpan start = TimeSpan.now();
        try {
            if (imageReader_ != null) {
                Logging.i(TAG, "image-reader.unload { }");
                // The reference is cleared in finally, so a close that throws still leaves the
                // field null.
                imageReader_.close();

                Logging.i(TAG, "image-reader.unload.complete { time-span: " + TimeSpan.getDelta(start) + " }");
            }
        } catch (Exception error) {
            Logging.e(TAG, "image-reader.unload.error { time-span: " + TimeSpan.getDelta(start) + " , error: " + error + " }");
        } finally {
            imageReader_ = null;
        }
    }

    private void unloadImageProcessor() {
        TimeSpan start = TimeSpan.now();
        try {
            if (imageProcessor_ != null) {
                Logging.i(TAG, "image-processor.unload { }");
                // Closed after the reader in stopMediaProjection, because the processor is the
                // reader's image listener.
                imageProcessor_.close();
                Logging.i(TAG, "image-processor.unload.complete { time-span: " + TimeSpan.getDelta(start) + " }");
            }
        } catch (Exception error) {
            Logging.e(TAG, "image-processor.unload.error { time-span: " + TimeSpan.getDelta(start) + " , error: " + error + " }");
        } finally {
            imageProcessor_ = null;
        }
    }

    private void unloadVirtualDisplay() {
        TimeSpan start = TimeSpan.now();
        try {
            if (virtualDisplay_ != null) {
                Logging.i(TAG, "virtual-display.unload { }");

                // The surface is detached before release, so the display stops rendering into a
                // reader that is about to close.
                removeVirtualDisplaySurface();

                virtualDisplay_.release();
                Logging.i(TAG, "virtual-display.unload.complete { time-span: " + TimeSpan.getDelta(start) + " }");
            }
        } catch (Exception error) {
            Logging.e(TAG, "virtual-display.unload.error { time-span: " + TimeSpan.getDelta(start) + " , error: " + error + " }");
        } finally {
            virtualDisplay_ = null;
        }
    }

    private boolean stopMediaProjection() {
        TimeSpan start = TimeSpan.now();
        try {
            Logging.i(TAG, "media-projection.stop { }");

            // Cleared first, so the flag reads false for the whole teardown.
            projectionStarted_ = false;

            // Teardown order: detach the surface and stop the processor, stop the projection, then
            // release the display, close the reader and close the processor. Each step handles its
            // own errors, so one failure does not stop the later ones.
            stopImageProcessor();

            unloadMediaProjection();

            unloadVirtualDisplay();
            unloadImageReader();
            unloadImageProcessor();

            Logging.i(TAG, "media-projection.stop.complete { time-span: " + TimeSpan.getDelta(start) + " }");

            // Because each step catches its own errors, false comes back only if something outside
            // those steps throws.
            return true;
        } catch (Exception error) {
            Logging.i(TAG, "media-projection.stop.error { time-span: " + TimeSpan.getDelta(start) + " , error: " + error + " }");

            return false;
        }
    }

    // endregion

    // region -- Native Sender Management --

    private void unloadSender() {
        try {
            if (sender_ != null) {
                // Disposes the sender; sender_ is set to null in finally even when dispose throws,
                // so no later task can use a disposed sender.
                sender_.dispose();
            }
        } catch (Exception error) {
            Logging.e(TAG, "onUnload.Awind.Sender  EXCEPTION  " + error);
        } finally {
            sender_ = null;
        }
    }

    // endregion

    // endregion

}
