package androidx.fragment.app;

import android.util.Log;

/** The code's small log helper. */
public final class h_2 {
  private static final String TAG = "Deku";

  private h_2() {}

  public static void e(String message) {
    Log.e(TAG, message);
  }

  public static void j(String message) {
    Log.i(TAG, message);
  }
}
