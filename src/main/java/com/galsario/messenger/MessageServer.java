/*
 * Wraps a native message server behind an opaque long handle that, unlike in the client, is
 * created only by an explicit init call. start passes a list of addresses (empty when none is
 * given) plus an insecure and a secure port to native code and returns its int result, or zero
 * when not initialised. The ports are 7200 and 7201 until an initialised start stores new ones,
 * which the getters and later starts then use. Native sessions report back through private @Keep
 * methods that forward to the one ConnectionCallback set by setCallback.
 */
package com.galsario.messenger;

import androidx.annotation.Keep;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Keep
public class MessageServer {
    static {
        // Loads the server's native library when the class is first initialised, which the native
        // methods below need in order to link.
        System.loadLibrary("MsgServer");
    }

    private final Logger mLogger = LoggerFactory.getLogger("ST-Message");

    /**
     * The handle is zero until init and again after release. No constructor calls init, so
     * configuration calls made before init only log "not init".
     */
    private long mOpaque;
    private ConnectionCallback mCallback;
    /**
     * Default ports for the no-port start overloads. They are replaced only by a start call made
     * while the handle is set.
     */
    private int mInsecurePort = 7200;
    private int mSecurePort = 7201;

    public void compat(boolean compatible) {
        if (mOpaque != 0L) {
            nativeSetCompatible(mOpaque, compatible);
        } else {
            mLogger.warn("not init");
        }
    }

    public void disconnect(long handle) {
        // Calls native code with no zero-handle check, unlike the other wrappers, so callers
        // should use it only between init and release.
        nativeDisconnect(mOpaque, handle);
    }

    public void dscp(int dscp) {
        if (mOpaque != 0L) {
            nativeSetDscp(mOpaque, dscp);
        } else {
            mLogger.warn("not init");
        }
    }

    public AddressInfo getAddress(long opaque, boolean secure) throws UnknownHostException {
        mLogger.trace("sessionId:{}", opaque);

        if (mOpaque != 0L) {
            AddressInfo info = new AddressInfo();
            byte[] address = nativeGetAddress(mOpaque, opaque, secure, info);
            // The native call gets info and returns raw address bytes. Only 4- or 16-byte arrays
            // convert, and any other length throws UnknownHostException.
            info.address = InetAddress.getByAddress(address);
            return info;
        } else {
            mLogger.warn("not init");
        }

        // Null is returned only when init has not run or release has already reset the handle.
        return null;
    }

    public void init() {
        mLogger.trace("");
        if (mOpaque == 0L) {
            // Creates the native server only once. Calling init again logs a warning until release
            // sets the handle back to zero.
            mOpaque = nativeCreate();
            mLogger.info("LibMessenger v{}", "1.2.15");
        } else {
            mLogger.warn("already created");
        }
    }

    public void legacy(boolean enable) {
        if (mOpaque != 0L) {
            nativeSetLegacy(mOpaque, enable);
        } else {
            mLogger.warn("not init");
        }
    }

    public void release() {
        mLogger.trace("");
        if (mOpaque != 0L) {
            nativeRelease(mOpaque);
            // Zeroing the handle lets init create a new server and turns the other wrappers into
            // warnings.
            mOpaque = 0L;
        } else {
            mLogger.warn("already released");
        }
    }

    public void send(long opaque, int chl, @NonNull ByteBuffer buffer) {
        mLogger.trace("sessionId:{} type:{} buffer position:{} limit:{}", opaque, chl, buffer.position(), buffer.limit());

        if (mOpaque != 0L) {
            // The native side needs a direct buffer
            ByteBuffer direct;
            if (buffer.isDirect()) {
                direct = buffer;
            } else {
                // Copies the remaining bytes into a direct buffer of exactly that size. For
                // position 3 and limit 15 that is 12 bytes, and the caller's position advances to
                // 15. Direct buffers are passed through unchanged.
                direct = ByteBuffer.allocateDirect(buffer.remaining());
                direct.put(buffer);
            }
            nativeSend(mOpaque, opaque, chl, direct);
        } else {
            mLogger.warn("not init");
        }
    }

    public void setCert(byte[] cert) {
        if (mOpaque != 0L) {
            nativeSetCert(mOpaque, cert);
        } else {
            mLogger.warn("not init");
        }
    }

    public void setKey(byte[] cert, String phrase) {
        if (mOpaque != 0L) {
            nativeSetKey(mOpaque, cert, phrase);
        } else {
            mLogger.warn("not init");
        }
    }

    public void setVerify(boolean verify, @Nullable byte[] certs) {
        mLogger.trace("enable:{}", verify);
        if (mOpaque != 0L) {
            nativeSetVerify(mOpaque, verify, certs);
        } else {
            mLogger.warn("not init");
        }
    }

    public int start() {
        // Both short overloads go through the three-argument start with the stored ports. A plain
        // start() therefore sends an empty address list and 7200/7201 unless an earlier start
        // changed them.
        return start(new ArrayList<>());
    }

    public int start(List<String> address) {
        return start(address, mInsecurePort, mSecurePort);
    }

    public int start(List<String> address, int insecurePort, int securePort) {
        int open_count = 0;
        mLogger.trace("address:{}", address);

        List<String> addresses = address;
        // Null is turned into an empty list because the native start declares a non-null List.
        if (addresses == null) {
            addresses = new ArrayList<>();
        }

        if (mOpaque != 0L) {
            // The ports are stored before the native call, so the getters report them whatever
            // native start returns. With the handle at zero they stay unchanged and 0 is returned.
            mInsecurePort = insecurePort;
            mSecurePort = securePort;
            open_count = nativeStart(mOpaque, addresses, mInsecurePort, mSecurePort);
        } else {
            mLogger.warn("not init");
        }
        return open_count;
    }

    /**
     * Returns the port from the last start made while initialised, or the default 7200.
     */
    public int getInsecurePort() {
        return mInsecurePort;
    }

    /**
     * Returns the secure port from the last initialised start, or the default 7201.
     */
    public int getSecurePort() {
        return mSecurePort;
    }

    public void stop() {
        mLogger.trace("");
        if (mOpaque != 0L) {
            nativeStop(mOpaque);
        } else {
            mLogger.warn("not init");
        }
    }

    public void setCallback(ConnectionCallback callback) {
        mCallback = callback;
    }

    private native long nativeCreate();
    private native void nativeRelease(long server);
    private native byte[] nativeGetAddress(long server, long opaque, boolean secure, AddressInfo info);
    private native void nativeDisconnect(long server, long handle);
    private native void nativeSend(long server, long opaque, int chl, ByteBuffer buffer);
    private native int nativeStart(long server, @NonNull List<String> address, int insecurePort, int securePort);
    private native void nativeStop(long server);
    private native void nativeSetCert(long server, byte[] cert);
    private native void nativeSetKey(long server, byte[] cert, String Phrase);
    private native void nativeSetCompatible(long server, boolean compatible);
    private native void nativeSetVerify(long server, boolean verify, byte[] certs);
    private native void nativeSetDscp(long server, int dscp);
    private native void nativeSetLegacy(long server, boolean legacy);

    @Keep
    private void onSessionData(long opaque, int chl, @NonNull ByteBuffer buffer) {
        mLogger.trace("sessionId:{} type:{} buffer position:{} limit:{}", opaque, chl, buffer.position(), buffer.limit());

        // Copy native direct buffers to the heap before handing them to the callback
        if (buffer.isDirect()) {
            // Copies a direct buffer's remaining bytes to the heap and rewinds the copy. Position
            // 4 and limit 20 become a 16-byte buffer at position 0, and the native buffer's
            // position ends at 20.
            ByteBuffer heap = ByteBuffer.allocate(buffer.remaining());
            heap.put(buffer);
            ((Buffer) heap).rewind();
            buffer = heap;
        }

        if (mCallback != null) {
            // Without a callback the data is logged and then dropped.
            mCallback.onData(opaque, chl, buffer);
        }
    }

    @Keep
    private void onSessionStart(long opaque) {
        mLogger.trace("sessionId:{}", opaque);

        if (mCallback != null) {
            mCallback.onStart(opaque);
        }
    }

    @Keep
    private void onSessionStop(long opaque) {
        mLogger.trace("sessionId:{}", opaque);

        if (mCallback != null) {
            mCallback.onStop(opaque);
        }
    }

    @Keep
    private boolean onVerifyCerts(@NonNull ByteBuffer buffer) {
        mLogger.trace("buffer position:{} limit:{}", buffer.position(), buffer.limit());

        // Reads all remaining bytes. generateCertificates can return several certificates parsed
        // from this one block.
        byte[] cert = new byte[buffer.remaining()];
        buffer.get(cert);

        try {
            CertificateFactory df = CertificateFactory.getInstance("X.509");
            Certificate[] certs;

            ByteArrayInputStream in = new ByteArrayInputStream(cert);
            Collection<? extends Certificate> cs = df.generateCertificates(in);
            // The X509Certificate[0] argument gives the array the runtime type that the cast on
            // the callback call requires.
            certs = cs.toArray(new X509Certificate[0]);
            // Returns the callback's verdict when one is set, true when none is set, and false
            // when X.509 parsing fails.
            if (mCallback != null) {
                return mCallback.onCerts((X509Certificate[]) certs);
            }
        } catch (CertificateException certificateException) {
            mLogger.warn("Failed to generate certificate\n", certificateException);
            return false;
        }
        return true;
    }
}
