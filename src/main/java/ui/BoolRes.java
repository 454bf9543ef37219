package ui;

import com.welvelia.android.normeren.R;

/**
 * Booleans telling the screen size.
 */
public final class BoolRes {
  public static final int IS_SMALL_SCREEN = R.bool.is_small_screen;

  public static final int IS_TABLET = R.bool.is_tablet;
}
