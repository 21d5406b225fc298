package sidekick;

public final class ProtocolConstants {
  /** The client version sent when registering with the broker. */
  public static int version = 17;

  private ProtocolConstants() {}
}
