/*
 * Holds eighteen Android resource ids under the names callers use: sixteen R.color ids and two
 * R.drawable ids. Each is a public static final int fixed for the life of the process. Callers
 * turn an id into a colour or drawable through their own Context or Resources.
 */
package app.glide;

import com.welvelia.android.normeren.R;

/**
 * Colours of notification banners, rows and player controls, and the drawables shown
 * with them.
 */
public final class NotificationIconRes {
  public static final int playerProgressTint = R.color.player_progress_tint;

  public static final int ACCENT_COLOR = R.color.accent_color;

  public static final int alternateRowBackground = R.color.alternate_row_background;

  public static final int castOverlayColor = R.color.cast_overlay_color;

  public static final int playerSettingsTint = R.color.player_settings_tint;

  public static final int ERROR = R.color.notification_error;

  /**
   * Despite its name, this holds a colour id, the same one as ERROR, failure and
   * notification_error, so resolve it with getColor and not as a drawable.
   */
  public static final int errorIcon = R.color.notification_error;

  public static final int evenRowBackground = R.color.even_row_background;

  public static final int failure = R.color.notification_error;

  public static final int guide_toolbar_unselected_color = R.color.guide_toolbar_unselected_color;

  public static final int ic_notification_error = R.drawable.ic_notification_error;

  public static final int notification_color = R.color.brand_color;

  public static final int notification_error = R.color.notification_error;

  /**
   * This field and the next three, which differ only in name and case, all hold the
   * notification_success id, so they resolve to one colour.
   */
  public static final int record_updated = R.color.notification_success;

  public static final int recordCreated = R.color.notification_success;

  public static final int SUCCESS = R.color.notification_success;

  public static final int success = R.color.notification_success;

  public static final int thumbnailPlaceholder = R.drawable.thumbnail_placeholder;
}
