/*
 * Stand-in for the Unity engine's player activity (the engine is not rebuilt here): a plain
 * activity that makes itself UnityPlayer.currentActivity, as the engine does.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    UnityPlayer.currentActivity = this;
  }

  /** An engine class whose one method the game's loader looks up. */
  static class c2020060320 {
    static void run() {}
  }

  /** An engine class whose one method the game's loader looks up. */
  static class c2020060321 {
    static void run() {}
  }
}
