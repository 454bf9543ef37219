package app.glide;

import com.welvelia.android.normeren.R;

/**
 * Themes and text appearances, each named as its callers name it.
 */
public final class ResStyles {
  public static final int castButtonTheme = R.style.Theme_NormeRen_CastButton;

  public static final int choiceDialogStyle = R.style.Theme_NormeRen_BottomSheetDialog;

  public static final int dialogTheme = R.style.Theme_NormeRen_Dialog;

  public static final int PickerDialogStyle = R.style.Theme_NormeRen_Dialog_Picker;

  public static final int toolbar_title = R.style.TextAppearance_NormeRen_ToolbarTitle;
}
