package resources;

import com.welvelia.android.normeren.R;

/**
 * Theme attributes used as default styles.
 */
public final class Attrs {
  public static final int listPopupWindowStyle = R.attr.listPopupWindowStyle;
}
