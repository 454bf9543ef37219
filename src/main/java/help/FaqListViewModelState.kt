/*
 * Keeps the list loading flag and loaded entries, and maps the pair onto one list screen state.
 */
package help

import app.glide.StringResources
import com.dalrera.android.tv.faq.model.FaqEntry

internal data class FaqListViewModelState(
    val isLoading: Boolean = false,
    val entries: List<FaqEntry>? = null
) {
    fun toScreenState(): FaqListScreenState {
        return when {
            isLoading && entries == null -> FaqListScreenState.Loading
            // Only null reaches here: an empty list still becomes Entries, with nothing in it.
            entries == null -> FaqListScreenState.NoEntry(errorMessage = app.deeplink2.ErrorMessage(
                messageId = StringResources.errorGeneric,
                showRetryButton = true
            ))
            else -> FaqListScreenState.Entries(entries = entries)
        }
    }
}
