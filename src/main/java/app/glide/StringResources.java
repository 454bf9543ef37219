/*
 * Maps caller names onto Android R.string ids. Every field is a public static final int that holds
 * an id, never the text itself. Callers get the text through Context.getString or
 * Resources.getString, which picks the variant for the current locale and configuration. Several
 * fields share one id under different spellings or cases. Other fields with near-identical names
 * point at different resources. So editing one resource can change many fields, while editing a
 * look-alike may change none of them.
 */
package app.glide;

import com.welvelia.android.normeren.R;

/**
 * Strings, each named as its callers name it and pointing at the string resource it
 * stands for.
 */
public final class StringResources {
  /**
   * Distinct from guideTypeTonight, which points at guide_type_tonight, so the two can show
   * different text.
   */
  public static final int guideTabTonight = R.string.guide_tab_tonight;

  public static final int aa_screen_replay = R.string.aa_screen_replay;

  public static final int aa_screen_vod = R.string.aa_screen_vod;

  public static final int aboutSectionTitle = R.string.about_section_title;

  public static final int aboutSecurityTitle = R.string.about_security_title;

  public static final int ACCOUNT_SUMMARY = R.string.account_summary;

  public static final int account_type_red = R.string.account_type_red;

  public static final int account_type_sfr = R.string.account_type_sfr;

  public static final int accountErrorBadCountry = R.string.account_error_bad_country;

  public static final int accountErrorF5Forbidden = R.string.account_error_f5_forbidden;

  public static final int action_video_mode_level_3 = R.string.action_video_mode_level_3;

  public static final int action_video_mode_playready = R.string.action_video_mode_playready;

  public static final int actionDelete = R.string.action_delete;

  public static final int actionGotoRecords = R.string.action_goto_records;

  public static final int actionKeep = R.string.action_keep;

  public static final int actionStop = R.string.action_stop;

  public static final int actionUpdate = R.string.action_update;

  public static final int actionWatch = R.string.action_watch;

  public static final int addActionTitle = R.string.add_action_title;

  public static final int analytics_more_favorites_channels = R.string.analytics_more_favorites_channels;

  public static final int analyticsCreateRecordManual = R.string.analytics_create_record_manual;

  public static final int analyticsViewMoreHelpDetails = R.string.analytics_view_more_help_details;

  public static final int analyticsViewRecordsSettings = R.string.analytics_view_records_settings;

  public static final int animation_onfy_title = R.string.animation_onfy_title;

  /**
   * Same id as appName a few fields below, so both resolve to the one app_name string.
   */
  public static final int app_name = R.string.app_name;

  public static final int appActionOpen = R.string.app_action_open;

  public static final int applicationsTitle = R.string.applications_title;

  public static final int appName = R.string.app_name;

  public static final int authentCredentialError = R.string.authent_credential_error;

  public static final int AVAILABLE_QUOTA_BYTE_SPACE = R.string.available_quota_byte_space;

  /**
   * Same id as available_quota_error on the next line. Java names are case-sensitive, so these are
   * two fields holding one value.
   */
  public static final int AVAILABLE_QUOTA_ERROR = R.string.available_quota_error;

  public static final int available_quota_error = R.string.available_quota_error;

  public static final int AVAILABLE_QUOTA_MINUTES = R.string.available_quota_minutes;

  public static final int AVAILABLE_QUOTA_RATIO = R.string.available_quota_ratio;

  /**
   * Points at tv_guide_favorites_empty, not at the guide_empty_favorites resource held by the
   * guide_empty_favorites field further down. Changing one of these texts leaves the other as it
   * is.
   */
  public static final int tvGuideFavoritesEmpty = R.string.tv_guide_favorites_empty;

  public static final int beginTimePickerTitle = R.string.begin_time_picker_title;

  public static final int blank_separator_blank = R.string.blank_separator_blank;

  public static final int broadcast_on_date_format = R.string.broadcast_on_date_format;

  public static final int broadcast_on_time_format = R.string.broadcast_on_time_format;

  public static final int guideManageFavorites = R.string.guide_manage_favorites;

  /**
   * One of several cancel labels. dialog_cancel, cancelActionTitle, resetCancel, USER_CANCEL and
   * the permissions, restriction and restricted-mode cancel buttons each point at their own
   * resource, so rewording one leaves the rest unchanged.
   */
  public static final int cancel = R.string.cancel;

  public static final int cancelActionTitle = R.string.cancel_action_title;

  public static final int CAST_HELP_ROUTE_NAME = R.string.cast_help_route_name;

  /**
   * The casting_* labels here and the championship_* labels further down are separate resource
   * sets, each with its own separator entry. Editing one set does not reach the other.
   */
  public static final int casting_actors = R.string.casting_actors;

  public static final int casting_directors = R.string.casting_directors;

  public static final int casting_separator = R.string.casting_separator;

  public static final int casting_soundtracks = R.string.casting_soundtracks;

  public static final int casting_writers = R.string.casting_writers;

  public static final int category_store_1 = R.string.category_store_1;

  public static final int championship_casting = R.string.championship_casting;

  public static final int championship_director = R.string.championship_director;

  public static final int championship_screenplay = R.string.championship_screenplay;

  public static final int championship_separator = R.string.championship_separator;

  /**
   * Separate from non_recordable_content_channel_not_recordable further down. Both names mention a
   * channel that cannot be recorded, but they point at two resources.
   */
  public static final int channel_not_recordable_info = R.string.channel_not_recordable_info;

  public static final int channel_status_icon_description = R.string.channel_status_icon_description;

  public static final int channel_unavailable_icon_description = R.string.channel_unavailable_icon_description;

  public static final int channel_unavailable_info = R.string.channel_unavailable_info;

  public static final int characteristicItem = R.string.characteristic_item;

  public static final int characteristicList = R.string.characteristic_list;

  public static final int choiceDialogTitle = R.string.choice_dialog_title;

  /**
   * Like every field here, this is resolved only when a caller asks for it. A missing resource
   * therefore surfaces as a Resources.NotFoundException at that call, not when this class loads.
   */
  public static final int chromecast_error = R.string.chromecast_error;

  public static final int clearContentDescription = R.string.clear_content_description;

  public static final int clearSearchContentDescription = R.string.clear_search_content_description;

  /**
   * closeDescription further down points at close_description, a resource separate from this one.
   */
  public static final int close = R.string.close;

  public static final int confirm = R.string.confirm;

  public static final int connected_devices_error = R.string.connected_devices_error;

  /**
   * Same id as connectedDevicesTitle a few fields below.
   */
  public static final int connected_devices_title = R.string.connected_devices_title;

  public static final int connected_devices_tracking_name = R.string.connected_devices_tracking_name;

  /**
   * CONNECTED_TO, CONNECTED_TO_DEVICE, CONNECTING_TO and CONNECTING_TO_DEVICE are four separate
   * resources, not variants of one.
   */
  public static final int CONNECTED_TO = R.string.connected_to;

  public static final int CONNECTED_TO_DEVICE = R.string.connected_to_device;

  public static final int connectedDevicesTitle = R.string.connected_devices_title;

  public static final int CONNECTING_TO = R.string.connecting_to;

  public static final int CONNECTING_TO_DEVICE = R.string.connecting_to_device;

  public static final int contentSectionTitle = R.string.content_section_title;

  /**
   * Same id as createRecordErrorTitle three fields down.
   */
  public static final int create_record_error_title = R.string.create_record_error_title;

  public static final int create_record_from_epg = R.string.create_record_from_epg;

  public static final int create_record_one_click = R.string.create_record_one_click;

  public static final int createRecordErrorTitle = R.string.create_record_error_title;

  /**
   * Separate from guide_empty_channels, which points at guide_empty_channels, so the two
   * empty-guide texts can differ.
   */
  public static final int guideChannelsEmpty = R.string.guide_channels_empty;

  public static final int dalrera_core_ui_dialog_title = R.string.dalrera_core_ui_dialog_title;

  /**
   * These three and theme_option_dark, theme_option_light and theme_option_system further down are
   * six separate resources, not aliases.
   */
  public static final int dark_mode_value_dark = R.string.dark_mode_value_dark;

  public static final int dark_mode_value_light = R.string.dark_mode_value_light;

  public static final int dark_mode_value_system = R.string.dark_mode_value_system;

  public static final int date_range_ends_tomorrow_format = R.string.date_range_ends_tomorrow_format;

  public static final int date_range_format = R.string.date_range_format;

  public static final int date_range_same_day_format = R.string.date_range_same_day_format;

  public static final int date_time_separator = R.string.date_time_separator;

  public static final int day_and_time_format = R.string.day_and_time_format;

  public static final int day_duration = R.string.day_duration;

  /**
   * One of several "today" labels. today, formatted_date_today, tv_dateformatter_today and
   * diffusion_today_at each have their own resource.
   */
  public static final int dayToday = R.string.day_today;

  /**
   * Likewise tomorrow, formatted_date_tomorrow, tv_dateformatter_tomorrow and
   * diffusion_tomorrow_at are separate resources from this one.
   */
  public static final int dayTomorrow = R.string.day_tomorrow;

  /**
   * Separate from errorGeneric, generic_error and genericErrorMessage, which each point at their
   * own resource.
   */
  public static final int defaultError = R.string.default_error;

  /**
   * delete, actionDelete, deleteActionTitle and download_action_delete point at four different
   * resources.
   */
  public static final int delete = R.string.delete;

  public static final int delete_device_content_description = R.string.delete_device_content_description;

  public static final int delete_device_dialog_confirm = R.string.delete_device_dialog_confirm;

  public static final int delete_device_dialog_message = R.string.delete_device_dialog_message;

  public static final int delete_device_dialog_title = R.string.delete_device_dialog_title;

  public static final int delete_device_error = R.string.delete_device_error;

  public static final int delete_record_error_title = R.string.delete_record_error_title;

  public static final int deleteActionTitle = R.string.delete_action_title;

  public static final int desc_start_date_format = R.string.desc_start_date_format;

  public static final int desc_start_time_format = R.string.desc_start_time_format;

  public static final int description_press = R.string.description_press;

  /**
   * Same id as descriptionSeparator four fields below.
   */
  public static final int description_separator = R.string.description_separator;

  public static final int description_show_less = R.string.description_show_less;

  public static final int description_show_more = R.string.description_show_more;

  public static final int description_synopsis = R.string.description_synopsis;

  public static final int descriptionSeparator = R.string.description_separator;

  public static final int developerModeApplyDescription = R.string.developer_mode_apply_description;

  public static final int developerModeTitle = R.string.developer_mode_title;

  /**
   * Resolved through getString like every field here, so its text can be overridden per locale or
   * configuration folder like any other string.
   */
  public static final int diagnosticEmailAddress = R.string.diagnostic_email_address;

  public static final int diagnosticEmailSubject = R.string.diagnostic_email_subject;

  public static final int dialog_cancel = R.string.dialog_cancel;

  public static final int dialog_margin_picker_title = R.string.dialog_margin_picker_title;

  public static final int dialog_title_finished = R.string.dialog_title_finished;

  public static final int dialog_title_in_progress = R.string.dialog_title_in_progress;

  public static final int dialog_title_not_started = R.string.dialog_title_not_started;

  public static final int dialogTitle = R.string.dialog_title;

  /**
   * The diffusion_* strings are separate from the broadcast_on_* and desc_start_* strings above,
   * and each resource is edited on its own.
   */
  public static final int diffusion_date_at = R.string.diffusion_date_at;

  public static final int diffusion_date_pattern = R.string.diffusion_date_pattern;

  public static final int diffusion_today_at = R.string.diffusion_today_at;

  public static final int diffusion_tomorrow_at = R.string.diffusion_tomorrow_at;

  public static final int disconnect = R.string.disconnect;

  public static final int disconnectDialogConfirm = R.string.disconnect_dialog_confirm;

  public static final int disconnectDialogText = R.string.disconnect_dialog_text;

  public static final int disconnectDialogTitle = R.string.disconnect_dialog_title;

  public static final int disconnectReasonAccountNotAvailable = R.string.disconnect_reason_account_not_available;

  public static final int disconnectReasonCredentialError = R.string.disconnect_reason_credential_error;

  public static final int disconnectReasonLineError = R.string.disconnect_reason_line_error;

  public static final int disconnectReasonLowCostApp = R.string.disconnect_reason_low_cost_app;

  public static final int disconnectReasonOperatorApp = R.string.disconnect_reason_operator_app;

  public static final int disconnectUserAction = R.string.disconnect_user_action;

  /**
   * This action keeps its own resource, while the pause, resume and retry actions below reuse the
   * shared pause, resume and retry strings.
   */
  public static final int download_action_delete = R.string.download_action_delete;

  /**
   * Reuses the general pause id, the same one the pause field holds, so changing that string also
   * renames this action.
   */
  public static final int download_action_pause = R.string.pause;

  public static final int download_action_play = R.string.download_action_play;

  /**
   * Same id as the resume field further down.
   */
  public static final int download_action_resume = R.string.resume;

  /**
   * Same id as the retry field further down.
   */
  public static final int download_action_retry = R.string.retry;

  public static final int download_available_space = R.string.download_available_space;

  public static final int download_channel_description = R.string.download_channel_description;

  public static final int download_channel_name = R.string.download_channel_name;

  public static final int download_completed = R.string.download_completed;

  public static final int download_done_size = R.string.download_done_size;

  public static final int download_failed = R.string.download_failed;

  public static final int download_paused = R.string.download_paused;

  public static final int download_progress = R.string.download_progress;

  public static final int download_progress_no_size = R.string.download_progress_no_size;

  public static final int download_progress_with_size = R.string.download_progress_with_size;

  public static final int download_quality_label = R.string.download_quality_label;

  public static final int download_quality_maximum = R.string.download_quality_maximum;

  public static final int download_quality_minimum = R.string.download_quality_minimum;

  public static final int download_quality_standard = R.string.download_quality_standard;

  public static final int downloadsTitle = R.string.downloads_title;

  /**
   * Separate from clearContentDescription and clearSearchContentDescription above; each has its
   * own resource.
   */
  public static final int clearTextDescription = R.string.clear_text_description;

  public static final int guideShowFavorites = R.string.guide_show_favorites;

  public static final int ED_MB = R.string.ed_mb;

  public static final int ED_OMT = R.string.ed_omt;

  public static final int ED_OTT = R.string.ed_ott;

  public static final int ED_RED = R.string.ed_red;

  public static final int ED_SFR = R.string.ed_sfr;

  public static final int ED_SRR = R.string.ed_srr;

  public static final int empty_catalog_error_message = R.string.empty_catalog_error_message;

  public static final int emptyActiveRecords = R.string.empty_active_records;

  public static final int emptyAnimation = R.string.empty_animation;

  public static final int emptyLorvetraMessage = R.string.empty_lorvetra_message;

  public static final int emptyTerminatedRecords = R.string.empty_terminated_records;

  public static final int endTimePickerTitle = R.string.end_time_picker_title;

  public static final int episodes_empty = R.string.episodes_empty;

  public static final int episodes_title = R.string.episodes_title;

  public static final int ERROR_RUN_BLOCKING = R.string.error_run_blocking;

  public static final int errorAccountNotAvailable = R.string.error_account_not_available;

  public static final int errorGeneric = R.string.error_generic;

  public static final int event_tvi_select_new_line = R.string.event_tvi_select_new_line;

  public static final int event_user_action_dark_mode = R.string.event_user_action_dark_mode;

  public static final int event_view_more_privacy = R.string.event_view_more_privacy;

  public static final int event_view_more_theme = R.string.event_view_more_theme;

  public static final int eventOnDisconnect = R.string.event_on_disconnect;

  public static final int eventViewAnimationGrid = R.string.event_view_animation_grid;

  public static final int eventViewAnimationStore = R.string.event_view_animation_store;

  public static final int eventViewMoreAlert = R.string.event_view_more_alert;

  public static final int eventViewMoreHelp = R.string.event_view_more_help;

  public static final int eventViewMoreReport = R.string.event_view_more_report;

  public static final int eventViewMoreSecurity = R.string.event_view_more_security;

  public static final int eventViewMoreVersion = R.string.event_view_more_version;

  public static final int eventViewSmsPermission = R.string.event_view_sms_permission;

  public static final int programDuration = R.string.program_duration;

  public static final int faqEntryErrorMessage = R.string.faq_entry_error_message;

  /**
   * Same id as favoriteChannelsTitle further down.
   */
  public static final int favorite_channels_title = R.string.favorite_channels_title;

  public static final int favorite_message_add_failed = R.string.favorite_message_add_failed;

  public static final int favorite_message_added = R.string.favorite_message_added;

  public static final int favorite_message_remove_failed = R.string.favorite_message_remove_failed;

  public static final int favorite_message_removed = R.string.favorite_message_removed;

  public static final int favorite_title = R.string.favorite_title;

  public static final int favoriteChannelsTitle = R.string.favorite_channels_title;

  /**
   * Points at tv_channel_thematic_favorites, not at the favorites_title resource that
   * favorites_title and favoritesTitle share.
   */
  public static final int FAVORITES = R.string.tv_channel_thematic_favorites;

  public static final int favorites_available = R.string.favorites_available;

  public static final int favorites_available_on = R.string.favorites_available_on;

  public static final int favorites_delete_dialog_message_multiple = R.string.favorites_delete_dialog_message_multiple;

  public static final int favorites_delete_dialog_message_single = R.string.favorites_delete_dialog_message_single;

  public static final int favorites_delete_dialog_title = R.string.favorites_delete_dialog_title;

  public static final int favorites_empty = R.string.favorites_empty;

  public static final int favorites_store_unknown = R.string.favorites_store_unknown;

  /**
   * Same id as favoritesTitle two fields down.
   */
  public static final int favorites_title = R.string.favorites_title;

  public static final int favorites_unavailable = R.string.favorites_unavailable;

  public static final int favoritesTitle = R.string.favorites_title;

  public static final int FEATURE = R.string.feature;

  public static final int fip_details_subscribe = R.string.fip_details_subscribe;

  public static final int firstTabTitle = R.string.first_tab_title;

  public static final int forceUpdatePdsStoresEvent = R.string.force_update_pds_stores_event;

  public static final int forgot_login_action = R.string.forgot_login_action;

  public static final int forgot_password_info = R.string.forgot_password_info;

  public static final int forgot_password_no_media = R.string.forgot_password_no_media;

  public static final int forgot_password_success_continue = R.string.forgot_password_success_continue;

  public static final int forgot_password_success_email = R.string.forgot_password_success_email;

  public static final int forgot_password_success_sms = R.string.forgot_password_success_sms;

  public static final int forgot_password_success_title = R.string.forgot_password_success_title;

  public static final int formatted_date_today = R.string.formatted_date_today;

  public static final int formatted_date_tomorrow = R.string.formatted_date_tomorrow;

  public static final int fragmentSearchThematic = R.string.fragment_search_thematic;

  public static final int g1_guide_toolbar_next = R.string.g1_guide_toolbar_next;

  public static final int g1_guide_toolbar_previous = R.string.g1_guide_toolbar_previous;

  /**
   * Points at close_description, a separate resource from the close field above.
   */
  public static final int closeDescription = R.string.close_description;

  public static final int gen8_action_otg_vod_download = R.string.gen8_action_otg_vod_download;

  public static final int gen8_action_otg_vod_remove = R.string.gen8_action_otg_vod_remove;

  public static final int gen8_action_otg_vod_resume = R.string.gen8_action_otg_vod_resume;

  public static final int gen8_action_otg_vod_suspend = R.string.gen8_action_otg_vod_suspend;

  public static final int gen8_analytics_view_tvi_otp_verification = R.string.gen8_analytics_view_tvi_otp_verification;

  public static final int gen8_app_version_label = R.string.gen8_app_version_label;

  public static final int gen8_error_media_stream = R.string.gen8_error_media_stream;

  public static final int gen8_event_disconnect_label = R.string.gen8_event_disconnect_label;

  public static final int gen8_event_download_serialization = R.string.gen8_event_download_serialization;

  public static final int gen8_event_label_forgot_login = R.string.gen8_event_label_forgot_login;

  public static final int gen8_event_on_disconnect = R.string.gen8_event_on_disconnect;

  public static final int gen8_event_user_action_forgot_login = R.string.gen8_event_user_action_forgot_login;

  public static final int gen8_event_user_action_login = R.string.gen8_event_user_action_login;

  public static final int gen8_event_user_action_login_auto = R.string.gen8_event_user_action_login_auto;

  public static final int gen8_event_view_forgot_password = R.string.gen8_event_view_forgot_password;

  public static final int gen8_event_view_login = R.string.gen8_event_view_login;

  public static final int gen8_event_view_login_confirmation = R.string.gen8_event_view_login_confirmation;

  public static final int gen8_event_view_prospect = R.string.gen8_event_view_prospect;

  public static final int gen8_event_view_remote = R.string.gen8_event_view_remote;

  public static final int gen8_event_view_search = R.string.gen8_event_view_search;

  public static final int gen8_event_worker_action = R.string.gen8_event_worker_action;

  public static final int gen8_event_worker_error = R.string.gen8_event_worker_error;

  public static final int gen8_event_worker_no_token = R.string.gen8_event_worker_no_token;

  public static final int gen8_event_worker_service = R.string.gen8_event_worker_service;

  public static final int gen8_event_worker_start = R.string.gen8_event_worker_start;

  public static final int gen8_event_worker_success = R.string.gen8_event_worker_success;

  public static final int gen8_user_action_category = R.string.gen8_user_action_category;

  public static final int gen8_user_action_forgot_login = R.string.gen8_user_action_forgot_login;

  public static final int gen8EventViewReset = R.string.gen8_event_view_reset;

  /**
   * generic_error and genericErrorMessage on the next line point at different resources.
   */
  public static final int generic_error = R.string.generic_error;

  public static final int genericErrorMessage = R.string.generic_error_message;

  /**
   * These four and the playServices* fields further down are eight separate resources; the two
   * sets are not aliases of each other.
   */
  public static final int google_play_services_dialog_title = R.string.google_play_services_dialog_title;

  public static final int google_play_services_disabled_message = R.string.google_play_services_disabled_message;

  public static final int google_play_services_install_message = R.string.google_play_services_install_message;

  public static final int google_play_services_update_message = R.string.google_play_services_update_message;

  public static final int gotoDownloads = R.string.goto_downloads;

  /**
   * Separate from guideChannelsEmpty above, which points at guide_channels_empty.
   */
  public static final int guide_empty_channels = R.string.guide_empty_channels;

  /**
   * Separate from tvGuideFavoritesEmpty near the top, which points at tv_guide_favorites_empty.
   */
  public static final int guide_empty_favorites = R.string.guide_empty_favorites;

  public static final int guide_toolbar_previous_now = R.string.guide_toolbar_previous_now;

  public static final int helpChannelDescription = R.string.help_channel_description;

  public static final int helpChannelHeader = R.string.help_channel_header;

  public static final int helpChannelsCountHeader = R.string.help_channels_count_header;

  public static final int helpChannelTitle = R.string.help_channel_title;

  public static final int helpDescription = R.string.help_description;

  public static final int helpEpgDefaultStatus = R.string.help_epg_default_status;

  public static final int helpEpgDescription = R.string.help_epg_description;

  public static final int helpEpgHeader = R.string.help_epg_header;

  public static final int helpEpgTitle = R.string.help_epg_title;

  public static final int helpEpgUpdateButton = R.string.help_epg_update_button;

  public static final int helpEpgViewEvent = R.string.help_epg_view_event;

  public static final int helpForceUpdateEpgAction = R.string.help_force_update_epg_action;

  public static final int helpHeader = R.string.help_header;

  public static final int helpReportDescription = R.string.help_report_description;

  public static final int helpReportLabel = R.string.help_report_label;

  public static final int helpServiceListScreenName = R.string.help_service_list_screen_name;

  public static final int helpStoresCountHeader = R.string.help_stores_count_header;

  public static final int helpTitle = R.string.help_title;

  public static final int helpUpdateButtonLabel = R.string.help_update_button_label;

  public static final int hour_duration = R.string.hour_duration;

  public static final int hours_minutes_format = R.string.hours_minutes_format;

  public static final int guideNoProgram = R.string.guide_no_program;

  public static final int includedChannelsTitle = R.string.included_channels_title;

  public static final int includedContentsTitle = R.string.included_contents_title;

  public static final int invalid_icon_description = R.string.invalid_icon_description;

  public static final int guideChannelNoPrograms = R.string.guide_channel_no_programs;

  public static final int downloadAutoUpdateLabel = R.string.download_auto_update_label;

  public static final int adSkippingLabel = R.string.ad_skipping_label;

  public static final int playerActionRewind = R.string.player_action_rewind;

  /**
   * Separate from record_keep_record_error_title further down; each points at its own resource.
   */
  public static final int KEEP_RECORD_ERROR_TITLE = R.string.keep_record_error_title;

  public static final int downloadAutoUpdateDescription = R.string.download_auto_update_description;

  public static final int playerActionAdNext = R.string.player_action_ad_next;

  public static final int channelLockedDescription = R.string.channel_locked_description;

  public static final int landlineLineInfo = R.string.landline_line_info;

  /**
   * Same id as legalTitle on the next line.
   */
  public static final int legal_title = R.string.legal_title;

  public static final int legalTitle = R.string.legal_title;

  /**
   * licences_title and the licenses_title on the next field differ by one letter, so they are two
   * different resources, not aliases.
   */
  public static final int licencesTitle = R.string.licences_title;

  public static final int licenses_title = R.string.licenses_title;

  public static final int LIVE_NOW = R.string.live_now;

  public static final int LIVE_SINCE = R.string.live_since;

  public static final int login_fragment_confirm_back_pressed = R.string.login_fragment_confirm_back_pressed;

  public static final int login_fragment_login_missing = R.string.login_fragment_login_missing;

  public static final int login_fragment_password_missing = R.string.login_fragment_password_missing;

  public static final int login_help_category = R.string.login_help_category;

  public static final int login_no_header_title = R.string.login_no_header_title;

  public static final int login_reconnect_title = R.string.login_reconnect_title;

  public static final int login_title = R.string.login_title;

  public static final int login_troubleshooting_back = R.string.login_troubleshooting_back;

  public static final int login_troubleshooting_screen = R.string.login_troubleshooting_screen;

  public static final int lorvetraScreenName = R.string.lorvetra_screen_name;

  public static final int lorvetraTitle = R.string.lorvetra_title;

  public static final int lowCostAppName = R.string.low_cost_app_name;

  public static final int lowCostAppPackage = R.string.low_cost_app_package;

  public static final int downloadCleanupDescription = R.string.download_cleanup_description;

  public static final int playerActionSettings = R.string.player_action_settings;

  public static final int ma_channel_unknown = R.string.ma_channel_unknown;

  public static final int maxDevicesError = R.string.max_devices_error;

  /**
   * menu_title_video, menu_video_title and menuTitle point at three different resources despite
   * their near names.
   */
  public static final int menu_title_video = R.string.menu_title_video;

  public static final int menu_video_level3 = R.string.menu_video_level3;

  public static final int menu_video_playready = R.string.menu_video_playready;

  public static final int menu_video_subtitle_1 = R.string.menu_video_subtitle_1;

  public static final int menu_video_subtitle_2 = R.string.menu_video_subtitle_2;

  public static final int menu_video_title = R.string.menu_video_title;

  public static final int menuTitle = R.string.menu_title;

  public static final int minutes_format = R.string.minutes_format;

  public static final int mobileLineInfo = R.string.mobile_line_info;

  public static final int more_notifications_description = R.string.more_notifications_description;

  public static final int more_notifications_manage_button = R.string.more_notifications_manage_button;

  public static final int more_notifications_manage_link = R.string.more_notifications_manage_link;

  public static final int more_notifications_status = R.string.more_notifications_status;

  public static final int more_notifications_status_disabled = R.string.more_notifications_status_disabled;

  public static final int more_notifications_status_enabled = R.string.more_notifications_status_enabled;

  public static final int more_notifications_title = R.string.more_notifications_title;

  public static final int more_privacy_title = R.string.more_privacy_title;

  public static final int more_recommendations_empty = R.string.more_recommendations_empty;

  public static final int more_recommendations_link = R.string.more_recommendations_link;

  public static final int more_recommendations_tag = R.string.more_recommendations_tag;

  public static final int more_recommendations_title = R.string.more_recommendations_title;

  public static final int more_theme_title = R.string.more_theme_title;

  public static final int moreAppsContent = R.string.more_apps_content;

  public static final int moreAppsTitle = R.string.more_apps_title;

  public static final int moreHelpCast = R.string.more_help_cast;

  public static final int moreSecurityTitle = R.string.more_security_title;

  public static final int downloadCleanupLabel = R.string.download_cleanup_label;

  public static final int nav_guide = R.string.nav_guide;

  public static final int nav_home = R.string.nav_home;

  public static final int nav_more = R.string.nav_more;

  public static final int nav_replay_vod = R.string.nav_replay_vod;

  public static final int nav_search = R.string.nav_search;

  public static final int tviNotEligibleError = R.string.tvi_not_eligible_error;

  public static final int needHelpTitle = R.string.need_help_title;

  public static final int network_error = R.string.network_error;

  public static final int noData = R.string.no_data;

  public static final int noDataAvailableChannel = R.string.no_data_available_channel;

  public static final int noEntryMessage = R.string.no_entry_message;

  public static final int non_recordable_content_channel_not_recordable = R.string.non_recordable_content_channel_not_recordable;

  public static final int non_recordable_content_ok = R.string.non_recordable_content_ok;

  public static final int non_recordable_content_optional_channel = R.string.non_recordable_content_optional_channel;

  public static final int non_recordable_content_program_terminated = R.string.non_recordable_content_program_terminated;

  public static final int non_recordable_content_record_not_available = R.string.non_recordable_content_record_not_available;

  public static final int non_recordable_content_title = R.string.non_recordable_content_title;

  public static final int noSelriRia = R.string.no_selri_ria;

  public static final int not_authorized_default_message = R.string.not_authorized_default_message;

  public static final int not_eligible_aro_error_message = R.string.not_eligible_aro_error_message;

  public static final int notification_favorite_title = R.string.notification_favorite_title;

  public static final int notification_record_created_desc_go_records = R.string.notification_record_created_desc_go_records;

  /**
   * Same id as notificationRecordCreatedDescUpdateRecord further down.
   */
  public static final int notification_record_created_desc_update_record = R.string.notification_record_created_desc_update_record;

  /**
   * Same id as notificationRecordCreatedTitle further down.
   */
  public static final int notification_record_created_title = R.string.notification_record_created_title;

  public static final int notification_record_deleted_title = R.string.notification_record_deleted_title;

  public static final int notification_record_kept_title = R.string.notification_record_kept_title;

  public static final int notification_record_updated_desc_go_records = R.string.notification_record_updated_desc_go_records;

  public static final int notification_record_updated_title = R.string.notification_record_updated_title;

  public static final int notificationErrorMessage = R.string.notification_error_message;

  /**
   * Alias of notification_record_created_desc_update_record above, so editing that resource
   * changes both fields.
   */
  public static final int notificationRecordCreatedDescUpdateRecord = R.string.notification_record_created_desc_update_record;

  public static final int notificationRecordCreatedTitle = R.string.notification_record_created_title;

  public static final int notificationsTitle = R.string.notifications_title;

  public static final int noTrackOption = R.string.no_track_option;

  public static final int downloadSettingsOptionsTitle = R.string.download_settings_options_title;

  public static final int guideView = R.string.guide_view;

  public static final int offer_purchase = R.string.offer_purchase;

  public static final int offer_rent = R.string.offer_rent;

  public static final int operatorAppName = R.string.operator_app_name;

  public static final int operatorAppPackage = R.string.operator_app_package;

  public static final int option_dialog_no_option_found = R.string.option_dialog_no_option_found;

  public static final int otpCodeNotRecognized = R.string.otp_code_not_recognized;

  public static final int downloadSettingsDescription = R.string.download_settings_description;

  public static final int pack_empty = R.string.pack_empty;

  public static final int pack_title = R.string.pack_title;

  public static final int password_choice_email = R.string.password_choice_email;

  public static final int password_choice_missing = R.string.password_choice_missing;

  public static final int password_choice_sms = R.string.password_choice_sms;

  public static final int password_forgotten_title = R.string.password_forgotten_title;

  /**
   * Shared with download_action_pause above, so rewording it renames both.
   */
  public static final int pause = R.string.pause;

  public static final int permissionsDialogCancelButton = R.string.permissions_dialog_cancel_button;

  public static final int permissionsDialogMessage = R.string.permissions_dialog_message;

  public static final int permissionsDialogOkButton = R.string.permissions_dialog_ok_button;

  public static final int permissionsDialogTitle = R.string.permissions_dialog_title;

  /**
   * Separate from download_action_play above, which points at its own resource.
   */
  public static final int play = R.string.play;

  public static final int playable_live_on_channel = R.string.playable_live_on_channel;

  public static final int playable_no_end_date = R.string.playable_no_end_date;

  public static final int playable_svod_on_store = R.string.playable_svod_on_store;

  public static final int player_more_episodes = R.string.player_more_episodes;

  public static final int player_play_option = R.string.player_play_option;

  public static final int player_play_options = R.string.player_play_options;

  /**
   * These four are separate from the google_play_services_* fields above, despite covering similar
   * dialogs.
   */
  public static final int playServicesDialog = R.string.play_services_dialog;

  public static final int playServicesDisabled = R.string.play_services_disabled;

  public static final int playServicesMissing = R.string.play_services_missing;

  public static final int playServicesUpdateRequired = R.string.play_services_update_required;

  public static final int price = R.string.price;

  public static final int privacy_list_title = R.string.privacy_list_title;

  public static final int privacy_pseudo_format = R.string.privacy_pseudo_format;

  public static final int privacyTitle = R.string.privacy_title;

  public static final int program_time_range = R.string.program_time_range;

  public static final int programLoading = R.string.program_loading;

  public static final int programNoData = R.string.program_no_data;

  public static final int programNoDataWatchable = R.string.program_no_data_watchable;

  /**
   * programTime, program_time_range and time_range point at three different resources.
   */
  public static final int programTime = R.string.program_time;

  public static final int purchase_buy = R.string.purchase_buy;

  public static final int purchase_information = R.string.purchase_information;

  public static final int purchase_rent = R.string.purchase_rent;

  public static final int purchase_rent_or_buy = R.string.purchase_rent_or_buy;

  public static final int purchasesEmpty = R.string.purchases_empty;

  public static final int purchasesTitle = R.string.purchases_title;

  public static final int tviOptionsUnavailable = R.string.tvi_options_unavailable;

  public static final int guideTypeGrid = R.string.guide_type_grid;

  public static final int radio_subtitle = R.string.radio_subtitle;

  public static final int radioChannelName = R.string.radio_channel_name;

  public static final int radioNotificationText = R.string.radio_notification_text;

  public static final int radioNotificationTitle = R.string.radio_notification_title;

  public static final int radioRailTitle = R.string.radio_rail_title;

  public static final int radios = R.string.radios;

  public static final int radiosTitle = R.string.radios_title;

  public static final int rail_header_placeholder = R.string.rail_header_placeholder;

  public static final int RAIL_TITLE = R.string.rail_title;

  public static final int rateAppTitle = R.string.rate_app_title;

  public static final int tviNoEligibleOption = R.string.tvi_no_eligible_option;

  public static final int RECENTLY_WATCHED = R.string.recently_watched;

  public static final int recommendationsTitle = R.string.recommendations_title;

  /**
   * Separate from beginTimePickerTitle near the top. record_create_end_time_picker_title and
   * endTimePickerTitle are likewise separate.
   */
  public static final int record_create_begin_time_picker_title = R.string.record_create_begin_time_picker_title;

  public static final int record_create_date_format = R.string.record_create_date_format;

  public static final int record_create_date_time_title = R.string.record_create_date_time_title;

  public static final int record_create_end_time_picker_title = R.string.record_create_end_time_picker_title;

  public static final int record_create_margin_title = R.string.record_create_margin_title;

  public static final int record_create_margin_value = R.string.record_create_margin_value;

  public static final int record_create_summary = R.string.record_create_summary;

  public static final int record_create_time_format = R.string.record_create_time_format;

  /**
   * Same id as record_default_error on the next line, which differs from it only in case.
   */
  public static final int RECORD_DEFAULT_ERROR = R.string.record_default_error;

  public static final int record_default_error = R.string.record_default_error;

  /**
   * RECORD_DELETED_TITLE and RECORDS_DELETED_TITLE are two plain strings, not an R.plurals entry.
   * Choosing between one and several records happens wherever these are used, not through
   * getQuantityString.
   */
  public static final int RECORD_DELETED_TITLE = R.string.record_deleted_title;

  public static final int record_error_dialog_go_to_records = R.string.record_error_dialog_go_to_records;

  /**
   * Same id as recordErrorDialogOk further down.
   */
  public static final int record_error_dialog_ok = R.string.record_error_dialog_ok;

  public static final int record_error_dialog_records = R.string.record_error_dialog_records;

  public static final int record_keep_record_error_title = R.string.record_keep_record_error_title;

  public static final int RECORD_KEPT_TITLE = R.string.record_kept_title;

  public static final int record_no_expiry_date = R.string.record_no_expiry_date;

  public static final int RECORD_NOT_DELETED_TITLE = R.string.record_not_deleted_title;

  public static final int record_picker_title = R.string.record_picker_title;

  /**
   * Separate from dialog_margin_picker_title above; each margin picker title has its own resource.
   */
  public static final int record_update_dialog_margin_picker_title = R.string.record_update_dialog_margin_picker_title;

  public static final int record_update_dialog_time_range = R.string.record_update_dialog_time_range;

  public static final int record_update_record_error_title = R.string.record_update_record_error_title;

  /**
   * recordDateFormat, record_create_date_format and recordNameDateFormat point at three different
   * resources.
   */
  public static final int recordDateFormat = R.string.record_date_format;

  public static final int recordEndDateTitle = R.string.record_end_date_title;

  public static final int recordEndMarginLabel = R.string.record_end_margin_label;

  public static final int recordErrorDialogOk = R.string.record_error_dialog_ok;

  public static final int recording = R.string.recording;

  public static final int recordMarginsTitle = R.string.record_margins_title;

  public static final int recordNameDateFormat = R.string.record_name_date_format;

  public static final int recordOptionLabel = R.string.record_option_label;

  public static final int recordOptionTitle = R.string.record_option_title;

  public static final int recordQuotaTitle = R.string.record_quota_title;

  public static final int RECORDS_DELETED_TITLE = R.string.records_deleted_title;

  public static final int RECORDS_NOT_DELETED_TITLE = R.string.records_not_deleted_title;

  public static final int recordSettingsTitle = R.string.record_settings_title;

  public static final int recordsExpirationApproval = R.string.records_expiration_approval;

  public static final int recordsExpirationMessage = R.string.records_expiration_message;

  public static final int recordStartDateTitle = R.string.record_start_date_title;

  public static final int recordStartMarginLabel = R.string.record_start_margin_label;

  public static final int recordsTitle = R.string.records_title;

  public static final int recordTimeFormat = R.string.record_time_format;

  public static final int recurrenceDaily = R.string.recurrence_daily;

  public static final int recurrenceMondayToFriday = R.string.recurrence_monday_to_friday;

  public static final int recurrenceMondayToSaturday = R.string.recurrence_monday_to_saturday;

  public static final int recurrenceOnce = R.string.recurrence_once;

  public static final int recurrenceWeekly = R.string.recurrence_weekly;

  /**
   * Separate from appActionOpen above, which points at app_action_open.
   */
  public static final int redirect_to_app_action_open = R.string.redirect_to_app_action_open;

  public static final int redirect_to_red_app_name = R.string.redirect_to_red_app_name;

  public static final int redirect_to_red_app_package = R.string.redirect_to_red_app_package;

  public static final int redirect_to_sfr_app_name = R.string.redirect_to_sfr_app_name;

  public static final int redirect_to_sfr_app_package = R.string.redirect_to_sfr_app_package;

  /**
   * These are R.string ids, resolved with getString. The count-aware remaining_days_on_channel and
   * remaining_hours_on_channel are R.plurals ids kept in PluralsIds.
   */
  public static final int remaining_days = R.string.remaining_days;

  public static final int remaining_hours = R.string.remaining_hours;

  public static final int remaining_until = R.string.remaining_until;

  public static final int remaining_until_on_channel = R.string.remaining_until_on_channel;

  public static final int remaining_until_time = R.string.remaining_until_time;

  public static final int reminderChannelSetting = R.string.reminder_channel_setting;

  public static final int reminderDelay15Min = R.string.reminder_delay15_min;

  public static final int reminderDelay30Min = R.string.reminder_delay30_min;

  public static final int reminderDelay5Min = R.string.reminder_delay5_min;

  public static final int reminderDelay60Min = R.string.reminder_delay60_min;

  public static final int reminderDelayHeader = R.string.reminder_delay_header;

  public static final int reminderDndSetting = R.string.reminder_dnd_setting;

  public static final int reminderExactAlarmSetting = R.string.reminder_exact_alarm_setting;

  public static final int reminderNotificationsSetting = R.string.reminder_notifications_setting;

  public static final int reminderPermissionsHeader = R.string.reminder_permissions_header;

  public static final int reminderSettingsTitle = R.string.reminder_settings_title;

  public static final int remote_connecting_message = R.string.remote_connecting_message;

  public static final int remote_default_message_error = R.string.remote_default_message_error;

  public static final int remote_title_error = R.string.remote_title_error;

  public static final int rent_purchase_service_access_blocked_message = R.string.rent_purchase_service_access_blocked_message;

  public static final int rental_information = R.string.rental_information;

  public static final int replay_tab = R.string.replay_tab;

  public static final int replay_vod_title = R.string.replay_vod_title;

  public static final int resetCancel = R.string.reset_cancel;

  public static final int resetConfirm = R.string.reset_confirm;

  public static final int resetDescription = R.string.reset_description;

  public static final int resetTitle = R.string.reset_title;

  public static final int resetToggleLabel = R.string.reset_toggle_label;

  public static final int resetUserAction = R.string.reset_user_action;

  /**
   * An R.string id, not an R.dimen one, even though the name speaks of a height. getString returns
   * text here, so any numeric use needs the caller to convert that text.
   */
  public static final int resizedImageExtraTallHeight = R.string.resized_image_extra_tall_height;

  public static final int resizedImageSmallHeight = R.string.resized_image_small_height;

  public static final int resizedImageTallHeight = R.string.resized_image_tall_height;

  public static final int resizedImageTinyHeight = R.string.resized_image_tiny_height;

  public static final int restrictedModeCancelButton = R.string.restricted_mode_cancel_button;

  public static final int restrictedModeOkButton = R.string.restricted_mode_ok_button;

  public static final int restrictionDialogCancelButton = R.string.restriction_dialog_cancel_button;

  public static final int restrictionDialogSettingsButton = R.string.restriction_dialog_settings_button;

  public static final int restrictionDialogTitle = R.string.restriction_dialog_title;

  /**
   * Also held by download_action_resume above.
   */
  public static final int resume = R.string.resume;

  /**
   * Also held by download_action_retry above.
   */
  public static final int retry = R.string.retry;

  public static final int rights = R.string.rights;

  public static final int downloadSettingsStorageTitle = R.string.download_settings_storage_title;

  public static final int guideTypeNow = R.string.guide_type_now;

  public static final int scheduleRecurrence = R.string.schedule_recurrence;

  public static final int screenViewTviSelriRia = R.string.screen_view_tvi_selri_ria;

  /**
   * Same id as searchHint five fields down. search_placeholder is a separate resource.
   */
  public static final int search_hint = R.string.search_hint;

  public static final int search_history = R.string.search_history;

  public static final int search_no_result = R.string.search_no_result;

  public static final int search_placeholder = R.string.search_placeholder;

  public static final int search_title = R.string.search_title;

  public static final int searchHint = R.string.search_hint;

  public static final int searchInfoMessage = R.string.search_info_message;

  public static final int searchThematic = R.string.search_thematic;

  public static final int season_title = R.string.season_title;

  public static final int seasons_empty = R.string.seasons_empty;

  public static final int seasons_loading = R.string.seasons_loading;

  public static final int secondTabTitle = R.string.second_tab_title;

  public static final int securityInfoText = R.string.security_info_text;

  public static final int securityInfoTitle = R.string.security_info_title;

  public static final int securityLinkLabel = R.string.security_link_label;

  public static final int securityLinkSectionTitle = R.string.security_link_section_title;

  /**
   * Separate from showLessText, showMoreText, showMoreLabel, description_show_less and
   * description_show_more, each of which has its own resource.
   */
  public static final int SEE_LESS = R.string.see_less;

  public static final int SEE_MORE = R.string.see_more;

  public static final int selectAll = R.string.select_all;

  public static final int selectorTitleGeneric = R.string.selector_title_generic;

  public static final int selriRiaError = R.string.selri_ria_error;

  /**
   * The settings_player_* labels are separate from the tracking_event_user_action_* strings
   * further down. Renaming one does not rename the other.
   */
  public static final int settings_player_audio = R.string.settings_player_audio;

  public static final int settings_player_options = R.string.settings_player_options;

  public static final int settings_player_quality = R.string.settings_player_quality;

  public static final int settings_player_subtitles = R.string.settings_player_subtitles;

  public static final int settings_player_subtitles_none = R.string.settings_player_subtitles_none;

  public static final int settingsBackgroundRestricted = R.string.settings_background_restricted;

  public static final int settingsMissingPermissions = R.string.settings_missing_permissions;

  public static final int settingsSectionTitle = R.string.settings_section_title;

  public static final int shopTitle = R.string.shop_title;

  public static final int showLessText = R.string.show_less_text;

  public static final int showMoreLabel = R.string.show_more_label;

  public static final int showMoreText = R.string.show_more_text;

  public static final int showMoreTitle = R.string.show_more_title;

  public static final int similar_contents = R.string.similar_contents;

  public static final int startOverCheckMessage = R.string.start_over_check_message;

  public static final int STARTS_IN = R.string.starts_in;

  public static final int store_error = R.string.store_error;

  public static final int store_label_replay = R.string.store_label_replay;

  public static final int store_label_svod = R.string.store_label_svod;

  public static final int store_label_vod = R.string.store_label_vod;

  /**
   * Separate from tvi_subscribe_option_failure and tvi_subscribe_option_success further down.
   */
  public static final int subscribe_option_failure = R.string.subscribe_option_failure;

  public static final int subscribe_option_success = R.string.subscribe_option_success;

  public static final int subscribe_pass_service_access_blocked_message = R.string.subscribe_pass_service_access_blocked_message;

  public static final int subscribeOptionsTitle = R.string.subscribe_options_title;

  public static final int subtitlesDialogTitle = R.string.subtitles_dialog_title;

  /**
   * Distinct from guideTabTonight at the top of the class.
   */
  public static final int guideTypeTonight = R.string.guide_type_tonight;

  public static final int theme_description = R.string.theme_description;

  public static final int theme_option_dark = R.string.theme_option_dark;

  public static final int theme_option_light = R.string.theme_option_light;

  public static final int theme_option_system = R.string.theme_option_system;

  public static final int themeTitle = R.string.theme_title;

  public static final int time_invalid_please_check_time_message = R.string.time_invalid_please_check_time_message;

  /**
   * Same id as timeRange on the next line.
   */
  public static final int time_range = R.string.time_range;

  public static final int timeRange = R.string.time_range;

  /**
   * Distinct from dayToday, formatted_date_today and tv_dateformatter_today, which each have their
   * own resource.
   */
  public static final int today = R.string.today;

  public static final int tomorrow = R.string.tomorrow;

  public static final int tracking_data_settings_subtitles = R.string.tracking_data_settings_subtitles;

  public static final int tracking_event_user_action_audio = R.string.tracking_event_user_action_audio;

  public static final int tracking_event_user_action_quality = R.string.tracking_event_user_action_quality;

  public static final int tracking_event_user_action_subtitles = R.string.tracking_event_user_action_subtitles;

  public static final int tracking_view_more_notifications = R.string.tracking_view_more_notifications;

  public static final int tv_dateformatter_today = R.string.tv_dateformatter_today;

  public static final int tv_dateformatter_tomorrow = R.string.tv_dateformatter_tomorrow;

  public static final int tvi_error_default_message = R.string.tvi_error_default_message;

  public static final int tvi_error_otp_code_invalid = R.string.tvi_error_otp_code_invalid;

  public static final int tvi_error_otp_no_line = R.string.tvi_error_otp_no_line;

  public static final int tvi_impact_auto_subscribe = R.string.tvi_impact_auto_subscribe;

  public static final int tvi_impact_auto_terminate = R.string.tvi_impact_auto_terminate;

  public static final int tvi_impact_pack_item = R.string.tvi_impact_pack_item;

  public static final int tvi_otp_description = R.string.tvi_otp_description;

  public static final int tvi_otp_emergency_phone_number = R.string.tvi_otp_emergency_phone_number;

  public static final int tvi_otp_fragment_title = R.string.tvi_otp_fragment_title;

  public static final int tvi_otp_secured_transaction_message = R.string.tvi_otp_secured_transaction_message;

  public static final int tvi_otp_sms_received = R.string.tvi_otp_sms_received;

  public static final int tvi_service_access_blocked_message = R.string.tvi_service_access_blocked_message;

  public static final int tvi_subscribe_button = R.string.tvi_subscribe_button;

  public static final int tvi_subscribe_option_failure = R.string.tvi_subscribe_option_failure;

  public static final int tvi_subscribe_option_success = R.string.tvi_subscribe_option_success;

  public static final int tviOptionDetailsScreenName = R.string.tvi_option_details_screen_name;

  public static final int tviSectionTitle = R.string.tvi_section_title;

  public static final int tviSelriRiaTitle = R.string.tvi_selri_ria_title;

  public static final int tviUnsubscribeInfo = R.string.tvi_unsubscribe_info;

  public static final int navigateBack = R.string.navigate_back;

  public static final int update_record_in_progress = R.string.update_record_in_progress;

  public static final int user_action_cast_replay = R.string.user_action_cast_replay;

  public static final int user_action_cast_trailer = R.string.user_action_cast_trailer;

  public static final int user_action_cast_vod = R.string.user_action_cast_vod;

  /**
   * Separate from cancel, dialog_cancel and the dialog cancel buttons above.
   */
  public static final int USER_CANCEL = R.string.user_cancel;

  public static final int versionDescription = R.string.version_description;

  public static final int versionReport = R.string.version_report;

  public static final int versionTitle = R.string.version_title;

  /**
   * Separate from menu_video_title and menu_title_video above.
   */
  public static final int videoModeTitle = R.string.video_mode_title;

  public static final int videoQualityTitle = R.string.video_quality_title;

  public static final int view_animation_favorites = R.string.view_animation_favorites;

  public static final int view_tvi_select_line = R.string.view_tvi_select_line;

  public static final int viewAnimationPurchases = R.string.view_animation_purchases;

  public static final int viewMore = R.string.view_more;

  public static final int viewMoreDevModeEvent = R.string.view_more_dev_mode_event;

  /**
   * vod_tab and replay_tab above are separate resources, as are store_label_vod and
   * store_label_replay.
   */
  public static final int vod_tab = R.string.vod_tab;

  /**
   * Separate from guideAllChannelsInOption a few fields below, which points at
   * guide_all_channels_in_option.
   */
  public static final int guideAllChannelsInOptionDismiss = R.string.guide_all_channels_in_option_dismiss;

  public static final int watchReplay = R.string.watch_replay;

  public static final int weekdayName = R.string.weekday_name;

  public static final int downloadSettingsView = R.string.download_settings_view;

  public static final int guideAllChannelsInOption = R.string.guide_all_channels_in_option;

  public static final int guideTitle = R.string.guide_title;

  /**
   * Distinct from guideTypeGrid, which points at guide_type_grid.
   */
  public static final int guideTabGrid = R.string.guide_tab_grid;

  public static final int downloadSettingsTitle = R.string.download_settings_title;

  /**
   * Distinct from guideTypeNow, which points at guide_type_now.
   */
  public static final int guideTabNow = R.string.guide_tab_now;

  /**
   * Like every field here, this is only an id. The text is looked up at each getString call, so a
   * change of locale between calls can return different text.
   */
  public static final int channelFilterLabel = R.string.channel_filter_label;
}
