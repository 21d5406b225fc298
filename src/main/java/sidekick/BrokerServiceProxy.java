package sidekick;

import android.os.IBinder;

/** Sends transactions to a remote broker service. */
public final class BrokerServiceProxy extends ServiceProxy implements BrokerService {
  public BrokerServiceProxy(IBinder binder, String descriptor) {
    super(binder, descriptor);
  }
}
