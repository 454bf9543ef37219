package alert.reminder

import com.dalrera.android.services.alerting.ip.AlertData

/**
 * Identify an [AlertData] as reminder alert.
 */
fun AlertData.isReminder(): Boolean {
    // A null uri counts as not a reminder. Otherwise "reminder" appearing anywhere in the URI
    // string is a match, and the match is case-sensitive.
    return this.uri?.toString()?.contains("reminder") ?: false
}
