/*
 * Function object that returns an auto-terminate impact's option code.
 */
package com.dalrera.android.tv.tvi.model

internal object AutoTerminateCodeMapper : (TviImpact.AutoTerminate) -> CharSequence {
    override fun invoke(impact: TviImpact.AutoTerminate) = impact.code
}
