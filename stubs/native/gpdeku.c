/*
 * Stand-in for the sidekick SDK's gpdeku native library, which reaches the system compositor (a
 * renderer, not rebuilt here). It implements NativeBridge's four natives with the public
 * SurfaceControl API: the root surface of a view and a mirror of a surface are each a new
 * SurfaceControl named after what it stands for, and release releases one.
 */
#include <jni.h>

static jclass builder_class;
static jmethodID builder_init;
static jmethodID builder_set_name;
static jmethodID builder_build;
static jmethodID surface_release;

JNIEXPORT void JNICALL
Java_com_google_android_play_deku_screencapture_NativeBridge_nativeInitialize(JNIEnv *env, jclass cls) {
    jclass builder = (*env)->FindClass(env, "android/view/SurfaceControl$Builder");
    jclass surface = (*env)->FindClass(env, "android/view/SurfaceControl");
    if (builder == NULL || surface == NULL) {
        return;
    }
    builder_class = (*env)->NewGlobalRef(env, builder);
    builder_init = (*env)->GetMethodID(env, builder, "<init>", "()V");
    builder_set_name = (*env)->GetMethodID(env, builder, "setName",
            "(Ljava/lang/String;)Landroid/view/SurfaceControl$Builder;");
    builder_build = (*env)->GetMethodID(env, builder, "build", "()Landroid/view/SurfaceControl;");
    surface_release = (*env)->GetMethodID(env, surface, "release", "()V");
}

static jobject new_surface_control(JNIEnv *env, const char *name) {
    jobject builder = (*env)->NewObject(env, builder_class, builder_init);
    if (builder == NULL) {
        return NULL;
    }
    jstring jname = (*env)->NewStringUTF(env, name);
    (*env)->CallObjectMethod(env, builder, builder_set_name, jname);
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    return (*env)->CallObjectMethod(env, builder, builder_build);
}

JNIEXPORT jobject JNICALL
Java_com_google_android_play_deku_screencapture_NativeBridge_nativeGetSurfaceControl(
        JNIEnv *env, jclass cls, jobject view) {
    return new_surface_control(env, "gpdeku root view surface");
}

JNIEXPORT jobject JNICALL
Java_com_google_android_play_deku_screencapture_NativeBridge_nativeGetMirrorSurfaceControl(
        JNIEnv *env, jclass cls, jobject surface_control) {
    return new_surface_control(env, "gpdeku mirror surface");
}

JNIEXPORT void JNICALL
Java_com_google_android_play_deku_screencapture_NativeBridge_nativeReleaseSurfaceControl(
        JNIEnv *env, jclass cls, jobject surface_control) {
    if (surface_control != NULL) {
        (*env)->CallVoidMethod(env, surface_control, surface_release);
    }
}
