package sidekick;

import android.os.IBinder;

/** Sends transactions to a remote controller. */
public final class ServiceControllerProxy extends ServiceProxy implements ServiceController {
  public ServiceControllerProxy(IBinder binder, String descriptor) {
    super(binder, descriptor);
  }
}
