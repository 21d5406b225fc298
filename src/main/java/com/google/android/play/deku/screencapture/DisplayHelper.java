/*
 * Wraps either a NativeBridge or a Context in its owner field, and callers cast owner back to the
 * type they expect. With a Context, it creates a virtual display that renders into a given
 * Surface, then shows a CapturePresentation on that display with a mirrored SurfaceControl. Both
 * methods cast owner to Context, so they need an instance built with the Context constructor, or
 * the cast throws ClassCastException.
 */
package com.google.android.play.deku.screencapture;

import util.text.StringLookup;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceControl;

import com.google.android.play.deku.DekuLog;

public final class DisplayHelper {
    // Holds either a NativeBridge or a Context, depending on the constructor used.
    public final Object owner;

    public DisplayHelper() {
        this.owner = new NativeBridge();
    }

    public DisplayHelper(Context context) {
        this.owner = context;
    }

    public VirtualDisplay createVirtualDisplay(String displayName, Surface surface, int width, int height) {
        Context context = (Context) this.owner;
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);

        // A missing display service gives a null display rather than an exception.
        if (displayManager == null) {
            DekuLog.e("DisplayManager service not available");
            return null;
        }

        try {
            // Uses the context's density, and OWN_CONTENT_ONLY keeps the display to what is
            // presented on it instead of mirroring other displays.
            return displayManager.createVirtualDisplay(
                displayName,
                width,
                height,
                context.getResources().getDisplayMetrics().densityDpi,
                surface,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY
            );
        } catch (SecurityException e) {
            // Wrapped so that callers see IllegalStateException for a permission failure.
            throw new IllegalStateException("Failed to create virtual display due to security exception", e);
        }
    }

    public CapturePresentation showPresentation(VirtualDisplay virtualDisplay, SurfaceControl surfaceControl, SurfaceScale scale) {
        try {
            Context context = (Context) this.owner;
            Display display = virtualDisplay.getDisplay();
            CapturePresentation presentation = new CapturePresentation(
                context,
                display,
                surfaceControl,
                scale
            );
            presentation.show();
            return presentation;
        } catch (RuntimeException e) {
            Log.e(StringLookup.get(237), "Failed to show SurfaceControlPresentation for captureId: " + virtualDisplay.getDisplay().getName() + " with error: " + e.getMessage());
            // The display is released here before rethrowing, so a failed presentation does not
            // leave it behind.
            virtualDisplay.release();
            throw new IllegalStateException(StringLookup.get(40), e);
        }
    }
}
