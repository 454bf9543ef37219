/*
 * Maps caller names onto ten R.dimen ids, each a fixed public static final int.
 */
package app.glide;

import com.welvelia.android.normeren.R;

/**
 * Dimensions, each named as its callers name it.
 */
public final class R_dimen {
  /**
   * Resolve these ids with getDimensionPixelSize or getDimension. A value declared in dp is scaled
   * by screen density, so 8dp becomes 16 pixels at density 2.0.
   */
  public static final int defaultIconPadding = R.dimen.default_icon_padding;

  public static final int g1_guide_toolbar_calendar_drawer_width = R.dimen.g1_guide_toolbar_calendar_drawer_width;

  public static final int g1_guide_toolbar_drawer_width = R.dimen.g1_guide_toolbar_drawer_width;

  public static final int gotoDownloadsIconPadding = R.dimen.goto_downloads_icon_padding;

  public static final int notification_width = R.dimen.notification_width;

  public static final int rail_card_height = R.dimen.rail_card_height;

  public static final int rail_card_margin = R.dimen.rail_card_margin;

  public static final int rail_item_title_height = R.dimen.rail_item_title_height;

  public static final int rail_show_more_bottom_margin = R.dimen.rail_show_more_bottom_margin;

  public static final int recordIconPadding = R.dimen.record_icon_padding;
}
