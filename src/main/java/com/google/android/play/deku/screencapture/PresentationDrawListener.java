/*
 * Reapplies its presentation's reparent and scale on every draw of the view tree it is registered
 * on.
 */
package com.google.android.play.deku.screencapture;

import android.view.ViewTreeObserver;

public final class PresentationDrawListener implements ViewTreeObserver.OnDrawListener {
	public final CapturePresentation presentation;

	public PresentationDrawListener(CapturePresentation presentation) {
		this.presentation = presentation;
	}

	@Override
	public final void onDraw() {
		this.presentation.reparentAndScale();
	}
}
