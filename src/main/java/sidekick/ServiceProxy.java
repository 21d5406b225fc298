package sidekick;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ServiceProxy implements IInterface {
  public final IBinder binder;
  public final String descriptor;

  public ServiceProxy(IBinder binder, String descriptor) {
    this.binder = binder;
    this.descriptor = descriptor;
  }

  /**
   * Callers write their arguments after the interface token and must hand the parcel to transact,
   * which recycles it.
   */
  public final Parcel newRequestParcel() {
    Parcel parcel = Parcel.obtain();
    parcel.writeInterfaceToken(descriptor);
    return parcel;
  }

  @Override // android.os.IInterface
  public final IBinder asBinder() {
    return binder;
  }

  /** Sends a one-way transaction and recycles the parcel. */
  public final void transact(int code, Parcel parcel) throws RemoteException {
    try {
      // A one-way call does not wait for the remote side, and no reply parcel is used.
      binder.transact(code, parcel, null, IBinder.FLAG_ONEWAY);
    } finally {
      parcel.recycle();
    }
  }
}
