package res;

import com.welvelia.android.normeren.R;

/**
 * Event key and value names of the time check.
 */
public final class IntlStrings {
  public static final int STAT_CHECK_TIME_KEY = R.string.stat_check_time_key;

  public static final int STAT_KV_CHECK_TIME_DELTA = R.string.stat_kv_check_time_delta;
}
