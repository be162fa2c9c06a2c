/*
 * Stand-in for the native MirrorOp sender library libsender (the awind back end's
 * com.gardatix.renvodex.sender.components.awind.MirrorOpSender and MirrorOpReceiverEndpoint).
 * The real library speaks the MirrorOp receivers' own protocol; no such receiver can be had here,
 * so this one finds none: discovery finds no receiver, a query or a login gets no answer, and
 * streaming needs a login. It keeps the settings it is given (screen resolution, preferred format,
 * remote view) and reports the last error as the real one does, through errorCode/errorMessage.
 */
#include <jni.h>

#include <string.h>

#define NOT_CONNECTED      -1
#define NO_RESPONSE        -6528101   /* MirrorOpSender's ErrorCodes.FailedToReceiveResponse */

#define NATIVE(name) Java_com_gardatix_renvodex_sender_components_awind_MirrorOpSender_00024Native_##name

static int screen_width, screen_height;
static int preferred_format;
static jboolean remote_view;
static int error_code;
static char error_message[128];

static jint fail(int code, const char *message)
{
    error_code = code;
    strncpy(error_message, message, sizeof(error_message) - 1);
    return code;
}

static jint ok(void)
{
    error_code = 0;
    error_message[0] = '\0';
    return 0;
}

JNIEXPORT void JNICALL Java_com_gardatix_renvodex_sender_components_awind_MirrorOpSender_initializeType(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL Java_com_gardatix_renvodex_sender_components_awind_MirrorOpReceiverEndpoint_initializeType(JNIEnv *env, jclass cls)
{
}

JNIEXPORT jint JNICALL NATIVE(initialize)(JNIEnv *env, jobject self)
{
    screen_width = screen_height = 0;
    preferred_format = 0;
    remote_view = JNI_FALSE;
    return ok();
}

JNIEXPORT jint JNICALL NATIVE(dispose)(JNIEnv *env, jobject self)
{
    return ok();
}

JNIEXPORT jint JNICALL NATIVE(errorCode)(JNIEnv *env, jobject self)
{
    return error_code;
}

JNIEXPORT jstring JNICALL NATIVE(errorMessage)(JNIEnv *env, jobject self)
{
    return (*env)->NewStringUTF(env, error_message);
}

JNIEXPORT jint JNICALL NATIVE(discover)(JNIEnv *env, jobject self, jobject receivers)
{
    return ok();   /* no MirrorOp receiver answers: the list stays empty */
}

JNIEXPORT jint JNICALL NATIVE(queryReceiver)(JNIEnv *env, jobject self, jstring host, jobject profile)
{
    return fail(NO_RESPONSE, "no MirrorOp receiver answered");
}

JNIEXPORT jint JNICALL NATIVE(login)(JNIEnv *env, jobject self, jstring host, jstring name, jstring password)
{
    return fail(NO_RESPONSE, "no MirrorOp receiver answered");
}

JNIEXPORT void JNICALL NATIVE(logout)(JNIEnv *env, jobject self)
{
    ok();
}

JNIEXPORT void JNICALL NATIVE(setScreenResolution)(JNIEnv *env, jobject self, jint width, jint height)
{
    screen_width = width;
    screen_height = height;
}

JNIEXPORT jobject JNICALL NATIVE(getScreenResolution)(JNIEnv *env, jobject self)
{
    jclass size = (*env)->FindClass(env, "android/util/Size");
    jmethodID init = (*env)->GetMethodID(env, size, "<init>", "(II)V");
    return (*env)->NewObject(env, size, init, screen_width, screen_height);
}

JNIEXPORT void JNICALL NATIVE(setPreferredFormat)(JNIEnv *env, jobject self, jint value)
{
    preferred_format = value;
}

JNIEXPORT jint JNICALL NATIVE(getPreferredFormat)(JNIEnv *env, jobject self)
{
    return preferred_format;
}

JNIEXPORT jboolean JNICALL NATIVE(getNegotiatedFormat)(JNIEnv *env, jobject self, jobject value)
{
    return JNI_FALSE;   /* nothing negotiated without a receiver */
}

JNIEXPORT jboolean JNICALL NATIVE(getNegotiatedResolution)(JNIEnv *env, jobject self, jobject width, jobject height)
{
    return JNI_FALSE;
}

JNIEXPORT jint JNICALL NATIVE(receiverResolution)(JNIEnv *env, jobject self, jobject width, jobject height)
{
    return fail(NOT_CONNECTED, "not logged in");
}

JNIEXPORT jint JNICALL NATIVE(getReceiverView)(JNIEnv *env, jobject self)
{
    return 0;
}

JNIEXPORT jboolean JNICALL NATIVE(isRemoteViewSettable)(JNIEnv *env, jobject self)
{
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL NATIVE(getRemoteView)(JNIEnv *env, jobject self)
{
    return remote_view;
}

JNIEXPORT void JNICALL NATIVE(setRemoteView)(JNIEnv *env, jobject self, jboolean enabled)
{
    remote_view = enabled;
}

JNIEXPORT jint JNICALL NATIVE(start)(JNIEnv *env, jobject self, jint position)
{
    return fail(NOT_CONNECTED, "not logged in");
}

JNIEXPORT jint JNICALL NATIVE(stop)(JNIEnv *env, jobject self)
{
    return fail(NOT_CONNECTED, "not logged in");
}

JNIEXPORT jint JNICALL NATIVE(clear)(JNIEnv *env, jobject self)
{
    return fail(NOT_CONNECTED, "not logged in");
}

JNIEXPORT jboolean JNICALL NATIVE(send)(JNIEnv *env, jobject self, jobject buffer, jint index, jint size, jint seq)
{
    fail(NOT_CONNECTED, "not logged in");
    return JNI_FALSE;
}
