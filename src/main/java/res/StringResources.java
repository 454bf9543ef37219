/*
 * Names the string resource ids of the guide toolbar, the cast overlay, the record deletion
 * dialogs, the records list and the packs screen. Each constant only forwards one R.string id
 * unchanged, so renaming a resource means updating the matching line here.
 */
package res;

import com.welvelia.android.normeren.R;

/**
 * Strings of the guide toolbar, the records screen and the packs screen.
 */
public final class StringResources {
  public static final int castOverlayTitle = R.string.cast_overlay_title;

  public static final int castOverlayTitleArg = R.string.cast_overlay_title_arg;

  public static final int defaultThematicLabel = R.string.default_thematic_label;

  public static final int deleteRecordDialogMessage = R.string.delete_record_dialog_message;

  public static final int deleteRecordsDialogMessage = R.string.delete_records_dialog_message;

  public static final int deleteRecordsDialogTitle = R.string.delete_records_dialog_title;

  /**
   * Like packs_error and packs_list_title, this constant keeps the resource's own snake_case name
   * rather than a camel-case one.
   */
  public static final int gen8_event_view_packs = R.string.gen8_event_view_packs;

  public static final int gridModeLabel = R.string.grid_mode_label;

  public static final int negativeButtonLabel = R.string.negative_button_label;

  public static final int noRecordsMessage = R.string.no_records_message;

  public static final int nowModeLabel = R.string.now_mode_label;

  public static final int packs_error = R.string.packs_error;

  public static final int packs_list_title = R.string.packs_list_title;

  public static final int recordsTitle = R.string.records_title;

  public static final int scheduleIconDescription = R.string.schedule_icon_description;

  public static final int showNowLabel = R.string.show_now_label;

  public static final int viewMoreRecordsEvent = R.string.view_more_records_event;
}
