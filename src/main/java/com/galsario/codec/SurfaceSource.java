/*
 * Defines a lifecycle contract for a component that is started, stopped and given Surfaces to
 * attach or detach. It also holds two stock implementations: one ignores every call, and the other
 * passes each call to a wrapped delegate.
 */
package com.galsario.codec;

import android.view.Surface;

public interface SurfaceSource {
    void start();

    void stop();

    void attachSurface(Surface surface);

    void detachSurface(Surface surface);

    class NoOpCallback implements SurfaceSource {

        @Override
        public void start() {
        }

        @Override
        public void stop() {
        }

        @Override
        public void attachSurface(Surface surface) {
        }

        @Override
        public void detachSurface(Surface surface) {
        }
    }

    class ForwardingCallback implements SurfaceSource {
        /**
         * May be null. Every forwarding method checks it on each call and does nothing when it is
         * null, so a forwarder without a delegate behaves like NoOpCallback.
         */
        public final SurfaceSource delegate;

        public ForwardingCallback(SurfaceSource delegate) {
            this.delegate = delegate;
        }

        @Override
        public void start() {
            if (delegate != null) {
                delegate.start();
            }
        }

        @Override
        public void stop() {
            if (delegate != null) {
                delegate.stop();
            }
        }

        @Override
        public void attachSurface(Surface surface) {
            if (delegate != null) {
                delegate.attachSurface(surface);
            }
        }

        @Override
        public void detachSurface(Surface surface) {
            if (delegate != null) {
                delegate.detachSurface(surface);
            }
        }
    }

}
