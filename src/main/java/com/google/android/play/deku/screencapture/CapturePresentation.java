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
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

/**
 * Presentation on a virtual display. Its window hosts the mirror SurfaceControl, which is
 * reparented under the window's surface and scaled on each draw.
 */
public final class CapturePresentation extends Presentation {
	public final SurfaceControl surfaceControl;
	public final SurfaceScale scale;
	public RelativeLayout layout;
	public PresentationDrawListener drawListener;

	public CapturePresentation(Context context, Display display, SurfaceControl surfaceControl, SurfaceScale scale) {
		super(context, display);
		this.surfaceControl = surfaceControl;
		this.scale = scale;
	}

	/**
	 * Requires onCreate to have set layout. Does nothing until the layout is attached to a window.
	 * Runtime failures are logged, not thrown, because this runs from a draw callback.
	 */
	public final void reparentAndScale() {
		AttachedSurfaceControl rootSurfaceControl = this.layout.getRootSurfaceControl();
		if (rootSurfaceControl == null) {
			Log.e(StringLookup.get(1270), "AttachedSurfaceControl is null because the view is not attached to a window.");
			return;
		}
		try {
			SurfaceControl surfaceControl = this.surfaceControl;
			// The transaction is closed on every path. An error while closing is attached to the
			// original exception.
			SurfaceControl.Transaction buildReparentTransaction = rootSurfaceControl.buildReparentTransaction(surfaceControl);
			try {
				if (buildReparentTransaction == null) {
					Log.e(StringLookup.get(1270), "Failed to build reparent transaction");
					return;
				} else {
					SurfaceScale surfaceScale = this.scale;
					buildReparentTransaction.setScale(surfaceControl, surfaceScale.scaleX, surfaceScale.scaleY);
					buildReparentTransaction.apply();
				}
			} catch (Throwable throwable) {
				if (buildReparentTransaction != null) {
					try {
						buildReparentTransaction.close();
					} catch (Throwable closeError) {
						throwable.addSuppressed(closeError);
					}
				}
				throw throwable;
			}
			buildReparentTransaction.close();
		} catch (RuntimeException e) {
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
		// The draw listener exists only between onStart and onStop, so reparenting pauses while
		// the presentation is stopped.
		super.onStart();
		RelativeLayout relativeLayout = this.layout;
		if (relativeLayout != null) {
			this.drawListener = new PresentationDrawListener(this);
			ViewTreeObserver viewTreeObserver = relativeLayout.getViewTreeObserver();
			PresentationDrawListener presentationDrawListener = this.drawListener;
			viewTreeObserver.addOnDrawListener(presentationDrawListener);
		}
	}

	@Override
	public final void onStop() {
		super.onStop();
		RelativeLayout relativeLayout = this.layout;
		if (relativeLayout != null) {
			ViewTreeObserver viewTreeObserver = relativeLayout.getViewTreeObserver();
			PresentationDrawListener presentationDrawListener = this.drawListener;
			viewTreeObserver.removeOnDrawListener(presentationDrawListener);
			this.drawListener = null;
		}
	}
}
