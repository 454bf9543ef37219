/*
 * Declares a single int resource id as a compile-time constant.
 */
package app.glide;

public final class ResourceIdsD {
  public static final int resId = 2131034122;
}
