/*
 * Formats a Double with two decimals, using the default locale, inside the price string resource.
 */
package ui.format

import android.content.Context
import ui.res.R

fun Double.formatPrice(context: Context) = String.format(context
        .resources
        .getString(R.string.dalrera_tvi_price), String.format("%.2f", this)
)
