package box.discovery;

import com.welvelia.android.normeren.R;

/**
 * The styleable of DalreraDotStepperView and the indexes of its attributes.
 */
public final class ViewIds {
  public static final int[] dotStepper = R.styleable.DotStepper;

  public static final int dotStepperIncludePrevious = R.styleable.DotStepper_dotStepperIncludePrevious;

  public static final int dotStepperMarkerColor = R.styleable.DotStepper_dotStepperMarkerColor;

  public static final int dotStepperMarkerDrawable = R.styleable.DotStepper_dotStepperMarkerDrawable;
}
