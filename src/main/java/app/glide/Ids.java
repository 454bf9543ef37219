/*
 * Collects the view, menu item and setting ids that other code looks up, each a static final int
 * copied from the generated R.id class, so callers name an Ids field instead of R.id directly.
 * Several fields are extra names for one resource: AUTO_UPDATE_ENABLED and downloadDataAllow, for
 * example, both hold R.id.downloadDataAllow, so either name finds the same view. Fields whose
 * names look alike can still point at different resources, as LOGO_IMAGE and logoImage do. The
 * class has no methods and no mutable state, so no call order matters; each field only forwards
 * one R.id value.
 */
package app.glide;

import com.welvelia.android.normeren.R;

/**
 * View, menu item and setting ids, each named as its callers name it and pointing at the id
 * resource it stands for.
 */
public final class Ids {
  /**
   * Fields for player_* resources use camelCase names, while the resource keeps its snake_case
   * name, so a search for the layout XML has to use player_controls_background rather than the
   * field name. The other player controls follow the same pattern and are spread through the file,
   * not grouped.
   */
  public static final int playerControlsBackground = R.id.player_controls_background;

  /**
   * Channel stepping uses three separate ids: playerChannelDown here, playerChannelUp and
   * playerChannelText further down. A handler that tells the up and down buttons apart must
   * compare against both fields, because each one is a different resource.
   */
  public static final int playerChannelDown = R.id.player_channel_down;

  public static final int account_login_label = R.id.account_login_label;

  public static final int accountLineCard = R.id.accountLineCard;

  public static final int accountLineTitle = R.id.accountLineTitle;

  /**
   * Short ids such as action, label, title, icon and type are only unique within one layout.
   * findViewById searches below the view it is called on, so the view that is searched decides
   * which matching view comes back.
   */
  public static final int action = R.id.action;

  public static final int actionInfo = R.id.actionInfo;

  public static final int actions_label = R.id.actions_label;

  public static final int already_subscribed_link = R.id.already_subscribed_link;

  /**
   * AUTO_UPDATE_ENABLED holds the same value as downloadDataAllow. Renaming or removing that
   * resource changes both fields at once. Because the two values are equal, the two names cannot
   * both appear as case labels in one switch, since Java rejects duplicate case values.
   */
  public static final int AUTO_UPDATE_ENABLED = R.id.downloadDataAllow;

  public static final int playerChannelUp = R.id.player_channel_up;

  public static final int badgeBackgroundView = R.id.badgeBackgroundView;

  public static final int badgeIconView = R.id.badgeIconView;

  public static final int badgeLeftSpacer = R.id.badgeLeftSpacer;

  public static final int badgeLogoView = R.id.badgeLogoView;

  public static final int badgeRightSpacer = R.id.badgeRightSpacer;

  public static final int badgeTagView = R.id.badgeTagView;

  public static final int badgeTextView = R.id.badgeTextView;

  /**
   * bottomSheet points at design_bottom_sheet, the id that the Material Components bottom sheet
   * dialog gives its sheet container. It reaches this R class through resource merging, so the
   * layout that carries the id is defined by that library.
   */
  public static final int bottomSheet = R.id.design_bottom_sheet;

  public static final int buttons = R.id.buttons;

  public static final int playerChannelText = R.id.player_channel_text;

  public static final int cancel = R.id.cancel;

  public static final int cancelButton = R.id.cancelButton;

  public static final int cast = R.id.cast;

  public static final int cast_mini_controller = R.id.cast_mini_controller;

  public static final int castClose = R.id.castClose;

  public static final int castNoDevice = R.id.castNoDevice;

  public static final int castSearching = R.id.castSearching;

  public static final int championship = R.id.championship;

  /**
   * CLEANUP_ENABLED holds the same value as downloadDataMaxQuality. Looking up either name returns
   * the same view, and any listener that checks for one of them also matches the other.
   */
  public static final int CLEANUP_ENABLED = R.id.downloadDataMaxQuality;

  public static final int close_button = R.id.close_button;

  public static final int content_layout = R.id.content_layout;

  public static final int playerSettings = R.id.player_settings;

  public static final int playerDuration = R.id.player_duration;

  public static final int delete = R.id.delete;

  public static final int description_and_casting = R.id.description_and_casting;

  public static final int detailsContainer = R.id.detailsContainer;

  public static final int dialogIconTitle = R.id.dialogIconTitle;

  public static final int dialogMessage = R.id.dialogMessage;

  public static final int dialogTitle = R.id.dialogTitle;

  public static final int diffusion = R.id.diffusion;

  /**
   * digitKey0 through digitKey9 are ten separate fields. R ids are assigned by the build tools and
   * are not promised to be consecutive, so code must not compute digitKey0 + n to reach a digit
   * key; it has to map each key through its own field.
   */
  public static final int digitKey0 = R.id.digitKey0;

  public static final int digitKey1 = R.id.digitKey1;

  public static final int digitKey2 = R.id.digitKey2;

  public static final int digitKey3 = R.id.digitKey3;

  public static final int digitKey4 = R.id.digitKey4;

  public static final int digitKey5 = R.id.digitKey5;

  public static final int digitKey6 = R.id.digitKey6;

  public static final int digitKey7 = R.id.digitKey7;

  public static final int digitKey8 = R.id.digitKey8;

  public static final int digitKey9 = R.id.digitKey9;

  public static final int download = R.id.download;

  /**
   * downloadDataAllow shares its value with AUTO_UPDATE_ENABLED, and downloadDataMaxQuality below
   * shares its value with CLEANUP_ENABLED. Changing either resource name means updating two lines
   * in this class.
   */
  public static final int downloadDataAllow = R.id.downloadDataAllow;

  public static final int downloadDataMaxQuality = R.id.downloadDataMaxQuality;

  public static final int downloadProgress = R.id.downloadProgress;

  /**
   * Upper-case names such as DRM_NOT_SUPPORTED are ordinary int ids like the camelCase ones. The
   * letter case of a field says nothing about its kind or its value.
   */
  public static final int DRM_NOT_SUPPORTED = R.id.drm_not_supported;

  public static final int duration = R.id.duration;

  public static final int playerPrevious = R.id.player_previous;

  public static final int playerBack = R.id.player_back;

  public static final int emptyView = R.id.emptyView;

  public static final int episode_info = R.id.episode_info;

  public static final int error_view = R.id.error_view;

  public static final int playerNext = R.id.player_next;

  public static final int playerAdPrevious = R.id.player_ad_previous;

  public static final int follow = R.id.follow;

  /**
   * The forgot_password_fragment_* fields all name views in the forgot-password screen, and their
   * field names match their resource names exactly. They run in order from the button down to the
   * top logo.
   */
  public static final int forgot_password_fragment_button = R.id.forgot_password_fragment_button;

  public static final int forgot_password_fragment_disable_overlay = R.id.forgot_password_fragment_disable_overlay;

  public static final int forgot_password_fragment_error = R.id.forgot_password_fragment_error;

  public static final int forgot_password_fragment_forgot_login = R.id.forgot_password_fragment_forgot_login;

  public static final int forgot_password_fragment_info = R.id.forgot_password_fragment_info;

  public static final int forgot_password_fragment_login = R.id.forgot_password_fragment_login;

  public static final int forgot_password_fragment_login_layout = R.id.forgot_password_fragment_login_layout;

  public static final int forgot_password_fragment_media = R.id.forgot_password_fragment_media;

  public static final int forgot_password_fragment_media_title = R.id.forgot_password_fragment_media_title;

  public static final int forgot_password_fragment_progress = R.id.forgot_password_fragment_progress;

  public static final int forgot_password_fragment_tip = R.id.forgot_password_fragment_tip;

  public static final int forgot_password_fragment_top_logo = R.id.forgot_password_fragment_top_logo;

  public static final int playerTopBarMessage = R.id.player_top_bar_message;

  public static final int playerPoster = R.id.player_poster;

  public static final int gen8_login_toolbar = R.id.gen8_login_toolbar;

  public static final int gen8_main_login = R.id.gen8_main_login;

  public static final int guide_toolbar_day_icon = R.id.guide_toolbar_day_icon;

  public static final int guide_toolbar_hour_icon = R.id.guide_toolbar_hour_icon;

  public static final int guide_toolbar_next_text = R.id.guide_toolbar_next_text;

  public static final int guide_toolbar_thematic = R.id.guide_toolbar_thematic;

  public static final int playerSeek = R.id.player_seek;

  public static final int playerLock = R.id.player_lock;

  public static final int headerTitle = R.id.headerTitle;

  public static final int playerSubtitleText = R.id.player_subtitle_text;

  /**
   * playerPlay, playerPause and playerPlayPause are three distinct resources. A click handler must
   * test whichever of them the inflated player layout actually contains, because a check against
   * one never matches the others.
   */
  public static final int playerPlay = R.id.player_play;

  public static final int icon = R.id.icon;

  public static final int info_text = R.id.info_text;

  public static final int playerLiveText = R.id.player_live_text;

  public static final int playerPip = R.id.player_pip;

  public static final int playerInfo = R.id.player_info;

  public static final int playerFullscreen = R.id.player_fullscreen;

  public static final int playerVolumeProgress = R.id.player_volume_progress;

  public static final int playerElapsedTime = R.id.player_elapsed_time;

  public static final int playerPause = R.id.player_pause;

  public static final int playerVolumeValue = R.id.player_volume_value;

  public static final int label = R.id.label;

  public static final int line_list = R.id.line_list;

  public static final int live_icon = R.id.live_icon;

  public static final int loading_bar = R.id.loading_bar;

  public static final int loading_container = R.id.loading_container;

  /**
   * The five login fields placed here without blank lines behave exactly like the spaced fields
   * around them. Each holds one id.
   */
  public static final int loginButton = R.id.loginButton;
  public static final int loginForgotPasswordText = R.id.loginForgotPasswordText;
  public static final int loginForgotLoginText = R.id.loginForgotLoginText;
  public static final int loginReportIssueText = R.id.loginReportIssueText;
  public static final int loginCover = R.id.loginCover;

  public static final int loginDivider = R.id.loginDivider;

  public static final int loginErrorText = R.id.loginErrorText;

  public static final int loginField = R.id.loginField;

  public static final int loginGuidelineEnd = R.id.loginGuidelineEnd;

  public static final int loginGuidelineStart = R.id.loginGuidelineStart;

  public static final int loginLabelText = R.id.loginLabelText;

  public static final int loginLayout = R.id.loginLayout;

  public static final int loginLogoView = R.id.loginLogoView;

  public static final int loginPasswordField = R.id.loginPasswordField;

  public static final int loginPasswordLayout = R.id.loginPasswordLayout;

  public static final int loginProgressBar = R.id.loginProgressBar;

  public static final int loginScrollView = R.id.loginScrollView;

  public static final int loginSubtitleText = R.id.loginSubtitleText;

  public static final int loginTitleText = R.id.loginTitleText;

  /**
   * LOGO_IMAGE points at logo_image and logoImage points at logoImage. These are two different
   * resources despite the similar names, so swapping one for the other looks up a different view
   * and can return null.
   */
  public static final int LOGO_IMAGE = R.id.logo_image;

  public static final int logoImage = R.id.logoImage;

  public static final int logoName = R.id.logoName;

  public static final int playerDescription = R.id.player_description;

  public static final int playerRemainingTime = R.id.player_remaining_time;

  public static final int mal_next_button = R.id.mal_next_button;

  public static final int mal_next_episode_thumbnail = R.id.mal_next_episode_thumbnail;

  /**
   * mal_player_remote_0 to mal_player_remote_9 are a second digit set, separate from digitKey0 to
   * digitKey9. As with those keys, reaching a digit means going through its named field, never
   * through offsets from the first id.
   */
  public static final int mal_player_remote_0 = R.id.mal_player_remote_0;

  public static final int mal_player_remote_1 = R.id.mal_player_remote_1;

  public static final int mal_player_remote_2 = R.id.mal_player_remote_2;

  public static final int mal_player_remote_3 = R.id.mal_player_remote_3;

  public static final int mal_player_remote_4 = R.id.mal_player_remote_4;

  public static final int mal_player_remote_5 = R.id.mal_player_remote_5;

  public static final int mal_player_remote_6 = R.id.mal_player_remote_6;

  public static final int mal_player_remote_7 = R.id.mal_player_remote_7;

  public static final int mal_player_remote_8 = R.id.mal_player_remote_8;

  public static final int mal_player_remote_9 = R.id.mal_player_remote_9;

  public static final int mal_player_remote_channel_name = R.id.mal_player_remote_channel_name;

  public static final int mal_player_remote_channel_number = R.id.mal_player_remote_channel_number;

  public static final int mal_player_remote_delete = R.id.mal_player_remote_delete;

  public static final int mal_previous_button = R.id.mal_previous_button;

  public static final int mal_replay_button = R.id.mal_replay_button;

  public static final int margin_picker_cancel_button = R.id.margin_picker_cancel_button;

  public static final int margin_picker_checkbox = R.id.margin_picker_checkbox;

  public static final int margin_picker_checkbox_label = R.id.margin_picker_checkbox_label;

  public static final int margin_picker_confirm_button = R.id.margin_picker_confirm_button;

  public static final int margin_picker_number_picker = R.id.margin_picker_number_picker;

  public static final int margin_picker_title = R.id.margin_picker_title;

  /**
   * Menu item ids such as mediaRouteMenuItem, menuAdd, menuCancel and menuDelete come from the
   * same R.id space as view ids, so one int type serves both. Two entries, one from each space,
   * must not share a resource name.
   */
  public static final int mediaRouteMenuItem = R.id.mediaRouteMenuItem;

  public static final int menuAdd = R.id.menuAdd;

  public static final int menuCancel = R.id.menuCancel;

  public static final int menuDelete = R.id.menuDelete;

  public static final int messageText = R.id.messageText;

  public static final int metaOptionAccessLabel = R.id.metaOptionAccessLabel;

  public static final int metaOptionChoiceLabel = R.id.metaOptionChoiceLabel;

  public static final int metaOptionConfirmButton = R.id.metaOptionConfirmButton;

  public static final int metaOptionDetailedPrice = R.id.metaOptionDetailedPrice;

  public static final int metaOptionImage = R.id.metaOptionImage;

  public static final int metaOptionImpacts = R.id.metaOptionImpacts;

  public static final int metaOptionIncludedContents = R.id.metaOptionIncludedContents;

  public static final int metaOptionNotEligibleLabel = R.id.metaOptionNotEligibleLabel;

  public static final int metaOptionPriceInfo = R.id.metaOptionPriceInfo;

  public static final int metaOptionPriceLabel = R.id.metaOptionPriceLabel;

  public static final int metaOptionProgressBar = R.id.metaOptionProgressBar;

  public static final int metaOptionRadioGroup = R.id.metaOptionRadioGroup;

  public static final int metaOptionRetainablePrice = R.id.metaOptionRetainablePrice;

  public static final int metaOptionStrikePrice = R.id.metaOptionStrikePrice;

  public static final int metaOptionSummary = R.id.metaOptionSummary;

  public static final int metaOptionTitle = R.id.metaOptionTitle;

  public static final int more_description_and_casting = R.id.more_description_and_casting;

  public static final int more_episodes = R.id.more_episodes;

  public static final int playerAdNext = R.id.player_ad_next;

  public static final int playerMute = R.id.player_mute;

  public static final int new_icon = R.id.new_icon;

  public static final int non_available_help_text = R.id.non_available_help_text;

  public static final int notation_allocine_img = R.id.notation_allocine_img;

  public static final int notation_allocine_press = R.id.notation_allocine_press;

  public static final int notation_allocine_press_text = R.id.notation_allocine_press_text;

  public static final int notation_allocine_spectator = R.id.notation_allocine_spectator;

  public static final int notation_allocine_spectator_text = R.id.notation_allocine_spectator_text;

  public static final int notation_telecable_press = R.id.notation_telecable_press;

  public static final int notation_telecable_press_text = R.id.notation_telecable_press_text;

  public static final int notations_view = R.id.notations_view;

  public static final int notification_fragment = R.id.notification_fragment;

  public static final int notification_layout = R.id.notification_layout;

  public static final int playerTopBar = R.id.player_top_bar;

  public static final int playerSkipForward = R.id.player_skip_forward;

  public static final int okButton = R.id.okButton;

  public static final int optionItemDetailedPrice = R.id.optionItemDetailedPrice;

  public static final int optionItemLabel = R.id.optionItemLabel;

  public static final int optionItemPriceLabel = R.id.optionItemPriceLabel;

  public static final int optionItemRadioButton = R.id.optionItemRadioButton;

  public static final int optionItemStrikePrice = R.id.optionItemStrikePrice;

  public static final int otp_input = R.id.otp_input;

  /**
   * pad_button_1 through pad_button_8 run from one to eight with no zero field, unlike the digit
   * sets above. Code that maps numbers onto pad buttons must keep that range.
   */
  public static final int pad_button_1 = R.id.pad_button_1;

  public static final int pad_button_2 = R.id.pad_button_2;

  public static final int pad_button_3 = R.id.pad_button_3;

  public static final int pad_button_4 = R.id.pad_button_4;

  public static final int pad_button_5 = R.id.pad_button_5;

  public static final int pad_button_6 = R.id.pad_button_6;

  public static final int pad_button_7 = R.id.pad_button_7;

  public static final int pad_button_8 = R.id.pad_button_8;

  public static final int pad_icon = R.id.pad_icon;

  public static final int parental_rating_icon = R.id.parental_rating_icon;

  public static final int phone_view = R.id.phone_view;

  /**
   * player_options has the same value as settingDismissOverlay further down. Either name therefore
   * reaches the same view.
   */
  public static final int player_options = R.id.player_options;

  public static final int playerBackground = R.id.playerBackground;

  public static final int playerButtonsContainer = R.id.playerButtonsContainer;

  public static final int playerContainer = R.id.playerContainer;

  /**
   * The numbers in playerContainer2, playerContainer3, playerContainer6 and in playerGuide2,
   * playerGuide5, playerGuide8 are part of the resource names. They are not indices, so code
   * selects each one by its field.
   */
  public static final int playerContainer2 = R.id.playerContainer2;

  public static final int playerContainer3 = R.id.playerContainer3;

  public static final int playerContainer6 = R.id.playerContainer6;

  public static final int playerFooter = R.id.playerFooter;

  public static final int playerGuide2 = R.id.playerGuide2;

  public static final int playerGuide5 = R.id.playerGuide5;

  public static final int playerGuide8 = R.id.playerGuide8;

  public static final int playerLayers = R.id.playerLayers;

  public static final int playerModeLevel3 = R.id.playerModeLevel3;

  public static final int playerModePlayready = R.id.playerModePlayready;

  /**
   * playerPlayPause is separate from both playerPlay and playerPause. A single toggle button and
   * separate play and pause buttons are found through different ids.
   */
  public static final int playerPlayPause = R.id.playerPlayPause;

  public static final int playerProgressBar = R.id.playerProgressBar;

  public static final int playerUserIdValue = R.id.playerUserIdValue;

  public static final int playerVideoZoom = R.id.playerVideoZoom;

  public static final int playerView = R.id.playerView;

  /**
   * PRIMARY_SWITCH is another name for playerModeLevel3, and SECONDARY_SWITCH further down is
   * another name for playerModePlayready. Either pair of names finds the same two views.
   */
  public static final int PRIMARY_SWITCH = R.id.playerModeLevel3;

  public static final int profile = R.id.profile;

  /**
   * progress_bar and progressBar are two distinct resources, and so are RECORD_PROGRESS and
   * recordProgress. Looking up the wrong spelling finds nothing in a layout that uses the other
   * one.
   */
  public static final int progress_bar = R.id.progress_bar;

  public static final int progressBar = R.id.progressBar;

  public static final int purchase_button = R.id.purchase_button;

  public static final int playerBrightnessProgress = R.id.player_brightness_progress;

  public static final int qsPanel = R.id.qsPanel;

  public static final int qsPanelBottomAnchor = R.id.qsPanelBottomAnchor;

  public static final int qsPanelTopAnchor = R.id.qsPanelTopAnchor;

  public static final int playerBrightnessValue = R.id.player_brightness_value;

  public static final int rail_item_container = R.id.rail_item_container;

  public static final int rail_item_image = R.id.rail_item_image;

  public static final int rail_item_progress = R.id.rail_item_progress;

  public static final int rail_item_title = R.id.rail_item_title;

  /**
   * RAIL_RECYCLER and rail_recycler hold the same value, and so do RAIL_TITLE and rail_title. Code
   * may use either spelling of each pair with the same result.
   */
  public static final int RAIL_RECYCLER = R.id.rail_recycler;

  public static final int rail_recycler = R.id.rail_recycler;

  public static final int RAIL_TITLE = R.id.rail_title;

  public static final int rail_title = R.id.rail_title;

  public static final int record = R.id.record;

  /**
   * RECORD_BUTTON points at record_button, which is not the same resource as record. The two
   * cannot stand in for each other.
   */
  public static final int RECORD_BUTTON = R.id.record_button;

  public static final int record_compose_view = R.id.record_compose_view;

  public static final int record_create_dialog_checkbox_pref = R.id.record_create_dialog_checkbox_pref;

  public static final int RECORD_PROGRESS = R.id.record_progress;

  /**
   * RECORD_SETTINGS_TOGGLE, recordInOneClick and setting_one_click_record all hold
   * R.id.recordInOneClick. This makes three names for one setting view, and only one of them can
   * be a case label in a given switch.
   */
  public static final int RECORD_SETTINGS_TOGGLE = R.id.recordInOneClick;

  public static final int recordInOneClick = R.id.recordInOneClick;

  public static final int recordProgress = R.id.recordProgress;

  public static final int recurrence_picker_cancel_button = R.id.recurrence_picker_cancel_button;

  public static final int recurrence_picker_confirm_button = R.id.recurrence_picker_confirm_button;

  public static final int recurrence_picker_number_picker = R.id.recurrence_picker_number_picker;

  public static final int recycler_view = R.id.recycler_view;

  public static final int REMINDER_BUTTON = R.id.reminder_button;

  public static final int remote = R.id.remote;

  public static final int remote_button_fifth = R.id.remote_button_fifth;

  public static final int remote_button_first = R.id.remote_button_first;

  public static final int remote_button_fourth = R.id.remote_button_fourth;

  public static final int remote_button_second = R.id.remote_button_second;

  public static final int remote_button_third = R.id.remote_button_third;

  public static final int remote_close = R.id.remote_close;

  public static final int remote_content_layout = R.id.remote_content_layout;

  public static final int remote_empty_layout = R.id.remote_empty_layout;

  public static final int remote_extra_button = R.id.remote_extra_button;

  public static final int remote_spinner = R.id.remote_spinner;

  public static final int remote_tab_layout = R.id.remote_tab_layout;

  public static final int remote_view_pager = R.id.remote_view_pager;

  public static final int resend_button = R.id.resend_button;

  public static final int retryButton = R.id.retryButton;

  public static final int playerRemoteView = R.id.player_remote_view;

  public static final int search = R.id.search;

  public static final int searchCard = R.id.searchCard;

  public static final int searchEmptyDesc = R.id.searchEmptyDesc;

  public static final int searchEmptyImage = R.id.searchEmptyImage;

  public static final int searchGuideToolbar = R.id.searchGuideToolbar;

  public static final int searchGuideVerticalSplit = R.id.searchGuideVerticalSplit;

  public static final int searchInput = R.id.searchInput;

  public static final int searchLine = R.id.searchLine;

  public static final int searchProgressBar = R.id.searchProgressBar;

  public static final int searchResultsList = R.id.searchResultsList;

  public static final int searchSnackBar = R.id.searchSnackBar;

  public static final int season_title = R.id.season_title;

  public static final int SECONDARY_SWITCH = R.id.playerModePlayready;

  public static final int serieEpisodeItemActionButton = R.id.serieEpisodeItemActionButton;

  public static final int serieEpisodeItemActionIcon = R.id.serieEpisodeItemActionIcon;

  public static final int serieEpisodeItemAvailability = R.id.serieEpisodeItemAvailability;

  public static final int serieEpisodeItemDiffusion = R.id.serieEpisodeItemDiffusion;

  public static final int serieEpisodeItemDownloadIcon = R.id.serieEpisodeItemDownloadIcon;

  public static final int serieEpisodeItemDownloadProgress = R.id.serieEpisodeItemDownloadProgress;

  public static final int serieEpisodeItemDuration = R.id.serieEpisodeItemDuration;

  public static final int serieEpisodeItemLayout = R.id.serieEpisodeItemLayout;

  public static final int serieEpisodeItemNewFlag = R.id.serieEpisodeItemNewFlag;

  public static final int serieEpisodeItemParentalRating = R.id.serieEpisodeItemParentalRating;

  public static final int serieEpisodeItemProgressBar = R.id.serieEpisodeItemProgressBar;

  public static final int serieEpisodeItemSynopsis = R.id.serieEpisodeItemSynopsis;

  public static final int serieEpisodeItemThumbnail = R.id.serieEpisodeItemThumbnail;

  public static final int serieEpisodeItemTitle = R.id.serieEpisodeItemTitle;

  /**
   * setting_one_click_record is the third alias of recordInOneClick. Removing that resource breaks
   * all three fields.
   */
  public static final int setting_one_click_record = R.id.recordInOneClick;

  /**
   * The setting* fields reuse player ids. settingChoice is settings_player_audio, settingPicker is
   * settings_player_subtitles, settingVideoQuality is settings_player_quality, and
   * settingDismissOverlay is player_options. Each pair finds the same view.
   */
  public static final int settingChoice = R.id.settings_player_audio;

  public static final int settingDismissOverlay = R.id.player_options;

  public static final int settingPicker = R.id.settings_player_subtitles;

  public static final int settings = R.id.settings;

  public static final int settings_player_audio = R.id.settings_player_audio;

  public static final int settings_player_quality = R.id.settings_player_quality;

  public static final int settings_player_subtitles = R.id.settings_player_subtitles;

  public static final int settingVideoQuality = R.id.settings_player_quality;

  public static final int share = R.id.share;

  /**
   * show_synopsis_switch is its own resource. It is not the showEpisodeSynopsis id that
   * SYNOPSIS_DISPLAY and synopsis_setting share.
   */
  public static final int show_synopsis_switch = R.id.show_synopsis_switch;

  public static final int showEpisodeSynopsis = R.id.showEpisodeSynopsis;

  public static final int specialKey1 = R.id.specialKey1;

  public static final int specialKey2 = R.id.specialKey2;

  public static final int specialKey3 = R.id.specialKey3;

  public static final int specialKey4 = R.id.specialKey4;

  public static final int specialKey5 = R.id.specialKey5;

  public static final int store_logo = R.id.store_logo;

  public static final int submit_button = R.id.submit_button;

  public static final int subscribe_button = R.id.subscribe_button;

  public static final int subtitle = R.id.subtitle;

  public static final int SUBTITLE_TEXT = R.id.subtitle_text;

  public static final int support_button = R.id.support_button;

  /**
   * SYNOPSIS_DISPLAY and synopsis_setting both hold R.id.showEpisodeSynopsis, so
   * showEpisodeSynopsis has three names in this class.
   */
  public static final int SYNOPSIS_DISPLAY = R.id.showEpisodeSynopsis;

  public static final int synopsis_setting = R.id.showEpisodeSynopsis;

  public static final int title = R.id.title;

  public static final int TITLE_TEXT = R.id.title_text;

  public static final int title_view = R.id.title_view;

  public static final int toolbar_episodes = R.id.toolbar_episodes;

  public static final int troubleshooting_back = R.id.troubleshooting_back;

  public static final int troubleshooting_forgot_login = R.id.troubleshooting_forgot_login;

  public static final int troubleshooting_forgot_login_text = R.id.troubleshooting_forgot_login_text;

  public static final int troubleshooting_intro_text = R.id.troubleshooting_intro_text;

  public static final int troubleshooting_landline = R.id.troubleshooting_landline;

  public static final int troubleshooting_landline_group = R.id.troubleshooting_landline_group;

  public static final int troubleshooting_landline_text = R.id.troubleshooting_landline_text;

  public static final int troubleshooting_mobile = R.id.troubleshooting_mobile;

  public static final int troubleshooting_mobile_group = R.id.troubleshooting_mobile_group;

  public static final int troubleshooting_reset_password = R.id.troubleshooting_reset_password;

  public static final int troubleshooting_reset_password_group = R.id.troubleshooting_reset_password_group;

  public static final int troubleshooting_reset_password_text = R.id.troubleshooting_reset_password_text;

  public static final int troubleshooting_terminated = R.id.troubleshooting_terminated;

  public static final int troubleshooting_terminated_details = R.id.troubleshooting_terminated_details;

  public static final int troubleshooting_terminated_group = R.id.troubleshooting_terminated_group;

  public static final int troubleshooting_terminated_text = R.id.troubleshooting_terminated_text;

  public static final int type = R.id.type;

  /**
   * videoZoomSetting is another name for playerVideoZoom. Either field finds the same zoom view.
   */
  public static final int videoZoomSetting = R.id.playerVideoZoom;

  public static final int watchTrailer = R.id.watchTrailer;

  public static final int playerRewind = R.id.player_rewind;

  public static final int year = R.id.year;

  /**
   * playerFastForward pairs with playerRewind just above, and playerSkipForward is a third,
   * distinct control. Seeking in either direction uses its own id.
   */
  public static final int playerFastForward = R.id.player_fast_forward;
}
