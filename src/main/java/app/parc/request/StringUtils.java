package app.parc.request;

import androidx.annotation.Nullable;

/** Useful {@link String} manipulation methods. */
public class StringUtils {

  /**
   * @return An empty string if {@param str} is {@code null}; {@param str} otherwise.
   */
  public static String emptyIfNull(@Nullable String str) {
    return (str == null) ? "" : str;
  }

  /**
   * Indicates whether or not {@code str} is {@code null} or empty.
   */
  public static boolean isNullOrEmpty(@Nullable String str) {
    // A string of only spaces is not empty, so it returns false.
    return str == null || str.isEmpty();
  }
}
