/*
 * Picks one entry from a list of option strings. It either returns the default locale's language
 * code if listed, falling back to a given default, or returns the "WxH" resolution closest to the
 * device screen. Language picks flow pickDefault to pickOrDefault to pickFirstMatch, with
 * getLanguage supplying the preferred code. pickClosestResolution reads the screen size through
 * DisplayUtils.
 */
package app.ui.util;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Locale;

public class ConfigPicker {

  private static final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(ConfigPicker.class);

  @NonNull
  public static String getLanguage() {
    Locale locale = Locale.getDefault();
    // Lower-cases using the same default locale that supplied the language.
    return locale.getLanguage().toLowerCase(locale);
  }

  @Nullable
  public static String pickDefault(@NonNull final List<String> list) {
    return pickOrDefault(list, "default");
  }

  @Nullable
  public static String pickOrDefault(@Nullable final List<String> list, @Nullable final String d) {
    return pickFirstMatch(list, d, getLanguage());
  }

  @Nullable
  public static String pickFirstMatch(@Nullable final List<String> list,
                                      @Nullable final String d,
                                      @NonNull final String use) {
    // Returns use if the list contains it, else d if contained, else null; a null list also gives
    // null, so this initial d is overwritten on every path. E.g. list ["en","default"], use "fr",
    // d "default" gives "default".
    String s = d;
    if (list != null) {
      if (list.contains(use)) {
        s = use;
      } else if (list.contains(d)) {
        s = d;
      } else {
        s = null;
      }
    } else {
      s = null;
    }
    return s;
  }

  public static String pickClosestResolution(@NonNull final Context context,
                                             @Nullable final List<String> list) {
    // An empty string is returned for a null or empty list or when no entry parses.
    String result = "";
    final DisplayMetrics metrics = DisplayUtils.getDisplayMetrics(context);
    int width = metrics.widthPixels;
    int height = metrics.heightPixels;
    // Swaps so width holds the longer screen side, making the match independent of orientation.
    if (width < height) {
      final int tmp = width;
      width = height;
      height = tmp;
    }

    if (list != null) {
      double min = Double.MAX_VALUE;
      for (final String item : list) {
        try {
          final String[] tuple = item.split("x");
          if (tuple.length == 2) {
            final int w = Integer.parseInt(tuple[0]);
            final int h = Integer.parseInt(tuple[1]);
            int dw;
            int dh;
            // Portrait entries (w < h) are compared against the swapped screen sides. E.g. screen
            // 1920x1080 and entry "1280x720": dw = 640² = 409600, dh = -360, distance 409600 +
            // 129600 = 539200.
            if (w < h) {
              dw = (w - height) * (w - height);
              dh = h - width;
            } else {
              dw = (w - width) * (w - width);
              dh = h - height;
            }
            final double d = dw + dh * dh;
            // Using <= means that on equal distance the later list entry wins.
            if (d <= min) {
              result = item;
              min = d;
            }
          }
        } catch (final NumberFormatException e) {
          // entries that are not "<width>x<height>" numbers are skipped
        }
      }
    }
    return result;
  }
}
