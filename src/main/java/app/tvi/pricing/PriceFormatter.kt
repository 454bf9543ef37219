package app.tvi.pricing

import android.content.Context
import com.dalrera.android.tv.tvi.model.TviMetaOption
import com.dalrera.android.tv.tvi.model.TviOption
import com.dalrera.android.tv.tvi.model.TviPrice
import resources.ResStrings

/**
 * Utility functions for formatting TVI service options prices.
 * Handles price level selection and string formatting for different TVI pricing scenarios.
 */
object PriceFormatter {

    /**
     * Get the option label when the meta option is retainable
     * @param tviOption The selected TVI option
     * @param metaOptionIsRetainable Whether the meta option is retainable
     * @return Retainable label or null
     */
    fun getRetainableOption(tviOption: TviOption, metaOptionIsRetainable: Boolean): String? {
        return when {
            metaOptionIsRetainable -> tviOption.label
            else -> null
        }
    }

    /**
     * Format price based on pricing configuration
     * @param context Android context
     * @param tviOption The TVI option to get price from
     * @return Formatted price string or null if no valid price
     */
    fun formatPrice(context: Context, tviOption: TviOption): String? {
        // A result is produced only when a discount exists, yet it shows the base price.price, not
        // the discounted amount. With no discount the result is null. For Recurrent only the
        // permanent discount counts; a temporary one is ignored here.
        return when (val price = tviOption.price) {
            is TviPrice.Immediate -> {
                price.discountedPrice?.let {
                    app.ui.format.PriceFormatter.formatPrice(price.price, context)
                }
            }
            is TviPrice.Ponctual -> {
                price.discountedPrice?.let {
                    app.ui.format.PriceFormatter.formatPrice(price.price, context)
                }
            }
            is TviPrice.Recurrent -> {
                price.permanentDiscountedPrice?.let {
                    context.getString(
                        ResStrings.pricePerMonth,
                        app.ui.format.PriceFormatter.formatPrice(price.price, context)
                    )
                }
            }
        }
    }

    /**
     * Format price label based on pricing configuration
     * @param context Android context
     * @param tviOption The TVI option to format price label for
     * @return Formatted price label string
     */
    fun formatPriceLabel(context: Context, tviOption: TviOption): String {
        // Never null. A discounted amount wins over the base price. For Recurrent, a temporary
        // discount takes precedence over a permanent one.
        return when (val price = tviOption.price) {
            is TviPrice.Immediate -> {
                price.discountedPrice?.let { app.ui.format.PriceFormatter.formatPrice(it, context) }
                    ?: app.ui.format.PriceFormatter.formatPrice(price.price, context)
            }
            is TviPrice.Ponctual -> {
                price.discountedPrice?.let { app.ui.format.PriceFormatter.formatPrice(it, context) }
                    ?: app.ui.format.PriceFormatter.formatPrice(price.price, context)
            }
            is TviPrice.Recurrent -> {
                if (price.temporaryDiscountedPrice != null) {
                    // Any duration other than exactly 1 takes the multi-month wording below.
                    if (price.temporaryDiscountedPriceDurationInMonth == 1) {
                        // Exact comparison: only 0.0 counts as free, so 0.01 is shown as a paid
                        // monthly price.
                        if (price.temporaryDiscountedPrice == 0.0) {
                            context.getString(ResStrings.firstMonthFree)
                        } else {
                            // This local shadows the outer price, but the initializer still reads
                            // the TviPrice because the new name is not in scope until declared. A
                            // one-month paid discount shows the permanent or base monthly price,
                            // not the temporary amount.
                            val price = (price.permanentDiscountedPrice?.let {
                                app.ui.format.PriceFormatter.formatPrice(
                                    it,
                                    context
                                )
                            }
                                ?: app.ui.format.PriceFormatter.formatPrice(
                                    price.price,
                                    context
                                ))
                            context.getString(ResStrings.pricePerMonth, price)
                        }
                    } else {
                        // For example, a duration of 3 with 0.0 gives monthsFree filled with 3.
                        if (price.temporaryDiscountedPrice == 0.0) {
                            context.getString(
                                ResStrings.monthsFree,
                                price.temporaryDiscountedPriceDurationInMonth
                            )
                        } else {
                            context.getString(
                                ResStrings.pricePerMonth,
                                app.ui.format.PriceFormatter.formatPrice(
                                    price.temporaryDiscountedPrice,
                                    context
                                )
                            )
                        }
                    }
                } else {
                    // No temporary discount: the permanent discount is used if present, otherwise
                    // the base price, both per month.
                    if (price.permanentDiscountedPrice != null) {
                        context.getString(
                            ResStrings.pricePerMonth,
                            app.ui.format.PriceFormatter.formatPrice(
                                price.permanentDiscountedPrice,
                                context
                            )
                        )
                    } else {
                        context.getString(
                            ResStrings.pricePerMonth,
                            app.ui.format.PriceFormatter.formatPrice(price.price, context)
                        )
                    }
                }
            }
        }
    }

    /**
     * Get detailed price description with validity period
     * @param context Android context
     * @param tviOption The TVI option to get detailed price from
     * @return Detailed price string with validity information, null for a recurrent price
     * without temporary discount, or an empty string for other prices
     */
    fun formatDetailedPrice(context: Context, tviOption: TviOption): String? {
        // Three outcomes: empty string for Immediate and Ponctual, null for Recurrent without a
        // temporary discount, and text otherwise.
        return when (val price = tviOption.price) {
            is TviPrice.Immediate -> ""
            is TviPrice.Ponctual -> ""
            is TviPrice.Recurrent -> {
                price.temporaryDiscountedPrice?.let {
                    // Free is checked before duration, so a free single month still gets
                    // freeThenPrice rather than the first-month wording.
                    if (price.temporaryDiscountedPrice == 0.0) {
                        val priceFormatted =
                            (price.permanentDiscountedPrice?.let {
                                app.ui.format.PriceFormatter.formatPrice(
                                    it,
                                    context
                                )
                            }
                                ?: app.ui.format.PriceFormatter.formatPrice(price.price, context))
                        context.getString(ResStrings.freeThenPrice, priceFormatted)
                    } else if (price.temporaryDiscountedPriceDurationInMonth == 1) {
                        context.getString(
                            ResStrings.firstMonthDiscountPrice,
                            app.ui.format.PriceFormatter.formatPrice(
                                price.temporaryDiscountedPrice,
                                context
                            )
                        )
                    } else {
                        // For example, a duration of 3 at 4.99 gives discountMonthsThenPrice with
                        // 3 and the permanent price if present, otherwise the base price.
                        val priceFormatted =
                            (price.permanentDiscountedPrice?.let {
                                app.ui.format.PriceFormatter.formatPrice(
                                    it,
                                    context
                                )
                            }
                                ?: app.ui.format.PriceFormatter.formatPrice(price.price, context))
                        context.getString(
                            ResStrings.discountMonthsThenPrice,
                            price.temporaryDiscountedPriceDurationInMonth,
                            priceFormatted
                        )
                    }
                }
            }
        }
    }

    /**
     * Get the most economical option from a meta option.
     * A single option is returned directly.
     * @param tviMetaOption The TVI meta option
     * @return Most cost-effective TVI option
     */
    fun getCheapestOption(tviMetaOption: TviMetaOption): TviOption {
        val options = tviMetaOption.options
        // A single option is returned without reading its effectivePrice.
        return if (options.size == 1) {
            options[0]
        } else {
            // On a tie, the first option with the lowest effectivePrice is kept. minByOrNull is
            // null only for an empty list, in which case options[0] throws.
            options.minByOrNull { it.price.effectivePrice } ?: options[0]
        }
    }

    /**
     * Returns true if the TVI option has a price that can be displayed.
     */
    fun hasPriceAmount(tviOption: TviOption): Boolean {
        // A Recurrent price with only a permanent discount returns false here, although
        // formatPriceLabel still renders it.
        return when (val price = tviOption.price) {
            is TviPrice.Recurrent -> price.temporaryDiscountedPrice != null
            is TviPrice.Immediate -> price.discountedPrice != null
            is TviPrice.Ponctual -> price.discountedPrice != null
        }
    }
}
