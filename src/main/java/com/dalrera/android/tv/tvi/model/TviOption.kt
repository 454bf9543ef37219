package com.dalrera.android.tv.tvi.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Option class defining the different kind of options (with or without commitment)
 *
 * @property[code] Option code
 * @property[label] Option label
 * @property[price] Option price
 * @property[adultContent] Indicates if this option contains adult programs
 */
sealed class TviOption(open val code: String, open val label: String, open val price: TviPrice, private val adultContent: Boolean?) : Parcelable {

    /**
     * Option without commitment
     *
     * @param[code] Option code
     * @param[label] Option label
     * @param[price] Option price
     * @param[adultContent] Indicates if this option contains adult programs
     */
    @Parcelize
    data class NoCommitment(
        override val code: String,
        override val label: String,
        override val price: TviPrice,
        val adultContent: Boolean?
    ) : TviOption(code, label, price, adultContent)

    /**
     * Option with commitment
     *
     * @param[code] Option code
     * @param[label] Option label
     * @param[price] Option price
     * @param[commitmentDuration] Commitment duration in month
     * @param[adultContent] Indicates if this option contains adult programs
     */
    @Parcelize
    data class WithCommitment(
        override val code: String,
        override val label: String,
        override val price: TviPrice,
        val commitmentDuration: Int,
        val adultContent: Boolean?
    ) : TviOption(code, label, price, adultContent)

}
