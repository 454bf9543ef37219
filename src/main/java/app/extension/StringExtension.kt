/*
 * String helpers for display text: capitalizing a leading letter and parsing optional HTML.
 */
package app.extension

import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import java.util.Locale

/**
 * Capitalize the first letter of a string.
 */
fun String.capitalizeFirst(): String {
    return if (this.isNotEmpty()) {
        // Only a lowercase first character is changed, titlecased with the default locale, and an
        // empty string is returned as it is.
        val firstCharacter = if (this[0].isLowerCase()) this[0].titlecase(Locale.getDefault()) else this[0].toString()
        "$firstCharacter${this.substring(1)}"
    } else this
}

fun String?.fromHtmlOrEmpty(): Spanned {

    // Null input gives an empty Spanned, never null.
    return this?.let { Html.fromHtml(it, Html.FROM_HTML_MODE_LEGACY) } ?: SpannableString("")
}
