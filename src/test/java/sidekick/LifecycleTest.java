/*
 * Checks what the app's lifecycle tracking sends to StoreApp's controller, by transaction code,
 * across launch, teardown, display and layout changes and connection failures. Each test gets a
 * new Host and StoreApp and launches MainActivity through Host, so the broker bind and
 * registration have already run when it reads store.codes(), store.calls or store.notices.
 */
package sidekick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.Display;
import android.view.View;

import com.android.vending.StoreApp;
import com.google.android.play.deku.DekuLifecycleManager;
import com.lanvavik.androidplugins.MainActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplayManager;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
  private final Host host = new Host();
  private final StoreApp store = host.store;

  @Test
  public void firstResumeRegistersAndSendsTheResumedActivity() {
    MainActivity activity = host.launch().get();

    assertEquals("com.lanvavik.monumentvalley2china", store.registeredPackage);
    assertEquals(17, store.registeredVersion);
    // The first launch sends only the resumed activity, as code 5, with window bounds and density
    // in its bundle.
    assertEquals(Arrays.asList(5), store.codes());
    StoreApp.Call resumed = store.calls.get(0);
    assertEquals(MainActivity.class.getName(), resumed.name);
    assertSame(activity.getWindow().getDecorView().getWindowToken(), resumed.token);
    assertTrue(resumed.bundle.getParcelable("windowBounds", Rect.class) != null);
    // 160 dpi is Robolectric's default density.
    assertEquals(160, resumed.bundle.getInt("densityDpi"));
  }

  @Test
  public void playVersionZeroSendsAWindowUpdate() {
    // With the store's version at 0 the resume goes out as code 1, with the activity name in its
    // bundle.
    store.playVersion = 0;
    host.launch();

    assertEquals(Arrays.asList(1), store.codes());
    assertEquals(MainActivity.class.getName(), store.calls.get(0).bundle.getString("activityName"));
  }

  @Test
  public void bindingDiedRebindsUntilFiveAttempts() {
    host.launch();
    BrokerServiceConnection connection = host.connection();
    for (int i = 0; i < 5; i++) {
      // Each onBindingDied leads to a rebind, so five deaths give five registrations and five
      // counted attempts.
      connection.onBindingDied(Host.BROKER);
      Host.idle();
    }
    assertEquals(5, store.registrations);
    assertEquals(5, connection.manager.getBinderAttempts());
  }

  @Test
  public void nullBindingUnbinds() {
    ActivityController<MainActivity> activity = host.launch();
    BrokerServiceConnection connection = host.connection();
    // After a null binding the connection is unbound, so the later pause adds nothing after the
    // first code 5.
    connection.onNullBinding(Host.BROKER);

    assertTrue(shadowOf(host.app).getUnboundServiceConnections().contains(connection));
    activity.pause();
    assertEquals(Arrays.asList(5), store.codes());
  }

  @Test
  public void disconnectionResetsTheConnection() {
    ActivityController<MainActivity> activity = host.launch();
    DekuLifecycleManager manager = host.manager();
    host.connection().onServiceDisconnected(Host.BROKER);

    // Disconnection clears both services the manager holds, so the pause has nowhere to go.
    assertNull(manager.getDekuControllerService());
    assertNull(manager.getDekuBrokerService());
    activity.pause();
    assertEquals(Arrays.asList(5), store.codes());
  }

  @Test
  public void controllerErrorUnbinds() {
    ActivityController<MainActivity> activity = host.launch();
    BrokerServiceConnection connection = host.connection();
    // A controller error also unbinds, with the same silent pause afterward.
    store.sendError(404);

    assertTrue(shadowOf(host.app).getUnboundServiceConnections().contains(connection));
    activity.pause();
    assertEquals(Arrays.asList(5), store.codes());
  }

  @Test
  public void lifecycleEventsReachTheController() {
    host.launch();
    ActivityController<MainActivity> second = host.launch();
    second.pause().stop().destroy();

    // Two launches and the second activity's teardown give seven calls in this order, each naming
    // MainActivity since both activities are that class.
    assertEquals(Arrays.asList(5, 3, 4, 5, 6, 7, 8), store.codes());
    for (StoreApp.Call call : store.calls) {
      assertEquals(MainActivity.class.getName(), call.name);
    }
  }

  @Test
  public void displayChangeOfTheActivityDisplaySendsBoundsAndDensity() {
    host.launch();
    // Changing the activity's display adds exactly one call, code 9, after the resume.
    ShadowDisplayManager.changeDisplay(Display.DEFAULT_DISPLAY, "w400dp-h700dp");
    Host.idle();

    assertEquals(Arrays.asList(5, 9), store.codes());
    assertEquals(new Rect(0, 0, 320, 470), store.calls.get(1).bounds);
    assertEquals(160, store.calls.get(1).number);
  }

  @Test
  public void enhancedTrackingDebouncesLayoutChangesAndSkipsUnchangedBounds() {
    // The flag rides in the store's bundle, so it must be set before launch.
    store.featureFlags.putBoolean("enableSdkEnhancedWindowBoundsTracking", true);
    View decor = host.launch().get().getWindow().getDecorView();

    // A layout change with no new window bounds sends nothing, even after 250 ms.
    relayout(decor, 250);
    assertEquals(Arrays.asList(5), store.codes());

    RuntimeEnvironment.setQualifiers("w400dp-h700dp");
    Host.idle();
    int sent = store.calls.size();
    // Changes 100 ms apart, then 199 ms of waiting, send nothing; one more millisecond sends a
    // single call, so the delay runs 200 ms from the last change.
    relayout(decor, 100);
    relayout(decor, 199);
    assertEquals(sent, store.calls.size());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
    List<StoreApp.Call> calls = store.calls;
    assertEquals(sent + 1, calls.size());
    assertEquals(new Rect(0, 0, 400, 700), calls.get(sent).bounds);
  }

  private static void relayout(View decor, long thenWaitMs) {
    // Shrinks the decor by 10 px to force a layout pass, then advances the clock.
    decor.layout(0, 0, decor.getWidth() - 10, decor.getHeight());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(thenWaitMs));
  }

  @Test
  public void failureInALifecycleCallIsReported() {
    host.launch();
    // A null activity makes the call fail inside; the failure is sent as the next call, not thrown
    // to the caller.
    host.manager().onActivityCreated(null, null);

    StoreApp.Call failure = store.calls.get(1);
    assertEquals(2, failure.code);
    assertEquals(5, failure.number);
    assertEquals(NullPointerException.class.getName(), failure.name);
    assertTrue(failure.text.contains("onActivityCreated"));
  }

  @Test
  public void gameStateListenerHearsPausesWhileRegisteredInTheForeground() {
    ActivityController<MainActivity> activity = host.launch();
    // A listener registered while resumed hears the next pause through code 1 with its payload.
    store.sendGameStateListener(7, "level-3");
    activity.pause();
    assertEquals(1, store.notices.size());
    assertEquals(1, store.notices.get(0).code);
    assertEquals("level-3", store.notices.get(0).text);

    activity.resume();
    Host.idle();
    store.sendGameStateListener(8, "level-3");
    activity.pause();
    // Registration is refused while no activity is in the foreground.
    store.sendGameStateListener(7, "level-4");
    activity.resume();
    Host.idle();
    activity.pause();
    // By the end only the first pause has produced a notice.
    assertEquals(1, store.notices.size());
  }
}
