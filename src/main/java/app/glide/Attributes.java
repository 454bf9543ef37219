package app.glide;

import com.welvelia.android.normeren.R;

/**
 * Theme attributes read by ThemeAttributes.
 */
public final class Attributes {
  public static final int TINT_COLOR = R.attr.tintColor;
}
