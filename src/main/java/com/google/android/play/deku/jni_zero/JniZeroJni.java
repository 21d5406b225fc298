/*
 * Passes a ClassLoader to native code through setJniClassLoader.
 */
package com.google.android.play.deku.jni_zero;

class JniZeroJni {
    private static native void nativeSetJniClassLoader(Object classLoader);

    public final void setJniClassLoader(ClassLoader classLoader) {
        nativeSetJniClassLoader(classLoader);
    }

    public JniZeroJni() {}
}
