package sidekick;

public final class ProtocolConstants {
  /** The client version sent when registering with the broker. */
  public static final int CLIENT_VERSION = 17;

  private ProtocolConstants() {}
}
