/*
 * Gives code a named handle on the remote picker menu resource id.
 */
package resources;

import com.welvelia.android.normeren.R;

/**
 * Menus.
 */
public final class Menus {
  public static final int remotePicker = R.menu.remote_picker;
}
