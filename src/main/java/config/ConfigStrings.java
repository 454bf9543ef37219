package config;

import com.welvelia.android.normeren.R;

/**
 * Strings of the app launcher: the keys and values of its events and the store link of an app.
 */
public final class ConfigStrings {
  public static final int event_key_launch_app = R.string.event_key_launch_app;

  public static final int event_key_open_store = R.string.event_key_open_store;

  public static final int event_value_deep_link = R.string.event_value_deep_link;

  public static final int store_app_uri = R.string.store_app_details_uri;
}
