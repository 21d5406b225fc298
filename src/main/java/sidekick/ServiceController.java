package sidekick;

import android.os.IInterface;

/** The store app's controller, com.google.android.play.deku.protocol.IDekuServiceController. */
public interface ServiceController extends IInterface {}
