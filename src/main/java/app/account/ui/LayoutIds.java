/*
 * Holds layout resource ids from the app's R class as int constants, one field per layout, so that
 * account UI code inflates each layout through these names.
 */
package app.account.ui;

import com.welvelia.android.normeren.R;

/**
 * Layouts of the account screens.
 */
public final class LayoutIds {
  public static final int accountProviderItem = R.layout.account_provider_item;

  public static final int fragmentLoginHelp = R.layout.fragment_login_help;

  public static final int fragmentToolbar = R.layout.fragment_toolbar;

  public static final int login = R.layout.login;

  /**
   * Unlike its neighbours, this field keeps the layout file's snake_case name, so callers must
   * spell it that way.
   */
  public static final int login_account_item = R.layout.login_account_item;

  public static final int loginHelpKey = R.layout.login_help_key;

  public static final int loginHelpValue = R.layout.login_help_value;

  public static final int loginLinkItem = R.layout.login_link_item;

  public static final int resetMediaItem = R.layout.reset_media_item;

  public static final int scrollForm = R.layout.scroll_form;

  public static final int suggestionItem = R.layout.suggestion_item;
}
