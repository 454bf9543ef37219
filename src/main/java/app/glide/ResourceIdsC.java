/*
 * Declares a single int resource id as a compile-time constant.
 */
package app.glide;

public final class ResourceIdsC {
  public static final int resId = 2130772000;
}
