/*
 * Re-exports the dot stepper's theme attribute ids as constants, for colors and for its default
 * style.
 */
package box.discovery;

import com.welvelia.android.normeren.R;

/**
 * Theme attributes of DalreraDotStepperView.
 */
public final class ThemeAttrs {
  public static final int colorActive = R.attr.colorActive;

  public static final int colorInactive = R.attr.colorInactive;

  public static final int dotStepperStyle = R.attr.dotStepperStyle;
}
