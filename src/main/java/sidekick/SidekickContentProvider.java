/*
 * Serves experiment data through a content provider whose only data operation is query; getType,
 * delete, insert and update throw UnsupportedOperationException. onCreate builds and initializes
 * the manager on API 33 and later. query hands the uri and projection to that manager. Below API
 * 33, or without a context, the manager stays null and every query returns null.
 */
package sidekick;

import util.text.StringLookup;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.google.android.play.deku.DekuLifecycleManager;

/** ContentProvider that serves Deku experiment info. */
public abstract class SidekickContentProvider extends ContentProvider {
  private static final String TAG = "DekuContentProvider";

  /**
   * Null until onCreate assigns it; query reads it into a local before the null check.
   */
  private DekuLifecycleManager dekuLifecycleManager;

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    throw new UnsupportedOperationException("Not supported");
  }

  @Override
  public String getType(Uri uri) {
    throw new UnsupportedOperationException(StringLookup.get(481));
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    throw new UnsupportedOperationException("Not supported");
  }

  @Override
  public boolean onCreate() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
      Log.i(TAG, "Deku is not supported on SDK < 33.");
      // Returning true reports a successful load even on older releases; queries then find no
      // manager.
      return true;
    }

    try {
      Context context = getContext();
      if (context == null) {
        Log.w(TAG, "context is null");
      } else {
        dekuLifecycleManager = new DekuLifecycleManager(context);
        // The manager is stored before initialize runs, so a throw from initialize still leaves a
        // non-null manager for query.
        dekuLifecycleManager.initialize();
      }
    } catch (Throwable t) {
      Log.w(TAG, "onCreate failed.", t);
    }

    return true;
  }

  @Override
  public Cursor query(
      Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    String message = "Sidekick query: " + uri;
    String tag = StringLookup.get(1047);
    Log.i(tag, message);
    try {
      DekuLifecycleManager localDekuLifecycleManager = dekuLifecycleManager;
      if (localDekuLifecycleManager == null) {
        Log.w(tag, "dekuLifecycleManager is null");
        return null;
      }

      return localDekuLifecycleManager.getExperimentDataCursor(uri, projection);
    } catch (Throwable t) {
      // Errors give a null cursor instead of an exception thrown to the caller.
      Log.e(tag, StringLookup.get(610), t);
      return null;
    }
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    throw new UnsupportedOperationException("Not supported");
  }
}
