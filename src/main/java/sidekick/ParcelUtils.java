package sidekick;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/** Reads and writes transaction fields in the form that AIDL-generated code uses. */
public final class ParcelUtils {
  private ParcelUtils() {}

  /** Writes 0 for null, else 1 and the value itself. */
  public static void writeParcelable(Parcel parcel, Parcelable value) {
    if (value == null) {
      parcel.writeInt(0);
    } else {
      parcel.writeInt(1);
      value.writeToParcel(parcel, 0);
    }
  }

  /** Reads a nullable Bundle written by writeParcelable. */
  public static Parcelable readParcelable(Parcel parcel) {
    return parcel.readInt() == 0 ? null : Bundle.CREATOR.createFromParcel(parcel);
  }

  /** Ends a request: bytes left unread make it throw. */
  public static void finishRead(Parcel parcel) {
    parcel.enforceNoDataAvail();
  }
}
