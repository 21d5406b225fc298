/*
 * Exercises the androidplugins DeviceUtils helpers, MainActivity's static handle, WXEntryActivity
 * and ulMD under Robolectric. Each test builds a MainActivity through setup, so the static
 * activity fields are set before any helper is called. Work the helpers hand to the main thread
 * runs only when the main looper is idled, so tests idle before they look at dialogs, toasts and
 * logs.
 */
package com.lanvavik.androidplugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.lanvavik.monumentvalley2china.wxapi.WXEntryActivity;
import com.unity3d.player.BpVK.ulMD;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AndroidPluginsTest {
  /**
   * JUnit makes a new instance for each test, so each test launches its own activity and
   * overwrites MainActivity.mActivity.
   */
  private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void mainActivityIsWhereThePluginsAndTheEngineFindIt() {
    assertSame(activity, MainActivity.mActivity);
    assertSame(activity, UnityPlayer.currentActivity);
  }

  @Test
  public void deviceUtilsReadsVolumeHeadphonesAndLanguage() {
    AudioManager audio = activity.getSystemService(AudioManager.class);
    audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
    assertEquals(0f, DeviceUtils.getVolume(), 0f);
    shadowOf(audio)
        .setOutputDevices(
            Arrays.asList(
                AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADPHONES).build()));
    assertTrue(DeviceUtils.isHeadPhonePluggedIn());

    // Taiwan gives language and region joined by an underscore, but UK English gives the language
    // alone, so the region is not always kept.
    Locale.setDefault(Locale.TAIWAN);
    assertEquals("zh_TW", DeviceUtils.getDeviceLanguage());
    Locale.setDefault(Locale.UK);
    assertEquals("en", DeviceUtils.getDeviceLanguage());
  }

  @Test
  public void alertConfirmSendsTheMethodToTheGameObject() {
    DeviceUtils.showAlert("Title", "Message", "OK", "Later", "Game", "OnConfirm", true);
    // Idling runs whatever the helper queued on the main thread before the dialog is looked up.
    idle();
    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    assertEquals(Gravity.CENTER, ((TextView) dialog.findViewById(android.R.id.message)).getGravity());
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle();

    // The send to Unity shows up as a log line under the "Unity" tag, naming the game object, the
    // method and an empty argument.
    assertEquals("UnitySendMessage Game.OnConfirm()", ShadowLog.getLogsForTag("Unity").get(0).msg);
  }

  @Test
  public void toastIsCentred() {
    DeviceUtils.showToast("Saved");
    idle();
    assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
  }

  @Test
  public void weChatEntryRunsWhatItInherits() {
    // Passes only if the activity has called finish by the end of setup.
    assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
  }

  @Test
  public void ulMDHoldsTheMethodsOfTheClassesItNames() {
    // Each ulMD member's declaring class must be the named nested class, so moving a member to
    // another class breaks these checks.
    assertEquals(
        "com.google.android.gms.games.internal.v2.appshortcuts.PlayGamesAppShortcutsActivity$c2020060317",
        ulMD.AseafcHtu.getDeclaringClass().getName());
    assertEquals("com.unity3d.player.UnityPlayerActivity$c2020060321", ulMD.fSgePUP.getDeclaringClass().getName());
    assertEquals("com.unity3d.player.UnityPlayerActivity$c2020060320", ulMD.qUlupjyPThBMOS.getDeclaringClass().getName());
  }
}
