/*
 * A plain stand-in for the native engine (the renderer and the game's script runtime), which is
 * not rebuilt here. Each native method of the Java code logs its name and arguments through
 * android.util.Log under the tag "egret", so that runs and tests can read what reached the
 * engine. nativeUpdate answers that a frame is ready. It does nothing else.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static jclass logClass;
static jmethodID logD;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    (*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6);
    logClass = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "android/util/Log"));
    logD = (*env)->GetStaticMethodID(env, logClass, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
    return JNI_VERSION_1_6;
}

static void say(JNIEnv *env, const char *format, ...) {
    char text[1024];
    va_list args;
    va_start(args, format);
    vsnprintf(text, sizeof text, format, args);
    va_end(args);
    jstring tag = (*env)->NewStringUTF(env, "egret"), message = (*env)->NewStringUTF(env, text);
    (*env)->CallStaticIntMethod(env, logClass, logD, tag, message);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, message);
}

/* Logs name and two Java strings. */
static void sayStrings(JNIEnv *env, const char *name, jstring a, jstring b) {
    const char *x = (*env)->GetStringUTFChars(env, a, NULL), *y = (*env)->GetStringUTFChars(env, b, NULL);
    say(env, "%s %s %s", name, x, y);
    (*env)->ReleaseStringUTFChars(env, a, x);
    (*env)->ReleaseStringUTFChars(env, b, y);
}

/* Logs name and each pointer as id:x,y. */
static void sayTouches(JNIEnv *env, const char *name, jintArray ids, jfloatArray xs, jfloatArray ys) {
    char text[768];
    int length = snprintf(text, sizeof text, "%s", name);
    jint *id = (*env)->GetIntArrayElements(env, ids, NULL);
    jfloat *x = (*env)->GetFloatArrayElements(env, xs, NULL), *y = (*env)->GetFloatArrayElements(env, ys, NULL);
    for (jsize i = 0; i < (*env)->GetArrayLength(env, ids) && length < (int) sizeof text; i++)
        length += snprintf(text + length, sizeof text - length, " %d:%g,%g", id[i], x[i], y[i]);
    (*env)->ReleaseIntArrayElements(env, ids, id, JNI_ABORT);
    (*env)->ReleaseFloatArrayElements(env, xs, x, JNI_ABORT);
    (*env)->ReleaseFloatArrayElements(env, ys, y, JNI_ABORT);
    say(env, "%s", text);
}

#define J(type, name) JNIEXPORT type JNICALL Java_org_egret_runtime_##name

J(void, core_GLView_nativeInit)(JNIEnv *env, jclass c) { say(env, "nativeInit"); }
J(void, core_GLView_nativeStart)(JNIEnv *env, jclass c) { say(env, "nativeStart"); }
J(jboolean, core_GLView_nativeUpdate)(JNIEnv *env, jclass c) { say(env, "nativeUpdate"); return JNI_TRUE; }
J(void, core_GLView_nativeResizeSurface)(JNIEnv *env, jclass c, jint w, jint h) { say(env, "nativeResizeSurface %d %d", w, h); }
J(void, core_GLView_nativePause)(JNIEnv *env, jclass c) { say(env, "nativePause"); }
J(void, core_GLView_nativeResume)(JNIEnv *env, jclass c) { say(env, "nativeResume"); }
J(void, core_GLView_nativeDestroy)(JNIEnv *env, jclass c) { say(env, "nativeDestroy"); }

J(void, core_JNIShell_create)(JNIEnv *env, jclass c, jint w, jint h) { say(env, "create %d %d", w, h); }
J(void, core_JNIShell_setJNIContext)(JNIEnv *env, jclass c, jobject player, jobject assets, jstring cachePath) {
    const char *path = (*env)->GetStringUTFChars(env, cachePath, NULL);
    say(env, "setJNIContext %s %s %s", player ? "player" : "null", assets ? "assets" : "null", path);
    (*env)->ReleaseStringUTFChars(env, cachePath, path);
}
J(void, core_JNIShell_setOption)(JNIEnv *env, jclass c, jstring key, jstring value) { sayStrings(env, "setOption", key, value); }
J(void, core_JNIShell_setLogLevel)(JNIEnv *env, jclass c, jint level) { say(env, "setLogLevel %d", level); }

J(void, component_externalInterface_ExternalInterface_callJSInterface)(JNIEnv *env, jclass c, jstring name, jstring value) {
    sayStrings(env, "callJSInterface", name, value);
}

J(void, component_hmi_MotionManager_nativeTouchesBegin)(JNIEnv *env, jclass c, jint id, jfloat x, jfloat y) { say(env, "nativeTouchesBegin %d:%g,%g", id, x, y); }
J(void, component_hmi_MotionManager_nativeTouchesEnd)(JNIEnv *env, jclass c, jint id, jfloat x, jfloat y) { say(env, "nativeTouchesEnd %d:%g,%g", id, x, y); }
J(void, component_hmi_MotionManager_nativeTouchesMove)(JNIEnv *env, jclass c, jintArray ids, jfloatArray xs, jfloatArray ys) { sayTouches(env, "nativeTouchesMove", ids, xs, ys); }
J(void, component_hmi_MotionManager_nativeTouchesCancel)(JNIEnv *env, jclass c, jintArray ids, jfloatArray xs, jfloatArray ys) { sayTouches(env, "nativeTouchesCancel", ids, xs, ys); }

J(void, component_device_NetworkStateListener_nativeNetworkChanged)(JNIEnv *env, jclass c, jint type) { say(env, "nativeNetworkChanged %d", type); }
J(void, component_device_MemoryUsageInfo_nativeTrimMemory)(JNIEnv *env, jclass c, jint level) { say(env, "nativeTrimMemory %d", level); }
J(void, component_device_MemoryUsageInfo_nativeLowMemory)(JNIEnv *env, jclass c) { say(env, "nativeLowMemory"); }
