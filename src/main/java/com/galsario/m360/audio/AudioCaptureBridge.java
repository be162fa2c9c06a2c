/*
 * Connects native code to a pluggable AudioCallback. Native code calls open and close, which start
 * and stop the current callback. The callback pushes its format and PCM data back through
 * configure and write, which pass them to native methods keyed by mNativePtr.
 */
package com.galsario.m360.audio;

import androidx.annotation.Keep;

@Keep
public final class AudioCaptureBridge extends AudioSink {

    @Keep
    private long mNativePtr;

    private AudioCallback mCapture = DEFAULT_CALLBACK;

    private native static void nativeClassInitialize();
    private native static void nativeConfigure(long nativePtr, int sampleRate, int sampleSize, int samplesPerFrame, int channels);
    private native static void nativeWrite(long nativePtr, byte[] buffer, int offset, int size);

    public void setCapture(AudioCallback capture) {
        // Null restores the default callback, so open never dereferences null.
        mCapture = capture == null ? DEFAULT_CALLBACK : capture;
    }

    @Override
    public void configure(int sampleRate, int sampleSize, int samplesPerFrame, int channels) {
        nativeConfigure(mNativePtr, sampleRate, sampleSize, samplesPerFrame, channels);
    }

    @Override
    public void write(byte[] buffer, int offset, int size) {
        nativeWrite(mNativePtr, buffer, offset, size);
    }

    @Keep
    private boolean open() {
        mCapture.start(this);
        return true;
    }

    @Keep
    private void close() {
        mCapture.stop();
    }

    static {
        nativeClassInitialize();
    }

    private static final AudioCallback DEFAULT_CALLBACK = new AudioCallback() {
        @Override
        public void start(AudioSink sink) {
            // The default only announces a 48 kHz, 16-bit, 512-sample, 2-channel format and writes
            // no data.
            sink.configure(48000, 16, 512, 2);
        }

        @Override
        public void stop() {
        }
    };

}
