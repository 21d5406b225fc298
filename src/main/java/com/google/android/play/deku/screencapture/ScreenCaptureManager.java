/*
 * Manages capture sessions that mirror a root view's surface into Surfaces passed in a Bundle.
 * startCapture reads a session id, a Surface and a size, fetches the root view's SurfaceControl
 * through native code if none is held, makes a mirror of it for the session and shows that mirror,
 * scaled, on a new virtual display. stopCapture tears down one session and releases the shared
 * root SurfaceControl once none remain. setRootView and the attach listener swap the root surface
 * and rebuild each session's mirror and presentation; the enableScreenCaptureDetachedViewFix flag
 * adds attach checks and listener handling.
 */
package com.google.android.play.deku.screencapture;

import util.text.StringLookup;

import android.content.Context;
import android.hardware.display.VirtualDisplay;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceControl;
import android.view.View;

import com.google.android.play.deku.DekuLog;
import com.google.android.play.deku.config.DekuFeatureFlags;

import java.util.concurrent.ConcurrentHashMap;

/**
 * All access to rootView, surfaceControl, attachListener and the session map goes through lock,
 * including from RootViewAttachListener.
 */
public final class ScreenCaptureManager {
    /**
     * Built with the no-argument constructor, so its owner is a NativeBridge; each use casts owner
     * to NativeBridge.
     */
    public final DisplayHelper nativeBridgeHelper;
    /**
     * Built with the Context and used only for virtual displays and presentations.
     */
    public final DisplayHelper displayHelper;
    /**
     * Keyed by the Bundle's session id; a repeated start with an id already present is ignored.
     */
    public final ConcurrentHashMap<Long, CaptureSession> sessions;
    public final Object lock;
    public View rootView;
    /**
     * The root view's SurfaceControl, shared as the source of every session's mirror; null until a
     * start fetches it, and reset to null after the last session stops or on release.
     */
    public SurfaceControl surfaceControl;
    public RootViewAttachListener attachListener;

    public ScreenCaptureManager(Context context) {
        this.nativeBridgeHelper = new DisplayHelper();
        this.displayHelper = new DisplayHelper(context);
        this.sessions = new ConcurrentHashMap<>();
        this.lock = new Object();
        this.rootView = null;
        this.surfaceControl = null;
        this.attachListener = null;
    }

    /**
     * With the flag on, the attach listener moves from the old root to the new one; with it off,
     * no listener is added or removed. A non-null view then rebuilds sessions through
     * updateRootView, and a null view releases the root SurfaceControl only when the flag is on.
     */
    public final void setRootView(View view) {
        String fixFlag = "enableScreenCaptureDetachedViewFix";
        synchronized (this.lock) {
            if (DekuFeatureFlags.isFeatureEnabled(fixFlag, false)) {
                if (this.attachListener == null) {
                    this.attachListener = new RootViewAttachListener(this);
                }
                RootViewAttachListener listener = this.attachListener;
                View oldRootView = this.rootView;
                if (oldRootView != null && listener != null) {
                    oldRootView.removeOnAttachStateChangeListener(listener);
                }
            }
            this.rootView = view;
            if (view != null) {
                if (DekuFeatureFlags.isFeatureEnabled(fixFlag, false)) {
                    RootViewAttachListener listener = this.attachListener;
                    if (listener != null) {
                        view.addOnAttachStateChangeListener(listener);
                    }
                }
                this.updateRootView(view);
            } else if (DekuFeatureFlags.isFeatureEnabled(fixFlag, false)) {
                SurfaceControl control = this.surfaceControl;
                if (control != null) {
                    ((NativeBridge) this.nativeBridgeHelper.owner).releaseSurfaceControl(control);
                    this.surfaceControl = null;
                }
            }
        }
    }

    /**
     * Capture size over root size, capped at 1.0 because upscaling is not applied: capture 540 and
     * root 1080 give 0.5, capture 1440 and root 1080 give 1.0, and a zero root dimension gives
     * 0.0.
     */
    public static final float scaleFactor(int captureSize, int rootSize) {
        if (rootSize == 0) {
            DekuLog.i("Cannot calculate scale factor: parent root view dimension is zero.");
            return 0.0F;
        }
        if (captureSize > rootSize) {
            Log.w(StringLookup.get(1000), "Upscaling is not supported. Setting scale factor to 1.0f.");
            return 1.0F;
        }
        return (float) captureSize / (float) rootSize;
    }

    public final void startCapture(Bundle bundle) {
        // A Bundle without this key reads as 0L, which is then used as a normal session key.
        long sessionId = bundle.getLong("deku_capture_session_id");
        synchronized (this.lock) {
            View view = this.rootView;
            if (view == null) {
                Log.w("ScreenCaptureManager", "rootView is null, cannot get SurfaceControl for session: " + sessionId);
                return;
            }
            DisplayHelper helper = this.nativeBridgeHelper;
            ((NativeBridge) helper.owner).ensureInitialized();
            if (this.surfaceControl == null) {
                // With the flag on, a detached root view ends the start before any session
                // resources are made.
                if (DekuFeatureFlags.isFeatureEnabled("enableScreenCaptureDetachedViewFix", false) && !view.isAttachedToWindow()) {
                    Log.w("ScreenCaptureManager", "rootView is not attached to window, cannot get SurfaceControl");
                    return;
                }
                this.surfaceControl = ((NativeBridge) helper.owner).getSurfaceControl(view);
            }
            // A repeated id leaves the existing session untouched, and no second mirror is made
            // for it.
            if (sessions.containsKey(sessionId)) {
                Log.d("ScreenCaptureManager", "Capture resources already exist for session: " + sessionId);
                return;
            }
            // Each session gets its own mirror of the shared root surface, released on stop or
            // replaced in updateRootView.
            SurfaceControl mirrorSurfaceControl = ((NativeBridge) helper.owner).getMirrorSurfaceControl(this.surfaceControl);
            Surface surface = bundle.getParcelable("deku_capture_surface");

            if (surface == null) {
                Log.w("ScreenCaptureManager", "Surface is null, cannot create VirtualDisplay");
                // No session will own the mirror on this early return, so it is released here.
                mirrorSurfaceControl.release();
                return;
            }

            // Missing size keys read as 0; a 0 width with a 1080 root gives a 0.0 scale on that
            // axis.
            int width = bundle.getInt("deku_capture_surface_width");
            int height = bundle.getInt("deku_capture_surface_height");
            VirtualDisplay virtualDisplay = this.displayHelper.createVirtualDisplay("ScreenCapture_" + sessionId, surface, width, height);
            // Scale is computed per axis: a 540x960 capture of a 1080x1920 root view gives 0.5 on
            // both axes.
            CapturePresentation capturePresentation = this.displayHelper.showPresentation(virtualDisplay, mirrorSurfaceControl, new SurfaceScale(scaleFactor(width, view.getWidth()), scaleFactor(height, view.getHeight())));
            // Recorded only after the display and the presentation exist, so an exception above
            // leaves no entry for this id.
            sessions.put(sessionId, new CaptureSession(new Dimensions(width, height), virtualDisplay, mirrorSurfaceControl, capturePresentation));

            if (Log.isLoggable("ScreenCaptureManager", Log.DEBUG)) {
                Log.d("ScreenCaptureManager", "Capture resources created for session: " + sessionId);
            }
        }
    }

    public final void stopCapture(Bundle bundle) {
        long sessionId = bundle.getLong("deku_capture_session_id");
        synchronized (this.lock) {
            // An unknown id releases nothing for a session, but the empty check below still runs.
            CaptureSession session = sessions.get(sessionId);
            if (session != null) {
                session.surfaceControl.release();
                session.display.release();
                session.presentation.dismiss();
                sessions.remove(sessionId);
                Log.d("ScreenCaptureManager", "Capture resources removed for session: " + sessionId);
            }

            // When no sessions remain, the shared root surface is released through native code, so
            // the next start fetches it again.
            if (sessions.isEmpty()) {
                SurfaceControl control = this.surfaceControl;
                if (control != null) {
                    ((NativeBridge) this.nativeBridgeHelper.owner).releaseSurfaceControl(control);
                    this.surfaceControl = null;
                }
            }
        }
    }

    /**
     * Callers hold lock. Does nothing without sessions. If the native call returns null, the old
     * root SurfaceControl is kept. Otherwise the old one is released and replaced, and each
     * session keeps its VirtualDisplay and gets a new mirror and presentation.
     */
    public final void updateRootView(View view) {
        if (sessions.isEmpty()) {
            return;
        }
        // With the flag on, a detached view is skipped, leaving the old root surface and all
        // sessions unchanged.
        if (DekuFeatureFlags.isFeatureEnabled("enableScreenCaptureDetachedViewFix", false) && !view.isAttachedToWindow()) {
            Log.w("ScreenCaptureManager", "newRootView is not attached to window, skipping update");
            return;
        }
        DisplayHelper helper = this.nativeBridgeHelper;
        SurfaceControl newSurfaceControl = ((NativeBridge) helper.owner).getSurfaceControl(view);
        if (newSurfaceControl == null) {
            Log.w("ScreenCaptureManager", "Failed to get SurfaceControl for new root view.");
        } else {
            SurfaceControl oldSurfaceControl = this.surfaceControl;
            // The old root is released before each session's mirror of it is released and replaced
            // below.
            if (oldSurfaceControl != null) {
                ((NativeBridge) helper.owner).releaseSurfaceControl(oldSurfaceControl);
            }
            this.surfaceControl = newSurfaceControl;
            for (CaptureSession session : sessions.values()) {
                session.surfaceControl.release();
                SurfaceControl newMirror = ((NativeBridge) helper.owner).getMirrorSurfaceControl(newSurfaceControl);
                session.surfaceControl = newMirror;
                session.presentation.dismiss();
                try {
                    session.presentation = this.displayHelper.showPresentation(
                            session.display,
                            newMirror,
                            new SurfaceScale(scaleFactor(session.size.width, view.getWidth()), scaleFactor(session.size.height, view.getHeight()))
                    );
                } catch (RuntimeException e) {
                    // A failed show releases the new mirror and ends the loop with an
                    // IllegalStateException, so sessions after this one are not updated.
                    newMirror.release();
                    throw new IllegalStateException("Failed to create/show SurfaceControlPresentation", e);
                }
            }
        }
    }
}
