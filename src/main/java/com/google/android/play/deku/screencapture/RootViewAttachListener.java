package com.google.android.play.deku.screencapture;

import android.view.SurfaceControl;
import android.view.View;

/**
 * Registered on the root view only while the detached-view flag is on. On reattach it rebuilds
 * mirrors for live sessions. On detach it drops the cached root SurfaceControl so a fresh one is
 * fetched later.
 */
public final class RootViewAttachListener implements View.OnAttachStateChangeListener {
	public final ScreenCaptureManager manager;

	public RootViewAttachListener(ScreenCaptureManager screenCaptureManager) {
		this.manager = screenCaptureManager;
	}

	@Override
	public final void onViewAttachedToWindow(View view) {
		ScreenCaptureManager screenCaptureManager = this.manager;
		synchronized (screenCaptureManager.lock) {
			// Views that are no longer the current root are ignored.
			if ((view.equals(screenCaptureManager.rootView)) && !screenCaptureManager.sessions.isEmpty()) {
				screenCaptureManager.updateRootView(view);
			}
		}
	}

	@Override
	public final void onViewDetachedFromWindow(View view) {
		ScreenCaptureManager screenCaptureManager = this.manager;
		synchronized (screenCaptureManager.lock) {
			SurfaceControl surfaceControl = screenCaptureManager.surfaceControl;
			if (surfaceControl != null) {
				((NativeBridge) screenCaptureManager.nativeBridgeHelper.owner).releaseSurfaceControl(surfaceControl);
				screenCaptureManager.surfaceControl = null;
			}
		}
	}
}
