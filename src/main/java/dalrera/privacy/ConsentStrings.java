/*
 * Gathers the string resource ids of the privacy consent screens under short names, so callers use
 * these constants instead of R.string directly. Each field holds an int resource id, not text, and
 * must be resolved with getString on a Context.
 */
package dalrera.privacy;

import com.welvelia.android.normeren.R;

/**
 * Strings of the privacy consent screens.
 */
public final class ConsentStrings {
  public static final int accept = R.string.consent_accept;

  public static final int acceptAllLabel = R.string.consent_accept_all_label;

  public static final int acceptLabel = R.string.consent_accept_label;

  public static final int appNameMessage = R.string.consent_app_name_message;

  public static final int buttonText = R.string.consent_button_text;

  /**
   * Field names mix camel case, upper case and snake case. Use each as it stands, since callers
   * refer to these exact names.
   */
  public static final int CONSENT_EVENT_KEY = R.string.consent_event_key;

  public static final int consentIntro = R.string.consent_intro;

  public static final int defaultHeader = R.string.consent_default_header;

  public static final int errorMessage = R.string.consent_error_message;

  /**
   * The plain and _rbp event strings are separate resources, so each variant can change on its
   * own.
   */
  public static final int event_get_privacy = R.string.consent_event_get_privacy;

  public static final int event_get_privacy_rbp = R.string.consent_event_get_privacy_rbp;

  public static final int event_set_privacy = R.string.consent_event_set_privacy;

  public static final int event_set_privacy_rbp = R.string.consent_event_set_privacy_rbp;

  public static final int iconDescription = R.string.consent_icon_description;

  public static final int moreInfo = R.string.consent_more_info;

  public static final int OPT_IN_TEXT = R.string.consent_opt_in_text;

  public static final int OPT_OUT_TEXT = R.string.consent_opt_out_text;

  public static final int optInAcceptLabel = R.string.consent_opt_in_accept_label;

  public static final int optionalLabel = R.string.consent_optional_label;

  public static final int optOutAcceptLabel = R.string.consent_opt_out_accept_label;

  public static final int policyLinkLabel = R.string.consent_policy_link_label;

  public static final int privacyLinkLabel = R.string.consent_privacy_link_label;

  /**
   * refuseAllLabel and rejectAllLabel point to two different resources and are not
   * interchangeable.
   */
  public static final int refuseAllLabel = R.string.consent_refuse_all_label;

  public static final int rejectAllLabel = R.string.consent_reject_all_label;

  public static final int requiredLabel = R.string.consent_required_label;

  /**
   * Like every field here, this is a resource id and only becomes text once resolved.
   */
  public static final int selfcare_event_null = R.string.consent_selfcare_event_null;

  public static final int trackingCategory = R.string.consent_tracking_category;
}
