/*
 * Handles the platform's binding callbacks for the broker service and keeps the shared manager's
 * connection state in step with them. A delivered binder becomes a BrokerService stored on the
 * manager. A one-way registration then hands the broker the manager's callback binder, so it can
 * call back into this process. A dead binding unbinds and may bind again, a null binding only
 * unbinds, and a disconnect resets the manager's connection state. The connect and binding-died
 * paths hold the manager's monitor, which the callback and display classes also lock.
 */
package sidekick;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.util.Log;

import com.google.android.play.deku.DekuLifecycleManager;

public final class BrokerServiceConnection implements ServiceConnection {
  /**
   * Shared with the callbacks and tasks that lock this same object.
   */
  public final DekuLifecycleManager manager;

  public BrokerServiceConnection(DekuLifecycleManager manager) {
    this.manager = manager;
  }

  @Override
  public final void onBindingDied(ComponentName componentName) {
    DekuLifecycleManager localManager = manager;
    synchronized (localManager) {
      try {
        localManager.unbindFromBroker();
        // Rebinding is retried while getBindAttemptCount() returns 0 to 4 and stops once it reaches 5.
        int count = localManager.getBindAttemptCount();
        if (count < DekuLifecycleManager.MAX_BIND_ATTEMPTS) {
          localManager.bindToBroker();
        } else {
          Log.w("DekuLifecycleManager", "Bind attempts exceeded, not rebinding.");
        }
      } catch (Throwable t) {
        // Catching every Throwable keeps failures from escaping into the framework's binding
        // callback.
        Log.w("DekuLifecycleManager", "onBindingDied failed.", t);
      }
    }
  }

  @Override
  public final void onNullBinding(ComponentName componentName) {
    // A null binding gets no rebind attempt, unlike a dead one.
    manager.unbindFromBroker();
  }

  @Override
  public final void onServiceConnected(ComponentName componentName, IBinder binder) {
    DekuLifecycleManager localManager = manager;
    synchronized (localManager) {
      try {
        localManager.setBound(true);
        BrokerService brokerService = null;
        // With a null binder the stored service stays null and the warning below is logged.
        if (binder != null) {
          IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.play.deku.protocol.IDekuBrokerService");
          // In-process, queryLocalInterface returns the broker object itself; for a remote binder
          // it returns null, so the binder is wrapped in a proxy.
          brokerService = queryLocalInterface instanceof BrokerService ? (BrokerService) queryLocalInterface : new BrokerServiceProxy(binder, "com.google.android.play.deku.protocol.IDekuBrokerService");
        }
        localManager.setDekuBrokerService(brokerService);
        if (localManager.getDekuBrokerService() != null) {
          BrokerService localService = localManager.getDekuBrokerService();
          LifecycleCallbackImpl callback = localManager.getDekuControllerCallback();
          String packageName = localManager.getApplication().getPackageName();
          Bundle bundle = Bundle.EMPTY;
          // A broker from this process is reached through its binder like a remote one.
          BrokerServiceProxy brokerServiceProxy = new BrokerServiceProxy(localService.asBinder(), "com.google.android.play.deku.protocol.IDekuBrokerService");
          Parcel newRequestParcel = brokerServiceProxy.newRequestParcel();
          // Registration fields are the callback binder, package name, client version and empty
          // extras. Their order must match the broker's reader for code 1, and the one-way call
          // returns before the broker processes it.
          newRequestParcel.writeStrongBinder(callback);
          newRequestParcel.writeString(packageName);
          newRequestParcel.writeInt(ProtocolConstants.CLIENT_VERSION);
          ParcelUtils.writeParcelable(newRequestParcel, bundle);
          // The early return skips the null-service warning once registration is sent.
          brokerServiceProxy.transact(1, newRequestParcel);
          return;
        }
        Log.w("DekuLifecycleManager", "Null service returned.");
      } catch (Throwable t) {
        Log.w("DekuLifecycleManager", "onServiceConnected failed.", t);
      }
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName componentName) {
    manager.resetConnectionState();
  }
}
