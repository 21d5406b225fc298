package sidekick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceControl;
import android.view.View;

import com.android.vending.StoreApp;
import com.google.android.play.deku.screencapture.CapturePresentation;
import com.google.android.play.deku.screencapture.CaptureSession;
import com.google.android.play.deku.screencapture.ScreenCaptureManager;
import com.lanvavik.androidplugins.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import util.text.StringLookup;

@RunWith(RobolectricTestRunner.class)
public class ScreenCaptureTest {
  /**
   * The store comes from the same host, so its calls reach the SDK that the host launches.
   */
  private final Host host = new Host();
  private final StoreApp store = host.store;

  /**
   * Passing withSurface as false leaves out the surface key; stop requests and the missing-surface
   * case rely on that.
   */
  private static Bundle capture(long id, boolean withSurface) {
    Bundle bundle = new Bundle();
    bundle.putLong("deku_capture_session_id", id);
    if (withSurface) {
      bundle.putParcelable("deku_capture_surface", new Surface(new SurfaceTexture(0)));
    }
    bundle.putInt("deku_capture_surface_width", 160);
    bundle.putInt("deku_capture_surface_height", 940);
    return bundle;
  }

  /**
   * The send is one-way, so the host is idled before returning and the tests assert only after the
   * configuration has been handled.
   */
  private void configure(Bundle bundle) {
    store.configureCapture(bundle);
    Host.idle();
  }

  /**
   * Returns null when no display has that name; the tests use this to see whether the capture
   * display for session 7 exists.
   */
  private Display captureDisplay() {
    for (Display display : host.app.getSystemService(DisplayManager.class).getDisplays()) {
      if (display.getName().equals("ScreenCapture_7")) {
        return display;
      }
    }
    return null;
  }

  @Test
  public void captureMirrorsTheRootViewUntilStopped() {
    host.launch();
    ScreenCaptureManager manager = host.manager().getScreenCaptureManager();
    configure(capture(7, true));

    CaptureSession session = manager.sessions.get(7L);
    assertNotNull(captureDisplay());
    assertTrue(session.presentation.isShowing());
    assertEquals(0.5f, session.presentation.scale.scaleX, 0f);
    assertEquals(1f, session.presentation.scale.scaleY, 0f);
    assertNotNull(manager.surfaceControl);

    // Stop is sent without idling, and the assertions right after it expect the session,
    // presentation, display and root SurfaceControl all gone.
    store.stopCapture(capture(7, false));
    assertTrue(manager.sessions.isEmpty());
    assertFalse(session.presentation.isShowing());
    assertNull(captureDisplay());
    assertNull(manager.surfaceControl);
  }

  @Test
  public void repeatedIdMissingSurfaceAndFailuresCreateNothing() {
    host.launch();
    ScreenCaptureManager manager = host.manager().getScreenCaptureManager();
    configure(capture(7, true));
    CaptureSession session = manager.sessions.get(7L);
    // Configuring an id that already has a session keeps that same session object rather than
    // replacing it.
    configure(capture(7, true));
    assertEquals(1, manager.sessions.size());
    assertTrue(session == manager.sessions.get(7L));

    configure(capture(8, false));
    assertEquals(1, manager.sessions.size());

    Bundle tooSmall = capture(9, true);
    // A zero width makes session 9 fail: nothing is added, and the controller's last call is code
    // 2 carrying 9 as its number.
    tooSmall.putInt("deku_capture_surface_width", 0);
    configure(tooSmall);
    assertEquals(1, manager.sessions.size());
    StoreApp.Call failure = store.calls.get(store.calls.size() - 1);
    assertEquals(2, failure.code);
    assertEquals(9, failure.number);
  }

  @Test
  public void scaleFactorIsTheRatioCappedAtOne() {
    assertEquals(0.5f, ScreenCaptureManager.scaleFactor(540, 1080), 0f);
    assertEquals(1f, ScreenCaptureManager.scaleFactor(2160, 1080), 0f);
    // A zero second argument yields 0 instead of a division by zero; 540/1080 gives 0.5 and
    // 2160/1080 is capped at 1.
    assertEquals(0f, ScreenCaptureManager.scaleFactor(540, 0), 0f);
  }

  @Test
  public void newRootViewRebuildsTheMirrorAndPresentation() {
    host.launch();
    ScreenCaptureManager manager = host.manager().getScreenCaptureManager();
    configure(capture(7, true));
    CaptureSession session = manager.sessions.get(7L);
    SurfaceControl oldMirror = session.surfaceControl;
    SurfaceControl oldRoot = manager.surfaceControl;
    CapturePresentation oldPresentation = session.presentation;

    // Relaunching gives a new decor view, so the manager must build a new mirror and root
    // SurfaceControl and a new presentation on the same capture display.
    View newRoot = host.launch().get().getWindow().getDecorView();
    assertTrue(manager.rootView == newRoot);
    assertNotSame(oldMirror, session.surfaceControl);
    assertFalse(oldRoot.isValid());
    assertTrue(manager.surfaceControl.isValid());
    assertFalse(oldPresentation.isShowing());
    assertTrue(session.presentation.isShowing());
    assertEquals(captureDisplay().getDisplayId(), session.presentation.getDisplay().getDisplayId());
  }

  @Test
  public void detachedViewFixDropsTheRootSurfaceAndRefusesDetachedViews() {
    // The flag is set before launch because the broker sends featureFlags to the SDK when it
    // registers.
    store.featureFlags.putBoolean("enableScreenCaptureDetachedViewFix", true);
    ActivityController<MainActivity> activity = host.launch();
    ScreenCaptureManager manager = host.manager().getScreenCaptureManager();
    configure(capture(7, true));
    assertNotNull(manager.surfaceControl);

    // With the flag on, stopping the activity clears the root view and drops the root
    // SurfaceControl.
    activity.pause().stop();
    assertNull(manager.rootView);
    assertNull(manager.surfaceControl);

    // This view was never attached, so the next configure creates neither a root SurfaceControl
    // nor session 8.
    manager.setRootView(new View(host.app));
    configure(capture(8, true));
    assertNull(manager.surfaceControl);
    assertEquals(1, manager.sessions.size());
  }

  @Test
  public void drawAppliesTheScaleToTheMirror() {
    host.launch();
    configure(capture(7, true));
    CapturePresentation presentation =
        host.manager().getScreenCaptureManager().sessions.get(7L).presentation;
    assertNotNull(presentation.drawListener);
    // Dispatching a draw runs the presentation's draw listener.
    presentation.layout.getViewTreeObserver().dispatchOnDraw();
    // reparentAndScale logs under its tag only when the reparent and scale could not be applied.
    assertTrue(ShadowLog.getLogsForTag(StringLookup.get(1270)).isEmpty());
  }
}
