/*
 * Responds, under the manager's lock, to changes in the root view's window attachment. When the
 * current root view is attached again while sessions exist, updateRootView rebuilds the root
 * SurfaceControl and the mirrors. On detach, the root SurfaceControl is released and cleared, so
 * the next startCapture fetches a new one.
 */
package com.google.android.play.deku.screencapture;

import android.view.SurfaceControl;
import android.view.View;

public final class RootViewAttachListener implements View.OnAttachStateChangeListener {
	public final ScreenCaptureManager manager;

	public RootViewAttachListener(ScreenCaptureManager screenCaptureManager) {
		this.manager = screenCaptureManager;
	}

	@Override
	public final void onViewAttachedToWindow(View view) {
		synchronized (manager.lock) {
			if ((view.equals(manager.rootView)) && !manager.sessions.isEmpty()) {
				manager.updateRootView(view);
			}
		}
	}

	@Override
	public final void onViewDetachedFromWindow(View view) {
		synchronized (manager.lock) {
			SurfaceControl surfaceControl = manager.surfaceControl;
			if (surfaceControl != null) {
				((NativeBridge) manager.nativeBridgeHelper.owner).releaseSurfaceControl(surfaceControl);
				manager.surfaceControl = null;
			}
		}
	}
}
