/*
 * Re-exports two dimension resource ids so callers refer to them through these constants.
 */
package res;

import com.welvelia.android.normeren.R;

/**
 * Dimensions of the mini guide.
 */
public final class DimenResources {
  public static final int guide_search_padding_top = R.dimen.guide_search_padding_top;

  public static final int mini_guide_offset = R.dimen.mini_guide_offset;
}
