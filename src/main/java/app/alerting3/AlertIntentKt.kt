/*
 * Extension functions that store an AlertData in an Intent as a bundle extra, with callback action
 * and source strings, and read it back from the same key.
 */
package app.alerting3

import android.content.Intent
import android.os.Bundle
import com.dalrera.android.services.alerting.ip.AlertData

/**
 * Returns null when the extra is absent; otherwise it builds a new AlertData from the stored
 * bundle.
 */
fun Intent.getAlertData(): AlertData? {
    return if (hasExtra("com.dalrera.services.alerting.alert.data")) {
        AlertData(getBundleExtra("com.dalrera.services.alerting.alert.data"))
    } else {
        null
    }
}

fun Intent.putAlertData(alertData: AlertData, action: String?, source: String?, bundle: Bundle? = null) {
    putExtra("com.dalrera.services.alerting.alert.data", alertData.toBundle(bundle))
    putExtra("com.dalrera.services.alerting.ALERT_CALLBACK.action", action)
    putExtra("com.dalrera.services.alerting.ALERT_CALLBACK.source", source)
}
