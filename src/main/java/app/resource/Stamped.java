/*
 * Immutable pair of a string value and its long timestamp.
 */
package app.resource;

public class Stamped {
  public final long timestamp;
  public final String value;

  public Stamped(String value, long timestamp) {
    this.value = value;
    this.timestamp = timestamp;
  }
}
