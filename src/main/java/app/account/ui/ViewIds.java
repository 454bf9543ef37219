/*
 * Holds view ids and navigation ids from the app's R class as int constants, which the account
 * screens use to find views and to navigate. Each field copies one R.id value, but two fields may
 * hold the same id, as navHostFragment does.
 */
package app.account.ui;

import com.welvelia.android.normeren.R;

/**
 * View ids and navigation destinations of the account screens.
 */
public final class ViewIds {
  public static final int accountInput = R.id.accountInput;

  public static final int accountList = R.id.accountList;

  public static final int accountProviderLogo = R.id.accountProviderLogo;

  public static final int accountProviderName = R.id.accountProviderName;

  public static final int backgroundView = R.id.backgroundView;

  public static final int buttonBar = R.id.buttonBar;

  public static final int closeIcon = R.id.closeIcon;

  public static final int dividerView = R.id.dividerView;

  public static final int emailInput = R.id.emailInput;

  public static final int emailLayout = R.id.emailLayout;

  /**
   * These three destination fields keep the resource's own spelling, and each one maps to its own
   * R.id entry.
   */
  public static final int error_0_destination = R.id.error_0_destination;

  public static final int error_1_destination = R.id.error_1_destination;

  public static final int error_destination = R.id.error_destination;

  public static final int errorText = R.id.errorText;

  public static final int footerView = R.id.footerView;

  public static final int forgotPasswordFragment = R.id.forgotPasswordFragment;

  public static final int forgotText = R.id.forgotText;

  public static final int formProgressBar = R.id.formProgressBar;

  /**
   * navHostFragment below holds this same id, so both names resolve to one view.
   */
  public static final int fragmentContainer = R.id.fragmentContainer;

  public static final int helpText = R.id.helpText;

  public static final int inputField = R.id.inputField;

  public static final int inputLayout = R.id.inputLayout;

  public static final int loadingBar = R.id.loadingBar;

  public static final int loginFragment = R.id.loginFragment;

  public static final int loginHelpFragment = R.id.loginHelpFragment;

  public static final int loginHelpLayout = R.id.loginHelpLayout;

  public static final int loginLinkItem = R.id.loginLinkItem;

  public static final int loginProgressBar = R.id.loginProgressBar;

  public static final int logoView = R.id.logoView;

  public static final int messageView = R.id.messageView;

  /**
   * Points at R.id.fragmentContainer, the same id as fragmentContainer above, so both names find
   * the same view; changing one without the other would make them point at different views.
   */
  public static final int navHostFragment = R.id.fragmentContainer;

  public static final int optionGroup = R.id.optionGroup;

  public static final int passwordLayout = R.id.passwordLayout;

  public static final int primaryButton = R.id.primaryButton;

  public static final int rememberCheckBox = R.id.rememberCheckBox;

  public static final int secondaryButton = R.id.secondaryButton;

  public static final int submitButton = R.id.submitButton;

  public static final int subtitleView = R.id.subtitleView;

  public static final int titleText = R.id.titleText;

  public static final int titleView = R.id.titleView;

  public static final int toolbar = R.id.toolbar;
}
