/*
 * Starts screen capture with the controller's bundle, but only when the manager has a capture
 * manager and capture is supported. It runs from the main-thread handler without taking the
 * manager's lock. Any failure is logged and reported to the server with code 9.
 */
package sidekick;

import android.os.Bundle;
import android.util.Log;

import com.google.android.play.deku.DekuLifecycleManager;

public final class ConfigureCaptureTask implements Runnable {
  public final LifecycleCallbackImpl callback;
  public final Bundle bundle;

  public ConfigureCaptureTask(LifecycleCallbackImpl callback, Bundle bundle) {
    this.callback = callback;
    this.bundle = bundle;
  }

  @Override
  public final void run() {
    Bundle captureBundle = bundle;
    DekuLifecycleManager dekuLifecycleManager = callback.manager;
    try {
      if (dekuLifecycleManager.getScreenCaptureManager() != null && DekuLifecycleManager.screenCaptureSupported()) {
        dekuLifecycleManager.getScreenCaptureManager().startCapture(captureBundle);
      }
    } catch (Throwable t) {
      Log.w("DekuLifecycleManager", "onConfigureCapture failed.", t);
      dekuLifecycleManager.logToServer(9, t);
    }
  }
}
