/*
 * Holds two drawable resource ids from the app's R class as constants for the account UI code.
 */
package app.account.ui;

import com.welvelia.android.normeren.R;

/**
 * Drawables of the account screens.
 */
public final class DrawableIds {
  public static final int providerItemBackground = R.drawable.provider_item_background;

  public static final int validLoginIcon = R.drawable.valid_login_icon;
}
