package app.res;

/**
 * Class to collect IDs from resources.
 */

public abstract class ResourceIds {
  /**
   * Compile-time constants, so callers get these values inlined when they compile.
   */
  public static final int
    idOne = 2130968624,
    idTwo = 2130969157,
    idThree = 2130969388;
}
