/*
 * Holds the resources of one capture: its requested size, its virtual display, the mirror
 * SurfaceControl and the presentation showing it. The mirror and the presentation are mutable
 * because updateRootView replaces them.
 */
package com.google.android.play.deku.screencapture;

import android.hardware.display.VirtualDisplay;
import android.view.SurfaceControl;

public final class CaptureSession {
    public final Dimensions size;
    public final VirtualDisplay display;
    public SurfaceControl surfaceControl;
    public CapturePresentation presentation;

    public CaptureSession(Dimensions dimensions, VirtualDisplay virtualDisplay, SurfaceControl surfaceControl, CapturePresentation capturePresentation) {
        this.size = dimensions;
        this.display = virtualDisplay;
        this.surfaceControl = surfaceControl;
        this.presentation = capturePresentation;
    }
}
