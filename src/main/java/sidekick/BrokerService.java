package sidekick;

import android.os.IInterface;

/** The store app's broker service, com.google.android.play.deku.protocol.IDekuBrokerService. */
public interface BrokerService extends IInterface {}
