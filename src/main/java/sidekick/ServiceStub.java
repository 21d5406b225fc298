/*
 * Decodes incoming binder transactions from the controller and dispatches them by code, either to
 * the callback or straight to the shared manager. Codes 1, 3 and 4 go to the LifecycleCallback
 * methods, and code 2 logs the controller's error and unbinds from the broker. Codes 5 and 6 store
 * experiment values through ExperimentInfoDbHelper, and codes 7 and 8 may add or remove a
 * game-state listener. Each case reads its fields in the order the sender wrote them, then calls
 * ParcelUtils.finishRead before acting. The object must be a LifecycleCallback, and for codes 2
 * and 5 to 8 a LifecycleCallbackImpl, since it casts itself.
 */
package sidekick;

import util.text.StringLookup;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.play.deku.DekuLifecycleManager;

public abstract class ServiceStub extends Binder implements IInterface {
  @Override // android.os.IInterface
  public final IBinder asBinder() {
    return this;
  }

  @Override // android.os.Binder
  public final boolean onTransact(int code, Parcel parcel, Parcel reply, int flags) throws RemoteException {
    // Codes above LAST_CALL_TRANSACTION, the last application code, are system transactions given
    // to Binder first. If Binder does not handle them, they match no case and return false.
    if (code > IBinder.LAST_CALL_TRANSACTION) {
      if (super.onTransact(code, parcel, reply, flags)) {
        return true;
      }
    } else {
      // enforceInterface throws if the sender's interface token differs from this binder's
      // descriptor, before any field is read.
      parcel.enforceInterface(getInterfaceDescriptor());
    }
    LifecycleCallback callback = (LifecycleCallback) this;
    GameStateListener gameStateListener = null;
    ServiceController serviceController = null;
    switch (code) {
      case 1: {
        IBinder binder = parcel.readStrongBinder();
        if (binder != null) {
          // An in-process controller comes back as itself; a remote one is wrapped in a proxy with
          // the controller descriptor.
          IInterface localInterface = binder.queryLocalInterface(StringLookup.get(723));
          serviceController = localInterface instanceof ServiceController ? (ServiceController) localInterface : new ServiceControllerProxy(binder, "com.google.android.play.deku.protocol.IDekuServiceController");
        }
        // A null binder leaves serviceController null, and onConnected stores it as such.
        Bundle bundle = (Bundle) ParcelUtils.readParcelable(parcel);
        ParcelUtils.finishRead(parcel);
        callback.onConnected(serviceController, bundle);
        break;
      }
      case 2: {
        int errorCode = parcel.readInt();
        Bundle bundle = (Bundle) ParcelUtils.readParcelable(parcel);
        ParcelUtils.finishRead(parcel);
        LifecycleCallbackImpl lifecycleCallbackImpl = (LifecycleCallbackImpl) callback;
        DekuLifecycleManager localManager = lifecycleCallbackImpl.manager;
        // The capacity is the code's digit count plus 26 for the fixed text; for error 404 it is 3
        // + 26 = 29, the exact message length.
        StringBuilder sb = new StringBuilder(String.valueOf(errorCode).length() + 26);
        sb.append("Controller returned error ");
        sb.append(errorCode);
        Log.w("DekuLifecycleManager", sb.toString());
        // An error from the controller ends the broker binding, and nothing here binds again.
        localManager.unbindFromBroker();
        break;
      }
      case 3: {
        Bundle bundle = (Bundle) ParcelUtils.readParcelable(parcel);
        ParcelUtils.finishRead(parcel);
        callback.onConfigureCapture(bundle);
        break;
      }
      case 4: {
        Bundle bundle = (Bundle) ParcelUtils.readParcelable(parcel);
        ParcelUtils.finishRead(parcel);
        callback.onStopCapture(bundle);
        break;
      }
      case 5: {
        int state = parcel.readInt();
        Bundle bundle = (Bundle) ParcelUtils.readParcelable(parcel);
        ParcelUtils.finishRead(parcel);
        DekuLifecycleManager manager = ((LifecycleCallbackImpl) callback).manager;
        synchronized (manager) {
          Log.i("DekuLifecycleManager", "sendPlayTreatmentInfo() received");
          try {
            ExperimentInfoDbHelper helper = manager.getSidekickExperimentInfoManager();
            // Only states 0, 1 and 2 are stored.
            if (state != 1 && state != 2 && state != 0) {
              StringBuilder sb = new StringBuilder(String.valueOf(state).length() + 26);
              sb.append("Unknown experiment state: ");
              sb.append(state);
              // Any other state is only logged, so the stored treatment keeps its previous value.
              Log.e("SidekickExperimentInfoM", sb.toString());
            } else {
              // State 1 or 2 later surfaces as the matching flag in queryExperimentInfo, and 0
              // clears both.
              helper.updateColumn(state, "treatment_info");
            }
          } catch (Throwable t) {
            Log.w("DekuLifecycleManager", "sendPlayTreatmentInfo failed.", t);
          }
        }
        break;
      }
      case 6: {
        // Any nonzero int becomes 1, so 7 is stored as 1 and the column holds only 0 or 1.
        int rendered = parcel.readInt() != 0 ? 1 : 0;
        Bundle bundle = (Bundle) ParcelUtils.readParcelable(parcel);
        ParcelUtils.finishRead(parcel);
        DekuLifecycleManager manager = ((LifecycleCallbackImpl) callback).manager;
        synchronized (manager) {
          Log.i("DekuLifecycleManager", "sendSidekickRenderedInfo() received");
          try {
            manager.getSidekickExperimentInfoManager().updateColumn(rendered, "sidekick_rendered");
          } catch (Throwable t) {
            Log.w("DekuLifecycleManager", "sendSidekickRenderedInfo failed.", t);
          }
        }
        break;
      }
      case 7: {
        IBinder binder = parcel.readStrongBinder();
        if (binder != null) {
          IInterface localInterface = binder.queryLocalInterface("com.google.android.play.deku.protocol.IGameStateListener");
          // A remote listener is wrapped around its binder; a null binder passes a null listener
          // on.
          gameStateListener = localInterface instanceof GameStateListener ? (GameStateListener) localInterface : new GameStateListener(binder);
        }
        String payload = parcel.readString();
        Bundle bundle = (Bundle) ParcelUtils.readParcelable(parcel);
        ParcelUtils.finishRead(parcel);
        LifecycleCallbackImpl lifecycleCallbackImpl = (LifecycleCallbackImpl) callback;
        DekuLifecycleManager manager = lifecycleCallbackImpl.manager;
        synchronized (manager) {
          try {
            // Code 7 also requires isActivityInForeground() to be true. Code 8 only checks getGameStateManager().
            if (manager.getGameStateManager() != null && manager.isActivityInForeground()) {
              manager.getGameStateManager().addListener(gameStateListener, payload, bundle);
            }
          } catch (Throwable t) {
            // Add failures are reported with code 13, and removal failures with code 14 below.
            lifecycleCallbackImpl.manager.logToServer(13, t);
          }
        }
        break;
      }
      case 8: {
        IBinder binder = parcel.readStrongBinder();
        if (binder != null) {
          IInterface localInterface = binder.queryLocalInterface("com.google.android.play.deku.protocol.IGameStateListener");
          gameStateListener = localInterface instanceof GameStateListener ? (GameStateListener) localInterface : new GameStateListener(binder);
        }
        String payload = parcel.readString();
        Bundle bundle = (Bundle) ParcelUtils.readParcelable(parcel);
        ParcelUtils.finishRead(parcel);
        LifecycleCallbackImpl lifecycleCallbackImpl = (LifecycleCallbackImpl) callback;
        DekuLifecycleManager manager = lifecycleCallbackImpl.manager;
        synchronized (manager) {
          try {
            if (manager.getGameStateManager() != null) {
              manager.getGameStateManager().removeListener(gameStateListener, payload);
            }
          } catch (Throwable t) {
            lifecycleCallbackImpl.manager.logToServer(14, t);
          }
        }
        break;
      }
      default:
        // Unknown codes return false so the caller sees the transaction as unhandled.
        return false;
    }
    // Handled codes return true even when the manager-side step failed and was only logged.
    return true;
  }
}
