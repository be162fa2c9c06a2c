package com.galsario.m360.platform;

public final class AudioCaptureBridge extends AudioSink {

    private static final CaptureCallback DEFAULT_CALLBACK = new CaptureCallback() {
        @Override
        public void onOpen(AudioSink audioSink) {
            audioSink.configure(48000, 16, 512, 2);
        }

        @Override
        public void onClose() {
        }
    };

    private long mNativePtr;
    private CaptureCallback mCapture = DEFAULT_CALLBACK;

    public AudioCaptureBridge() {
    }

    public void setCapture(CaptureCallback capture) {
        mCapture = capture != null ? capture : DEFAULT_CALLBACK;
    }

    @Override
    public void configure(int sampleRate, int bits, int bufferSize, int channelCount) {
        nativeConfigure(mNativePtr, sampleRate, bits, bufferSize, channelCount);
    }

    @Override
    public void write(byte[] buffer, int offset, int size) {
        nativeWrite(mNativePtr, buffer, offset, size);
    }

    private boolean open() {
        mCapture.onOpen(this);
        return true;
    }

    private void close() {
        mCapture.onClose();
    }

    private static native void nativeConfigure(long ptr, int sampleRate, int bits, int bufferSize, int channelCount);

    private static native void nativeWrite(long ptr, byte[] buffer, int offset, int size);

    private static native void nativeClassInitialize();

    static {
        nativeClassInitialize();
    }
}
