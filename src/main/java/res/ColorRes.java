package res;

import com.welvelia.android.normeren.R;

/**
 * Theme attributes holding colours.
 */
public final class ColorRes {
  public static final int castButtonColor = R.attr.castButtonColor;
}
