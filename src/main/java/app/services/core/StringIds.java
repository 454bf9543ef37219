/*
 * Exposes string resource ids of event types and keys as public int fields, so Java and Kotlin
 * callers can pass them to getString. The fields hold resource ids, not the strings themselves.
 * Each field takes its value from the string resource whose name it mirrors.
 */
package app.services.core;

import com.welvelia.android.normeren.R;

/**
 * Event types and keys reported by the core services.
 */
public final class StringIds {
  public static final int event_report_usage = R.string.event_report_usage;

  public static final int event_update_app = R.string.event_update_app;

  /**
   * Together with sessionsKey and tagsKey, resolves a key of the report_usage family of strings.
   */
  public static final int excessKey = R.string.report_usage_excess_key;

  public static final int exitEventKey = R.string.exit_event_key;

  public static final int exitEventType = R.string.exit_event_type;

  public static final int INIT_APP = R.string.init_app;

  public static final int realtimeEventType = R.string.realtime_event_type;

  public static final int realtimeOverloadEventKey = R.string.realtime_overload_event_key;

  public static final int realtimeUploadErrorEventKey = R.string.realtime_upload_error_event_key;

  public static final int sessionsKey = R.string.report_usage_sessions_key;

  public static final int tagsKey = R.string.report_usage_tags_key;

  /**
   * Despite its name, holds the id of the report-usage type string.
   */
  public static final int title = R.string.report_usage_type;

  public static final int USE_APP = R.string.use_app;

  public static final int versionCheckKey = R.string.version_check_key;

  public static final int versionCheckType = R.string.version_check_type;

  /**
   * Types and keys for web-service events, used with the failure and partial-outcome keys below.
   */
  public static final int wsEventType = R.string.ws_event_type;

  public static final int wsFailureKey = R.string.ws_failure_key;

  public static final int wsPartialOutcomeKey = R.string.ws_partial_outcome_key;
}
