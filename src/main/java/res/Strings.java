/*
 * Names the string resource ids used by the web view pages: an error page template, its message
 * and an event key.
 */
package res;

import com.welvelia.android.normeren.R;

/**
 * Strings of the web view pages.
 */
public final class Strings {
  public static final int errorHtmlTemplate = R.string.webview_error_html_template;

  public static final int errorMessage = R.string.webview_error_message;

  public static final int webViewEventKey = R.string.webview_event_key;
}
