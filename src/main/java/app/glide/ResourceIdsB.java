/*
 * Declares three int resource ids as compile-time constants.
 */
package app.glide;

public final class ResourceIdsB {
  public static final int firstResId = 2131689472;

  public static final int secondResId = 2131689473;

  public static final int thirdResId = 2131689475;
}
