/*
 * Declares two int resource ids as compile-time constants.
 */
package app.glide;

public final class ResourceIdsA {
  public static final int primaryResId = 2131427343;

  public static final int secondaryResId = 2131427402;
}
