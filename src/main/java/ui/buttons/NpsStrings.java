/*
 * Gives the dialog string resource ids short names in one place; each field copies an int id from
 * R.string and holds no text. The text is read only when a caller resolves the id through a
 * Context or Resources, so the words shown follow the device's language and other resource
 * settings at that moment. The class has no methods and keeps no state.
 */
package ui.buttons;

import com.welvelia.android.normeren.R;

/**
 * Strings of the survey, update and background-restriction dialogs.
 */
public final class NpsStrings {
  /**
   * Named like a key, yet it is a string resource id like every field here: the key text comes
   * from getString, and the int itself is not the key.
   */
  public static final int ALERT_KEY = R.string.nps_alert_key;

  /**
   * Where a resource holds format placeholders, getString(id, args) fills them, while
   * getString(id) returns the text with the placeholders left in.
   */
  public static final int appLabelFormat = R.string.nps_app_label_format;

  public static final int appUpdateInfoErrorFormat = R.string.nps_app_update_info_error_format;

  public static final int backgroundRestrictedDialogText = R.string.nps_background_restricted_dialog_text;

  public static final int buttonLabel = R.string.nps_button_label;

  public static final int checkTimeButton = R.string.nps_check_time_button;

  public static final int checkTimeText = R.string.nps_check_time_text;

  public static final int checkTimeTitle = R.string.nps_check_time_title;

  public static final int confirmButtonUpdate = R.string.nps_confirm_button_update;

  /**
   * Same rule as ALERT_KEY: the key is the resolved text, so changing the resource changes the key
   * the code ends up using.
   */
  public static final int DAY_REFERENCE_KEY = R.string.nps_day_reference_key;

  public static final int defaultConfirm = R.string.nps_default_confirm;

  public static final int defaultTitle = R.string.nps_default_title;

  public static final int dialogLabel = R.string.nps_dialog_label;

  public static final int dismissButtonLater = R.string.nps_dismiss_button_later;

  public static final int dismissLabel = R.string.nps_dismiss_label;

  /**
   * Upper-case and camel-case names are mixed here; the case marks nothing, as every field holds
   * the same kind of value.
   */
  public static final int ELIGIBLE = R.string.nps_eligible;

  /**
   * Resolved to text before use, as with the other key and type ids in this class.
   */
  public static final int EVENT_KEY = R.string.nps_event_key;

  public static final int EVENT_TYPE = R.string.nps_event_type;

  public static final int iconDescription = R.string.nps_icon_description;

  public static final int INFO_LABEL = R.string.nps_info_label;

  public static final int label = R.string.nps_label;

  public static final int messageAction1 = R.string.nps_message_action1;

  public static final int messageAction2 = R.string.nps_message_action2;

  public static final int messageAction3 = R.string.nps_message_action3;

  public static final int messageLabel = R.string.nps_message_label;

  public static final int messageRestrictedLabel = R.string.nps_message_restricted_label;

  public static final int messageWithLabel = R.string.nps_message_with_label;

  public static final int nameFallback = R.string.nps_name_fallback;

  public static final int nameFormat = R.string.nps_name_format;

  public static final int npsCommentLabel = R.string.nps_comment_label;

  public static final int npsCommentPlaceholder = R.string.nps_comment_placeholder;

  public static final int npsPromoteConfirm = R.string.nps_promote_confirm;

  public static final int npsPromoteMessage = R.string.nps_promote_message;

  public static final int npsPromoteMessageParam = R.string.nps_promote_message_param;

  public static final int npsPromoteMessageWithPrefix = R.string.nps_promote_message_with_prefix;

  public static final int npsQuestion = R.string.nps_question;

  public static final int npsScaleNeutral = R.string.nps_scale_neutral;

  public static final int npsScaleNotLikely = R.string.nps_scale_not_likely;

  public static final int npsScaleVeryLikely = R.string.nps_scale_very_likely;

  public static final int npsSubmit = R.string.nps_submit;

  public static final int npsTitle = R.string.nps_title;

  public static final int npsTitleWithSubject = R.string.nps_title_with_subject;

  /**
   * The store address lives in the resources and is read at runtime, so it can be replaced per
   * resource configuration without touching this class.
   */
  public static final int PLAY_STORE_URL = R.string.nps_play_store_url;

  public static final int REASON_CODE_FORMAT = R.string.nps_reason_code_format;

  public static final int REASON_CODE_MESSAGE = R.string.nps_reason_code_message;

  public static final int REASON_INFO_FORMAT = R.string.nps_reason_info_format;

  public static final int REVIEW_FAILED = R.string.nps_review_failed;

  public static final int REVIEW_REQUEST_FAILED = R.string.nps_review_request_failed;

  public static final int rowEndLabel = R.string.nps_row_end_label;

  public static final int rowStartLabel = R.string.nps_row_start_label;

  public static final int settingsLabel = R.string.nps_settings_label;

  public static final int storeUrlFormat = R.string.nps_store_url_format;

  public static final int titleDefault = R.string.nps_title_default;

  public static final int titleLabel = R.string.nps_title_label;

  public static final int titleUpdate = R.string.nps_title_update;

  public static final int TOAST_MESSAGE = R.string.nps_toast_message;

  public static final int updateEventKey = R.string.nps_update_event_key;

  public static final int updateEventType = R.string.nps_update_event_type;

  public static final int VOTE_ELIGIBILITY_FORMAT = R.string.nps_vote_eligibility_format;

  public static final int VOTE_ELIGIBILITY_KV_KEY = R.string.nps_vote_eligibility_kv_key;

  public static final int VOTE_REASON_KEY = R.string.nps_vote_reason_key;
}
