/*
 * Receives session data, start and stop events, and certificate checks that the messenger client
 * and server pass on from native code.
 */
package com.galsario.messenger;

import java.nio.ByteBuffer;
import java.security.cert.X509Certificate;

public interface ConnectionCallback {
    void onData(long opaque, int chl, ByteBuffer buffer);
    void onStart(long opaque);
    void onStop(long opaque);
    boolean onCerts(X509Certificate[] certs);
}
