package privacy;

import com.welvelia.android.normeren.R;

/**
 * Lock ids of the privacy dialog.
 */
public final class ConsentIds {
  public static final int privacyDialog = R.id.privacy_display_data_lock;
}
