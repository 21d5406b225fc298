package sidekick;

import android.app.Application;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** Keeps the game-state listeners that the controller registers, and tells them of a pause. */
public final class GameStateManager {
  private final Application application;
  private final List<GameStateListener> listeners = new ArrayList<>();
  private final List<String> payloads = new ArrayList<>();

  public GameStateManager(Application application) {
    this.application = application;
  }

  /** Registers the listener for the payload. */
  public synchronized void addListener(GameStateListener listener, String payload, Bundle bundle) {
    removeListener(listener, payload);
    listeners.add(listener);
    payloads.add(payload);
  }

  /** Drops the registration of the listener for the payload. */
  public synchronized void removeListener(GameStateListener listener, String payload) {
    for (int i = listeners.size() - 1; i >= 0; i--) {
      if (listeners.get(i).asBinder() == listener.asBinder()
          && Objects.equals(payloads.get(i), payload)) {
        listeners.remove(i);
        payloads.remove(i);
      }
    }
  }

  /** Sends each registered listener its payload in transaction 1. */
  public synchronized void onPause() {
    for (int i = 0; i < listeners.size(); i++) {
      try {
        GameStateListener listener = listeners.get(i);
        Parcel data = listener.newRequestParcel();
        data.writeString(payloads.get(i));
        ParcelUtils.writeParcelable(data, Bundle.EMPTY);
        listener.transact(1, data);
      } catch (Throwable t) {
        Log.w("GameStateManager", "onPause failed.", t);
      }
    }
  }
}
