package privacy;

import com.welvelia.android.normeren.R;

/**
 * Theme of the privacy dialog.
 */
public final class ConsentStyles {
  public static final int dialogTheme = R.style.Theme_NormeRen_Dialog_Privacy;
}
