package accountsdk;

import com.welvelia.android.normeren.R;

/**
 * Event type and keys of the account store encryption.
 */
public final class AccountStrings {
  public static final int encryptionErrorEventKey = R.string.encryption_error_event_key;

  public static final int encryptionEventType = R.string.encryption_event_type;

  public static final int encryptionReadEventKey = R.string.encryption_read_event_key;
}
