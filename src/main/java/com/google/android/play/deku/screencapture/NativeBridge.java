/*
 * Loads the native library once and forwards SurfaceControl requests to native methods: get a
 * view's surface, make a mirror of a surface, release a surface. ensureInitialized must run first;
 * until then each getter logs an error and returns null, and release logs and does nothing.
 */
package com.google.android.play.deku.screencapture;

import util.text.StringLookup;

import android.view.SurfaceControl;
import android.view.View;

import com.google.android.play.deku.DekuLog;

import java.util.concurrent.atomic.AtomicBoolean;

class NativeBridge {

	/**
	 * Set only after both the library load and nativeInitialize succeed, so a failure leaves it
	 * false and a later call tries again.
	 */
	public final AtomicBoolean initialized = new AtomicBoolean(false);

	public NativeBridge() {}

	public final void ensureInitialized() {
		if (this.initialized.get()) {
			return;
		}
		try {
			System.loadLibrary("gpdeku");
		} catch (UnsatisfiedLinkError e) {
			// A library that is missing or cannot be loaded surfaces as IllegalStateException.
			throw new IllegalStateException("Failed to load native library", e);
		}
		nativeInitialize();
		this.initialized.set(true);
	}

	private static native void nativeInitialize();

	public final SurfaceControl getSurfaceControl(View view) {
		if (this.initialized.get()) {
			return nativeGetSurfaceControl(view);
		}
		DekuLog.e(StringLookup.get(1507));
		return null;
	}

	public final SurfaceControl getMirrorSurfaceControl(SurfaceControl surfaceControl) {
		if (this.initialized.get()) {
			return nativeGetMirrorSurfaceControl(surfaceControl);
		}
		DekuLog.e("Native library is not initialized");
		return null;
	}

	public final void releaseSurfaceControl(SurfaceControl surfaceControl) {
		if (this.initialized.get()) {
			nativeReleaseSurfaceControl(surfaceControl);
		} else {
			DekuLog.e("Native library is not initialized");
		}
	}

	private static native SurfaceControl nativeGetSurfaceControl(View view);
	private static native SurfaceControl nativeGetMirrorSurfaceControl(SurfaceControl surfaceControl);
	private static native void nativeReleaseSurfaceControl(SurfaceControl surfaceControl);
}
