/*
 * Rounds to two decimals in the default locale and inserts the result into the price template.
 */
package app.extension

import android.content.Context
import app.glide.StringResources

fun Double.formatPrice(context: Context): String {
    val formattedPrice = String.format("%.2f", this)
    val formatString = context.resources.getString(StringResources.price)
    return String.format(formatString, formattedPrice)
}
