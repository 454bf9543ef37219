/*
 * Maps the names callers use to drawable resource ids from the generated R class of
 * com.welvelia.android.normeren. Each field is a plain int id, so turning one into an image still
 * needs a Resources or Context lookup. Field names mix camelCase, snake_case and upper case, while
 * every resource name on the right is snake_case. Renaming a field means renaming it at each
 * caller, whereas changing only the right-hand side swaps the image that every caller of that
 * field gets.
 */
package app.glide;

import com.welvelia.android.normeren.R;

/**
 * Drawables, each named as its callers name it and pointing at the drawable resource it
 * stands for.
 */
public final class Drawables {
  /**
   * Each field is read by name only, and no field depends on another, so their order carries no
   * meaning and new ones can go anywhere.
   */
  public static final int accountIcon = R.drawable.account_icon;

  public static final int addIcon = R.drawable.add_icon;

  /**
   * Upper-case names such as ARROW_DOWN and ARROW_UP are ordinary fields like the camelCase ones;
   * the case only changes how callers spell them.
   */
  public static final int ARROW_DOWN = R.drawable.arrow_down;

  public static final int ARROW_UP = R.drawable.arrow_up;

  public static final int liveBadge = R.drawable.live_badge;

  public static final int cancelIcon = R.drawable.cancel_icon;

  public static final int chevronRight = R.drawable.chevron_right;

  /**
   * delete, deleteIcon and the later ic_delete point at three different resources, so swapping one
   * for another changes the image shown.
   */
  public static final int delete = R.drawable.delete;

  public static final int deleteIcon = R.drawable.delete_icon;

  /**
   * download, downloads and icDownload are likewise three separate resources.
   */
  public static final int download = R.drawable.download;

  public static final int downloadingLabel = R.drawable.downloading_label;

  public static final int downloads = R.drawable.downloads;

  /**
   * The CardBackground fields (downloads, favorites, lorvetra, purchases, radios, records, shop,
   * subscribeOptions) each name their own resource; no two of them share one.
   */
  public static final int downloadsCardBackground = R.drawable.downloads_card_background;

  public static final int emptyLorvetraImage = R.drawable.empty_lorvetra_image;

  public static final int emptyRecords = R.drawable.empty_records;

  public static final int errorIconBackground = R.drawable.error_icon_background;

  public static final int errorLabel = R.drawable.error_label;

  public static final int favoritesCardBackground = R.drawable.favorites_card_background;

  /**
   * followActive and followInactive are two separate resources, one id each.
   */
  public static final int followActive = R.drawable.follow_active;

  public static final int followInactive = R.drawable.follow_inactive;

  public static final int gridIcon = R.drawable.grid_icon;

  /**
   * This field keeps the resource's own snake_case name, as the ic_ fields below do.
   */
  public static final int guide_toolbar_drawer_blur_background = R.drawable.guide_toolbar_drawer_blur_background;

  public static final int helpEntryIcon = R.drawable.help_entry_icon;

  /**
   * From ic_back to ic_unavailable each field name equals its resource name, so a field can be
   * found by searching for the drawable file name.
   */
  public static final int ic_back = R.drawable.ic_back;

  public static final int ic_check = R.drawable.ic_check;

  /**
   * ic_chevron_down and ic_chevron_up are distinct from chevronRight above and from ARROW_DOWN and
   * ARROW_UP.
   */
  public static final int ic_chevron_down = R.drawable.ic_chevron_down;

  public static final int ic_chevron_up = R.drawable.ic_chevron_up;

  /**
   * ic_delete and icDelete further down hold the same id, R.drawable.ic_delete, so the two fields
   * compare equal and either one loads the same image.
   */
  public static final int ic_delete = R.drawable.ic_delete;

  public static final int ic_favorite = R.drawable.ic_favorite;

  public static final int ic_favorites_empty = R.drawable.ic_favorites_empty;

  public static final int ic_go_to_records = R.drawable.ic_go_to_records;

  /**
   * Five icons come in plain and _selected pairs (guide, home, more, replay_vod, search); each
   * half of a pair is its own resource.
   */
  public static final int ic_guide = R.drawable.ic_guide;

  public static final int ic_guide_selected = R.drawable.ic_guide_selected;

  public static final int ic_guide_toolbar_next = R.drawable.ic_guide_toolbar_next;

  public static final int ic_guide_toolbar_previous = R.drawable.ic_guide_toolbar_previous;

  public static final int ic_home = R.drawable.ic_home;

  public static final int ic_home_selected = R.drawable.ic_home_selected;

  public static final int ic_invalid = R.drawable.ic_invalid;

  /**
   * ic_morality_level_2 to _5, moralityIcon2 to 5 and RATING_2 to 5 are three sets numbered 2 to 5
   * that point at twelve different resources.
   */
  public static final int ic_morality_level_2 = R.drawable.ic_morality_level_2;

  public static final int ic_morality_level_3 = R.drawable.ic_morality_level_3;

  public static final int ic_morality_level_4 = R.drawable.ic_morality_level_4;

  public static final int ic_morality_level_5 = R.drawable.ic_morality_level_5;

  public static final int ic_more = R.drawable.ic_more;

  public static final int ic_more_selected = R.drawable.ic_more_selected;

  public static final int ic_not_recordable = R.drawable.ic_not_recordable;

  /**
   * The ic_notification_ fields each name their own resource; ic_notifications_link below is
   * spelled with a plural and is a separate one.
   */
  public static final int ic_notification_action = R.drawable.ic_notification_action;

  public static final int ic_notification_delete = R.drawable.ic_notification_delete;

  public static final int ic_notification_download_done = R.drawable.ic_notification_download_done;

  public static final int ic_notification_error = R.drawable.ic_notification_error;

  public static final int ic_notification_pause = R.drawable.ic_notification_pause;

  public static final int ic_notification_play = R.drawable.ic_notification_play;

  public static final int ic_notification_record = R.drawable.ic_notification_record;

  public static final int ic_notification_resume = R.drawable.ic_notification_resume;

  public static final int ic_notifications_link = R.drawable.ic_notifications_link;

  public static final int ic_placeholder_16_9 = R.drawable.ic_placeholder_16_9;

  public static final int ic_record_create_date_time_mode = R.drawable.ic_record_create_date_time_mode;

  public static final int ic_record_create_margin_mode = R.drawable.ic_record_create_margin_mode;

  public static final int ic_record_created = R.drawable.ic_record_created;

  public static final int ic_record_deleted = R.drawable.ic_record_deleted;

  public static final int ic_record_kept = R.drawable.ic_record_kept;

  public static final int ic_recording = R.drawable.ic_recording;

  public static final int ic_replay_vod = R.drawable.ic_replay_vod;

  public static final int ic_replay_vod_selected = R.drawable.ic_replay_vod_selected;

  public static final int ic_search = R.drawable.ic_search;

  public static final int ic_search_selected = R.drawable.ic_search_selected;

  /**
   * ic_selected, iconSelected and iconUnselected are three separate resources.
   */
  public static final int ic_selected = R.drawable.ic_selected;

  /**
   * ic_show_less and ic_show_more are separate from showLessIcon and showMoreIcon further down.
   */
  public static final int ic_show_less = R.drawable.ic_show_less;

  public static final int ic_show_more = R.drawable.ic_show_more;

  public static final int ic_tvi_option = R.drawable.ic_tvi_option;

  public static final int ic_unavailable = R.drawable.ic_unavailable;

  /**
   * icDelete, icDownload, icEuro, icInfo, icKeep, icPlay, icRecord, icStop, icUpdate and icWatch
   * map to ic_ resources (icEuro to ic_euro), while iconSelected, iconTrailing and iconUnselected
   * between them map to icon_ resources.
   */
  public static final int icDelete = R.drawable.ic_delete;

  public static final int icDownload = R.drawable.ic_download;

  public static final int icEuro = R.drawable.ic_euro;

  public static final int icInfo = R.drawable.ic_info;

  public static final int icKeep = R.drawable.ic_keep;

  public static final int iconSelected = R.drawable.icon_selected;

  public static final int iconTrailing = R.drawable.icon_trailing;

  public static final int iconUnselected = R.drawable.icon_unselected;

  /**
   * icPlay, play and playIcon are three distinct resources, as are pause and pauseIcon.
   */
  public static final int icPlay = R.drawable.ic_play;

  public static final int icRecord = R.drawable.ic_record;

  public static final int icStop = R.drawable.ic_stop;

  public static final int icUpdate = R.drawable.ic_update;

  public static final int icWatch = R.drawable.ic_watch;

  public static final int topBarNavigationIcon = R.drawable.top_bar_navigation_icon;

  public static final int topBarSecondaryIcon = R.drawable.top_bar_secondary_icon;

  public static final int leftIconTint = R.drawable.left_icon_tint;

  public static final int linkIcon = R.drawable.link_icon;

  public static final int lorvetraCardBackground = R.drawable.lorvetra_card_background;

  public static final int programImagePlaceholder = R.drawable.program_image_placeholder;

  public static final int metaOptionPlaceholder = R.drawable.meta_option_placeholder;

  /**
   * moralityIcon2 to moralityIcon5 point at morality_icon resources, not at the ic_morality_level
   * ones above.
   */
  public static final int moralityIcon2 = R.drawable.morality_icon2;

  public static final int moralityIcon3 = R.drawable.morality_icon3;

  public static final int moralityIcon4 = R.drawable.morality_icon4;

  public static final int moralityIcon5 = R.drawable.morality_icon5;

  public static final int more_recommendations_link_icon = R.drawable.more_recommendations_link_icon;

  public static final int icLock = R.drawable.ic_lock;

  public static final int nextIcon = R.drawable.next_icon;

  /**
   * The notation fields hold full and half images for two sets plus notationEmpty, five ids in
   * all.
   */
  public static final int notationAlloCineFull = R.drawable.notation_allo_cine_full;

  public static final int notationAlloCineHalf = R.drawable.notation_allo_cine_half;

  public static final int notationEmpty = R.drawable.notation_empty;

  public static final int notationTelecableFull = R.drawable.notation_telecable_full;

  public static final int notationTelecableHalf = R.drawable.notation_telecable_half;

  public static final int notification_error_background = R.drawable.notification_error_background;

  public static final int notificationIcon = R.drawable.notification_icon;

  public static final int nowIcon = R.drawable.now_icon;

  /**
   * icVolume, icVolumeOff, icVolumeLevel and icVolumeLevelMuted are spread through the list, and
   * each reads its own ic_volume resource.
   */
  public static final int icVolume = R.drawable.ic_volume;

  /**
   * pad_icon_disabled and pad_icon_enabled keep their snake_case resource names; panelClosedIcon
   * and panelOpenIcon below use camelCase.
   */
  public static final int pad_icon_disabled = R.drawable.pad_icon_disabled;

  public static final int pad_icon_enabled = R.drawable.pad_icon_enabled;

  public static final int panelClosedIcon = R.drawable.panel_closed_icon;

  public static final int panelOpenIcon = R.drawable.panel_open_icon;

  public static final int pause = R.drawable.pause;

  public static final int pauseIcon = R.drawable.pause_icon;

  public static final int play = R.drawable.play;

  public static final int playIcon = R.drawable.play_icon;

  public static final int previousIcon = R.drawable.previous_icon;

  public static final int programPlaceholder = R.drawable.program_placeholder;

  public static final int programRecordable = R.drawable.program_recordable;

  public static final int programUnavailable = R.drawable.program_unavailable;

  public static final int purchasesCardBackground = R.drawable.purchases_card_background;

  public static final int purchasesEmptyIcon = R.drawable.purchases_empty_icon;

  public static final int icVolumeOff = R.drawable.ic_volume_off;

  public static final int icVolumeLevel = R.drawable.ic_volume_level;

  /**
   * R_ERROR names the r_error drawable; it is a field of this class, not a member of the R class
   * it reads from.
   */
  public static final int R_ERROR = R.drawable.r_error;

  public static final int radiosCardBackground = R.drawable.radios_card_background;

  public static final int rail_header_icon = R.drawable.rail_header_icon;

  public static final int RATING_2 = R.drawable.rating_2;

  public static final int RATING_3 = R.drawable.rating_3;

  public static final int RATING_4 = R.drawable.rating_4;

  public static final int RATING_5 = R.drawable.rating_5;

  /**
   * The record fields (record, RECORD_DELETED, RECORD_KEPT, RECORD_OFF, recordCreatedIcon,
   * recordRecording, recordScheduled, recordTerminated) name record_ resources that differ from
   * the ic_record_ ones above, so RECORD_DELETED and ic_record_deleted are two different ids.
   */
  public static final int record = R.drawable.record;

  public static final int RECORD_DELETED = R.drawable.record_deleted;

  public static final int RECORD_KEPT = R.drawable.record_kept;

  public static final int RECORD_OFF = R.drawable.record_off;

  /**
   * recordCreatedIcon reads record_created_icon, a different resource from ic_record_created.
   */
  public static final int recordCreatedIcon = R.drawable.record_created_icon;

  public static final int recordRecording = R.drawable.record_recording;

  public static final int recordsCardBackground = R.drawable.records_card_background;

  public static final int recordScheduled = R.drawable.record_scheduled;

  public static final int recordTerminated = R.drawable.record_terminated;

  public static final int rentalDurationIcon = R.drawable.rental_duration_icon;

  public static final int resume = R.drawable.resume;

  public static final int icVolumeLevelMuted = R.drawable.ic_volume_level_muted;

  public static final int scheduleIcon = R.drawable.schedule_icon;

  public static final int season_dropdown_arrow = R.drawable.season_dropdown_arrow;

  public static final int selectedAccountLine = R.drawable.selected_account_line;

  public static final int settingsIcon = R.drawable.settings_icon;

  public static final int shopCardBackground = R.drawable.shop_card_background;

  public static final int showLessIcon = R.drawable.show_less_icon;

  public static final int showMoreIcon = R.drawable.show_more_icon;

  public static final int stoppedLabel = R.drawable.stopped_label;

  public static final int subscribeOptionsCardBackground = R.drawable.subscribe_options_card_background;

  public static final int thematicIcon = R.drawable.thematic_icon;

  /**
   * A new field must name a drawable that R.drawable has, or this class does not compile.
   */
  public static final int updateRecordIcon = R.drawable.update_record_icon;
}
