package resources;

import com.welvelia.android.normeren.R;

/**
 * Ids of the survey.
 */
public final class NpsValues {
  public static final int FEATURE_ID = R.id.nps_feature;
}
