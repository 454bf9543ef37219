package app.alerting2;

import com.welvelia.android.normeren.R;

/**
 * SERVICE_ID is the label of the alert service in the manifest, by which
 * app.alert.ServiceIntentFinder finds it.
 */
public final class AlertingConstants {
  public static final int SERVICE_ID = R.string.alerting_service_label;
}
