package app.auth;

import com.welvelia.android.normeren.R;

/**
 * Event types of the password reset requests.
 */
public final class StringRes {
  public static final int resetPasswordEmailEvent = R.string.reset_password_email_event;

  public static final int resetPasswordSmsEvent = R.string.reset_password_sms_event;
}
