package sidekick;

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
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExperimentInfoProviderTest {
  static final Uri EXPERIMENT_URI =
      Uri.parse(
          "content://com.lanvavik.monumentvalley2china.gpdeku.contentprovider0/sidekickexperimentdata");

  static ContentResolver resolver() {
    return RuntimeEnvironment.getApplication().getContentResolver();
  }

  @Test
  public void queryGivesOneRowOfTheStoredExperimentInfo() {
    try (Cursor cursor = resolver().query(EXPERIMENT_URI, null, null, null, null)) {
      assertEquals(1, cursor.getCount());
      assertEquals(3, cursor.getColumnCount());
      cursor.moveToFirst();
      assertEquals(0, cursor.getInt(cursor.getColumnIndexOrThrow("sidekick_rendered")));
    }
    try (Cursor cursor =
        resolver().query(EXPERIMENT_URI, new String[] {"sidekick_rendered"}, null, null, null)) {
      assertEquals(1, cursor.getColumnCount());
    }
  }

  @Test
  public void otherUrisGiveNullAndWritesAreRefused() {
    Uri other = Uri.parse("content://com.lanvavik.monumentvalley2china.gpdeku.contentprovider0/x");
    assertNull(resolver().query(other, null, null, null, null));
    assertThrows(UnsupportedOperationException.class, () -> resolver().getType(EXPERIMENT_URI));
    assertThrows(
        UnsupportedOperationException.class,
        () -> resolver().insert(EXPERIMENT_URI, new ContentValues()));
    assertThrows(
        UnsupportedOperationException.class,
        () -> resolver().update(EXPERIMENT_URI, new ContentValues(), null, null));
    assertThrows(
        UnsupportedOperationException.class, () -> resolver().delete(EXPERIMENT_URI, null, null));
  }
}
