package app.glide;

import com.welvelia.android.normeren.R;

/**
 * Theme attributes used as default styles.
 */
public final class AttrResources {
  public static final int seekBarStyle = R.attr.seekBarStyle;
}
