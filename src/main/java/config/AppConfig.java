package config;

import com.welvelia.android.normeren.R;

/**
 * Resources of the application configuration.
 */
public final class AppConfig {
  public static final int user_agent_format = R.string.user_agent_format;
}
