/*
 * Function object that returns an auto-subscribe impact's option code.
 */
package com.dalrera.android.tv.tvi.model

internal object AutoSubscribeCodeMapper : (TviImpact.AutoSubscribe) -> CharSequence {
    override fun invoke(impact: TviImpact.AutoSubscribe) = impact.code
}
