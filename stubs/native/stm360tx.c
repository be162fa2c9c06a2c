/*
 * Stand-in for the native audio sender libstm360tx (com.galsario.m360.AppJNI), a plain one: it
 * sends no audio. RaopConnect opens a TCP connection to the receiver's audio port and succeeds when
 * the receiver accepts it (else the error is 404, not found); RaopDisconnect closes it. Only the
 * natives that AppJNI calls are here.
 * LIBS:
 */
#include <jni.h>

#include <netdb.h>
#include <stdio.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

static int connection = -1;
static int last_error = 0;

JNIEXPORT void JNICALL Java_com_galsario_m360_AppJNI_nativeClassInitialize(JNIEnv *env, jclass cls) {
}

JNIEXPORT jint JNICALL Java_com_galsario_m360_AppJNI_nativeSetContext(JNIEnv *env, jclass cls, jobject context) {
    return 0;
}

JNIEXPORT jboolean JNICALL Java_com_galsario_m360_AppJNI_nativeRaopConnect(JNIEnv *env, jclass cls, jstring address,
        jint port, jboolean keepAlive, jbyte volume, jstring identity, jstring emailId, jstring pin,
        jlong capabilityCode, jobject authBean) {
    char service[16];
    struct addrinfo hints = {0}, *list = NULL, *ai;
    const char *host = (*env)->GetStringUTFChars(env, address, NULL);
    snprintf(service, sizeof service, "%d", port);
    hints.ai_socktype = SOCK_STREAM;
    int fd = -1;
    if (getaddrinfo(host, service, &hints, &list) == 0) {
        for (ai = list; ai != NULL && fd < 0; ai = ai->ai_next) {
            fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
            struct timeval timeout = {5, 0};
            setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &timeout, sizeof timeout);
            if (fd >= 0 && connect(fd, ai->ai_addr, ai->ai_addrlen) != 0) {
                close(fd);
                fd = -1;
            }
        }
        freeaddrinfo(list);
    }
    (*env)->ReleaseStringUTFChars(env, address, host);
    if (connection >= 0) close(connection);
    connection = fd;
    last_error = fd >= 0 ? 0 : 404;
    return fd >= 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_galsario_m360_AppJNI_nativeRaopStart(JNIEnv *env, jclass cls) {
}

JNIEXPORT jboolean JNICALL Java_com_galsario_m360_AppJNI_nativeRaopDisconnect(JNIEnv *env, jclass cls) {
    if (connection < 0) return JNI_FALSE;
    close(connection);
    connection = -1;
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_galsario_m360_AppJNI_nativeRaopGetConnErr(JNIEnv *env, jclass cls) {
    return last_error;
}

/* No digest challenge ever comes from this stand-in's connection. */
JNIEXPORT jboolean JNICALL Java_com_galsario_m360_AppJNI_nativeRaopGetAuthInfo(JNIEnv *env, jclass cls,
        jobjectArray info) {
    return JNI_FALSE;
}
