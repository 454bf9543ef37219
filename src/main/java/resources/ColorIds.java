package resources;

import com.welvelia.android.normeren.R;

/**
 * Theme attributes holding colours.
 */
public final class ColorIds {
  public static final int tint = R.attr.tintColor;
}
