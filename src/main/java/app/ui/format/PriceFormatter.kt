package app.ui.format

import android.content.Context
import ui.format.formatPrice

/**
 * The TVI price format of ui/format/PriceFormatter.kt in the object form its callers use
 * (`app.ui.format.PriceFormatter.formatPrice(price, context)`).
 */
object PriceFormatter {
    fun formatPrice(price: Double, context: Context): String = price.formatPrice(context)
}
