/*
 * Checks whether any account line is a landline whose status is neither terminated nor unknown.
 */
package app.account3

import app.status.SubscriptionStatus
import app.status.toSubscriptionStatus
import com.dalrera.android.tv.authent.model.AccountLine

fun List<AccountLine>.hasActiveLandline(): Boolean {
    return filter {
        // A null status stays null and passes both checks, so such a line counts as active.
        val status = it.status?.toSubscriptionStatus()
        status != SubscriptionStatus.TERMINATED && status != SubscriptionStatus.UNKNOWN
    }.any { it.type == AccountLineType.Landline }
}
