package res;

import com.welvelia.android.normeren.R;

/**
 * Ids given to views from code.
 */
public final class ViewIds {
  public static final int TIPS_ID = R.id.tips_view;
}
