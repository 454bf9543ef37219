/*
 * Maps the sign-in screen's button labels and empty-field errors to string resource ids.
 * emptyLoginError shares its resource with res.GuideScreen.errorEmptyLogin.
 */
package resources;

import com.welvelia.android.normeren.R;

/**
 * Strings of the sign-in screen.
 */
public final class GuideScreen {
  public static final int checkedLoginButtonText = R.string.login_button_continue;

  public static final int emptyLoginError = R.string.login_fragment_login_missing;

  public static final int emptyPasswordError = R.string.login_fragment_password_missing;

  public static final int loginButtonText = R.string.login_button;
}
