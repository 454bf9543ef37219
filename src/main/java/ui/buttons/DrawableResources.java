/*
 * Maps the survey dialogs' drawable resource ids to shorter names; each field only copies an int
 * id from R.drawable and loads no image.
 */
package ui.buttons;

import com.welvelia.android.normeren.R;

/**
 * Drawables of the survey dialogs.
 */
public final class DrawableResources {
  public static final int headerBackground = R.drawable.header_background;

  public static final int headerLogo = R.drawable.header_logo;

  public static final int icon = R.drawable.icon;

  public static final int npsPromoteBackground = R.drawable.nps_promote_background;

  public static final int npsPromoteForeground = R.drawable.nps_promote_foreground;
}
