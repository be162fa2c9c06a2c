package com.galsario.codec;

import android.content.res.Resources;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Captures the screen through a MediaProjection: a virtual display that mirrors the screen onto
 * the surface it is given, at the size chosen by {@link #fitSize}.
 */
public class ProjectionSource implements CaptureSource {
    private final Logger log = LoggerFactory.getLogger("ST-Codec");

    private MediaProjection projection;
    private VirtualDisplay display;
    private int width = 1280;
    private int height = 720;

    private final MediaProjection.Callback projectionCallback = new MediaProjection.Callback() {
        @Override
        public void onStop() {
            log.info("projection stopped");
        }
    };

    public ProjectionSource attachProjection(MediaProjection projection) {
        this.projection = projection;
        projection.registerCallback(projectionCallback, new Handler(Looper.getMainLooper()));
        return this;
    }

    @Override
    public boolean start() {
        return projection != null;
    }

    @Override
    public void stop() {
        if (display != null) {
            display.release();
            display = null;
        }
        if (projection != null) {
            projection.unregisterCallback(projectionCallback);
            projection.stop();
            projection = null;
        }
    }

    @Override
    public FrameSize fitSize(int width, int height) {
        this.width = width;
        this.height = height;
        return new FrameSize(width, height, -1);
    }

    @Override
    public void onSurface(Surface surface) {
        log.trace("surface:{} size:{}x{}", surface, width, height);
        if (projection == null) {
            return;
        }
        if (display == null) {
            if (surface != null) {
                display = projection.createVirtualDisplay("M360", width, height,
                        Resources.getSystem().getDisplayMetrics().densityDpi,
                        DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, surface, null, null);
            }
        } else {
            if (surface != null) {
                display.resize(width, height, Resources.getSystem().getDisplayMetrics().densityDpi);
            }
            display.setSurface(surface);
        }
    }
}
