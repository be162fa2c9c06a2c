/*
 * Static bridge to the native "stm360tx" library: public methods log a trace line and pass their
 * arguments to the matching native function. The reverse direction goes through
 * createAudioCapture, which wraps an audio callback from a registered builder, and the sendMessage
 * overloads, which post Messages to a registered Handler.
 */
package com.galsario.m360;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.Keep;

import com.galsario.m360.audio.AudioCallback;
import com.galsario.m360.audio.AudioCaptureBridge;
import com.galsario.m360.security.AuthBean;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Keep
public class AppJNI {
    private static final Logger sLogger = LoggerFactory.getLogger("ST-M360");
    private static AudioCaptureBuilder sAudioCaptureBuilder;
    private static Handler sHandler;

    static {
        try {
            // The library is loaded when the class is first initialized; a load failure is only
            // logged before nativeClassInitialize runs.
            System.loadLibrary("stm360tx");
        } catch (UnsatisfiedLinkError ex) {
            sLogger.error("Failed to load library.", ex);
        }
        nativeClassInitialize();
    }

    private static native int nativeSetContext(Context context);

    private static native void nativeClassInitialize();

    private static native boolean nativeVerifySignature(String certificate, String signature);

    private static native boolean nativeRaopConnect(String devName, int port, boolean keepAlive, byte volume,
                                                    String identity, String emailId, String pin, long capabilityCode, AuthBean authBean);

    private static native void nativeRaopStart();

    private static native void nativeRaopPause();

    private static native void nativeRaopResume();

    private static native boolean nativeRaopDisconnect();

    private static native void nativeDaemonTerminate();

    private static native boolean nativeRaopSetVolume(byte volume);

    private static native int nativeRaopGetConnErr();

    private static native boolean nativeRaopGetAuthInfo(String[] info);

    /**
     * Returns null when no builder is registered or the builder yields nothing; otherwise each
     * call builds a new callback and wraps it in a new bridge.
     */
    @Keep
    private static AudioCaptureBridge createAudioCapture() {
        if (sAudioCaptureBuilder == null) {
            sLogger.error("no audio capture provider");
            return null;
        }

        AudioCallback c = sAudioCaptureBuilder.build();
        if (c == null) {
            sLogger.error("unable to create the audio capture instance");
            return null;
        }

        AudioCaptureBridge captureBridge = new AudioCaptureBridge();
        captureBridge.setCapture(c);
        return captureBridge;
    }

    /**
     * Must be registered before native code asks for audio capture, otherwise createAudioCapture
     * returns null.
     */
    public static void setAudioCaptureBuilder(AudioCaptureBuilder builder) {
        sLogger.trace("");
        sAudioCaptureBuilder = builder;
    }

    public static int setRaopContext(Context context) {
        return nativeSetContext(context);
    }

    public static boolean verifySignature(String certificate, String signature) {
        return nativeVerifySignature(certificate, signature);
    }

    public static boolean RaopConnect(String devName, int port, boolean encrypt, byte initVolume,
                                      String identity, String emailId, String pin, long capabilityCode, AuthBean authBean) {
        sLogger.trace("");
        return nativeRaopConnect(devName, port, encrypt, initVolume, identity, emailId, pin, capabilityCode, authBean);
    }

    public static void RaopStart() {
        sLogger.trace("");
        nativeRaopStart();
    }

    public static void RaopPause() {
        sLogger.trace("");
        nativeRaopPause();
    }

    public static void RaopResume() {
        sLogger.trace("");
        nativeRaopResume();
    }

    /**
     * Synchronized on the class, so concurrent disconnects run one at a time; the other calls are
     * not serialized with it.
     */
    public synchronized static boolean RaopDisconnect() {
        sLogger.trace("");
        return nativeRaopDisconnect();
    }

    public static void RaopTerminate() {
        sLogger.trace("");
        nativeDaemonTerminate();
    }

    public static boolean RaopSetVolume(byte volume) {
        sLogger.trace("");
        return nativeRaopSetVolume(volume);
    }

    public static int RaopGetConnErr() {
        sLogger.trace("");
        return nativeRaopGetConnErr();
    }

    /**
     * The caller supplies the array and native code fills it; the boolean reports whether it did.
     */
    public static boolean RaopGetAuthInfo(String[] result) {
        sLogger.trace("");
        return nativeRaopGetAuthInfo(result);
    }

    /**
     * Until a handler is set, every sendMessage call is discarded without error.
     */
    public static void setHandler(Handler handler) {
        sHandler = handler;
    }

    /**
     * The string travels as Message.obj with the two integers in arg1 and arg2, and is delivered
     * on the handler's thread.
     */
    @Keep
    public static void sendMessage(int type, int arg1, int arg2, String data) {
        if (sHandler != null) {
            Message msg = sHandler.obtainMessage(type);
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.obj = data;
            msg.sendToTarget();
        }
    }

    @Keep
    public static void sendMessage(int type, int arg1, int arg2) {
        sLogger.trace("what:{}, arg1:{}, arg2:{}", type, arg1, arg2);
        if (sHandler != null) {
            sHandler.obtainMessage(type, arg1, arg2).sendToTarget();
        }
    }

    @Keep
    public static void sendMessage(int type, int arg1, int arg2, byte[] data) {
        if (sHandler != null) {
            Message msg = sHandler.obtainMessage(type);
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            // ByteBuffer.wrap shares the array rather than copying it, so later writes to that
            // array are visible to the receiver.
            msg.obj = ByteBuffer.wrap(data);
            msg.sendToTarget();
        }
    }

    /**
     * Supplied by the app through setAudioCaptureBuilder; a null result makes createAudioCapture
     * return null.
     */
    public interface AudioCaptureBuilder {
        AudioCallback build();
    }
}
