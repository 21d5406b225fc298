/*
 * Stand-in for the store app (com.android.vending), a host program not rebuilt here: its sidekick
 * broker and controller services, played in process. The broker connects the controller when the
 * SDK registers; the controller keeps each transaction that the SDK sends, in arrival order, and
 * sends the SDK's callback codes. Both binders stay remote-looking (no attachInterface), as the
 * SDK expects. Registering the broker for the bind intent is the host's part.
 */
package com.android.vending;

import android.graphics.Rect;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class StoreApp {
  public static final String BIND_ACTION = "com.google.android.play.deku.action.BIND_DEKU_BROKER_SERVICE";
  private static final String BROKER = "com.google.android.play.deku.protocol.IDekuBrokerService";
  private static final String CONTROLLER =
      "com.google.android.play.deku.protocol.IDekuServiceController";
  private static final String LISTENER = "com.google.android.play.deku.protocol.IGameStateListener";

  /** One transaction as the controller or a listener read it; unused fields stay empty. */
  public static final class Call {
    public final int code;
    public String name;
    public IBinder token;
    public int number = -1;
    public String text;
    public Rect bounds;
    public Bundle bundle;

    Call(int code) {
      this.code = code;
    }

    @Override
    public String toString() {
      if (bundle != null) {
        bundle.size(); // unparcels, so the contents print
      }
      return code + " " + name + " " + number + " " + bounds + " " + bundle;
    }
  }

  public final Binder broker = new Binder() {
    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
      if (code != 1) {
        return false;
      }
      data.enforceInterface(BROKER);
      callback = data.readStrongBinder();
      registeredPackage = data.readString();
      registeredVersion = data.readInt();
      readBundle(data);
      registrations++;
      send(1, parcel -> {
        parcel.writeStrongBinder(controller);
        Bundle info = new Bundle();
        info.putInt("dekuPlayVersion", playVersion);
        info.putBundle("dekuClientFeatureFlags", featureFlags);
        writeBundle(parcel, info);
      });
      return true;
    }
  };

  public final Binder controller = new Binder() {
    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
      if (code < 1 || code > 9) {
        return false;
      }
      data.enforceInterface(CONTROLLER);
      Call call = new Call(code);
      if (code == 1) {
        call.token = data.readStrongBinder();
      } else if (code == 2) {
        call.number = data.readInt();
        call.name = data.readString();
        call.text = data.readString();
      } else if (code == 9) {
        call.bounds = data.readInt() != 0 ? Rect.CREATOR.createFromParcel(data) : null;
        call.number = data.readInt();
      } else {
        call.name = data.readString();
        if (code == 5) {
          call.token = data.readStrongBinder();
        }
      }
      call.bundle = readBundle(data);
      calls.add(call);
      Log.i("StoreApp", "controller got " + call);
      return true;
    }
  };

  /** A game-state listener of the store app's; it keeps the notices it gets. */
  public final Binder gameStateListener = new Binder() {
    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
      data.enforceInterface(LISTENER);
      Call call = new Call(code);
      call.text = data.readString();
      call.bundle = readBundle(data);
      notices.add(call);
      return true;
    }
  };

  public final List<Call> calls = new ArrayList<>();
  public final List<Call> notices = new ArrayList<>();
  public final Bundle featureFlags = new Bundle();
  public int playVersion = 1;
  public IBinder callback;
  public String registeredPackage;
  public int registeredVersion;
  public int registrations;

  /** The codes of the controller's transactions so far, in arrival order. */
  public List<Integer> codes() {
    List<Integer> codes = new ArrayList<>();
    for (Call call : calls) {
      codes.add(call.code);
    }
    return codes;
  }

  public void sendError(int error) {
    send(2, parcel -> {
      parcel.writeInt(error);
      writeBundle(parcel, Bundle.EMPTY);
    });
  }

  public void configureCapture(Bundle capture) {
    send(3, parcel -> writeBundle(parcel, capture));
  }

  public void stopCapture(Bundle capture) {
    send(4, parcel -> writeBundle(parcel, capture));
  }

  public void sendTreatment(int state) {
    send(5, parcel -> {
      parcel.writeInt(state);
      writeBundle(parcel, Bundle.EMPTY);
    });
  }

  public void sendRendered(boolean rendered) {
    send(6, parcel -> {
      parcel.writeInt(rendered ? 1 : 0);
      writeBundle(parcel, Bundle.EMPTY);
    });
  }

  /** Code 7 registers gameStateListener for the payload, code 8 drops it. */
  public void sendGameStateListener(int code, String payload) {
    send(code, parcel -> {
      parcel.writeStrongBinder(gameStateListener);
      parcel.writeString(payload);
      writeBundle(parcel, Bundle.EMPTY);
    });
  }

  private interface Writer {
    void write(Parcel parcel);
  }

  /** A one-way call to the SDK's callback, under the token that the callback reports. */
  private void send(int code, Writer writer) {
    Parcel parcel = Parcel.obtain();
    try {
      parcel.writeInterfaceToken(callback.getInterfaceDescriptor());
      writer.write(parcel);
      callback.transact(code, parcel, null, IBinder.FLAG_ONEWAY);
    } catch (RemoteException e) {
      Log.w("StoreApp", "callback failed", e);
    } finally {
      parcel.recycle();
    }
  }

  private static void writeBundle(Parcel parcel, Bundle bundle) {
    parcel.writeInt(1);
    bundle.writeToParcel(parcel, 0);
  }

  private static Bundle readBundle(Parcel parcel) {
    return parcel.readInt() != 0 ? Bundle.CREATOR.createFromParcel(parcel) : null;
  }
}
