package sidekick;

import android.os.IBinder;

/** Sends transactions to a remote com.google.android.play.deku.protocol.IGameStateListener. */
public final class GameStateListener extends ServiceProxy {
  public GameStateListener(IBinder binder) {
    super(binder, "com.google.android.play.deku.protocol.IGameStateListener");
  }
}
