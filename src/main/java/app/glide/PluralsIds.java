/*
 * Maps caller names onto nine R.plurals ids. Resources.getQuantityString picks the form for a
 * count under the locale's plural rules: English uses one for 1 and other for 0 or 2.
 */
package app.glide;

import com.welvelia.android.normeren.R;

/**
 * Plurals, each named as its callers name it.
 */
public final class PluralsIds {
  public static final int availableCount = R.plurals.available_count;

  public static final int connected_devices_count = R.plurals.connected_devices_count;

  public static final int days = R.plurals.days;

  public static final int download_count = R.plurals.download_count;

  public static final int hours = R.plurals.hours;

  public static final int inOptionCount = R.plurals.in_option_count;

  public static final int minutes = R.plurals.minutes;

  public static final int remaining_days_on_channel = R.plurals.remaining_days_on_channel;

  public static final int remaining_hours_on_channel = R.plurals.remaining_hours_on_channel;
}
