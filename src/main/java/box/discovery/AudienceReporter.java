/*
 * Re-exports the stepper dot drawable's resource id as a constant.
 */
package box.discovery;

import com.welvelia.android.normeren.R;

/**
 * Drawables of DalreraDotStepperView.
 */
public final class AudienceReporter {
  public static final int stepperDot = R.drawable.stepper_dot;
}
