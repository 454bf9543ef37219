package app.tvi

import android.content.Context
import app.tvi.pricing.PriceFormatter
import com.dalrera.android.tv.tvi.model.TviMetaOption
import com.dalrera.android.tv.tvi.model.TviOption
import com.dalrera.android.tv.tvi.model.TviPrice

/**
 * What the TV-options shop shows of an option on its card: the option the card stands for, its
 * prices through PriceFormatter, and whether it carries a discount badge.
 */
object TviOptionAccessHelper {

    /** The option a card stands for: the cheapest of the meta option's choices. */
    fun getMainOption(metaOption: TviMetaOption): TviOption = PriceFormatter.getCheapestOption(metaOption)

    /** The meta option's characteristics on one line, or null when it has none. */
    fun formatInfo(option: TviOption, details: List<String>): String? =
        details.joinToString(" · ").ifEmpty { null }

    /** The base price, struck through on the card, when a discount applies; otherwise null. */
    fun formatOldPrice(context: Context, option: TviOption): String? = PriceFormatter.formatPrice(context, option)

    /** The price the customer pays. */
    fun formatPrice(context: Context, option: TviOption): String = PriceFormatter.formatPriceLabel(context, option)

    /** The detailed price wording (free months, discount duration), or null. */
    fun formatDescription(context: Context, option: TviOption): String? = PriceFormatter.formatDetailedPrice(context, option)

    /** Whether the option's price carries a discount. */
    fun hasBadge(option: TviOption): Boolean = when (val price = option.price) {
        is TviPrice.Immediate -> price.discountedPrice != null
        is TviPrice.Ponctual -> price.discountedPrice != null
        is TviPrice.Recurrent -> price.temporaryDiscountedPrice != null || price.permanentDiscountedPrice != null
    }
}
