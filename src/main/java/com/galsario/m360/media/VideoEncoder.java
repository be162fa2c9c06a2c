package com.galsario.m360.media;

import android.os.SystemClock;

import com.galsario.codec.VideoEncoder.FrameSink;

import java.nio.ByteBuffer;

/**
 * The sink between the recorder and the stream: it passes every encoded packet on and keeps
 * the time of the last frame drawn or sent, which the FPS regulator compares with the receiver's
 * benchmark reports. Its listener hears of each start, stop and reset.
 */
public class VideoEncoder extends com.galsario.codec.VideoEncoder.ForwardingSink {
    public static final int STATE_STARTED = 1;
    public static final int STATE_STOPPED = 2;
    public static final int STATE_RESET = 3;

    public interface VideoEncoderListener {
        void onEncoderState(VideoEncoder source, int state);
    }

    private VideoEncoderListener listener;
    private volatile long lastTimestamp;

    public VideoEncoder(FrameSink out) {
        super(out);
    }

    public void setListener(VideoEncoderListener listener) {
        this.listener = listener;
    }

    private void notifyState(int state) {
        VideoEncoderListener l = listener;
        if (l != null) {
            l.onEncoderState(this, state);
        }
    }

    /** Milliseconds of the last frame drawn or sent. */
    public long getLastTimestamp() {
        return lastTimestamp;
    }

    public void onFrameDrawn() {
        lastTimestamp = SystemClock.uptimeMillis();
    }

    @Override
    public void onFrame(ByteBuffer buffer, long timestamp, boolean keyFrame) {
        lastTimestamp = timestamp / 1000;
        super.onFrame(buffer, timestamp, keyFrame);
    }

    public void start() {
        notifyState(STATE_STARTED);
    }

    public void stop() {
        notifyState(STATE_STOPPED);
    }

    public void reset() {
        lastTimestamp = 0;
        notifyState(STATE_RESET);
    }
}
