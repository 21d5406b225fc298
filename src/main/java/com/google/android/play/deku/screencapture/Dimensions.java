/*
 * Immutable width and height of a requested capture surface.
 */
package com.google.android.play.deku.screencapture;

public final class Dimensions {
	public final int width;
	public final int height;

	public Dimensions(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
