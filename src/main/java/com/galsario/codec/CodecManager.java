package com.galsario.codec;

import android.content.Context;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Handler;
import android.view.Display;
import android.view.WindowManager;
import android.view.WindowMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Watches display size and rotation changes and notifies the registered callbacks
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
public class CodecManager {
    private final Logger log = LoggerFactory.getLogger("ST-Codec");
    private final DisplayManager displayManager;
    private final WindowManager windowManager;
    private final Map<Integer, DisplayEntry> entries = new HashMap<>();
    private WeakReference<CodecListener> callbackRef;

    public CodecManager(Context context) {
        log.trace("");
        displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    private void dispatchDisplayChanged(Integer displayId) {
        listener.onDisplayChanged(displayId);
    }

    public CodecManager clear() {
        log.trace("");
        entries.clear();
        return this;
    }

    public CodecManager start(Handler handler) {
        log.debug("DisplayManager start watching");

        displayManager.registerDisplayListener(listener, handler);

        // Sync current status manually
        Set<Integer> displays = new HashSet<>();
        for (Integer key : entries.keySet()) {
            DisplayEntry entry = entries.get(key);
            if (null != entry) {
                displays.add(entry.displayId);
            }
        }
        for (final Integer displayId : displays) {
            if ((null != handler) && (handler.getLooper().getThread() != Thread.currentThread())) {
                // Ensure dispatched in callback thread context when calling from other thread
                handler.post(() -> dispatchDisplayChanged(displayId));
            } else {
                listener.onDisplayChanged(displayId);
            }
        }
        return this;
    }

    public CodecManager stop() {
        log.debug("DisplayManager stop watching");
        displayManager.unregisterDisplayListener(listener);
        return this;
    }

    public CodecManager addCallback(@NonNull CodecListener cb) {
        return addCallbackForDisplay(cb, 0);
    }

    public CodecManager addCallbackForDisplay(@NonNull CodecListener cb, int displayId) {
        log.trace("cb:{} displayId:{}", cb, displayId);
        entries.put(cb.hashCode(), new DisplayEntry(displayId, cb));
        return this;
    }

    public CodecManager removeCallback(@NonNull CodecListener cb) {
        log.trace("cb:{}", cb);
        entries.remove(cb.hashCode());
        return this;
    }

    public CodecManager setCallback(CodecListener cb) {
        if (null != cb) {
            callbackRef = new WeakReference<>(cb);
            addCallbackForDisplay(cb, 0);
        } else {
            if (null != callbackRef && null != callbackRef.get()) {
                removeCallback(callbackRef.get());
            }
        }
        return this;
    }

    // Must be called in the same thread as the one registered for watching the DisplayManager
    private final DisplayManager.DisplayListener listener = new DisplayManager.DisplayListener() {
        @Override
        public void onDisplayAdded(int displayId) {
        }

        @Override
        public void onDisplayChanged(int displayId) {

            Display display = displayManager.getDisplay(displayId);
            if (null == display) {
                return;
            }

            int width;
            int height;
            int rotation = display.getRotation();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowMetrics metrics = windowManager.getMaximumWindowMetrics();
                width = metrics.getBounds().width();
                height = metrics.getBounds().height();
            } else {
                Point size = new Point();
                display.getRealSize(size);
                width = size.x;
                height = size.y;
            }

            for (Integer callbackId : entries.keySet()) {
                DisplayEntry entry = entries.get(callbackId);
                if (null == entry) {
                    continue;
                }
                if (entry.hasCallback()) {
                    entry.update(displayId, width, height, rotation);
                } else {
                    entries.remove(callbackId);
                }
            }
        }

        @Override
        public void onDisplayRemoved(int displayId) {
        }
    };

    public class DisplayEntry {
        private final int displayId;
        private final WeakReference<CodecListener> callbackRef;
        private int width;
        private int height;
        private int rotation;

        public DisplayEntry(int id, CodecListener cb) {
            displayId = id;
            callbackRef = new WeakReference<>(cb);
        }

        public void update(int id, int width, int height, int rotation) {
            if (displayId != id) {
                return;
            }
            if (this.width != width ||
                    this.height != height ||
                    this.rotation != rotation) {
                this.width = width;
                this.height = height;
                this.rotation = rotation;
                log.debug("Display:{} size:{}x{} rotation:{}", id, width, height, rotation);
                if (null != callbackRef.get()) {
                    callbackRef.get().onDisplayUpdated(id, width, height, rotation);
                }
            }
        }

        public boolean hasCallback() {
            return (null != callbackRef.get());
        }
    }

    public interface CodecListener {
        void onDisplayUpdated(int displayId, int width, int height, int rotation);
    }
}
