/*
 * Stand-in for the native library librenvodex that the awind back end
 * (com.gardatix.renvodex.sender.components.awind.RenvoDexAwindSender) loads beside libsender.
 * Its one native, Native.getWidth(Surface), gives the width the real encoder would pick for a
 * capture surface; this one has no encoder and answers 0, so the caller keeps the surface's width.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_gardatix_renvodex_sender_components_awind_RenvoDexAwindSender_00024Native_getWidth(JNIEnv *env, jclass cls, jobject surface)
{
    return 0;
}
