package res;

import com.welvelia.android.normeren.R;

/**
 * Dimensions of the web views.
 */
public final class Dimens {
  public static final int textSize = R.dimen.webview_text_size;
}
