/*
 * Reads window bounds and density under the manager's lock, compares them with the last values
 * sent, and records the new values before releasing the lock. The one-way transaction with code 9
 * is then sent outside the lock, so the binder call is not made while holding the manager's
 * monitor.
 */
package sidekick;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Log;

import com.google.android.play.deku.DekuLifecycleManager;

/**
 * kind 0 pushes display bounds and density to the controller. Any other kind only calls registerEnhancedLayoutChangeListener().
 */
public final class DisplayChangeTask implements Runnable {
  public final int kind;
  public final DekuLifecycleManager manager;

  public DisplayChangeTask(DekuLifecycleManager manager, int kind) {
    this.kind = kind;
    this.manager = manager;
  }

  @Override
  public final void run() {
    switch (kind) {
      case 0:
        DekuLifecycleManager dekuLifecycleManager = this.manager;
        Rect rect = null;
        // -1 means no density was read, and the send is skipped while it stays -1.
        int densityDpiValue = -1;
        ServiceController serviceController = null;
        synchronized (dekuLifecycleManager) {
          try {
            rect = dekuLifecycleManager.getWindowBoundsSnapshot();
            densityDpiValue = dekuLifecycleManager.getDensityDpiValue();
            if (dekuLifecycleManager.getDekuControllerService() != null
                && rect != null
                && densityDpiValue != -1) {
              // Only notify the controller when the display state changed.
              if (!rect.equals(dekuLifecycleManager.getCurrentWindowBounds())
                  || densityDpiValue != dekuLifecycleManager.getCurrentDensityDpi()) {
                // Recording before sending means a rerun with the same bounds and density sends
                // nothing, even if the send below failed.
                dekuLifecycleManager.setCurrentWindowBounds(rect);
                dekuLifecycleManager.setCurrentDensityDpi(densityDpiValue);
                serviceController = dekuLifecycleManager.getDekuControllerService();
              }
            }
          } catch (Throwable t) {
            Log.w("DekuLifecycleManager", "SDK debounced onDisplayChanged failed to read state.", t);
            // A null controller makes the code after the lock skip sending.
            serviceController = null;
          }
        }
        if (serviceController != null) {
          try {
            Bundle bundle = Bundle.EMPTY;
            ServiceProxy serviceProxy = (ServiceControllerProxy) serviceController;
            // Fields are written as bounds, density, then empty extras, and the receiver must read
            // them in that order.
            Parcel newRequestParcel = serviceProxy.newRequestParcel();
            ParcelUtils.writeParcelable(newRequestParcel, rect);
            newRequestParcel.writeInt(densityDpiValue);
            ParcelUtils.writeParcelable(newRequestParcel, bundle);
            serviceProxy.transact(9, newRequestParcel);
            return;
          } catch (Throwable t) {
            Log.w("DekuLifecycleManager", "SDK debounced onDisplayChanged failed.", t);
            synchronized (this.manager) {
              // Send failures are reported with code 12 while the manager lock is held.
              this.manager.logToServer(12, t);
            }
            return;
          }
        } else {
          return;
        }
      default:
        this.manager.registerEnhancedLayoutChangeListener();
        return;
    }
  }
}
