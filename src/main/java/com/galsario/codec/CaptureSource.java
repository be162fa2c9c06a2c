package com.galsario.codec;

/**
 * Where the frames come from: started before the encoder, given the encoder's input surface
 * (or the renderer's) through {@link VideoEncoder.SurfaceListener#onSurface}, and stopped after it.
 */
public interface CaptureSource extends VideoEncoder.SurfaceListener {

    /** The size a source captures at, and the rotation of its frames in degrees (-1: none). */
    class FrameSize {
        public final int width;
        public final int height;
        public final int pixelFormat;

        public FrameSize(int width, int height, int pixelFormat) {
            this.width = width;
            this.height = height;
            this.pixelFormat = pixelFormat;
        }
    }

    boolean start();

    void stop();

    /** Chooses the capture size for an encode size of width x height; null keeps the display size. */
    FrameSize fitSize(int width, int height);
}
