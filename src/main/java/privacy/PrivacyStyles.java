package privacy;

import com.welvelia.android.normeren.R;

/**
 * Theme of the privacy consents dialog.
 */
public final class PrivacyStyles {
  public static final int DIALOG = R.style.Theme_NormeRen_Dialog_Privacy;
}
