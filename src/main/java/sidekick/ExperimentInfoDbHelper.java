/*
 * Stores experiment state in a one-table SQLite database and serves it as a one-row cursor.
 * updateColumn writes the treatment value or the rendered flag into the row whose _id is 1,
 * inserting when no row matched. readColumn reads a single column back, with 0 as the fallback.
 * queryExperimentInfo turns two readColumn results into 0/1 columns chosen by the caller's
 * projection. onUpgrade throws stored values away by dropping and recreating the table.
 */
package sidekick;

import util.text.StringLookup;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Arrays;

/** Helper class for accessing and setting experiment info for Sidekick. */
public final class ExperimentInfoDbHelper extends SQLiteOpenHelper {

  /** Returns a cursor containing the experiment info, or null on failure. */
  public final MatrixCursor queryExperimentInfo(String[] projection) {
    String tag = "SidekickExperimentInfoM";
    String logPrefix = StringLookup.get(381);
    int treatment;
    boolean sidekickRendered;
    try {
      treatment = readColumn("treatment_info");
      // Any stored value but 1, including the 0 fallback, reads as not rendered.
      sidekickRendered = readColumn("sidekick_rendered") == 1;
    } catch (Throwable t) {
      Log.e(tag, StringLookup.get(914), t);
      return null;
    }

    String treatmentTwoColumn = StringLookup.get(1466);
    String treatmentOneColumn = StringLookup.get(181);
    try {
      if (projection == null) {
        // A null projection selects the three known columns.
        projection = new String[] {treatmentOneColumn, treatmentTwoColumn, "sidekick_rendered"};
      }

      String projectionStr = logPrefix + Arrays.toString(projection);
      Log.i(tag, projectionStr);

      MatrixCursor cursor = new MatrixCursor(projection);
      MatrixCursor.RowBuilder row = cursor.newRow();
      for (String col : projection) {
        if (col.equals("sidekick_rendered")) {
          row.add(sidekickRendered ? 1 : 0);
        } else if (col.equals(treatmentOneColumn)) {
          // Treatment 1 sets only this flag and 2 only the next one; 0 or any other value gives 0
          // in both.
          row.add(treatment == 1 ? 1 : 0);
        } else if (col.equals(treatmentTwoColumn)) {
          row.add(treatment == 2 ? 1 : 0);
        } else {
          Log.w(tag, "Unknown column: " + col);
        }
      }

      return cursor;
    } catch (Throwable t) {
      Log.e(tag, StringLookup.get(914), t);
      return null;
    }
  }

  /** Updates the specified column to the provided value, inserting a row if none was updated. */
  public final void updateColumn(int value, String columnName) {
    String tag = "SidekickExperimentInfoM";
    String logPrefix = StringLookup.get(137);

    try {
      SQLiteDatabase db = getWritableDatabase();
      ContentValues cv = new ContentValues();
      cv.put(columnName, value);

      // Without setTransactionSuccessful, endTransaction rolls back, so a failed update or insert
      // leaves the table unchanged.
      db.beginTransaction();
      try {
        int updated = db.update("experiment_info", cv, "_id = ?", new String[] {"1"});
        if (updated == 0) {
          // The insert sets no _id, so SQLite assigns the rowid, which is 1 in an empty table, and
          // later updates then find that row; the other column takes its default of 0.
          db.insert("experiment_info", null, cv);
        }
        db.setTransactionSuccessful();

        Log.i(tag, logPrefix + columnName + " to " + value);

      } catch (Throwable t) {
        Log.e(tag, "Failed during transaction, column: " + columnName, t);
      } finally {
        db.endTransaction();
      }
    } catch (Throwable t) {
      Log.e(tag, StringLookup.get(1333) + columnName, t);
    }
  }

  /** Returns the value of the requested column, or 0 if it can't be read. */
  public final int readColumn(String columnName) {
    String tag = StringLookup.get(612);
    String selectionArg = StringLookup.get(1514);
    String errorPrefix = StringLookup.get(665);

    try {
      SQLiteDatabase db = getReadableDatabase();
      Cursor cursor = null;

      try {
        cursor =
            db.query(
                "experiment_info",
                new String[] {columnName},
                "_id = ?",
                new String[] {selectionArg},
                null,
                null,
                null);
        // moveToFirst is false when no row matches, so the method falls through to 0; only the
        // first row is read.
        if (cursor != null && cursor.moveToFirst()) {
          return cursor.getInt(0);
        }
      } catch (Throwable t) {
        Log.e(tag, errorPrefix + columnName, t);
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }

    } catch (Throwable t) {
      Log.e(tag, "Failed to get column: " + columnName, t);
    }

    // 0 covers a missing row, a null cursor and any error, so it can't be told apart from a stored
    // 0.
    return 0;
  }

  @Override
  public final void onCreate(SQLiteDatabase db) {
    try {
      // Both value columns default to 0, so a row inserted with one column set holds 0 in the
      // other.
      db.execSQL(
          "CREATE TABLE experiment_info (_id INTEGER PRIMARY KEY, "
              + "treatment_info INTEGER NOT NULL DEFAULT 0, "
              + "sidekick_rendered INTEGER NOT NULL DEFAULT 0)");
    } catch (Throwable t) {
      Log.e("SidekickExperimentInfoM", "Failed to create table", t);
    }
  }

  @Override
  public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    try {
      db.execSQL("DROP TABLE IF EXISTS experiment_info");
      onCreate(db);
    } catch (Throwable t) {
      Log.e("SidekickExperimentInfoM", "Failed to upgrade table", t);
    }
  }

  public ExperimentInfoDbHelper(
      Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
    super(context, name, factory, version);
  }
}
