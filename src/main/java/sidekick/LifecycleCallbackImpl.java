/*
 * Applies the controller's callbacks to the shared manager once ServiceStub has unpacked them.
 * onConnected stores the controller, marks the connection and takes the version and feature flags
 * from the bundle. It then replays the resumed state and requests the layout listener. Configure
 * requests are posted to the main-thread handler as a ConfigureCaptureTask, while stop requests
 * run at once on the calling thread under the manager's lock.
 */
package sidekick;

import util.text.StringLookup;

import android.os.Bundle;
import android.util.Log;

import com.google.android.play.deku.DekuLifecycleManager;
import com.google.android.play.deku.config.DekuFeatureFlags;

public final class LifecycleCallbackImpl extends LifecycleCallback {
  public final DekuLifecycleManager manager;

  public LifecycleCallbackImpl(DekuLifecycleManager manager) {
    this.manager = manager;
    // attachInterface ties this object to the descriptor, so queryLocalInterface with it returns
    // this object instead of a proxy, and ServiceStub's enforceInterface checks against it.
    attachInterface(this, StringLookup.get(611));
  }

  @Override
  public final void onConnected(ServiceController serviceController, Bundle bundle) {
    DekuLifecycleManager localManager = manager;
    synchronized (localManager) {
      try {
        localManager.setDekuControllerService(serviceController);
        localManager.setConnected(true);
        // A null or empty bundle sets the version to -1 and clears the flags, so a previous
        // connection's values don't remain.
        if (bundle != null && !bundle.isEmpty()) {
          localManager.setDekuPlayVersion(bundle.getInt("dekuPlayVersion", -1));
          DekuFeatureFlags.setFeatureFlagsBundle(bundle.getBundle("dekuClientFeatureFlags"));
        } else {
          localManager.setDekuPlayVersion(-1);
          DekuFeatureFlags.setFeatureFlagsBundle(null);
        }
        localManager.dispatchActivityResumed();
        localManager.requestEnhancedLayoutChangeListener();
        Log.i("DekuLifecycleManager", String.format("Controller connected (Client version: %d; Play version: %d)", ProtocolConstants.CLIENT_VERSION, localManager.getDekuPlayVersion()));
      } catch (Throwable t) {
        Log.w("DekuLifecycleManager", "onConnected failed.", t);
      }
    }
  }

  @Override
  public final void onConfigureCapture(Bundle bundle) {
    DekuLifecycleManager localManager = manager;
    synchronized (localManager) {
      localManager.getMainThreadHandler().post(new ConfigureCaptureTask(this, bundle));
    }
  }

  @Override
  public final void onStopCapture(Bundle bundle) {
    DekuLifecycleManager localManager = manager;
    synchronized (localManager) {
      try {
        if (localManager.getScreenCaptureManager() != null && DekuLifecycleManager.screenCaptureSupported()) {
          localManager.getScreenCaptureManager().stopCapture(bundle);
        }
      } catch (Throwable t) {
        Log.w("DekuLifecycleManager", "onStopCapture failed.", t);
        // Stop failures are reported with code 10.
        manager.logToServer(10, t);
      }
    }
  }
}
