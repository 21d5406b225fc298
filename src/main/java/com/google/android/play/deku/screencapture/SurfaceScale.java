/*
 * Immutable per-axis scale factors applied to a mirrored SurfaceControl; scaleFactor produces
 * values from 0.0 to 1.0.
 */
package com.google.android.play.deku.screencapture;

public final class SurfaceScale {
	public final float scaleX;
	public final float scaleY;

	public SurfaceScale(float scaleX, float scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}
}
