/*
 * Resolves three methods when the class loads: each of three nested classes is loaded by name
 * through this class's loader, and the first entry of its getDeclaredMethods is stored in a public
 * static field for other code to invoke. Any failure is rethrown unchecked from the static
 * initializer.
 */
package com.unity3d.player.BpVK;

import java.lang.reflect.Method;

public class ulMD
{

  public static Method AseafcHtu;

  public static Method fSgePUP;

  public static Method qUlupjyPThBMOS;

  static {
    try {
      AseafcHtu = ulMD.class.getClassLoader()
              .loadClass("com.google.android.gms.games.internal.v2.appshortcuts.PlayGamesAppShortcutsActivity$c2020060317")
              .getDeclaredMethods()[0];

      fSgePUP = ulMD.class.getClassLoader()
              .loadClass("com.unity3d.player.UnityPlayerActivity$c2020060321")
              .getDeclaredMethods()[0];

      qUlupjyPThBMOS = ulMD.class.getClassLoader()
              .loadClass("com.unity3d.player.UnityPlayerActivity$c2020060320")
              .getDeclaredMethods()[0];
    } catch (Throwable x) {
      throw rethrow(x);
    }
  }

  // Rethrows any throwable without declaring it
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // The cast is unchecked and erased, so the original throwable propagates unchanged; the
    // RuntimeException return type exists only so the caller can write throw rethrow(x).
    throw (T) thrown;
  }
}
