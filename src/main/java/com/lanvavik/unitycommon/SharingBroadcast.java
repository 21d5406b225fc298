/*
 * Records which app the user picked in the chooser that NativeSharing starts: onReceive reads the
 * chosen ComponentName from the broadcast, logs it as package/class and stores its package in
 * NativeSharing.selectAppPackageName for onActivityResult to report. The static helpers are
 * one-line wrappers that onReceive uses.
 */
package com.lanvavik.unitycommon;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

public class SharingBroadcast extends BroadcastReceiver {

  public static StringBuilder appendString(StringBuilder builder, String text) {
    return builder.append(text);
  }

  public static String flattenComponentName(ComponentName name) {
    return name.flattenToString();
  }

  public static Parcelable readParcelableExtra(Intent intent, String key) {
    return intent.getParcelableExtra(key);
  }

  public static void printThrowable(Throwable e) {
    e.printStackTrace();
  }

  public static String builderToString(StringBuilder builder) {
    return builder.toString();
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    try {
      // A missing extra leaves component null, so the next call throws; the catch prints the
      // error, and selectAppPackageName keeps its previous value.
      ComponentName component = (ComponentName) readParcelableExtra(intent, Intent.EXTRA_CHOSEN_COMPONENT);
      String chosen = flattenComponentName(component);
      NativeSharing.log(builderToString(appendString(new StringBuilder("chosen "), chosen)));
      NativeSharing.selectAppPackageName = component.getPackageName();
    } catch (Exception e) {
      printThrowable(e);
    }
  }
}
