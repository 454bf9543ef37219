/*
 * Maps the forgotten-password screen's error messages, labels and success texts to string resource
 * ids.
 */
package res;

import com.welvelia.android.normeren.R;

/**
 * Strings of the forgotten-password screen.
 */
public final class GuideScreen {
  /**
   * Points at the same string as resources.GuideScreen.emptyLoginError, so changing that text
   * changes both screens.
   */
  public static final int errorEmptyLogin = R.string.login_fragment_login_missing;

  public static final int errorNoMediaSelected = R.string.password_choice_missing;

  public static final int forgotPasswordFooter = R.string.forgot_password_footer;

  public static final int resetMediaEmailLabel = R.string.password_choice_email;

  public static final int resetMediaPhoneLabel = R.string.password_choice_sms;

  public static final int resetSentByEmail = R.string.forgot_password_success_email;

  public static final int resetSentByPhone = R.string.forgot_password_success_sms;
}
