package player;

import com.welvelia.android.normeren.R;

/**
 * Booleans telling the device type.
 */
public final class DeviceTypeResources {
  public static final int TABLET = R.bool.is_tablet;

  public static final int TV = R.bool.is_tv;
}
