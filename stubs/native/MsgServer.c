/*
 * Stand-in for the native message-channel server libMsgServer (com.galsario.messenger.MessageServer),
 * a plain one: nothing in the program starts a server, so it opens no port (start reports 0 opened)
 * and has no sessions to send to, address or disconnect.
 * LIBS:
 */
#include <jni.h>
#include <stdlib.h>

#define SERVER(name) JNICALL Java_com_galsario_messenger_MessageServer_##name

JNIEXPORT jlong SERVER(nativeCreate)(JNIEnv *env, jobject thiz) {
    return (jlong) (size_t) malloc(1);
}

JNIEXPORT void SERVER(nativeRelease)(JNIEnv *env, jobject thiz, jlong h) {
    free((void *) (size_t) h);
}

JNIEXPORT jbyteArray SERVER(nativeGetAddress)(JNIEnv *env, jobject thiz, jlong h, jlong s, jboolean secure, jobject info) {
    return NULL;
}

JNIEXPORT void SERVER(nativeDisconnect)(JNIEnv *env, jobject thiz, jlong h, jlong s) {}

JNIEXPORT void SERVER(nativeSend)(JNIEnv *env, jobject thiz, jlong h, jlong s, jint chl, jobject buffer) {}

JNIEXPORT jint SERVER(nativeStart)(JNIEnv *env, jobject thiz, jlong h, jobject addresses, jint port, jint securePort) {
    return 0;
}

JNIEXPORT void SERVER(nativeStop)(JNIEnv *env, jobject thiz, jlong h) {}

JNIEXPORT void SERVER(nativeSetCert)(JNIEnv *env, jobject thiz, jlong h, jbyteArray cert) {}

JNIEXPORT void SERVER(nativeSetKey)(JNIEnv *env, jobject thiz, jlong h, jbyteArray key, jstring phrase) {}

JNIEXPORT void SERVER(nativeSetCompatible)(JNIEnv *env, jobject thiz, jlong h, jboolean compatible) {}

JNIEXPORT void SERVER(nativeSetVerify)(JNIEnv *env, jobject thiz, jlong h, jboolean verify, jbyteArray certs) {}

JNIEXPORT void SERVER(nativeSetDscp)(JNIEnv *env, jobject thiz, jlong h, jint dscp) {}

JNIEXPORT void SERVER(nativeSetLegacy)(JNIEnv *env, jobject thiz, jlong h, jboolean legacy) {}
