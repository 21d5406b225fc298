/*
 * Builds the sidekick test setup for one test: the provider is started by its authority, then the
 * broker bind intent is wired to StoreApp's broker binder. launch and the accessors must come
 * after construction.
 */
package sidekick;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.StoreApp;
import com.google.android.play.deku.DekuLifecycleManager;
import com.lanvavik.androidplugins.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Plays the host's part: starts the app's sidekick provider and the store app stand-in. */
final class Host {
  static final String AUTHORITY = "com.lanvavik.monumentvalley2china.gpdeku.contentprovider0";
  static final ComponentName BROKER = new ComponentName("com.android.vending", "DekuBrokerService");

  final Application app = RuntimeEnvironment.getApplication();
  final StoreApp store = new StoreApp();

  Host() {
    // Runs in the constructor, so the SDK has started before launch resumes the first activity.
    app.getContentResolver().acquireContentProviderClient(AUTHORITY).close();
    shadowOf(app)
        .setComponentNameAndServiceForBindServiceForIntent(
            new Intent(StoreApp.BIND_ACTION).setPackage("com.android.vending"), BROKER, store.broker);
  }

  ActivityController<MainActivity> launch() {
    ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
    // Idling lets the queued bind and registration finish before the test reads StoreApp.
    idle();
    return activity;
  }

  BrokerServiceConnection connection() {
    // Assumes the broker connection is the first service the app bound.
    return (BrokerServiceConnection) shadowOf(app).getBoundServiceConnections().get(0);
  }

  DekuLifecycleManager manager() {
    return connection().manager;
  }

  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }
}
