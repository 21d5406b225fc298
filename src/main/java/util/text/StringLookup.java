package util.text;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

import com.lanvavik.unitycommon.NativeSharing;

/**
 * The code's pool of strings, referred to by id. A hidden text reads as a neutral placeholder made
 * from its id. Only an id whose string goes to Android, or to the other end of an exchange that
 * needs one exact value, gives that value, taken from the constant that names it.
 */
public final class StringLookup {

  private StringLookup() {}

  public static String get(int id) {
    switch (id) {
      case 1421:
        return Context.DISPLAY_SERVICE;
      case 1151:
      case 1186:
        return Context.AUDIO_SERVICE;
      case 1331:
        return NativeSharing.IMAGE_PATH;
      case 1514:
        // The row id that ExperimentInfoDbHelper.updateColumn writes under.
        return "1";
      case 723:
        return "com.google.android.play.deku.protocol.IDekuServiceController";
      case 773:
        return Intent.EXTRA_SUBJECT;
      case 1277:
        return MediaStore.MediaColumns.TITLE;
      case 273:
        return MediaStore.Images.Media.DATE_TAKEN;
      case 435:
        return MediaStore.Images.Thumbnails.KIND;
      case 1465:
        return MediaStore.Images.Thumbnails.WIDTH;
      default:
        return "s" + id;
    }
  }
}
