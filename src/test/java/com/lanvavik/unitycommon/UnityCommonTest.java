/*
 * Tests the unitycommon DeviceUtils and NativeSharing helpers on a MainActivity launched for each
 * test. Both helpers report through listeners that the test wires to append short strings to
 * callbacks, so each test checks what arrived and in what order. Sharing runs NativeSharing as its
 * own activity, which starts a chooser, while SharingBroadcast records the app picked in it.
 * Saving writes an image into MediaStore and reports the new row's Uri.
 */
package com.lanvavik.unitycommon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;

import com.lanvavik.androidplugins.MainActivity;
import com.lanvavik.unitycommon.deviceutils.DeviceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UnityCommonTest {
  private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
  private final List<String> callbacks = new ArrayList<>();

  /**
   * A new DeviceUtils on each call, bound to this test's activity; its listener records the
   * pressed button's index.
   */
  private DeviceUtils deviceUtils() {
    DeviceUtils utils = new DeviceUtils();
    utils.setActivity(activity);
    utils.setListener(index -> callbacks.add("button " + index));
    return utils;
  }

  /**
   * init and setListener are static calls, so each sharing test makes them again to point at its
   * own activity and callbacks list.
   */
  private void initSharing() {
    NativeSharing.init(activity, true);
    NativeSharing.setListener(
        new NativeSharing.CallbackListener() {
          @Override
          public void PostCallback(boolean success, String packageName) {
            callbacks.add("posted " + success + " " + packageName);
          }

          @Override
          public void SavedToPhotoGalleryCallback(boolean success, String message) {
            callbacks.add("saved " + success + " " + message);
          }
        });
  }

  /**
   * Writes a real 4x4 PNG under the given name, whatever its extension, so the bytes are PNG even
   * when the name says otherwise.
   */
  private File image(String name) throws Exception {
    File file = new File(activity.getFilesDir(), name);
    try (FileOutputStream out = new FileOutputStream(file)) {
      Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return file;
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void deviceUtilsReadsVolumeAndHeadphones() {
    AudioManager audio = activity.getSystemService(AudioManager.class);
    audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
    assertEquals(1f, deviceUtils().getVolume(), 0f);
    assertFalse(deviceUtils().isHeadPhonePluggedIn());

    // One headset-type device among others is enough for isHeadPhonePluggedIn to return true.
    shadowOf(audio)
        .setOutputDevices(
            Arrays.asList(
                AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build(),
                AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build()));
    assertTrue(deviceUtils().isHeadPhonePluggedIn());
  }

  @Test
  public void localeJoinsLanguageScriptAndRegion() {
    // getLocale joins the parts with hyphens and keeps the script, unlike getDeviceLanguage in
    // androidplugins, which gives zh_TW.
    Locale.setDefault(Locale.forLanguageTag("zh-Hant-TW"));
    assertEquals("zh-Hant-TW", deviceUtils().getLocale());
    Locale.setDefault(Locale.forLanguageTag("en"));
    assertEquals("en", deviceUtils().getLocale());
  }

  @Test
  public void alertButtonsReachUnityAndTheListener() {
    deviceUtils().showAlert("Title", "Message", "OK", "Later", "Game", "OnAlert", true);
    idle();
    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    assertEquals(View.VISIBLE, dialog.findViewById(android.R.id.icon).getVisibility());
    dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
    idle();

    // The neutral button reaches the listener and Unity as index 0; the Unity line is read at
    // index 1 of that tag's logs, so another entry comes before it.
    assertEquals(Arrays.asList("button 0"), callbacks);
    assertEquals("UnitySendMessage Game.OnAlert(0)", ShadowLog.getLogsForTag("Unity").get(1).msg);
  }

  @Test
  public void toastIsCentred() {
    deviceUtils().showToast("Saved");
    idle();
    assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
  }

  @Test
  public void postSharesTheFileInAChooserAndReportsTheChosenApp() throws Exception {
    initSharing();
    File file = image("shot.png");
    // post starts NativeSharing as an activity; the test builds it from that intent and runs only
    // create, which must start the chooser for a result.
    NativeSharing.post(file.getPath(), "Look", "My game");
    ActivityController<NativeSharing> sharing =
        Robolectric.buildActivity(NativeSharing.class, shadowOf(activity).getNextStartedActivity())
            .create();
    ShadowActivity.IntentForResult chooser = shadowOf(sharing.get()).getNextStartedActivityForResult();
    // The chooser wraps the send intent, which carries the type, subject, text and a content Uri
    // for the file.
    Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    assertEquals("image/png", send.getType());
    assertEquals("My game", send.getStringExtra(Intent.EXTRA_SUBJECT));
    assertEquals("Look", send.getStringExtra(Intent.EXTRA_TEXT));
    Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
    // The Uri must resolve through the content resolver to exactly the file's bytes.
    try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
      assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
    }

    // The chooser reports the app the user picked through its IntentSender.
    IntentSender chosen =
        chooser.intent.getParcelableExtra(
            "android.intent.extra.CHOOSER_RESULT_INTENT_SENDER", IntentSender.class);
    // Sending the IntentSender with EXTRA_CHOSEN_COMPONENT plays the system's report of the picked
    // app; Robolectric records the resulting broadcast, which the test delivers to
    // SharingBroadcast by hand.
    chosen.sendIntent(activity, 0,
        new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, new ComponentName("com.example.chat", "com.example.chat.Share")),
        null, null);
    List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
    // The newest broadcast is the one just sent.
    Intent broadcast = broadcasts.get(broadcasts.size() - 1);
    assertEquals(SharingBroadcast.class.getName(), broadcast.getComponent().getClassName());
    new SharingBroadcast().onReceive(activity, broadcast);
    // The chooser's RESULT_OK reaches the sharing activity, which reports success with the
    // recorded package and finishes.
    shadowOf(sharing.get()).receiveResult(chooser.intent, Activity.RESULT_OK, null);

    assertEquals(Arrays.asList("posted true com.example.chat"), callbacks);
    assertTrue(sharing.get().isFinishing());
  }

  @Test
  public void broadcastWithoutAChosenAppChangesNothing() {
    // A broadcast without a chosen component keeps the earlier selection instead of clearing it.
    NativeSharing.selectAppPackageName = "com.example.before";
    new SharingBroadcast().onReceive(activity, new Intent());
    assertEquals("com.example.before", NativeSharing.selectAppPackageName);
  }

  @Test
  public void saveToGalleryInsertsAndWritesTheImage() throws Exception {
    initSharing();
    new NativeSharing().saveImageToGallery(image("shot.png").getPath(), "shot", "A shot", "MyGame");

    // The success message is the new row's Uri; rebuilding the string from the parsed Uri checks
    // that nothing else follows it.
    Uri uri = Uri.parse(callbacks.get(0).substring("saved true ".length()));
    assertEquals("saved true " + uri, callbacks.get(0));
    try (Cursor row = activity.getContentResolver().query(uri, null, null, null, null)) {
      row.moveToFirst();
      assertEquals("shot", row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.TITLE)));
      // The last argument becomes a folder under Pictures.
      assertEquals("Pictures/MyGame", row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.RELATIVE_PATH)));
      assertEquals("image/png", row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
    }
    try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
      assertTrue(in.readAllBytes().length > 0);
    }
  }

  @Test
  public void saveToGalleryReportsMissingFiles() {
    initSharing();
    File missing = new File(activity.getFilesDir(), "missing.png");
    // A missing file is reported as a failure whose message starts with its path.
    new NativeSharing().saveImageToGallery(missing.getPath(), "shot", null, null);

    assertTrue(callbacks.get(0).startsWith("saved false " + missing.getPath()));
  }

  @Test
  public void saveToGalleryTypesUppercaseAndUnknownExtensionsByWhatItWrites() throws Exception {
    initSharing();
    new NativeSharing().saveImageToGallery(image("upper.PNG").getPath(), "upper", null, null);
    new NativeSharing().saveImageToGallery(image("shot.unknownext").getPath(), "shot", null, null);

    // The upper-case .PNG stays PNG, while the unknown extension is stored as JPEG with bytes that
    // start as JPEG does, as the first-byte check below shows.
    String[] types = {"image/png", "image/jpeg"};
    for (int i = 0; i < 2; i++) {
      Uri uri = Uri.parse(callbacks.get(i).substring("saved true ".length()));
      try (Cursor row = activity.getContentResolver().query(uri, null, null, null, null)) {
        row.moveToFirst();
        assertEquals(types[i], row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
      }
      try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
        // A PNG file starts with 0x89 'P', a JPEG file with 0xFF 0xD8.
        assertEquals(i == 0 ? 0x89 : 0xFF, in.read());
      }
    }
  }
}
