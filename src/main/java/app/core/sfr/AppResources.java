/*
 * Re-exports string resource ids from the app's generated R class as plain int constants, so the
 * CDN sync tasks and the version report can reach them through one class in this package. Each
 * field holds only a resource id; the text itself is looked up from the app resources at run time,
 * so changing a string means editing the resource, not this class.
 */
package app.core.sfr;

import com.welvelia.android.normeren.R;

/**
 * Strings of the CDN sync tasks and of the version report.
 */
public final class AppResources {
  /**
   * Each constant equals its R id, so it can be passed anywhere a string resource id is accepted,
   * for example to a getString call.
   */
  public static final int applicationDataParamFormat = R.string.application_data_param_format;

  public static final int applicationDataWsType = R.string.application_data_ws_type;

  public static final int moreInfoUrl = R.string.more_info_url;

  public static final int moreInfoWsType = R.string.more_info_ws_type;

  public static final int splashPictureParamFormat = R.string.splash_picture_param_format;

  public static final int splashPictureWsType = R.string.splash_picture_ws_type;

  public static final int splashSettingsErrorFormat = R.string.splash_settings_error_format;

  public static final int splashSettingsInfoFormat = R.string.splash_settings_info_format;

  public static final int splashSettingsWsType = R.string.splash_settings_ws_type;

  public static final int version_report_body = R.string.version_report_body;

  public static final int version_report_chooser_title = R.string.version_report_chooser_title;

  public static final int version_report_email = R.string.version_report_email;

  public static final int version_report_event = R.string.version_report_event;

  public static final int version_report_header = R.string.version_report_header;

  public static final int version_report_key_value = R.string.version_report_key_value;

  public static final int version_report_subject = R.string.version_report_subject;
}
