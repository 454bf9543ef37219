package dalrera.privacy;

import com.welvelia.android.normeren.R;

/**
 * Lock ids of the privacy dialog.
 */
public final class LockIds {
  public static final int LOCK_ID = R.id.privacy_display_data_lock;
}
