import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.StoreApp;
import com.lanvavik.androidplugins.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as its host does: the app comes up from its manifest (its provider starts the
 * sidekick SDK), the store app stand-in answers the broker's bind intent, and the launcher
 * activity is launched through resume. Prints the app's log and what the store app received.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
  @Test
  public void start() {
    Application app = RuntimeEnvironment.getApplication();
    // The system starts the app's providers: the sidekick SDK's starts the SDK.
    app.getContentResolver()
        .acquireContentProviderClient("com.lanvavik.monumentvalley2china.gpdeku.contentprovider0")
        .close();
    StoreApp store = new StoreApp();
    shadowOf(app)
        .setComponentNameAndServiceForBindServiceForIntent(
            new Intent(StoreApp.BIND_ACTION).setPackage("com.android.vending"),
            new ComponentName("com.android.vending", "DekuBrokerService"),
            store.broker);

    Robolectric.buildActivity(MainActivity.class).setup();
    shadowOf(Looper.getMainLooper()).idle();

    for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
      System.out.println(item.tag + ": " + item.msg + (item.throwable != null ? " " + item.throwable : ""));
    }
    System.out.println("store app: " + store.registeredPackage + " registered, client version "
        + store.registeredVersion);
    for (StoreApp.Call call : store.calls) {
      System.out.println("controller received: " + call);
    }
  }
}
