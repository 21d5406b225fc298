package sidekick;

import android.os.Bundle;

/** The callback that the controller calls back on; ServiceStub dispatches its transactions. */
public abstract class LifecycleCallback extends ServiceStub {
  public abstract void onConnected(ServiceController serviceController, Bundle bundle);

  public abstract void onConfigureCapture(Bundle bundle);

  public abstract void onStopCapture(Bundle bundle);
}
