/*
 * Static helpers that send error and info messages to the Android log under one fixed tag.
 */
package com.google.android.play.deku;

import android.util.Log;

/** The code's small log helper. */
public final class DekuLog {
  private static final String TAG = "Deku";

  private DekuLog() {}

  public static void e(String message) {
    Log.e(TAG, message);
  }

  public static void i(String message) {
    Log.i(TAG, message);
  }
}
