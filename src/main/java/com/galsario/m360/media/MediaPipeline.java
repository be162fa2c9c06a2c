/*
 * Wires a capture source through an optional EGL renderer, paced by a fixed-rate ticker, into the
 * codec recorder. A StatsEncoder then receives the encoded frames and passes them to a FrameSink.
 * Most changes are posted to a Handler on the looper given to the constructor, so encoder start
 * and stop run on that thread in the order they were posted. EncoderState moves from IDLE to
 * VIDEO_SOURCE_READY once the source starts, then between ENCODER_STARTED and ENCODER_STOPPED, and
 * back to IDLE on reset. setDisplayState starts the codec manager and the source; start and pause
 * only start or stop the encoder. The encode size is the per-axis minimum of the local and remote
 * limits, fitted to the display by SizeFitter.
 */
package com.galsario.m360.media;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.galsario.codec.CaptureSource;
import com.galsario.codec.CaptureSource.FrameSize;
import com.galsario.codec.CodecCapabilityProbe;
import com.galsario.codec.CodecCapabilityProbe.CodecType;
import com.galsario.codec.CodecManager;
import com.galsario.codec.DefaultCodecProbe;
import com.galsario.codec.EglRenderer;
import com.galsario.codec.OrientationUtil;
import com.galsario.codec.SizeFitter;
import com.galsario.codec.SoftwareCodecProbe;
import com.galsario.codec.VideoEncoder.FrameSink;
import com.galsario.codec.VideoEncoder.QualityLevel;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import timing.TimestampEvent;

/**
 * <b>Media Pipeline</b>
 * <p>
 * Handles the management of our media recording<br>
 * <p>
 * Orientation, Display (copy) Size, Rotation changes are reported by the {@link DisplayInfo DisplayInfo} class.
 * <p>
 * More than a basic encoder it also handles:
 * <ul>
 * <li><p>Simple FPS management - <br>
 * The class supports dropping frames so that the stream matches the expected FPS rate</p></li>
 * </ul>
 */
public class MediaPipeline implements MediaControl, VideoEncoder.VideoEncoderListener, CodecManager.CodecListener {
    private final Logger logger = LoggerFactory.getLogger("ST-M360");

    private static final int DEFAULT_FPS = 30;
    private static final int DEFAULT_SCALE = 1;

    /**
     * resetState sets this to null, so setVideoSource must be called again before another session
     * can start the source.
     */
    private CaptureSource videoSource;
    /**
     * This is the package-local encoder that receives the recorder's output. startEncoder creates
     * it as a StatsEncoder, and resetState drops it.
     */
    private VideoEncoder encoder;
    /**
     * This is the codec-package encoder, created once and kept for the pipeline's whole life.
     */
    private final com.galsario.codec.VideoEncoder recorder;

    private Point maxResolution;
    private Point remoteResolution;

    private final Point displaySize = new Point();
    private SizeFitter sizeCalculator;

    private final Handler handler;
    private final CodecManager codecManager;
    private FrameSink displayState;
    private EglRenderer frameProcessor;
    private FrameTicker ticker;

    private QualityLevel quality;

    private EncoderState state;

    private DisplayInfo displayInfo;
    /**
     * -1 means no rotation has been reported yet, so a first setDisplaySize with real values is
     * not taken as a repeat.
     */
    private int displayRotation = -1;

    /**
     * -1 marks the value as unset; any value of 0 or less makes startEncoder skip the renderer and
     * ticker.
     */
    private int fps = -1;
    private final FpsRegulator fpsRegulator;

    @Override
    public synchronized void release() {
        logger.trace("");

        // Pending posts, such as a queued start or restart, are dropped so the reset posted next
        // does not run behind them.
        handler.removeCallbacksAndMessages(null);
        handler.post(() -> {
            resetState();
            codecManager.stop();
        });

        displayState = null;
    }

    /**
     * Controls our FPS during decoding.
     */
    public interface FpsRegulator {
        /**
         * Adjusts the FPS based on the input parameters.
         *
         * @param decodeFps Current decoder FPS.
         * @param captureFps Current capture FPS.
         * @param interval Time interval for adjustment.
         */
        void adjust(long decodeFps, long captureFps, long interval);
        /**
         * Resets controller settings and prepares for a new set of dynamic parameters.
         */
        void start();
        /**
         * Notify the controller to stop working.
         */
        void stop();

        void setMaxFps(int fps);

        void setTargetFps(int fps);

        int getFps();
    }

    public enum EncoderState {
        IDLE,
        VIDEO_SOURCE_READY,
        ENCODER_STARTED,
        ENCODER_STOPPED
    }

    @Override
    public synchronized void setFps(int fps) {
        logger.trace("fps:{}", fps);

        // Only a real change does anything. A restart is posted only while the encoder is running;
        // otherwise the new value is used at the next startEncoder.
        if (this.fps != fps) {
            this.fps = fps;
            if (state == EncoderState.ENCODER_STARTED) {
                handler.post(() -> {
                    restartEncoder();
                });
            }
        }
    }

    @WorkerThread
    public void setDisplaySize(int width, int height, int rotation) {
        logger.trace("width:{} height:{} rotation:{}", width, height, rotation);
        if (width == displaySize.x && height == displaySize.y && rotation == displayRotation) {
            logger.trace("skip display change");
            return;
        }

        // The new size is only stored; it is picked up the next time the encoder starts.
        displaySize.x = width;
        displaySize.y = height;
        displayRotation = rotation;
    }

    private void updateDisplay(int width, int height, int rotation, int orientation) {
        logger.trace("width:{} height:{} rotation:{} orientation:{}", width, height, rotation, orientation);

        displaySize.set(width, height);
        displayRotation = rotation;

        // While stopped, the stored size is simply used at the next start. While running, the
        // encoder is stopped and restarted to rebuild at the new size.
        if (state != EncoderState.ENCODER_STARTED) {
            logger.trace("skip not started");
            return;
        }

        stopEncoder();
        startEncoder();
    }

    @Override
    public void onDisplayUpdated(int displayId, int width, int height, int rotation) {
        this.displaySize.set(width, height);
        this.displayRotation = rotation;

        // A result of 2 means DisplayInfo assigned or flipped the orientation, which posts a
        // restart. That restart then overwrites displaySize with DisplayInfo's width and height,
        // which may have been swapped. A result of 1, a rotation change alone, is only logged.
        final int result = displayInfo.updateSize(width, height, rotation);
        if (result == 2) {
            logger.trace("size change");
            handler.post(this::onRotationChanged);
        } else if (result == 1) {
            logger.trace("rotation change");
        }
    }

    @Override

    public void setResolution(Point res) {
        logger.trace("res:{}", res);

        this.maxResolution = res;
    }

    private Point getEncodeSize() {
        logger.trace("mDisplaySize:{} mResolution:{} mRemoteResolution:{}", displaySize, maxResolution, remoteResolution);

        // Per-axis minimum of the two limits: for example, 1280x720 and 800x1280 give 800x720. It
        // is then fitted within the display by fitWithin, while getEncodeResolution uses
        // fitToSupported instead.
        Point finalRes = new Point(
                Math.min(maxResolution.x, remoteResolution.x),
                Math.min(maxResolution.y, remoteResolution.y)
        );
        return sizeCalculator.fitWithin(displaySize, finalRes);
    }

    private void onSizeChanged() {
        updateDisplay(displayInfo.width, displayInfo.height, displayInfo.rotation, displayInfo.orientation);
    }

    private void onRotationChanged() {
        updateDisplay(displayInfo.width, displayInfo.height, displayInfo.rotation, displayInfo.orientation);
    }

    @Override
    public synchronized void setDisplayState(FrameSink displayState) {
        logger.trace("");
        this.displayState = displayState;
        // Setting a sink is what starts the codec manager and the video source. A repeated call
        // resets the running session first, because startVideoSource resets whenever the state is
        // not IDLE.
        handler.post(this::onCodecReady);
    }

    private void restartEncoder() {
        stopEncoder();
        startEncoder();
    }

    private void onCodecReady() {
        codecManager.start(handler);
        startVideoSource();
    }

    @Override
    public void setQuality(QualityLevel quality) {
        logger.trace("quality:{}", quality);

        this.quality = quality;
        if (recorder != null) {
            recorder.setQuality(quality);
        }

    }

    @Override
    public void setCodecType(CodecType codecType) {
        logger.trace("type:{}", codecType);

        final CodecCapabilityProbe probe;
        // HW picks DefaultCodecProbe; any other value, null included, picks the software probe.
        // The probe's sizes and alignment feed sizeCalculator, and startEncoder later replaces the
        // recorder's listener it sets here.
        if (CodecType.HW == codecType) {
            probe = new DefaultCodecProbe();
        } else {
            probe = new SoftwareCodecProbe();
        }

        sizeCalculator.setCandidates(probe.getSupportedSizes(), probe.getAlignment());
        recorder.setListener(probe);
    }

    @Override
    public void setVideoSource(CaptureSource videoSource) {
        logger.trace("");
        this.videoSource = videoSource;
    }

    @Override
    public void onEncoderState(VideoEncoder source, int state) {
    }

    @Override
    public void onTimestamp(TimestampEvent event) {
        if (event.getTimestamp() != null && encoder != null) {
            // The event's timestamp is passed as decodeFps and the encoder's last timestamp as
            // captureFps, with interval 0. FpsController uses the second minus the first as its
            // gap.
            fpsRegulator.adjust(event.getTimestamp(), encoder.getLastTimestamp(), 0);
        }
    }

    /**
     * Paces the renderer. The scheduler sets ready every tick, and shouldDraw grants one draw per
     * tick, then refuses until the next tick. Both methods lock the same monitor because they run
     * on different threads.
     */
    public class FrameTicker implements EglRenderer.DrawCallback, Runnable {
        private final ScheduledExecutorService tickExecutor;
        private final ScheduledFuture tickFuture;
        private boolean ready;

        public FrameTicker(int fps) {
            int tickInterval;
            if (fps > 0) {
                // Integer division: 30 fps gives 33 ms (about 30.3 fps), and any rate of 0 or less
                // falls back to one tick per second.
                tickInterval = 1000 / fps;
            } else {
                tickInterval = 1000;
            }

            // ready starts true and the first run has no delay, so the first frame can be drawn at
            // once.
            ready = true;
            tickExecutor = Executors.newSingleThreadScheduledExecutor();
            tickFuture = tickExecutor.scheduleWithFixedDelay(
                    this, 0, tickInterval, TimeUnit.MILLISECONDS
            );
        }

        @Override
        public synchronized boolean shouldDraw() {
            if (ready) {
                ready = false;
                return true;
            }
            return false;
        }

        @Override
        public void onDrawn() {
            encoder.onFrameDrawn();
        }

        public void stop() {
            // Cancelling with false lets a tick that is already running finish; shutdown then ends
            // the executor's thread.
            tickFuture.cancel(false);
            tickExecutor.shutdown();
        }

        @Override
        public synchronized void run() {
            ready = true;
        }
    }

    @Override
    synchronized public void pause() {
        logger.trace("");
        // This is posted so it runs after any queued start. The source keeps running, and the
        // state becomes ENCODER_STOPPED so start can resume.
        handler.post(this::stopEncoder);
    }

    public MediaPipeline(Context context, Looper looper) {
        logger.trace("");

        handler = new Handler(looper);

        this.codecManager = new CodecManager(context);
        this.codecManager.setCallback(this);

        this.fpsRegulator = new FpsController();

        this.maxResolution = new Point(1280, 720);
        this.remoteResolution = new Point(1280, 720);
        this.quality = QualityLevel.HIGH;

        this.state = EncoderState.IDLE;

        this.sizeCalculator = new SizeFitter();
        this.displayInfo = new DisplayInfo();

        this.recorder = new com.galsario.codec.VideoEncoder();
        this.recorder.setQuality(quality);
        this.recorder.setIFrameInterval(1);

        // This goes last because it needs sizeCalculator and recorder, which are created above.
        setCodecType(CodecType.HW);
    }

    private void stopEncoder() {
        logger.trace("+ mState:{}", state);

        // The ticker and renderer are stopped whatever the state, but the recorder and encoder
        // only when started. The old ticker and renderer references stay until the next start
        // replaces them.
        if (ticker != null) {
            ticker.stop();
        }

        if (frameProcessor != null) {
            frameProcessor.stop();
        }

        if (state == EncoderState.ENCODER_STARTED) {
            recorder.stop();
            encoder.reset();
            state = EncoderState.ENCODER_STOPPED;
        }

        logger.trace("-");
    }

    private Point computeCaptureSize(FrameSize res) {
        Point size = new Point();
        // Without a size from the source, the capture uses the display size.
        if (res == null) {
            size.x = displaySize.x;
            size.y = displaySize.y;
        } else {
            size.x = res.width;
            size.y = res.height;
        }
        return size;
    }

    private int computeRotation(int displayRotation, FrameSize res) {
        // This subtracts res.pixelFormat from the display rotation in degrees and adds 360 once if
        // the result is negative. For example, 90 - 270 = -180 becomes 180. A null or -1 value
        // means no rotation.
        if (res == null || res.pixelFormat == -1) {
            return 0;
        }

        int angle = OrientationUtil.rotationToDegrees(displayRotation);
        angle -= res.pixelFormat;

        if (angle < 0) {
            angle += 360;
        }

        return angle;
    }

    private void startEncoder() {
        logger.trace("mState:{}", state);

        // Only a ready source or a stopped encoder may start. IDLE, which has no source, and an
        // already started encoder are refused, so a duplicate start does nothing.
        switch (state) {
            case VIDEO_SOURCE_READY:
            case ENCODER_STOPPED:
                break;
            default:
                logger.warn("not in paused state");
                return;
        }

        if (fps <= 0) {
            ticker = null;
            frameProcessor = null;
            recorder.setListener(videoSource);
        } else {
            ticker = new FrameTicker(fps);
            frameProcessor = new EglRenderer(videoSource).init();
            recorder.setListener(new EglRenderer.InputSurfaceBinder(frameProcessor, ticker));
        }

        // The source is asked for a capture size near the supported encode size, while the
        // recorder gets the fitWithin size computed next.
        FrameSize captureSize = videoSource.fitSize(getEncodeResolution().x, getEncodeResolution().y);
        Point captureRes = computeCaptureSize(captureSize);
        Point encodeRes = getEncodeSize();

        logger.info("Capture size {}x{}", captureRes.x, captureRes.y);
        logger.info("Encode size {}x{}", encodeRes.x, encodeRes.y);

        if (frameProcessor != null) {
            frameProcessor.configure(captureRes.x, captureRes.y, computeRotation(displayRotation, captureSize));
            frameProcessor.start();
        }

        // The encoder is created once and reused across restarts; it is reset before each recorder
        // start.
        if (encoder == null) {
            StatsEncoder encoder = new StatsEncoder(displayState);
            encoder.setListener(this);
            this.encoder = encoder;
        }

        encoder.reset();
        recorder.setFrameSink(encoder);

        try {
            recorder.start(encodeRes.x, encodeRes.y, fps);
            state = EncoderState.ENCODER_STARTED;
        } catch (Exception ex) {
            logger.warn("Failed to start recorder\n", ex);
            state = EncoderState.ENCODER_STOPPED;
        }
    }

    @Override
    public synchronized void start() {
        logger.trace("");
        handler.post(this::startEncoder);
    }

    @Override
    public void setRemoteResolution(Point res) {
        logger.trace("res:{}", res);
        if (res.x == 0 || res.y == 0) {
            logger.warn("Invalid resolution!");
            return;
        }
        this.remoteResolution = res;
    }

    @Override
    public int getFps() {
        if (encoder != null && encoder instanceof StatsEncoder) {
            // This is the mean frame count of StatsEncoder's last few one-second windows, and 0
            // while no encoder exists.
            return ((StatsEncoder) encoder).getAverageFps();
        } else {
            return 0;
        }
    }

    @Override
    public Point getEncodeResolution() {
        logger.trace("mDisplaySize:{} mResolution:{} mRemoteResolution:{}", displaySize, maxResolution, remoteResolution);

        Point finalRes = new Point(
                Math.min(maxResolution.x, remoteResolution.x),
                Math.min(maxResolution.y, remoteResolution.y)
        );

        return sizeCalculator.fitToSupported(displaySize, finalRes);
    }

    @Override
    public int getBitrate() {
        if (encoder != null && encoder instanceof StatsEncoder) {
            // This counts bytes per one-second window, averaged, and is 0 while no encoder exists.
            return ((StatsEncoder) encoder).getAverageBps();
        } else {
            return 0;
        }
    }

    private void startVideoSource() {
        logger.trace("mState:{}", state);

        // The regulator is restarted for each session with a ceiling of 30 and a floor of 1.
        fpsRegulator.setMaxFps(DEFAULT_FPS);
        fpsRegulator.setTargetFps(1);
        fpsRegulator.start();

        if (state != EncoderState.IDLE) {
            resetState();
        }

        if (videoSource == null) {
            logger.warn("No videoSource");
            return;
        }

        if (!videoSource.start()) {
            logger.warn("Failed to start videoSource");
            return;
        }

        state = EncoderState.VIDEO_SOURCE_READY;
        // startEncoder creates the encoder before it starts the recorder, so encoder.start begins
        // the stats timer even if the recorder failed to start.
        startEncoder();
        encoder.start();
    }

    private void resetState() {
        logger.trace("+ mState:{}", state);

        // The order matters: the encoder is stopped while the state still shows it as started, and
        // only then are the source and StatsEncoder released and the state set to IDLE.
        fpsRegulator.stop();

        stopEncoder();

        if (videoSource != null) {
            videoSource.stop();
            videoSource = null;
        }

        if (encoder != null) {
            encoder.stop();
            encoder = null;
        }

        state = EncoderState.IDLE;
        logger.trace("-");

    }

    /**
     * This class holds information about the display (orientation, rotation, size)
     */
    public final static class DisplayInfo {
        /**
         * These values match Android's Configuration orientation constants: 0 undefined, 1
         * portrait, 2 landscape.
         */
        public final static int ORIENTATION_UNSET = 0;
        public final static int ORIENTATION_PORTRAIT = 1;
        public final static int ORIENTATION_LANDSCAPE = 2;

        public int width = -1;
        public int height = -1;
        public int rotation = 0;
        /**
         * @see Configuration#orientation
         */
        public int orientation = ORIENTATION_UNSET;

        private DisplayInfo() {
        }

        /**
         * Updates the ORIENTATION. The ORIENTATION is either reported explicity by the system or
         * calculated based on the size
         *
         * @return {@code true} if an orientation change occurred.
         */
        private boolean updateOrientation() {
            // An unset orientation is derived from the aspect ratio, and a square counts as
            // portrait. A known orientation that disagrees with the size swaps width and height:
            // for example, portrait with 1920x1080 becomes 1080x1920. Any other orientation value
            // changes nothing.
            switch (orientation) {
                case ORIENTATION_UNSET:
                    orientation = width <= height
                            ? ORIENTATION_PORTRAIT
                            : ORIENTATION_LANDSCAPE;
                    return true;
                case ORIENTATION_PORTRAIT:
                    if (width > height) {
                        break;
                    }
                    return false;
                case ORIENTATION_LANDSCAPE:
                    if (width < height) {
                        break;
                    }
                    return false;
                default:
                    return false;
            }

            final int tmp = width;
            width = height;
            height = tmp;
            return true;
        }

        /**
         * @param width    New size width.
         * @param height   New size height.
         * @param rotation New rotation
         * @return {@code 2} if size change occurred<br>
         * {@code 1} if rotation change occurred<br>
         * {@code 0} if nothing changed
         */
        public int updateSize(int width, int height, int rotation) {
            // The size is always overwritten. It returns 2 only when updateOrientation reports a
            // change, so new dimensions that agree with the current orientation give 0 or 1.
            this.width = width;
            this.height = height;

            boolean rotationChanged = false;

            if (this.rotation != rotation) {
                this.rotation = rotation;
                rotationChanged = true;
            }

            if (updateOrientation()) {
                return 2;
            }

            return rotationChanged ? 1 : 0;
        }

        /**
         * @param orientation {@link Configuration#ORIENTATION_LANDSCAPE Configuration#ORIENTATION_LANDSCAPE}<br>
         *                    - {@link Configuration#ORIENTATION_PORTRAIT Configuration#ORIENTATION_PORTRAIT}
         * @return {@code true} if the orientation changed and a known size was updated for it
         */
        public boolean setOrientation(int orientation) {
            // An unchanged value returns false. Otherwise the value is stored, and true comes back
            // whenever a positive size is known, even if no swap was needed.
            if (this.orientation == orientation) {
                return false;
            }
            this.orientation = orientation;

            if (width > 0 && height > 0) {
                updateOrientation();
                return true;
            }

            return false;
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        if (displayInfo.setOrientation(newConfig.orientation)) {
            // A true result posts onSizeChanged, which restarts the encoder if it is running.
            handler.post(this::onSizeChanged);
        }
    }
}
