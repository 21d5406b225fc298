/*
 * Presentation shown on a virtual display that places a given SurfaceControl under its own window
 * and scales it. onCreate builds a full-size RelativeLayout. onStart registers a
 * PresentationDrawListener on that layout, and each draw calls reparentAndScale, which moves the
 * SurfaceControl under the window's root surface and applies the SurfaceScale. onStop removes the
 * listener, so reparenting runs only while the presentation is started.
 */
package com.google.android.play.deku.screencapture;

import util.text.StringLookup;

import android.app.Presentation;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.AttachedSurfaceControl;
import android.view.Display;
import android.view.SurfaceControl;
import android.view.View;
import android.widget.RelativeLayout;

public final class CapturePresentation extends Presentation {
	public final SurfaceControl surfaceControl;
	public final SurfaceScale scale;
	/**
	 * Null until onCreate; onStart and onStop check it before touching the view tree.
	 */
	public RelativeLayout layout;
	public PresentationDrawListener drawListener;

	public CapturePresentation(Context context, Display display, SurfaceControl surfaceControl, SurfaceScale scale) {
		super(context, display);
		this.surfaceControl = surfaceControl;
		this.scale = scale;
	}

	/**
	 * Runs on every draw, so reparent and scale are reapplied each frame; with a scale of 0.5 by
	 * 0.5 the mirrored content is drawn at half size on both axes.
	 */
	public final void reparentAndScale() {
		AttachedSurfaceControl rootSurfaceControl = this.layout.getRootSurfaceControl();
		// A null root means the layout has no window yet; nothing is applied, and the next draw
		// tries again.
		if (rootSurfaceControl == null) {
			Log.e(StringLookup.get(1270), "AttachedSurfaceControl is null because the view is not attached to a window.");
			return;
		}
		try {
			SurfaceControl.Transaction transaction = rootSurfaceControl.buildReparentTransaction(this.surfaceControl);
			// Hand-written try-with-resources: the transaction is closed on success and on
			// failure, and an error from close is added as suppressed to the original error.
			try {
				if (transaction == null) {
					Log.e(StringLookup.get(1270), "Failed to build reparent transaction");
					return;
				} else {
					transaction.setScale(this.surfaceControl, this.scale.scaleX, this.scale.scaleY);
					transaction.apply();
				}
			} catch (Throwable throwable) {
				if (transaction != null) {
					try {
						transaction.close();
					} catch (Throwable closeError) {
						throwable.addSuppressed(closeError);
					}
				}
				throw throwable;
			}
			transaction.close();
		} catch (RuntimeException e) {
			// Runtime failures from building, applying or closing the transaction are logged
			// rather than thrown, so they do not escape the draw callback.
			Log.e(StringLookup.get(1270), StringLookup.get(1271), e);
		}
	}

	@Override
	public final void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// The same params object is shared by the layout and its empty child view.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		RelativeLayout relativeLayout = new RelativeLayout(getContext());
		relativeLayout.setLayoutParams(layoutParams);
		View view = new View(getContext());
		view.setId(View.generateViewId());
		view.setLayoutParams(layoutParams);
		relativeLayout.addView(view);
		this.layout = relativeLayout;
		setContentView(relativeLayout);
	}

	@Override
	public final void onStart() {
		super.onStart();
		RelativeLayout relativeLayout = this.layout;
		if (relativeLayout != null) {
			// A new listener is made on each start; onStop removes this same instance through the
			// field, so the field must not be replaced between the two calls.
			this.drawListener = new PresentationDrawListener(this);
			relativeLayout.getViewTreeObserver().addOnDrawListener(this.drawListener);
		}
	}

	@Override
	public final void onStop() {
		super.onStop();
		RelativeLayout relativeLayout = this.layout;
		if (relativeLayout != null) {
			relativeLayout.getViewTreeObserver().removeOnDrawListener(this.drawListener);
			this.drawListener = null;
		}
	}
}
