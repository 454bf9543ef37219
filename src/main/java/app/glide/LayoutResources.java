/*
 * Gives each layout that other code inflates a field holding its R.layout id, so inflation calls
 * pass LayoutResources values instead of R.layout directly. Unlike the id table, every field here
 * points at a different layout resource, so no two names share a value and any of them can appear
 * together as switch cases. The class has no methods or state.
 */
package app.glide;

import com.welvelia.android.normeren.R;

/**
 * Layouts, each named as its callers name it and pointing at the layout resource it stands
 * for.
 */
public final class LayoutResources {
  public static final int account_login_item = R.layout.account_login_item;

  /**
   * Field names are mostly camelCase, while the resources keep their snake_case names. Finding the
   * XML for accountLineItem therefore means searching for account_line_item.
   */
  public static final int accountLineItem = R.layout.account_line_item;

  public static final int activity_login = R.layout.activity_login;

  public static final int activity_remote = R.layout.activity_remote;

  public static final int aggregateView = R.layout.aggregate_view;

  public static final int badge = R.layout.badge;

  public static final int castRouteChooserDialog = R.layout.cast_route_chooser_dialog;

  public static final int choiceOptionItem = R.layout.choice_option_item;

  public static final int choiceRadioButton = R.layout.choice_radio_button;

  public static final int confirmDialog = R.layout.confirm_dialog;

  public static final int container = R.layout.container;

  public static final int cytaVanFooter = R.layout.cyta_van_footer;

  public static final int cytaVanHeader = R.layout.cyta_van_header;

  public static final int cytaVanItem = R.layout.cyta_van_item;

  public static final int dataRetry = R.layout.data_retry;

  public static final int dataView = R.layout.data_view;

  public static final int detailLayout = R.layout.detail_layout;

  public static final int detailsLoading = R.layout.details_loading;

  public static final int dialog_margin_picker = R.layout.dialog_margin_picker;

  public static final int dialog_recurrence_picker = R.layout.dialog_recurrence_picker;

  public static final int forgot_password_fragment = R.layout.forgot_password_fragment;

  public static final int forgot_password_media_item = R.layout.forgot_password_media_item;

  public static final int fragment_episodes_or_movies = R.layout.fragment_episodes_or_movies;

  public static final int fragment_remote_directional_pad = R.layout.fragment_remote_directional_pad;

  public static final int fragment_tvi_otp = R.layout.fragment_tvi_otp;

  public static final int fragment_tvi_select_line = R.layout.fragment_tvi_select_line;

  public static final int item_season_popup = R.layout.item_season_popup;

  public static final int item_store_logo = R.layout.item_store_logo;

  /**
   * Upper-case fields such as ITEM_VIEW and SEE_MORE_VIEW are plain layout ids like the others;
   * the letter case marks nothing different.
   */
  public static final int ITEM_VIEW = R.layout.item_view;

  public static final int itemEpisode = R.layout.item_episode;

  public static final int itemMovie = R.layout.item_movie;

  public static final int itemPlayerEpisode = R.layout.item_player_episode;

  public static final int itemPlayerMovie = R.layout.item_player_movie;

  public static final int login_troubleshooting_fragment = R.layout.login_troubleshooting_fragment;

  public static final int loginForm = R.layout.login_form;

  public static final int mal_next_episode_view = R.layout.mal_next_episode_view;

  public static final int mal_player_remote_view = R.layout.mal_player_remote_view;

  public static final int mediaProgressLayer = R.layout.media_progress_layer;

  public static final int messageDialog = R.layout.message_dialog;

  public static final int metaOptionDetailsDialog = R.layout.meta_option_details_dialog;

  public static final int metaOptionRadioItem = R.layout.meta_option_radio_item;

  public static final int optionButton = R.layout.option_button;

  public static final int optionsSheet = R.layout.options_sheet;

  public static final int optionsView = R.layout.options_view;

  /**
   * player is the layout that the many player_* view ids in Ids are expected to be found in.
   * Inflating a different layout leaves those lookups returning null.
   */
  public static final int player = R.layout.player;

  public static final int providerView = R.layout.provider_view;

  public static final int qualityRadioButton = R.layout.quality_radio_button;

  /**
   * rail_item_16_9, rail_item_1_1, rail_item_2_3 and rail_item_show_more are four separate
   * layouts. Code choosing among them passes the chosen field directly, and the digits in these
   * names are part of the resource names, not values to compute with.
   */
  public static final int rail_item_16_9 = R.layout.rail_item_16_9;

  public static final int rail_item_1_1 = R.layout.rail_item_1_1;

  public static final int rail_item_2_3 = R.layout.rail_item_2_3;

  public static final int rail_item_show_more = R.layout.rail_item_show_more;

  public static final int record_action_dialog = R.layout.record_action_dialog;

  public static final int record_header = R.layout.record_header;

  public static final int record_item = R.layout.record_item;

  public static final int remoteNumericPad = R.layout.remote_numeric_pad;

  public static final int searchResults = R.layout.search_results;

  public static final int seasonsToolbar = R.layout.seasons_toolbar;

  /**
   * SEE_MORE_VIEW points at see_more_view, which is separate from rail_item_show_more. The two
   * cannot be swapped for each other.
   */
  public static final int SEE_MORE_VIEW = R.layout.see_more_view;
}
