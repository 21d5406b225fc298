/*
 * Stand-in for the Play Games SDK's app shortcuts activity (not rebuilt here): it holds the one
 * nested class whose method the game's loader looks up.
 */
package com.google.android.gms.games.internal.v2.appshortcuts;

import android.app.Activity;

public class PlayGamesAppShortcutsActivity extends Activity {
  static class c2020060317 {
    static void run() {}
  }
}
