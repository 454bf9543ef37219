package com.dalrera.android.tv.tvi.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Transaction impact
 */
sealed class TviImpact : Parcelable {

    /**
     * Auto-subscribes the user to an option
     *
     * @param[code] Option code
     * @param[label] User readable option label
     */
    @Parcelize
    data class AutoSubscribe(val code: String, val label: String) : TviImpact()

    /**
     * Auto-terminates a user option
     *
     * @param[code] Option code
     * @param[label] User readable option label
     */
    @Parcelize
    data class AutoTerminate(val code: String, val label: String) : TviImpact()

}
