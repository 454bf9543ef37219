package app.services.core;

import com.welvelia.android.normeren.R;

/**
 * Boolean settings of the device and network info collectors.
 */
public final class ServicesCoreResources {
  public static final int BOOL_RES_ID = R.bool.collect_mac_address;
}
