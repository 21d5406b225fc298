package com.lanvavik.androidplugins;

import static org.junit.Assert.assertSame;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidPluginsTest {
  private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

  @Test
  public void mainActivityIsWhereThePluginsAndTheEngineFindIt() {
    assertSame(activity, MainActivity.mActivity);
    assertSame(activity, UnityPlayer.currentActivity);
  }
}
