/*
 * Tests the experiment-data content provider that the sidekick code registers under
 * Host.AUTHORITY. It answers one path with a single row of three ints and refuses getType, insert,
 * update and delete. The values change when StoreApp, acting as the controller, sends a treatment
 * or a rendered flag after launch.
 */
package sidekick;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExperimentInfoProviderTest {
  private static final Uri EXPERIMENT_URI =
      Uri.parse("content://" + Host.AUTHORITY + "/sidekickexperimentdata");

  private final Host host = new Host();
  private final ContentResolver resolver = host.app.getContentResolver();

  /** Treatment one, treatment two and rendered, as the provider answers a null projection. */
  private int[] experimentRow() {
    try (Cursor cursor = resolver.query(EXPERIMENT_URI, null, null, null, null)) {
      assertEquals(1, cursor.getCount());
      cursor.moveToFirst();
      // Reads by position, so it depends on the column order of a null projection.
      return new int[] {cursor.getInt(0), cursor.getInt(1), cursor.getInt(2)};
    }
  }

  @Test
  public void queryGivesOneRowOfTheStoredExperimentInfo() {
    // Before any launch all three values are 0.
    assertArrayEquals(new int[] {0, 0, 0}, experimentRow());
    try (Cursor cursor =
        resolver.query(EXPERIMENT_URI, new String[] {"sidekick_rendered"}, null, null, null)) {
      // A projection naming one column narrows the cursor to that column.
      assertEquals(1, cursor.getColumnCount());
    }
  }

  @Test
  public void otherUrisGiveNullAndWritesAreRefused() {
    // Any other path under the authority gives a null cursor rather than an exception.
    assertNull(resolver.query(Uri.parse("content://" + Host.AUTHORITY + "/x"), null, null, null, null));
    assertThrows(UnsupportedOperationException.class, () -> resolver.getType(EXPERIMENT_URI));
    assertThrows(
        UnsupportedOperationException.class, () -> resolver.insert(EXPERIMENT_URI, new ContentValues()));
    assertThrows(
        UnsupportedOperationException.class,
        () -> resolver.update(EXPERIMENT_URI, new ContentValues(), null, null));
    assertThrows(UnsupportedOperationException.class, () -> resolver.delete(EXPERIMENT_URI, null, null));
  }

  @Test
  public void controllerTreatmentAndRenderedFlagAreServed() {
    host.launch();
    // Treatment 2 gives 0,1 in the first two columns and treatment 1 gives 1,0, so each treatment
    // sets its own column and clears the other.
    host.store.sendTreatment(2);
    host.store.sendRendered(true);
    assertArrayEquals(new int[] {0, 1, 1}, experimentRow());

    host.store.sendTreatment(1);
    assertArrayEquals(new int[] {1, 0, 1}, experimentRow());

    // An unknown state is only logged: the stored treatment stays.
    host.store.sendTreatment(3);
    host.store.sendRendered(false);
    assertArrayEquals(new int[] {1, 0, 0}, experimentRow());
  }
}
