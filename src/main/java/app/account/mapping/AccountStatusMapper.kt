/*
 * Converts raw account-line data into Subscription models. Status strings map to Status2 by exact
 * comparison with each value's getValue(). Lines then map to Landline, Mobile, Ott or Omt
 * subscriptions according to their type.
 */
package app.account.mapping

import app.account3.AccountLineType
import app.subscription.Subscription
import app.subscription.Subscription.Landline
import app.subscription.Subscription.Mobile
import app.subscription.Subscription.Omt
import app.subscription.Subscription.Ott
import app.subscription.Subscription.Status2
import com.dalrera.android.tv.authent.model.AccountLine

/**
 * The comparison is exact and case-sensitive: a string that equals none of the six values yields
 * UNKNOWN rather than throwing.
 */
fun String.toAccountStatus(): Subscription.Status2 {
    return when(this) {
        Status2.ACTIVE.getValue() -> Status2.ACTIVE
        Status2.ACTIVATED.getValue() -> Status2.ACTIVATED
        Status2.PENDING.getValue() -> Status2.PENDING
        Status2.SUSPENDED.getValue() -> Status2.SUSPENDED
        Status2.PROSPECT.getValue() -> Status2.PROSPECT
        Status2.TERMINATED.getValue() -> Status2.TERMINATED
        else -> Status2.UNKNOWN
    }

}

fun AccountLine.toAccount(): Subscription? {
    // A line without an operator yields null even when its type is OTT or OMT, although those
    // subscriptions never receive the operator.
    val operator = this.operator ?: return null
    // A missing status string becomes UNKNOWN, so the mapped subscription always has a status.
    val status = this.status?.toAccountStatus() ?: Status2.UNKNOWN
    return when (this.type) {
        AccountLineType.Landline -> Landline(operator = operator, status = status)
        AccountLineType.Mobile -> Mobile(operator = operator, status = status)
        AccountLineType.OTT -> Ott(status = status)
        // Any type other than these four yields null, so callers receive no subscription for that
        // line.
        AccountLineType.OMT -> Omt(status = status)
        else -> null
    }
}
