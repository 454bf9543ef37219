/*
 * A string-resource message and whether to show retry, false by default.
 */
package app.deeplink2

import androidx.annotation.StringRes

data class ErrorMessage(
    @StringRes val messageId: Int,
    val showRetryButton: Boolean = false
)
